/*
 * Stand-in for the device that hosts the app (the launcher and the activity manager), run under
 * Robolectric: it launches the manifest's launcher activity, lets the clock run, and brings up each
 * screen the app starts, in the order a device does (the old screen pauses, the new one resumes, then
 * the old one stops and, if finishing, is destroyed). Background work runs on real threads, so the
 * clock advances in small steps with short real pauses between them.
 */
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class Host {

	private ActivityController<? extends Activity> current;
	public final List<Activity> screens = new ArrayList<Activity>();

	/** Launches the app as the launcher does and follows it for the given time. */
	public Activity launch(long millis) {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		show(intent);
		return run(millis);
	}

	/** Lets the clock run for the given time, bringing up every screen the app starts meanwhile. */
	public Activity run(long millis) {
		for (long t = 0; t < millis; t += 100) {
			idle(100);
			// Only one started intent is taken per 100 ms step, so two screens started together
			// come up a step apart, where a device starts both at once; intent flags and launch
			// modes are not looked at, and each intent always builds a new activity.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				show(next);
			}
		}
		return current.get();
	}

	/**
	 * Lets the main looper's clock run for the given time, then, without moving the clock, until no
	 * background thread is running the app's code (a slow machine takes longer, a device would too).
	 */
	public static void idle(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pause();
		}
		for (int i = 0; i < 3000 && appBusy(); i++) {
			pause();
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pause() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static boolean appBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() != Thread.currentThread()) {
				for (StackTraceElement frame : e.getValue()) {
					if (frame.getClassName().startsWith("com.syrovel.chevy.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void show(Intent intent) {
		ActivityController<? extends Activity> old = current;
		if (old != null) {
			old.pause();
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			current = Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// When a screen later finishes, the one under it is not brought back; a device would
		// resume that previous activity.
		if (old != null) {
			old.stop();
			if (old.get().isFinishing()) {
				old.destroy();
			}
		}
		screens.add(current.get());
		System.out.println("== " + current.get().getClass().getSimpleName() + ": " + texts(current.get().getWindow().getDecorView()));
	}

	/** The texts that a person sees on the screen, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
