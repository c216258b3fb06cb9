/*
 * Plays one Video taken from the intent. onCreate reads the video and its saved position, builds
 * an ExoPlayer, and then waits for the subscription status before deciding access. A disallowed
 * video shows a toast and finishes. A video with a live playout schedule id downloads the schedule
 * and plays whichever item is on now, re-checking it on a main-thread handler. Any other video
 * plays a preroll first when access needs ads and a preroll is set. Positions are saved per video
 * id in this activity's preferences on stop, and are read back on create.
 */
package com.welvinia.channelapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.MimeTypes;
import com.welvinia.channelapp.func.PromiseFuture;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import stubs.CastController;

public class VideoPlayerActivity extends Activity {
    /**
     * How far, in ms, the player's position may drift from the schedule before
     * evaluateLivePlayoutSchedule seeks it back into step.
     */
    private static final long LIVE_PLAYOUT_TOLERANCE_MS = 2000;

    final CastController castController = new CastController();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The same Runnable instance is used for every post, so stopLivePlayoutSync can remove exactly
     * the callback that evaluateLivePlayoutSchedule posted.
     */
    private final Runnable mLivePlayoutSync = this::evaluateLivePlayoutSchedule;
    private DefaultTrackSelector mTrackSelector;
    private View mProgressBar;
    private TextView mSubtitleText;
    private boolean mHasPreRoll = false;
    /**
     * Null until the schedule download succeeds. While it is null or empty,
     * evaluateLivePlayoutSchedule returns at once.
     */
    private List<Video> mLivePlayoutSchedule;

    SimpleExoPlayer mExoPlayer;
    CompoundButton mSubtitleToggle;
    Video mVideo;
    /** What is playing after the preroll: the video, or the live playout schedule's item on now. */
    Video mVideoDetails;
    /**
     * onCreate sets this to TRUE only when resuming was asked for and a saved position above 0
     * exists. A change of playout item also sets it TRUE, with the scheduled offset.
     */
    Tristate mResume = Tristate.UNKNOWN;
    long mResumePosition;
    /**
     * Set by prepare. While it is true, onStart does not start playback.
     */
    boolean mPreparing = false;
    boolean mPreRollComplete = false;

    /**
     * The video goes in as a Serializable extra under the key "video", and the flag under
     * "resume". onCreate reads both back under these keys.
     */
    public static Intent createIntentForVideo(Context context, Video video, boolean resume) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video", video);
        intent.putExtra("resume", resume);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        mProgressBar = findViewById(R.id.progressBar);
        mSubtitleText = findViewById(R.id.subtitleText);
        mSubtitleToggle = findViewById(R.id.subtitleToggle);
        mSubtitleToggle.setOnCheckedChangeListener((button, checked) -> setSubtitlesEnabled(checked));

        mVideo = (Video) getIntent().getSerializableExtra("video");
        // The key is the video's id, and 0 means no position was saved.
        mResumePosition = getPreferences(MODE_PRIVATE).getLong(mVideo.getId(), 0);
        // For example, resume true with a saved 1000 gives TRUE. With nothing saved, the position
        // is 0 and this gives FALSE. Resume false always gives FALSE.
        mResume = getIntent().getBooleanExtra("resume", false) && mResumePosition > 0 ? Tristate.TRUE : Tristate.FALSE;

        mTrackSelector = new DefaultTrackSelector(this);
        mExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(mTrackSelector).build();
        mExoPlayer.setVideoSurfaceView(findViewById(R.id.videoSurface));
        // Only the first cue's text is shown. An empty cue list clears the text.
        mExoPlayer.addTextOutput(cues -> mSubtitleText.setText(cues.isEmpty() ? "" : cues.get(0).text));
        mExoPlayer.addListener(new VideoPlayerEventListener(this));

        // Nothing is prepared until the subscription status arrives. The video turns that status
        // into an Access value.
        SubscriptionUtil.hasSubscription().then(status -> {
            play(mVideo.getAccess(status));
            return null;
        });
    }

    private void play(Video.Access access) {
        if (access == Video.Access.DISALLOW) {
            Toast.makeText(this, R.string.videoDisallowed, Toast.LENGTH_LONG).show();
            finish();
        } else if (mVideo.getLivePlayoutScheduleId() != 0L) {
            loadLivePlayoutSchedule();
        } else {
            mVideoDetails = mVideo;
            // A preroll plays only for ALLOW_WITH_ADS with a nonempty preroll URI. mVideoDetails
            // is set before this, so it already names the video behind the preroll.
            mHasPreRoll = access == Video.Access.ALLOW_WITH_ADS && !mVideo.getPreRoll().isEmpty();
            if (mHasPreRoll) {
                prepare(MediaItem.fromUri(mVideo.getPreRoll()));
            } else {
                prepareVideo(mVideoDetails);
            }
        }
    }

    private void prepare(MediaItem item) {
        // Marks preparation and shows the progress bar before the new media item replaces whatever
        // was loaded.
        mPreparing = true;
        mProgressBar.setVisibility(View.VISIBLE);
        mExoPlayer.setMediaItem(item);
        mExoPlayer.prepare();
    }

    void prepareVideo(Video video) {
        MediaItem.Builder item = new MediaItem.Builder().setUri(video.getUrl());
        // Captions are attached only when the video has a captions URI, as one WebVTT subtitle
        // track that is selected by default.
        if (!video.getCaptions().isEmpty()) {
            item.setSubtitles(Collections.singletonList(new MediaItem.Subtitle(
                    Uri.parse(video.getCaptions()), MimeTypes.TEXT_VTT, null, C.SELECTION_FLAG_DEFAULT)));
        }
        prepare(item.build());
    }

    boolean isPlayingPreroll() {
        // True only while a preroll exists and mPreRollComplete has not been set.
        return mHasPreRoll && !mPreRollComplete;
    }

    boolean hasSubtitles() {
        // False during a preroll, before anything is chosen to play, and for an item with an empty
        // captions URI.
        return !isPlayingPreroll() && mVideoDetails != null && !mVideoDetails.getCaptions().isEmpty();
    }

    void setSubtitlesEnabled(boolean enabled) {
        // Every text renderer is switched. Each setParameters call builds on the current
        // parameters, so other selector settings are kept.
        for (int i = 0; i < mExoPlayer.getRendererCount(); i++) {
            if (mExoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setRendererDisabled(i, !enabled));
            }
        }
        if (!enabled) {
            // The text view is only updated by the text output, so without this the last cue would
            // stay on screen once the renderer is disabled.
            mSubtitleText.setText("");
        }
    }

    void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    void dismissProgressDialog() {
        mProgressBar.setVisibility(View.GONE);
    }

    void showErrorMessage(Exception error) {
        dismissProgressDialog();
        Toast.makeText(this, R.string.playbackError, Toast.LENGTH_LONG).show();
    }

    void clearResumePosition() {
        // Zeroes the position in memory and removes the saved one, so the next time this video
        // opens it starts from the beginning.
        mResumePosition = 0;
        getPreferences(MODE_PRIVATE).edit().remove(mVideo.getId()).apply();
    }

    private void loadLivePlayoutSchedule() {
        // The schedule comes from the baseUrl resource, with the schedule id as a query parameter.
        String url = getString(R.string.baseUrl) + "?cmd=getLivePlayout&ScheduleID=" + mVideo.getLivePlayoutScheduleId();
        // try-with-resources closes the stream whether parsing returns or throws. A failure
        // reaches the second lambda, which shows the playback error toast.
        PromiseFuture.asyncTask(v -> {
            try (InputStream stream = XmlDownloader.getStream(url)) {
                return new VideoXmlParser().parse(stream);
            }
        }).then(schedule -> {
            mLivePlayoutSchedule = schedule;
            evaluateLivePlayoutSchedule();
            return null;
        }, error -> {
            showErrorMessage(error);
            return null;
        });
    }

    /**
     * The live playout schedule plays its items (durations in seconds) back to back, over and over,
     * from the epoch: plays the item on now at the right position, and comes back when it ends.
     */
    void evaluateLivePlayoutSchedule() {
        // mExoPlayer is null after onDestroy, so a schedule that arrives late does nothing.
        if (mLivePlayoutSchedule == null || mLivePlayoutSchedule.isEmpty() || mExoPlayer == null) {
            return;
        }
        // Drops any sync already pending, so that at most one is ever queued.
        stopLivePlayoutSync();
        long total = 0;
        for (Video item : mLivePlayoutSchedule) {
            // Durations are strings of whole seconds, converted to ms. For example, two items of 5
            // s give a total of 10000 ms.
            total += Long.parseLong(item.getDuration()) * 1000;
        }
        // The cycle is counted from the epoch. With a total of 10000, a time of 1,000,013,400 ms
        // gives position 3400.
        long position = System.currentTimeMillis() % total;
        for (Video item : mLivePlayoutSchedule) {
            long duration = Long.parseLong(item.getDuration()) * 1000;
            // Subtracts each item's duration until the position falls inside an item. For example,
            // with items of 5000 ms each, position 7400 skips the first item and lands 2400 ms
            // into the second.
            if (position < duration) {
                // Items are compared by identity, and they all come from one schedule list. A
                // different item is prepared at its scheduled offset through mResume and
                // mResumePosition. No sync is posted on this path.
                if (item != mVideoDetails) {
                    mVideoDetails = item;
                    mResume = Tristate.TRUE;
                    mResumePosition = position;
                    prepareVideo(item);
                    return;
                }
                // Seeks only when playback has not ended and the drift is over 2000 ms. For
                // example, the player at 1000 with the schedule at 3400 drifts 2400, so it seeks.
                if (mExoPlayer.getPlaybackState() != Player.STATE_ENDED
                        && Math.abs(mExoPlayer.getCurrentPosition() - position) > LIVE_PLAYOUT_TOLERANCE_MS) {
                    mExoPlayer.seekTo(position);
                }
                // Comes back when the current item's scheduled time ends. At 2400 into an item of
                // 5000 ms, that is 2600 ms later.
                mHandler.postDelayed(mLivePlayoutSync, duration - position);
                return;
            }
            position -= duration;
        }
    }

    void stopLivePlayoutSync() {
        mHandler.removeCallbacks(mLivePlayoutSync);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Needs something chosen to play and no preparation in progress. Otherwise playback is not
        // started here.
        if (mExoPlayer != null && mVideoDetails != null && !mPreparing) {
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    /** Leaving the video pauses it and saves its position. */
    @Override
    protected void onStop() {
        super.onStop();
        if (mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(false);
            // Preroll positions are not saved. The key is always mVideo's id, so in the live
            // playout path the position of a schedule item is stored under the id of the video
            // that holds the schedule.
            if (!isPlayingPreroll()) {
                getPreferences(MODE_PRIVATE).edit().putLong(mVideo.getId(), mExoPlayer.getCurrentPosition()).apply();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending sync is removed first so it cannot run against a released player. Setting
        // mExoPlayer to null afterwards makes later evaluations return early.
        stopLivePlayoutSync();
        if (mExoPlayer != null) {
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }
}
