/*
 * Builds one row per downloading podcast, then updates those rows as download progress arrives.
 * setItems tags each row with the podcast id, and onDownloadUpdate finds a row by the media item's
 * id before redrawing its bar and percent text. The two ids must therefore be equal objects, boxed
 * type included, for a row to update.
 */
package com.galvinia.app.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.solnevel.playcast.DownloadStatus;
import br.com.solnevel.playcast.MediaItem;
import br.com.solnevel.playcast.interfaces.DownloadUpdateListener;

import com.galvinia.app.R;
import com.galvinia.app.persistence.models.Podcast;

import java.util.List;

/**
 * Lists the podcasts being downloaded, each with its progress, under the toolbar's downloads
 * action.
 */
public class DownloadsPopup extends PopupWindow implements DownloadUpdateListener<MediaItem> {

    private final LayoutInflater mInflater;
    private final LinearLayout mList;

    public DownloadsPopup(Activity activity) {
        // The popup is full width, as tall as its content, and focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_downloads, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background with outside touch enabled lets a tap outside the popup close
        // it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        mInflater = LayoutInflater.from(activity);
        mList = getContentView().findViewById(R.id.downloads_list);
    }

    public void setItems(List<Podcast> podcasts) {
        // Rebuilds the list from scratch, dropping rows for podcasts no longer passed in.
        mList.removeAllViews();
        for (Podcast podcast : podcasts) {
            View row = mInflater.inflate(R.layout.item_download, mList, false);
            row.setTag(podcast.getId());
            ((TextView) row.findViewById(R.id.download_title)).setText(podcast.getTitle());
            showProgress(row, podcast.getDownloadProgress());
            mList.addView(row);
        }
    }

    @Override
    public void onDownloadUpdate(MediaItem media, DownloadStatus status, float progress, int speed) {
        View row = mList.findViewWithTag(media.getId());
        // Updates for media that have no row are ignored; status and speed are not shown.
        if (row != null) {
            showProgress(row, progress);
        }
    }

    private static void showProgress(View row, float progress) {
        // progress is a fraction, and the cast truncates: 0.456 gives 45.
        int percent = (int) (progress * 100);
        ((ProgressBar) row.findViewById(R.id.download_progress)).setProgress(percent);
        ((TextView) row.findViewById(R.id.download_percent)).setText(percent + "%");
    }
}
