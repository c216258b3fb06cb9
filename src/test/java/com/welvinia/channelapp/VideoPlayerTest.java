/*
 * Opens VideoPlayerActivity as the app does: from a tap in the video list, from a category tap, or
 * from createIntentForVideo. record hooks in after create and before start. The tests then check
 * the state lines in seen, toasts, window flags, and saved positions in the activity's
 * preferences, and they play the media that ChannelServer serves.
 */
package com.welvinia.channelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.ChannelServer;

/** The player, opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * What the player shows at each state change, after the app's own listener has run. Robolectric's audio
     * track takes a clip at once: with the audio renderer off, the clip plays in the looper's time instead.
     */
    private final List<String> seen = new ArrayList<>();

    private void record(VideoPlayerActivity player) {
        // The activity's own selector, so disabling the audio renderers applies to the player
        // under test.
        DefaultTrackSelector selector = (DefaultTrackSelector) player.mExoPlayer.getTrackSelector();
        for (int i = 0; i < player.mExoPlayer.getRendererCount(); i++) {
            if (player.mExoPlayer.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                selector.setParameters(selector.buildUponParameters().setRendererDisabled(i, true));
            }
        }
        player.mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                // Each line is the state, then "preroll" or the playing item's title, then "cast"
                // when casting is permitted and "cc" when the subtitle toggle is visible, then the
                // position. For example: the ready state, then "Grace Abounds cast cc at 1000".
                seen.add(state + (player.isPlayingPreroll() ? " preroll" : " " + player.mVideoDetails.getTitle())
                        + (player.castController.isCastingPermitted() ? " cast" : "")
                        + (player.mSubtitleToggle.getVisibility() == View.VISIBLE ? " cc" : "")
                        + " at " + player.mExoPlayer.getCurrentPosition());
            }
        });
    }

    private ActivityController<VideoPlayerActivity> player(Intent intent) {
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Only create runs before record, so mExoPlayer exists but onStart has not run yet.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).create();
        record(controller.get());
        return controller.start().postCreate(null).resume().visible();
    }

    private ActivityController<VideoPlayerActivity> playVideo(String title) throws Exception {
        CategoryListActivity categories = App.launch().get();
        App.click(App.categoryList(categories), "Sermons");
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class,
                shadowOf(categories).getNextStartedActivity()).setup().get();
        ListView list = videos.findViewById(R.id.videoList);
        App.waitFor(() -> list.getAdapter() != null);
        App.click(list, title);
        return player(shadowOf(videos).getNextStartedActivity());
    }

    private static SharedPreferences positions() {
        // getPreferences uses a file named after the activity class, so the test seeds and reads
        // the same positions the activity does.
        return RuntimeEnvironment.getApplication().getSharedPreferences("VideoPlayerActivity", Context.MODE_PRIVATE);
    }

    @Test
    public void aClickedVideoPlaysItsPrerollThenItselfWithCaptionsThenFinishes() throws Exception {
        // A saved 1000 ms means the video should resume there after its preroll.
        positions().edit().putLong("101", 1000).apply();
        VideoPlayerActivity player = playVideo("Grace Abounds").get();
        List<String> captions = new ArrayList<>();
        player.mExoPlayer.addTextOutput(cues -> captions.add(String.valueOf(((android.widget.TextView) player.findViewById(R.id.subtitleText)).getText())));
        player.mSubtitleToggle.setChecked(true);

        App.waitFor(player::isFinishing);
        // The first ready state belongs to the preroll, at 0, with neither cast nor cc.
        assertEquals(Player.STATE_READY + " preroll at 0", seen.get(0));
        assertTrue(seen.toString(), seen.contains(Player.STATE_READY + " Grace Abounds cast cc at 1000"));
        assertTrue(captions.toString(), captions.contains("Grace and peace to you."));
        assertNull(player.mExoPlayer);
        // Ends with the player released and the saved position removed.
        assertFalse(positions().contains("101"));
    }

    @Test
    public void withoutAdsAVideoResumesFromWhereItWasLeft() throws Exception {
        positions().edit().putLong("102", 3000).apply();
        ActivityController<VideoPlayerActivity> controller = playVideo("Walking in Hope");
        VideoPlayerActivity player = controller.get();
        App.waitFor(() -> player.mExoPlayer.getCurrentPosition() > 3500);
        // With no preroll, the first ready state is the video itself, at the seeded 3000.
        assertEquals(Player.STATE_READY + " Walking in Hope cast at 3000", seen.get(0));
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // onStop saves the current position, which is past 3500 by now.
        controller.pause().stop();
        assertTrue(positions().getLong("102", 0) > 3500);
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aDisallowedVideoDoesNotPlay() throws Exception {
        // Members' Teaching is refused access: play shows the toast and finishes.
        VideoPlayerActivity player = playVideo("Members' Teaching").get();
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.videoDisallowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBrokenUrlShowsTheError() throws Exception {
        ChannelServer.start();
        // Built with only an id and a URL that the server does not serve. resume is false.
        Video broken = new Video.Builder().id("broken").url("http://localhost:8089/media/missing.wav").create();
        VideoPlayerActivity player = player(VideoPlayerActivity.createIntentForVideo(RuntimeEnvironment.getApplication(), broken, false)).get();
        App.waitFor(() -> player.getString(R.string.playbackError).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theLiveCategoryPlaysItsPrerollThenItsStream() throws Exception {
        CategoryListActivity categories = App.launch().get();
        App.click(App.categoryList(categories), "Live TV");
        VideoPlayerActivity player = player(shadowOf(categories).getNextStartedActivity()).get();
        App.waitFor(() -> seen.stream().anyMatch(s -> s.startsWith(Player.STATE_READY + " Live TV cast")));
        assertTrue(seen.toString(), seen.get(0).startsWith(Player.STATE_READY + " preroll"));
        // The media item's URI shows that the stream followed the preroll.
        assertEquals("http://localhost:8089/media/live.m3u8", player.mExoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void thePlayoutCategoryPlaysTheScheduledItemOnNowAndKeepsInStep() throws Exception {
        CategoryListActivity categories = App.launch().get();
        App.click(App.categoryList(categories), "Channel 24/7");
        VideoPlayerActivity player = player(shadowOf(categories).getNextStartedActivity()).get();
        // waitInRealTime keeps the looper's clock in step with System.currentTimeMillis, which
        // evaluateLivePlayoutSchedule reads.
        App.waitInRealTime(() -> player.mVideoDetails != null && !player.mPreparing && player.mExoPlayer.isPlaying());
        assertOnSchedule(player);
        String first = player.mVideoDetails.getTitle();

        // The next item plays only after the sync posted for the end of the current item has
        // fired.
        App.waitInRealTime(() -> !player.mVideoDetails.getTitle().equals(first) && !player.mPreparing && player.mExoPlayer.isPlaying());
        assertOnSchedule(player);
    }

    /** The schedule (two items of 5 s, over and over from the epoch) has what plays on now, within 2 s. */
    private static void assertOnSchedule(VideoPlayerActivity player) {
        // Morning Prayer starts at 0 in the 10 s cycle, and the other item starts at 5000. Adding
        // the player position gives the schedule time this playback stands for.
        long scheduled = (player.mVideoDetails.getTitle().equals("Morning Prayer") ? 0 : 5000) + player.mExoPlayer.getCurrentPosition();
        // Adding 5000, taking floorMod 10000 and subtracting 5000 maps the difference into
        // -5000..4999, so drift across the cycle's end stays small. For example, a difference of
        // 9900 gives floorMod(14900, 10000) - 5000 = -100.
        assertEquals(0, Math.floorMod(System.currentTimeMillis() - scheduled + 5000, 10000) - 5000, 2000);
    }
}
