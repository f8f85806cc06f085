/*
 * Plays the intent's video on an ExoPlayer drawn into a SurfaceView sized to a 16:9 box at screen
 * width, with an optional watermark of the user's details added above it. The bottom section shows
 * only the title, and its watch-time and contact views are hidden. A listener calls
 * onPlaybackEnded on STATE_ENDED, which posts the completion on a plain thread and sets
 * CourseTocActivity2's static resumeRefresh flag on a 200. onStop pauses the player and onDestroy
 * releases it.
 */
package com.galridex.reader.activity;

import android.content.Intent;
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
import com.google.android.exoplayer2.Player;

import java.io.IOException;
import java.util.HashMap;

import app.binding.ExoPlayerActivityBinding;
import app.binding.ExoPlayerBottomSectionBinding;
import network.ApiClient;
import utils.UserSession;

/**
 * Plays a course video: the intent's data (an HLS stream on the server, or a downloaded file),
 * from SEEK_TO, with ITEM_TITLE below it and, when ALLOW_WATER_MARK, the user's details over it.
 * A course item (COURSE_ID, ITEM_ID) is marked completed when it plays to its end.
 */
public class ExoPlayerActivity extends AppCompatActivity {
    private ExoPlayer player;
    private ExoPlayerActivityBinding binding;
    private TextView watermark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings, and it is set
        // before any content is shown.
        if (ApplicationLevel.getInstance().isScreenshotBlocked()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        binding = ExoPlayerActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        int width = getResources().getDisplayMetrics().widthPixels;
        SurfaceView surface = new SurfaceView(this);
        // The height is width times 9/16 in integer math, so a 1080-pixel-wide screen gives a
        // 607-pixel surface.
        binding.topSection.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16));
        watermark = new TextView(this);
        // The watermark is added after the surface, so it comes later in the top section's draw
        // order.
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
        // Without data the player is built but never prepared, so no video plays, though the
        // listener is still attached.
        if (video != null) {
            // SEEK_TO is the start position in milliseconds, and it is 0 when absent.
            player.setMediaItem(MediaItem.fromUri(video), getIntent().getLongExtra("SEEK_TO", 0L));
            player.prepare();
            player.setPlayWhenReady(true);
        }
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) onPlaybackEnded();
            }
        });
    }

    /** A course video played to its end is completed (as YtLiveActivity completes one); the TOC reloads when it shows again. */
    public void onPlaybackEnded() {
        Intent intent = getIntent();
        String courseId = intent.getStringExtra("COURSE_ID"), itemId = intent.getStringExtra("ITEM_ID");
        // This guard means only a course video with both ids, not a live-class item, not already
        // completed and not a sample, is reported.
        if (courseId == null || itemId == null || intent.hasExtra("LIVE_CLASS_ITEM_ID")
                || intent.getBooleanExtra("IS_COMPLETED", false) || intent.getBooleanExtra("IS_SAMPLE", false)) return;
        // ApiClient.post blocks and throws IOException, so it runs off the main thread; a failure
        // is only logged and nothing retries it.
        new Thread(() -> {
            try {
                if (ApiClient.post("courses/" + courseId + "/videos/" + itemId + "/completed", new HashMap<>()).getStatusCode() == 200) {
                    // The static flag on CourseTocActivity2 is set only when the server answers
                    // 200.
                    CourseTocActivity2.resumeRefresh = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** What is playing. */
    public ExoPlayer getPlayer() {
        return player;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here stops playback while the screen is hidden, and the player stays alive until
        // onDestroy releases it.
        player.pause();
    }

    @Override
    protected void onDestroy() {
        // player is non-null here because onCreate builds it unconditionally, and it is released
        // before super.onDestroy.
        player.release();
        super.onDestroy();
    }
}
