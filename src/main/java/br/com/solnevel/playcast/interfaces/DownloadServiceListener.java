package br.com.solnevel.playcast.interfaces;

/**
 * Told when the download service connects and disconnects.
 */
public interface DownloadServiceListener {

    void onDownloadServiceConnected();

    void onDownloadServiceDisconnected();
}
