/*
 * Shows one photo or video item full screen: a photo loads from url, while a video shows the
 * preview_url thumbnail and a play button that opens FullScreenVideoViewActivity with url. The
 * place and memory lists from the extras are kept as they are and handed to a new EyeViewActivity
 * whenever this screen is closed by the close icon or by back, after which this activity finishes.
 */
package com.quadazo.spanishpeaks.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.quadazo.spanishpeaks.R;
import com.quadazo.spanishpeaks.hereandhounds.activity.EyeViewActivity;
import com.quadazo.spanishpeaks.model.Memory;
import com.quadazo.spanishpeaks.model.OPA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FullScreenPreViewActivity extends AppCompatActivity {
    /**
     * Extra keys shared with EyeViewActivity for the lists it receives back.
     */
    private static final String MEMORY = "memory";
    private static final String NEARBYPLACE = "nearbyplace";
    private static final String URL = "url";
    private static final String TITLE = "title";
    private String title, preview_url;
    private boolean isImage;
    private static final String PREVIEW_URL = "preview_url";
    private static final String ISIMAGE = "isImage";

    private String url;
    private ImageView imageZomable;
    private ImageView video_btn,ivClose;
    /**
     * Replaced in onCreate when extras exist; a missing key makes getSerializable return null, and
     * that null is forwarded.
     */
    List<OPA> list=new ArrayList<>();
    List<Memory> memories=new ArrayList<>();
    private TextView tvTitle;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image_view);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            url = b.getString(URL);
            list= (List<OPA>)b.getSerializable(NEARBYPLACE);
            memories= (List<Memory>)b.getSerializable(MEMORY);
            title = b.getString(TITLE);
            // getBoolean defaults to false, so an intent without isImage is shown as a video.
            isImage = b.getBoolean(ISIMAGE);
            preview_url = b.getString(PREVIEW_URL);
            }
        Init();
    }

    private void Init() {
        imageZomable = findViewById(R.id.image_memory_view);
        video_btn = findViewById(R.id.video_btn);
        tvTitle=findViewById(R.id.tvTitle);
        ivClose=findViewById(R.id.ivClose);
        // Concatenation shows the text "null" when no title was passed.
        tvTitle.setText(""+title);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoAR();
            }
        });
        // Videos show their preview image with the play button; photos load the full url and hide
        // it.
        if (!isImage) {
            Glide.with(FullScreenPreViewActivity.this)
                    .load(preview_url)
                    .into(imageZomable);
            video_btn.setVisibility(View.VISIBLE);
        } else {
            Glide.with(FullScreenPreViewActivity.this)
                    .load(url)
                    .into(imageZomable);
            video_btn.setVisibility(View.GONE);
        }
        video_btn.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // pass the video url here when open player
                gotoFullScreenVideo(url);
            }
        });
    }

    private void gotoAR() {
        // Both lists go back under the same keys they arrived with, so EyeViewActivity can rebuild
        // its state.
        Intent intent=new Intent(FullScreenPreViewActivity.this,EyeViewActivity.class);
        intent.putExtra(NEARBYPLACE, (Serializable) list);
        intent.putExtra(MEMORY, (Serializable) memories);
        startActivity(intent);
        // Finishing means back from the new EyeViewActivity does not return here.
        finish();
    }
    @Override
    public void onBackPressed() {
        // The default handling already finishes this activity, and gotoAR then starts a fresh
        // EyeViewActivity.
        super.onBackPressed();
        gotoAR();
    }
    /**
     * Only url is passed, and this activity stays open beneath the player.
     */
    private void gotoFullScreenVideo(String videoUrl) {
        Intent intent=new Intent(FullScreenPreViewActivity.this,FullScreenVideoViewActivity.class);
        intent.putExtra(URL,videoUrl);
        startActivity(intent);
    }
}
