/*
 * Passes ExoPlayer state changes to the owning VideoPlayerActivity and works on its fields
 * directly. The first READY after a prepare clears mPreparing, seeks to the saved position for the
 * main video, dismisses the progress dialog, starts playback and sets the subtitle toggle. ENDED
 * moves from the preroll to the main video, re-checks a live schedule, or releases the player and
 * closes the activity. Whenever playWhenReady is false, live schedule sync stops. The other
 * callbacks do nothing.
 */
package com.welvinia.channelapp;

import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

class VideoPlayerEventListener implements Player.EventListener {
   VideoPlayerEventListener(VideoPlayerActivity activity) {
      this.owner = activity;
   }

   @Override
   public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
   }

   @Override
   public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
   }

   @Override
   public void onLoadingChanged(boolean isLoading) {
   }

   @Override
   public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // The screen stays on only while the player wants to play.
      this.owner.setKeepScreenOn(playWhenReady);
      if (playbackState == Player.STATE_READY) {
         // mPreparing separates the first READY after a prepare from later ones, such as READY
         // after buffering, so the setup runs once.
         if (this.owner.mPreparing) {
            this.owner.mPreparing = false;
            Log.v("MESSAGE", this.owner.mResume == Tristate.TRUE ? "Resuming..." : "Playing from beginning...");
            // The resume seek is skipped during the preroll, so the saved position applies only to
            // the main content.
            if (!this.owner.isPlayingPreroll() && this.owner.mResume == Tristate.TRUE) {
               this.owner.mExoPlayer.seekTo(this.owner.mResumePosition);
            }

            this.owner.dismissProgressDialog();
            Log.v("MESSAGE", "Evaluating (state ready, done preparing)");
            this.owner.evaluateLivePlayoutSchedule();
            this.owner.mExoPlayer.setPlayWhenReady(true);
            if (this.owner.hasSubtitles()) {
               this.owner.mSubtitleToggle.setVisibility(View.VISIBLE);
               this.owner.setSubtitlesEnabled(this.owner.mSubtitleToggle.isChecked());
            } else {
               this.owner.mSubtitleToggle.setVisibility(View.GONE);
               this.owner.setSubtitlesEnabled(false);
            }

            // Casting is allowed only after a READY that is not the preroll.
            if (!this.owner.isPlayingPreroll()) {
               this.owner.castController.permitCasting(true);
            }
         } else if (playWhenReady) {
            Log.v("MESSAGE", "Evaluating (state ready, playing)");
            this.owner.evaluateLivePlayoutSchedule();
         }
      } else if (playbackState == Player.STATE_ENDED) {
         if (this.owner.isPlayingPreroll()) {
            // The preroll is marked done before mVideoDetails is prepared, which starts another
            // prepare and READY cycle.
            this.owner.mPreRollComplete = true;
            this.owner.prepareVideo(this.owner.mVideoDetails);
         } else if (this.owner.mVideo.getLivePlayoutScheduleId() != 0L) {
            Log.v("MESSAGE", "Evaluating (state ended)");
            this.owner.evaluateLivePlayoutSchedule();
         } else {
            // The player is released and its reference cleared, and the resume position is wiped
            // before the activity finishes.
            this.owner.mExoPlayer.release();
            this.owner.mExoPlayer = null;
            this.owner.clearResumePosition();
            this.owner.dismissProgressDialog();
            this.owner.finish();
         }
      }

      // Runs after every state change, whatever the branch above, so pausing or ending always
      // stops live playout sync.
      if (!playWhenReady) {
         this.owner.stopLivePlayoutSync();
      }

   }

   @Override
   public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
   }

   @Override
   public void onPlayerError(ExoPlaybackException error) {
      Log.e("MESSAGE", "Playback exception: " + error.toString());
      this.owner.showErrorMessage(error);
   }

   @Override
   public void onPositionDiscontinuity(int reason) {
   }

   @Override
   public void onRepeatModeChanged(int repeatMode) {
   }

   @Override
   public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
   }

   @Override
   public void onSeekProcessed() {
   }

   final VideoPlayerActivity owner;
}
