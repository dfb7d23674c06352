/*
 * Runs the full-screen player for the current playlist item. It shows the title, artwork, badges,
 * elapsed and remaining time and the buffered range, and turns play/pause, 15-second skips,
 * seek-bar drags and a volume slider into calls on playlistManager and AudioManager. Playlist,
 * progress and download listeners are added in onResume and removed in onPause, and onResume
 * replays the manager's current state through those same callbacks so the screen is filled before
 * the next event arrives. Each progress tick also checks the item's insertions and jump window,
 * which can show an action button and swap the artwork while the position is inside them. A
 * settings ContentObserver, registered in onCreate and removed in onDestroy, keeps the volume
 * slider in step with volume changes made elsewhere.
 */
package com.galvinia.app.ui.activity

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import br.com.solnevel.playcast.DownloadStatus
import br.com.solnevel.playcast.MediaItem
import br.com.solnevel.playcast.interfaces.DownloadUpdateListener
import br.com.solnevel.playcast.manager.DownloadManager

import com.bumptech.glide.Glide
import com.devbrackets.android.playlistcore.data.MediaProgress
import com.devbrackets.android.playlistcore.data.PlaybackState
import com.devbrackets.android.playlistcore.listener.PlaylistListener
import com.devbrackets.android.playlistcore.listener.ProgressListener
import com.galvinia.app.GalviNiaApplication
import com.galvinia.app.R
import com.galvinia.app.persistence.models.PodcastInsertion
import com.galvinia.app.ui.bottomsheet.AudioOutputDialogFragment
import com.galvinia.app.ui.widget.PodcastOptionsDialog
import com.galvinia.app.ui.widget.TintedProgressBar
import com.galvinia.app.utils.AnalyticsHelper
import com.galvinia.app.utils.AppIntents
import com.galvinia.app.utils.MediaIntents
import com.galvinia.app.utils.PodcastUtils
import com.galvinia.app.utils.Utils
import com.galvinia.app.utils.playPauseMedia
import com.galvinia.app.utils.toPodcast

class PlayerActivity : BaseActivity(), PlaylistListener<MediaItem>,
    ProgressListener,
    DownloadUpdateListener<MediaItem> {

    /**
     * Last non-null item passed to onPlaylistItemChanged; when playlistManager has no current
     * item, play/pause and seek-release look up a media item with this title so it can be
     * restarted.
     */
    private var currentItem: MediaItem? = null
    /**
     * Set on every item change and cleared by the first progress update that has a positive
     * duration, so the seek bar max is written once per item rather than on every tick.
     */
    private var shouldSetDuration: Boolean = false
    /**
     * Image URL last handed to Glide; setMediaImage compares against it to avoid reloading the
     * same artwork on every progress tick.
     */
    private var lastMediaImage: String? = null
    /**
     * True while the user's finger is on the progress bar, so onProgressUpdated stops moving the
     * thumb and the remaining-time label during a drag.
     */
    private var userSeeking: Boolean = false
    /**
     * Created in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private lateinit var mContentObserver: SettingsContentObserver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hardware volume keys adjust the music stream while this screen is in front, matching the
        // stream the slider controls.
        volumeControlStream = AudioManager.STREAM_MUSIC
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        setContentView(R.layout.activity_player)

        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_drop_down)

        Utils.setActivityTitle(this, "")

        // Posted so it runs after layout, when the caption bottom and bar height are measured: a
        // caption bottom of 600 px and a bar height of 40 px give y = 580, so the bar straddles
        // the edge.
        findViewById<SeekBar>(R.id.player_progress_seek).post {
            //Center the seekbar on the bottom edge of the caption
            findViewById<SeekBar>(R.id.player_progress_seek).y =
                findViewById<LinearLayout>(R.id.player_caption).bottom.toFloat() -
                        (findViewById<SeekBar>(R.id.player_progress_seek).height.toFloat() / 2.0f).toInt()
        }

        // If the manager has no current item, the remembered item is found by title and played
        // from zero by resetting playedDuration; otherwise the manager's own item is toggled and
        // keeps its saved position.
        findViewById<ImageView>(R.id.player_play_pause).setOnClickListener {
            var newSelectedItem: MediaItem? = playlistManager.currentItem
            val isChosenStoredItem: Boolean
            if (newSelectedItem == null) {
                newSelectedItem = playlistManager.mediaItems.firstOrNull { it.title == currentItem?.title }
                isChosenStoredItem = true
            } else {
                isChosenStoredItem = false
            }
            if (newSelectedItem != null) {
                playlistManager.playPauseMedia(
                    PodcastUtils.getPodcastForMedia(newSelectedItem).apply {
                        if (isChosenStoredItem) {
                            playedDuration = 0L
                        }
                    }
                )
            }
        }

        findViewById<ImageView>(R.id.player_backward).setOnClickListener {
            // Offsets are milliseconds, because the progress bar's max and progress are set from
            // durations and positions in ms; -15000 is 15 s back.
            seekPositionBy(-15000)
        }

        findViewById<ImageView>(R.id.player_play_forward).setOnClickListener {
            seekPositionBy(15000)
        }

        findViewById<SeekBar>(R.id.player_progress_seek).setOnSeekBarChangeListener(ProgressChanged())

        findViewById<LinearLayout>(R.id.button_more).setOnClickListener {
            playlistManager.currentItem?.let {
                val dialog = PodcastOptionsDialog(this, PodcastUtils.getPodcastForMedia(it))
                dialog.show()
            }
        }

        findViewById<LinearLayout>(R.id.button_description).setOnClickListener {
            playlistManager.currentItem?.let { currentItem ->
                startActivity(AppIntents.newPodcastDetailsIntent(this, PodcastUtils.getPodcastForMedia(currentItem)))
            }
        }

        findViewById<LinearLayout>(R.id.button_playlist).setOnClickListener {
            startActivity(Intent(this, PlayerQueueActivity::class.java))
        }

        // The slider uses VOLUME_SEEK_MODIFIER steps per volume index: with a stream max of 15 the
        // bar spans 0..1500, and a current index of 7 shows as 700.
        findViewById<SeekBar>(R.id.player_volume_seek).max =
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * VOLUME_SEEK_MODIFIER

        findViewById<SeekBar>(R.id.player_volume_seek).progress =
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * VOLUME_SEEK_MODIFIER

        findViewById<SeekBar>(R.id.player_volume_seek)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Integer division snaps the slider to a volume index, so progress 749 sets
                    // index 7. Flag 0 shows no system volume UI. This also fires when the observer
                    // sets the bar, which writes back the same index.
                    audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        (progress / VOLUME_SEEK_MODIFIER),
                        0
                    )
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

        // Watches every Settings.System URI, descendants included, to catch volume changes.
        // Handler() takes the looper of the calling thread, here the main thread in onCreate, so
        // onChange can touch views.
        mContentObserver = SettingsContentObserver(this, Handler())
        applicationContext.contentResolver.registerContentObserver(
            android.provider.Settings.System.CONTENT_URI, true,
            mContentObserver
        )

        AnalyticsHelper.sendScreenView(this, SCREEN_NAME)


        // The audio output picker button is made visible and wired only on API 28 and above; on
        // older versions it keeps its layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            findViewById<LinearLayout>(R.id.button_reproduction).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    val dialogFragment = AudioOutputDialogFragment.newInstance()
                    dialogFragment.show(supportFragmentManager, dialogFragment.tag)
                }
            }
        }

        getAudioOutput()
    }

    private fun getAudioOutput() {
    }

    override fun onDestroy() {
        // Unregistering before super pairs with the registration in onCreate; the observer is an
        // inner class and holds this activity.
        applicationContext.contentResolver.unregisterContentObserver(mContentObserver)
        super.onDestroy()
    }

    /**
     * Inner so onChange can reach the activity's views. Any change under system settings re-reads
     * the music stream volume into the slider, scaled by VOLUME_SEEK_MODIFIER.
     */
    inner class SettingsContentObserver(context: Context, handler: Handler) : ContentObserver(handler) {
        private val audioManager: AudioManager

        init {
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }

        override fun deliverSelfNotifications(): Boolean {
            return super.deliverSelfNotifications()
        }

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)

            findViewById<SeekBar>(R.id.player_volume_seek).progress =
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * VOLUME_SEEK_MODIFIER
        }
    }

    /**
     * The target comes from the bar's displayed progress, not from the player, and is not clamped:
     * at 10000 ms a backward skip passes -5000 to invokeSeekAbsolute unchanged, while the SeekBar
     * itself clamps its shown progress to 0.
     */
    private fun seekPositionBy(seekAmount: Int) {
        val currentSeekPosition = findViewById<SeekBar>(R.id.player_progress_seek).progress
        val desiredSeekPosition = currentSeekPosition + seekAmount
        playlistManager.invokeSeekAbsolute(desiredSeekPosition)
        findViewById<SeekBar>(R.id.player_progress_seek).progress = desiredSeekPosition
    }

    private fun doneLoading(isPlaying: Boolean) {
        updatePlayPauseImage(isPlaying)
    }

    /**
     * Icon and accessibility text follow the same flag; the description embeds whatever title is
     * shown, which during a download is the progress text set by onDownloadUpdate.
     */
    private fun updatePlayPauseImage(isPlaying: Boolean) {
        val activityPlayButtonImage = if (isPlaying)
            R.drawable.ic_player_pause
        else
            R.drawable.ic_play_large
        findViewById<ImageView>(R.id.player_play_pause).setImageResource(activityPlayButtonImage)
        findViewById<ImageView>(R.id.player_play_pause).contentDescription =
            getString(
                if (isPlaying)
                    R.string.label_pause_podcast
                else
                    R.string.label_play_podcast,
                findViewById<TextView>(R.id.podcast_title).text
            )
    }

    private fun setDuration(duration: Long) {
        // Duration in ms is narrowed to Int for the SeekBar max.
        findViewById<SeekBar>(R.id.player_progress_seek).max = duration.toInt()
    }

    override fun onPause() {
        super.onPause()

        // These are registered in the onResume(), so we need to remove them when we pause
        GalviNiaApplication.getDownloadManager().removeUpdaterListener(this)

        playlistManager.unRegisterPlaylistListener(this)
        playlistManager.unRegisterProgressListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Unregister the updater listeners in the onPause so we don't perform UI updates while we can't show them
        GalviNiaApplication.getDownloadManager().addUpdaterListener(this)

        playlistManager.registerPlaylistListener(this)
        playlistManager.registerProgressListener(this)

        /*
         * Populate the Player screen with the current item and progress data.
         * This data is kept up to date by the registered listeners.
         */
        updateCurrentPlaybackInformation()
    }

    /**
     * Updates the visuals on this screen to reflect the current playlist information.
     */
    private fun updateCurrentPlaybackInformation() {
        // The item change is replayed first because it sets shouldSetDuration, which the progress
        // replay below needs to size the bar.
        val currentItemChange = playlistManager.currentItemChange
        if (currentItemChange != null) {
            onPlaylistItemChanged(currentItemChange.currentItem, currentItemChange.hasNext, currentItemChange.hasPrevious)
        }

        onPlaybackStateChanged(playlistManager.currentPlaybackState)

        val currentProgress = playlistManager.currentProgress
        if (currentProgress != null) {
            onProgressUpdated(currentProgress)
        } else {
            // With no live progress, the item's saved playedDuration and duration are shown with a
            // buffer of 0, so the bar marks where playback would resume.
            val item = playlistManager.currentItem
            if (item != null) {
                onPlaylistItemChanged(item, false, false)
                val podcast = item.toPodcast()
                onProgressUpdated(MediaProgress(podcast.playedDuration, 0, podcast.duration))
            }
        }
    }

    /**
     * A null item still sets shouldSetDuration, but it leaves the shown views and the remembered
     * currentItem unchanged.
     */
    override fun onPlaylistItemChanged(currentItem: MediaItem?, hasNext: Boolean, hasPrevious: Boolean): Boolean {
        shouldSetDuration = true

        if (currentItem != null) {
            this.currentItem = currentItem

            findViewById<TextView>(R.id.podcast_title).text = currentItem.title
            findViewById<TextView>(R.id.podcast_subtitle).text = currentItem.album
            setMediaImage(currentItem.artworkUrl)
            findViewById<ImageView>(R.id.podcast_starred).visibility =
                if (currentItem.toPodcast().isStarred)
                    View.VISIBLE
                else
                    View.GONE

            findViewById<ImageView>(R.id.podcast_downloaded).visibility =
                if (currentItem.getDownloaded())
                    View.VISIBLE
                else
                    View.GONE
            findViewById<LinearLayout>(R.id.button_more).contentDescription =
                getString(R.string.label_podcast_options, currentItem.title)
        }

        return false
    }

    override fun onPlaybackStateChanged(playbackState: PlaybackState): Boolean {
        Log.d(TAG, "onPlaybackStateChanged: " + playbackState.name)
        //Displays the proper widget based on the current state
        when (playbackState) {
            // Loading states replace the play button with the spinner; any other state falls to
            // else and leaves both views as they are.
            PlaybackState.RETRIEVING, PlaybackState.PREPARING -> {
                findViewById<TintedProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.player_play_pause).visibility = View.GONE
            }
            PlaybackState.PLAYING -> {
                findViewById<TintedProgressBar>(R.id.progress_bar).visibility = View.GONE
                findViewById<ImageView>(R.id.player_play_pause).visibility = View.VISIBLE
                doneLoading(true)
            }
            PlaybackState.STOPPED, PlaybackState.PAUSED -> {
                findViewById<TintedProgressBar>(R.id.progress_bar).visibility = View.GONE
                findViewById<ImageView>(R.id.player_play_pause).visibility = View.VISIBLE
                doneLoading(false)
            }
            else -> {}
        }

        return false
    }

    /**
     * Runs on every progress tick. Insertions are checked first, in list order, and the first
     * whose open interval holds the position wins: for an insertion from 60000 to 90000, position
     * 75000 matches but 60000 does not. Then the jump window is checked, and otherwise the
     * podcast's large image is shown.
     */
    private fun updateInsertions(position: Long) {
        playlistManager.currentItem?.let { item ->
            val podcast = item.toPodcast()
            var bestInsertion: PodcastInsertion? = null

            loop@ for (insertion in podcast.getInsertions()) {
                if (position > insertion.startTime && position < insertion.endTime) {
                    bestInsertion = insertion
                    break@loop
                }
            }

            // The button shows only when an insertion matched and has a non-empty buttonTitle, but
            // the insertion's image is still applied without a title.
            findViewById<Button>(R.id.insertion_button).visibility = if (bestInsertion != null && !TextUtils.isEmpty(bestInsertion.buttonTitle)) View.VISIBLE else View.GONE

            bestInsertion?.let { insertion ->
                findViewById<Button>(R.id.insertion_button).text = insertion.buttonTitle
                val insertionTitle = insertion.title
                val link = insertion.link
                findViewById<Button>(R.id.insertion_button).setOnClickListener {
                    playlistManager.currentProgress?.let {
                        // The analytics value is the position in whole seconds, so 75400 ms sends
                        // 75.
                        val insertionProductOnPodcast = insertionTitle + " (" + PodcastUtils.getPodcastProductDisplay(podcast) + ")"
                        AnalyticsHelper.sendEvent(
                            "NerdCast", "PlayerAdsVisit",
                            insertionProductOnPodcast, it.position / 1000
                        )
                    }

                    if (URLUtil.isValidUrl(link)) {
                        startActivity(MediaIntents.newOpenWebBrowserIntent(link))
                    }
                }

                setMediaImage(insertion.image)
                // The return keeps the jump window and the default image from overriding the
                // insertion.
                return
            }

            // Inside the jump window the button always shows with a fixed label, and a click seeks
            // to the window's end through invokeSeekEnded.
            if (position > podcast.getJumpStartTime() && position < podcast.getJumpEndTime()) {
                findViewById<Button>(R.id.insertion_button).visibility = View.VISIBLE
                findViewById<Button>(R.id.insertion_button).setText(R.string.action_podcast_jump_to_time)
                findViewById<Button>(R.id.insertion_button).setOnClickListener {
                    playlistManager.currentProgress?.let {
                        val mediaTitle = PodcastUtils.getPodcastProductDisplay(podcast) + " - " + podcast.podcastTitle
                        AnalyticsHelper.sendEvent("NerdCast", "PlayerSkipEmails",
                            mediaTitle, it.position / 1000)
                    }

                    playlistManager.invokeSeekEnded(podcast.getJumpEndTime())
                }

                setMediaImage(podcast.getImageLarge())
                return
            }

            setMediaImage(podcast.getImageLarge())
        }
    }

    /**
     * The guard matters because updateInsertions calls this on every tick. It skips when both
     * values are null or the URL equals the last one loaded; a null after a non-null URL still
     * goes to Glide.
     */
    private fun setMediaImage(image: String?) {
        //Guard against missing or unchanged content
        if ((lastMediaImage == null && image == null) || (lastMediaImage != null && lastMediaImage == image)) {
            return
        }

        Glide.with(this)
            .load(image)
            .error(R.drawable.placeholder)
            .centerCrop()
            .into(findViewById<ImageView>(R.id.player_media_image))

        lastMediaImage = image
    }

    override fun onProgressUpdated(mediaProgress: MediaProgress): Boolean {
        // Waiting for a positive duration covers items whose duration is not known yet; the flag
        // stays set until one arrives.
        if (shouldSetDuration && mediaProgress.duration > 0) {
            shouldSetDuration = false
            setDuration(mediaProgress.duration)
        }

        updateInsertions(mediaProgress.position)

        if (!userSeeking) {
            // The buffered range is duration times the buffer fraction: 600000 ms at 0.5 gives
            // 300000. Setting progress below also fires ProgressChanged, which refreshes the
            // played-time label.
            findViewById<SeekBar>(R.id.player_progress_seek).secondaryProgress =
                (mediaProgress.duration * mediaProgress.bufferPercentFloat).toInt()
            findViewById<SeekBar>(R.id.player_progress_seek).progress = mediaProgress.position.toInt()
            findViewById<TextView>(R.id.player_left_time).text = String.format(
                "-%s",
                Utils.formatMs(mediaProgress.duration - mediaProgress.position)
            )
        }

        return false
    }

    /**
     * Keeps the time labels in step with the bar and turns a finished drag into one seek, instead
     * of seeking on every move.
     */
    private inner class ProgressChanged : SeekBar.OnSeekBarChangeListener {
        /**
         * -1 means no drag is in progress; it is reset after each release.
         */
        private var seekPosition: Int = -1

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            findViewById<TextView>(R.id.player_played_time).text = Utils.formatMs(progress.toLong())
            findViewById<TextView>(R.id.player_left_time).text = String.format(
                "-%s",
                Utils.formatMs((seekBar.max - progress).toLong())
            )

            // Only user moves are recorded; progress set by code just refreshes the labels.
            if (fromUser) {
                seekPosition = progress
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            userSeeking = true

            seekPosition = seekBar.progress
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            userSeeking = false

            // As with play/pause, if the manager has lost its item, the remembered one is found by
            // title. The seek is requested first, and a stored item is also restarted at the
            // dragged position through playedDuration.
            var newSelectedItem: MediaItem? = playlistManager.currentItem
            val isChosenStoredItem: Boolean
            if (newSelectedItem == null) {
                newSelectedItem = playlistManager.mediaItems.firstOrNull { it.title == currentItem?.title }
                isChosenStoredItem = true
            } else {
                isChosenStoredItem = false
            }
            if (newSelectedItem != null) {
                playlistManager.invokeSeekAbsolute(seekPosition)

                if (isChosenStoredItem) {
                    playlistManager.playPauseMedia(
                        PodcastUtils.getPodcastForMedia(newSelectedItem).apply {
                            playedDuration = seekPosition.toLong()
                        }
                    )
                }
            }

            seekPosition = -1
        }
    }

    /**
     * Shows the download progress in the title while the current item is being downloaded.
     */
    override fun onDownloadUpdate(media: MediaItem, status: DownloadStatus, progress: Float, speed: Int) {
        val currentItem = playlistManager.currentItem
        // Matched by downloadId, so updates for other downloads are ignored. While downloading,
        // the title becomes the percentage text (progress 0.42 gives 42); otherwise the plain
        // title comes back.
        if (currentItem != null && currentItem.downloadId == media.downloadId) {
            findViewById<TextView>(R.id.podcast_title).text = if (DownloadManager.isDownloadingMedia(media)) {
                getString(R.string.download_manager_status_progress,
                    progress.times(100).toInt(),
                    playlistManager.currentItem?.title)
            } else {
                playlistManager.currentItem?.title
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow, drawn as a drop-down, closes the player instead of navigating to
        // a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val TAG = "PlayerActivity"
        private const val SCREEN_NAME = "Player - Interna"
        /**
         * The volume slider runs in units of 1/100 of a volume index; see the scaling in onCreate
         * and the observer.
         */
        private const val VOLUME_SEEK_MODIFIER = 100

        const val FOREGROUND_REQUEST_CODE = 123
    }

}
