/*
 * Keeps podcast rows held in a FastAdapter ItemAdapter in step with playback and downloads.
 * onResume registers it with the PlaylistManager and replays the current item, state and progress,
 * and onPause unregisters it. Each playlist, progress or download callback asks the owning
 * FastAdapter to redraw the affected row, or the whole list when the current item changes.
 */
package com.galvinia.app.ui.adapter;

import br.com.solnevel.playcast.DownloadStatus;
import br.com.solnevel.playcast.MediaItem;
import br.com.solnevel.playcast.interfaces.DownloadUpdateListener;
import br.com.solnevel.playcast.manager.PlaylistManager;

import com.devbrackets.android.playlistcore.data.MediaProgress;
import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.devbrackets.android.playlistcore.data.PlaylistItemChange;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.galvinia.app.ui.adapter.viewholder.PodcastItem;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

public class PodcastItemAdapter extends ItemAdapter<IItem>
    implements PlaylistListener<MediaItem>, ProgressListener, DownloadUpdateListener<MediaItem> {

  private final PlaylistManager playlistManager;
  /**
   * Last whole playback percent that triggered a redraw; -1 makes the next update redraw.
   */
  private int lastProgressPercent = -1;

  public PodcastItemAdapter(PlaylistManager playlistManager) {
    this.playlistManager = playlistManager;
  }

  /**
   * Scans this adapter's items for a PodcastItem whose identifier equals the id and returns its
   * index here, or -1 if none matches; other item kinds are skipped.
   */
  private int getPositionForId(long id) {
    for (int i = 0; i < getAdapterItemCount(); i++) {
      IItem item = getAdapterItem(i);
      if (item instanceof PodcastItem) {
        if (id == item.getIdentifier()) {
          return i;
        }
      }
    }

    return -1;
  }

  private void updateCurrentPlaybackInformation() {
    PlaylistItemChange<MediaItem> itemChange = playlistManager.getCurrentItemChange();
    //Check for active media item
    if (itemChange != null) {
      onPlaylistItemChanged(itemChange.getCurrentItem(), itemChange.getHasNext(),
          itemChange.getHasPrevious());
    }

    //Get the current playback state
    onPlaybackStateChanged(playlistManager.getCurrentPlaybackState());

    //Get the current progress
    MediaProgress currentProgress = playlistManager.getCurrentProgress();
    if (currentProgress != null) {
      onProgressUpdated(currentProgress);
    }
  }

  @Override
  public boolean onPlaylistItemChanged(MediaItem currentItem, boolean hasNext, boolean hasPrevious) {
    if (currentItem != null) {
      // A new current item changes more than one row, so the whole list is redrawn.
      getFastAdapter().notifyDataSetChanged();
    }
    return false;
  }

  @Override
  public boolean onPlaybackStateChanged(PlaybackState playbackState) {
    // Reset so that the next progress update redraws the row.
    lastProgressPercent = -1;

    final MediaItem currentMediaItem = playlistManager.getCurrentItem();
    if (currentMediaItem != null) {
      getFastAdapter().notifyItemChanged(getPositionForId(currentMediaItem.getId()));
    }
    return false;
  }

  @Override
  public boolean onProgressUpdated(MediaProgress mediaProgress) {
    if (playlistManager.getCurrentItem() == null)
      return false;

    // The row is redrawn only when the whole percent changes, for example from 41 to 42.
    int progressPercent = (int) (((float) mediaProgress.getPosition() / (float) mediaProgress.getDuration()) * 100.f);
    if (lastProgressPercent != progressPercent) {
      getFastAdapter().notifyItemChanged(getPositionForId(playlistManager.getCurrentItem().getId()));
      lastProgressPercent = progressPercent;
    }

    return false;
  }

  /**
   * Callbacks arrive only between onResume and the next onPause.
   */
  public void onPause() {
    playlistManager.unRegisterPlaylistListener(this);
    playlistManager.unRegisterProgressListener(this);
  }

  public void onResume() {
    playlistManager.registerPlaylistListener(this);
    playlistManager.registerProgressListener(this);

    updateCurrentPlaybackInformation();
  }

  @Override
  public void onDownloadUpdate(MediaItem mediaItem, DownloadStatus status,
      float progress, int downloadedBytes) {
    // The media item's id serves as the FastAdapter identifier when looking up the row to redraw,
    // whatever the download status or progress.
    getFastAdapter().notifyItemChanged(getFastAdapter().getPosition(mediaItem.getId()));
  }
}
