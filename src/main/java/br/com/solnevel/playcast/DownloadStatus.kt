package br.com.solnevel.playcast

/**
 * The state of a media download.
 */
enum class DownloadStatus {
    QUEUED,
    DOWNLOADING,
    COMPLETED,
    PAUSED,
    ERROR
}
