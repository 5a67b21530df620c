/*
 * Plays the video at the url extra in a VideoView with media controls, starting as soon as the
 * activity is created; both the close icon and back only finish the activity, returning to the
 * screen beneath it.
 */
package com.quadazo.spanishpeaks.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadazo.spanishpeaks.R;

public class FullScreenVideoViewActivity extends AppCompatActivity {
    private static final String URL = "url";
    private VideoView videoView;
    private String url;
    private MediaController mediaController;
    ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video_view);
        videoView = findViewById(R.id.videoView);
        ivClose=findViewById(R.id.ivClose);
        // Requires the intent to carry extras with a url string.
        url = getIntent().getExtras().getString(URL);
        mediaController = new MediaController(this);
        Uri uri = Uri.parse(url);
        videoView.setVideoURI(uri);
        // The controls are positioned relative to the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Playback begins as soon as the stream is prepared.
        videoView.start();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoAR();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default handling already finishes the activity before gotoAR calls finish again.
        super.onBackPressed();
        gotoAR();
    }

    private void gotoAR() {
        finish();
    }
}
