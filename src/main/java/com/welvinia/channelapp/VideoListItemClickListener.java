/*
 * Handles a tap on a row of the video list by starting VideoPlayerActivity for the video at that
 * row, asking the player to resume from its saved position.
 */
package com.welvinia.channelapp;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/** The video list's item click: opens the player on the clicked video. */
class VideoListItemClickListener implements AdapterView.OnItemClickListener {
   VideoListItemClickListener(VideoListFragment.DownloadXmlTask task, List<Video> videos) {
      this.videos = videos;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Context context = parent.getContext();
      // The click position indexes the videos list directly, so the list must be in the same order
      // as the adapter's rows. Passing true asks the player to resume.
      context.startActivity(VideoPlayerActivity.createIntentForVideo(context, this.videos.get(position), true));
   }

   final List<Video> videos;
}
