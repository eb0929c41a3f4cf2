/*
 * Plays the raw resource named videoview full screen on a black background and finishes the
 * activity when playback completes. onPause stores the playback position, and onResume seeks back
 * to it before restarting, so leaving and returning continues the video rather than replaying it
 * from the start.
 */
package com.symetor.jinyong;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

public class VideoActivity extends Activity{
     VideoView video;
     FrameLayout videoFrameLayout;
     int stopPosition = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set Full Screen Mode
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );

        videoFrameLayout = new FrameLayout(this);
        videoFrameLayout.setBackgroundColor(Color.BLACK);
        video = new VideoView(this);
        videoFrameLayout.addView(video,new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER));

        setContentView(videoFrameLayout);
        // An android.resource URI built from this app's package name points the VideoView at the
        // bundled raw video.
        String uriPath = "android.resource://" + getPackageName() + "/raw/videoview";
        Uri uri = Uri.parse(uriPath);
        video.setVideoURI(uri);
        video.start();
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (video != null) {
            stopPosition = video.getCurrentPosition();
            video.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (video != null) {
            // On the first resume after onCreate the stored position is still 0, so no seek
            // happens and start runs on the video that onCreate already started.
            if (stopPosition != 0 && video.getVisibility() == View.VISIBLE) {
                video.seekTo(stopPosition);
            }
            video.start();
        }
    }
}
