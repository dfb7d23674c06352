package br.com.solnevel.playcast.interfaces;

import br.com.solnevel.playcast.DownloadStatus;

/**
 * Told of each download's progress, on the main thread.
 *
 * @param <T> the downloaded item
 */
public interface DownloadUpdateListener<T> {

    /**
     * @param progress 0..1
     * @param speed    KB/s
     */
    void onDownloadUpdate(T media, DownloadStatus status, float progress, int speed);
}
