package br.com.solnevel.playcast;

import br.com.solnevel.playcast.manager.DownloadManager;

import com.devbrackets.android.playlistcore.api.PlaylistItem;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

/**
 * An item the player can play and the download manager can save. Its download state is looked
 * up by downloadId, so every copy of the same item shows the same state.
 */
public abstract class MediaItem implements PlaylistItem {

    public abstract String getMediaUrl();

    /**
     * Where the download is saved.
     */
    public abstract String getDownloadedMediaUri();

    public abstract String getThumbnailUrl();

    public abstract String getArtworkUrl();

    /**
     * Whether the downloaded file is there.
     */
    public boolean getDownloaded() {
        String path = getDownloadedMediaUri();
        return path != null && new File(path).isFile();
    }

    /**
     * The downloader's id for this item's URL and file.
     */
    public int getDownloadId() {
        String url = getMediaUrl();
        String path = getDownloadedMediaUri();
        return url == null || path == null ? 0 : FileDownloadUtils.generateId(url, path);
    }

    /**
     * Null when this item has not been downloading since the app started.
     */
    public DownloadStatus getDownloadStatus() {
        return DownloadManager.getDownloadStatus(this);
    }

    /**
     * 0..1
     */
    public float getDownloadProgress() {
        return DownloadManager.getDownloadProgress(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && ((MediaItem) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getId());
    }
}
