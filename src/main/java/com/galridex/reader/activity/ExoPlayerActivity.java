package com.galridex.reader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import app.binding.ExoPlayerActivityBinding;
import app.binding.ExoPlayerBottomSectionBinding;
import utils.UserSession;

/**
 * Plays a course video: the intent's data (an HLS stream on the server, or a downloaded file),
 * from SEEK_TO, with ITEM_TITLE below it and, when ALLOW_WATER_MARK, the user's details over it.
 */
public class ExoPlayerActivity extends AppCompatActivity {
    private ExoPlayer player;
    private ExoPlayerActivityBinding binding;
    private TextView watermark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApplicationLevel.getInstance().isScreenshotBlocked()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        binding = ExoPlayerActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        int width = getResources().getDisplayMetrics().widthPixels;
        SurfaceView surface = new SurfaceView(this);
        binding.topSection.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16));
        watermark = new TextView(this);
        binding.topSection.addView(watermark);
        if (getIntent().getBooleanExtra("ALLOW_WATER_MARK", false)) {
            watermark.setText(UserSession.getInstance(this).getDisplayInfo());
        } else {
            watermark.setVisibility(View.GONE);
        }

        ExoPlayerBottomSectionBinding bottom = ExoPlayerBottomSectionBinding.inflate(getLayoutInflater(), binding.bottomSection, true);
        bottom.titleText.setText(getIntent().getStringExtra("ITEM_TITLE"));
        bottom.watchTimeLayout.setVisibility(View.GONE);
        bottom.watchLimitMessageText.setVisibility(View.GONE);
        bottom.watchMinutesLeftText.setVisibility(View.GONE);
        bottom.watchTimeProgressIndicator.setVisibility(View.GONE);
        bottom.contactUsText.setVisibility(View.GONE);

        Uri video = getIntent().getData();
        player = new ExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(surface);
        if (video != null) {
            player.setMediaItem(MediaItem.fromUri(video), getIntent().getLongExtra("SEEK_TO", 0L));
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    /** What is playing. */
    public ExoPlayer getPlayer() {
        return player;
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.pause();
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
