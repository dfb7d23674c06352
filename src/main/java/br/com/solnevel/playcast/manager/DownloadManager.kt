package br.com.solnevel.playcast.manager

import android.content.Context

import br.com.solnevel.playcast.DownloadStatus
import br.com.solnevel.playcast.MediaItem
import br.com.solnevel.playcast.interfaces.DownloadServiceListener
import br.com.solnevel.playcast.interfaces.DownloadUpdateListener

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadConnectListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.notification.BaseNotificationItem
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener
import com.liulishuo.filedownloader.util.FileDownloadUtils

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Downloads media items to their downloadedMediaUri with FileDownloader, shows a notification per
 * download and tells the listeners of the progress on the main thread.
 */
class DownloadManager(context: Context, private val userAgent: String) {

    fun interface DownloadNotificationProvider {
        fun createNotificationItem(downloadId: Int, item: MediaItem): BaseNotificationItem
    }

    fun interface DownloadCompleteListener {
        fun onDownloadComplete(item: MediaItem)
    }

    private class State(val status: DownloadStatus, val progress: Float)

    private val updateListeners = CopyOnWriteArrayList<DownloadUpdateListener<MediaItem>>()
    private val serviceListeners = CopyOnWriteArrayList<DownloadServiceListener>()
    private var notificationProvider: DownloadNotificationProvider? = null
    private var downloadCompleteListener: DownloadCompleteListener? = null

    private val connectListener = object : FileDownloadConnectListener() {
        override fun connected() {
            serviceListeners.forEach { it.onDownloadServiceConnected() }
        }

        override fun disconnected() {
            serviceListeners.forEach { it.onDownloadServiceDisconnected() }
        }
    }

    private val taskListener = object : FileDownloadNotificationListener(FileDownloadNotificationHelper<BaseNotificationItem>()) {
        override fun create(task: BaseDownloadTask): BaseNotificationItem? =
            notificationProvider?.createNotificationItem(task.id, task.tag as MediaItem)

        override fun disableNotification(task: BaseDownloadTask) = notificationProvider == null

        override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            super.pending(task, soFarBytes, totalBytes)
            update(task, DownloadStatus.QUEUED, soFarBytes, totalBytes)
        }

        override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            super.progress(task, soFarBytes, totalBytes)
            update(task, DownloadStatus.DOWNLOADING, soFarBytes, totalBytes)
        }

        override fun completed(task: BaseDownloadTask) {
            super.completed(task)
            update(task, DownloadStatus.COMPLETED, 1, 1)
            downloadCompleteListener?.onDownloadComplete(task.tag as MediaItem)
        }

        override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            super.paused(task, soFarBytes, totalBytes)
            update(task, DownloadStatus.PAUSED, soFarBytes, totalBytes)
        }

        override fun error(task: BaseDownloadTask, e: Throwable) {
            super.error(task, e)
            update(task, DownloadStatus.ERROR, task.smallFileSoFarBytes, task.smallFileTotalBytes)
        }
    }

    init {
        FileDownloader.setup(context)
    }

    fun setDownloadNotificationProvider(provider: DownloadNotificationProvider) {
        notificationProvider = provider
    }

    fun setDownloadCompleteListener(listener: DownloadCompleteListener) {
        downloadCompleteListener = listener
    }

    fun addUpdaterListener(listener: DownloadUpdateListener<MediaItem>) {
        updateListeners.add(listener)
    }

    fun removeUpdaterListener(listener: DownloadUpdateListener<MediaItem>) {
        updateListeners.remove(listener)
    }

    fun addServiceListener(listener: DownloadServiceListener) {
        serviceListeners.add(listener)
    }

    fun removeServiceListener(listener: DownloadServiceListener) {
        serviceListeners.remove(listener)
    }

    /**
     * Binds the download service; the service listeners are told once it is connected.
     */
    fun startService() {
        FileDownloader.getImpl().addServiceConnectListener(connectListener)
        FileDownloader.getImpl().bindService()
    }

    /**
     * Unbinds and stops the download service, which pauses the running downloads.
     */
    fun stopService() {
        FileDownloader.getImpl().unBindService()
        FileDownloader.getImpl().removeServiceConnectListener(connectListener)
    }

    /**
     * Queues the item's download unless it is already running. A file already in place completes
     * at once.
     */
    fun downloadMedia(item: MediaItem) {
        val url = item.mediaUrl ?: return
        val path = item.downloadedMediaUri ?: return
        if (isDownloadingMedia(item)) {
            return
        }
        states[item.downloadId] = State(DownloadStatus.QUEUED, 0f)
        FileDownloader.getImpl().create(url)
            .setPath(path)
            .addHeader("User-Agent", userAgent)
            .setTag(item)
            .setListener(taskListener)
            .start()
    }

    private fun update(task: BaseDownloadTask, status: DownloadStatus, soFarBytes: Int, totalBytes: Int) {
        val item = task.tag as MediaItem
        val progress = if (totalBytes > 0) soFarBytes.toFloat() / totalBytes else 0f
        states[task.id] = State(status, progress)
        updateListeners.forEach { it.onDownloadUpdate(item, status, progress, task.speed) }
    }

    companion object {
        /**
         * By download id; the downloads of this run.
         */
        private val states = HashMap<Int, State>()

        @JvmStatic
        fun isReady(): Boolean = FileDownloader.getImpl().isServiceConnected

        @JvmStatic
        fun isDownloadingMedia(item: MediaItem): Boolean {
            val status = states[item.downloadId]?.status
            return status == DownloadStatus.QUEUED || status == DownloadStatus.DOWNLOADING
        }

        @JvmStatic
        fun getDownloadStatus(item: MediaItem): DownloadStatus? = states[item.downloadId]?.status

        @JvmStatic
        fun getDownloadProgress(item: MediaItem): Float = states[item.downloadId]?.progress ?: 0f

        /**
         * Stops the item's download if it runs and deletes its file and partial file.
         */
        @JvmStatic
        fun deleteDownloadedMedia(item: MediaItem): Boolean {
            val path = item.downloadedMediaUri ?: return false
            states.remove(item.downloadId)
            FileDownloader.getImpl().clear(item.downloadId, path)
            val file = File(path)
            return !file.exists() || file.delete()
        }

        /**
         * The same URL always gives the same path; null without a URL.
         */
        @JvmStatic
        fun generateSaveFilePath(url: String?, subDir: String): String? {
            if (url == null) {
                return null
            }
            val dir = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + subDir
            return FileDownloadUtils.generateFilePath(dir, FileDownloadUtils.generateFileName(url))
        }
    }
}
