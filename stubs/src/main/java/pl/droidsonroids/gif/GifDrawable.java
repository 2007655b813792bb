/*
 * Stand-in for android-gif-drawable (pl.droidsonroids.gif): GifDrawable shows the first frame of the
 * file, decoded with BitmapFactory; a file that is missing or cannot be decoded throws IOException.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

	public GifDrawable(String filePath) throws IOException {
		this(new File(filePath));
	}

	public GifDrawable(File file) throws IOException {
		super(null, firstFrame(file));
	}

	private static Bitmap firstFrame(File file) throws IOException {
		if (!file.isFile() || !file.canRead()) {
			throw new FileNotFoundException(file.getPath());
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			throw new IOException("cannot decode " + file.getPath());
		}
		return bitmap;
	}
}
