/*
 * Shows a full-screen ad over the index screen, read from a file already cached under the MD5 name
 * of its URL, either as a video or as an animated GIF. A URL containing ".mp4" plays as video and
 * closes when playback ends. Any other URL loads as a GifDrawable and closes through a Handler
 * message 5 seconds later. Taps on the ad go to GifAdListener without closing it. The close
 * button, the timer or the end of the video dismiss it, but back and outside touches do not.
 */
package com.syrovel.chevy.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.util.ImageUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DialogIndexGifAd extends Dialog implements View.OnClickListener {
    private GifAdListener listener;
    private IndexT indexT;
    private VideoView videoView;
    private String gifAdUrl;

    public DialogIndexGifAd(Context context) {
        super(context);
    }

    public DialogIndexGifAd(IndexT indexT, GifAdListener listener, String gifAdUrl) {
        super(indexT, R.style.dialog);
        this.listener = listener;
        this.indexT = indexT;
        this.gifAdUrl = gifAdUrl;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false); //点击外部不关闭对话框
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_gif_ad);

        videoView = ((VideoView) findViewById(R.id.index_video_ad_view));
        GifImageView gifAdImg = ((GifImageView) findViewById(R.id.index_gif_ad_img));
        videoView.setVisibility(View.GONE);
        gifAdImg.setVisibility(View.GONE);

        //缓存中的文件直接读出展示
        File file = ImageUtil.getFileInDir("cache", new Md5FileNameGenerator().generate(gifAdUrl));
        // Nothing here downloads the file; it has to be in the cache directory already.
        String adFilePath = file.getAbsolutePath();

        // StringUtils.contains returns false for a null URL, so a null URL takes the GIF branch. A
        // URL like "ad.mp4?v=2" still counts as video, since any ".mp4" substring matches.
        if (StringUtils.contains(gifAdUrl, ".mp4")) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(adFilePath);
            // A null controller shows no playback controls over the video.
            videoView.setMediaController(null);
            videoView.requestFocus();
            videoView.start();

            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener fires only on ACTION_DOWN, so one tap calls onGifAdTap once
                    // even though the move and up events of that tap arrive too.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                        listener.onGifAdTap();
                    }
                    return false;//继续传递事件
                }
            });
            // The video branch has no timer; the dialog stays open until playback ends or the
            // close button is pressed.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    dismiss();
                }
            });
        } else {
            gifAdImg.setVisibility(View.VISIBLE); //设置可见

            try {
                GifDrawable drawable = new GifDrawable(adFilePath);
                gifAdImg.setImageDrawable(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }

            gifAdImg.setOnClickListener(this);
            mHandler.sendEmptyMessageDelayed(1, 5000);// 5s后关闭对话框
        }

        findViewById(R.id.index_gif_ad_close_btn).setOnClickListener(this);
    }

    /**
     * Created along with the dialog, on the constructing thread's looper. It handles only message
     * 1, which the GIF branch posts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dismiss();
            }
        }
    };

    @Override
    public void dismiss() {
        // Pausing first stops the video when the dialog closes early. videoView is null if dismiss
        // runs before onCreate, which the null check covers.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.index_gif_ad_close_btn) {
            dismiss();
        } else if (R.id.index_gif_ad_img == v.getId() || v.getId() == R.id.index_video_ad_view) {
            if (listener != null) {
                listener.onGifAdTap();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches Dialog's default handling, so it can't cancel the ad; all other keys
        // go to super.
        return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
    }

    public interface GifAdListener {
        public void onGifAdTap();
    }
}
