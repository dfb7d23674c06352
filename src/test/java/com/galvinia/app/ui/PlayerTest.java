/*
 * Robolectric tests of podcast playback. They cover the player opened from its notification, an
 * insertion's jump and link buttons with their alert sound, the queue screen, restoring the queue
 * after a restart, and the audio output sheet. Before each test, startApp records every
 * ShadowMediaPlayer the app creates, launches the app and waits for the synced episodes. It then
 * gives each episode's media URL its duration, so playback and seeking have a length. Tests start
 * episodes as a row's button does, run pending service work and move the clock. polledPosition
 * does both, because the position is read on a one-second poll. Touch helpers build MotionEvents
 * to drag and swipe queue rows.
 */
package com.galvinia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.solnevel.playcast.MediaItem;
import br.com.solnevel.playcast.manager.PlaylistManager;

import com.devbrackets.android.playlistcore.data.PlaybackState;
import com.galvinia.app.AppTestCase;
import com.galvinia.app.GalviNiaApplication;
import com.galvinia.app.R;
import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.persistence.models.Podcast;
import com.galvinia.app.persistence.models.PodcastInsertionEntity;
import com.galvinia.app.ui.activity.MainActivity;
import com.galvinia.app.ui.activity.PlayerActivity;
import com.galvinia.app.ui.activity.PlayerQueueActivity;
import com.galvinia.app.ui.bottomsheet.AudioOutputDialogFragment;
import com.galvinia.app.ui.widget.PodcastOptionsDialog;
import com.galvinia.app.utils.PlaylistExtensionKt;
import com.galvinia.app.utils.PodcastUtils;
import com.galvinia.app.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Fixes the screen at 411 by 891 dp, so the queue rows and the touch coordinates computed from
 * them come out the same on every run.
 */
@Config(qualifiers = "w411dp-h891dp")
public class PlayerTest extends AppTestCase {

    /**
     * The Robolectric application, used for system services (audio, notifications) and the restart
     * in aNewStartRestoresTheStoredQueuePausedWhereItWas.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in startApp and read again after the simulated restart, since the relaunched application
     * holds a new manager.
     */
    private PlaylistManager manager;
    /**
     * Every media player the app creates, in creation order; alertPlayed scans it for the
     * insertion alert.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void startApp() {
        // The listener must be set before launch(), or players created during start-up would not
        // be recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        launch();
        // the episodes the start fetches from the content server
        waitUntil(() -> stored(1011) != null);
        manager = GalviNiaApplication.getPlaylistManager();
        // the host's part: the shadow MediaPlayer is told each episode's audio lasts its duration
        for (Podcast podcast : DataManager.getData().select(Podcast.class).get()) {
            // MediaInfo takes the duration in milliseconds and a preparation delay, set to 0 here
            // so prepare completes at once. Without this info the shadow player has no length for
            // the URL.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(podcast.getMediaUrl()),
                    new ShadowMediaPlayer.MediaInfo((int) podcast.getDuration(), 0));
        }
    }

    @Test
    public void thePlayerOpenedFromTheNotificationShowsTheEpisodeAndItsControlsDrivePlayback() {
        play(1003);
        PlayerActivity player = openPlayerFromNotification();
        advance(2_000);

        assertEquals("Bota uma cachaça aí", text(player, R.id.podcast_title));
        // After advancing 2000 ms of playback, the played time reads "0:02".
        assertEquals("0:02", text(player, R.id.player_played_time));
        // The remaining time is the episode's 4965000 ms minus the current position, formatted and
        // prefixed with "-".
        assertEquals("-" + Utils.formatMs(4_965_000 - manager.getCurrentProgress().getPosition()), text(player, R.id.player_left_time));

        player.findViewById(R.id.player_play_pause).performClick();
        // The position is read after pausing. Forward and backward must move it by exactly 15000
        // ms and back, with no playback time in between.
        int paused = polledPosition();
        assertEquals(PlaybackState.PAUSED, manager.getCurrentPlaybackState());
        player.findViewById(R.id.player_play_forward).performClick();
        assertEquals(paused + 15_000, polledPosition());
        player.findViewById(R.id.player_backward).performClick();
        // Going back from paused + 15000 returns exactly to paused, so the backward step is also
        // 15 s here.
        assertEquals(paused, polledPosition());
        // scrub goes through the seek bar listener as a user drag does. The played label then
        // shows the new position, 60000 ms as "1:00".
        scrub(player, 60_000);
        assertEquals(60_000, polledPosition());
        assertEquals("1:00", text(player, R.id.player_played_time));

        ((SeekBar) player.findViewById(R.id.player_volume_seek)).setProgress(500);
        // The test expects volume seek bar progress 500 to set the music stream to volume 5.
        assertEquals(5, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        player.findViewById(R.id.button_more).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PodcastOptionsDialog);
        player.findViewById(R.id.button_description).performClick();
        // The description button starts MainActivity; getNextStartedActivity pops that intent so
        // the next assertion reads the playlist button's start.
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        player.findViewById(R.id.button_playlist).performClick();
        assertEquals(PlayerQueueActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theJumpButtonSkipsTheWindowAndAnInsertionsButtonOpensItsLinkWithTheAlertSound() {
        // the content server's insertions carry no button: give this one a sponsor's
        PodcastInsertionEntity insertion = (PodcastInsertionEntity) stored(1003).getInsertions().get(0);
        insertion.setButtonTitle("Conheça o patrocinador");
        insertion.setLink("https://patrocinador.example/oferta");
        // blockingGet waits until the row is written, so play() below reads the insertion with its
        // button title and link.
        DataManager.getData().update(insertion).blockingGet();
        play(1003);
        PlayerActivity player = openPlayerFromNotification();
        Button button = player.findViewById(R.id.insertion_button);

        scrub(player, 100_000);
        // Called for its side effect: services run and one poll passes, so the player sees the new
        // position and updates the insertion button.
        polledPosition();
        assertEquals(player.getString(R.string.action_podcast_jump_to_time), button.getText().toString());
        button.performClick();
        // At 100 s the button offers the jump; clicking it moves playback to the 640 s mark,
        // compared in whole seconds.
        assertEquals(640, polledPosition() / 1_000);
        // Once past the jumped window the button is hidden, and no alert has sounded for the jump.
        assertEquals(View.GONE, button.getVisibility());
        assertFalse(alertPlayed());

        scrub(player, 705_000);
        polledPosition();
        // Reaching 705 s enters the insertion that has a link: the alert sound starts and the
        // button shows the insertion's own title.
        assertTrue(alertPlayed());
        assertEquals("Conheça o patrocinador", button.getText().toString());
        button.performClick();
        Intent link = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://patrocinador.example/oferta", link.getDataString());
    }

    @Test
    public void theInsertionAlertStaysSilentWhenItsSettingIsOff() {
        GalviNiaApplication.getAppPreferences().setInsertionSoundEnabled(false);
        play(1003);

        // invokeSeekAbsolute seeks straight on the manager; no player screen is opened in this
        // test.
        manager.invokeSeekAbsolute(705_000);
        polledPosition();

        // With the setting off, the insertion is reached but no alert player is ever started.
        assertFalse(alertPlayed());
    }

    @Test
    public void theQueueScreenShowsItsSectionsAndDraggingSwipingAndTappingChangeTheQueue() {
        play(1001);
        play(1002);
        PodcastUtils.addToUpNext(stored(1003));
        PodcastUtils.addToUpNext(stored(1004));
        PodcastUtils.addToUpNext(stored(1005));
        PlayerQueueActivity queue = Robolectric.buildActivity(PlayerQueueActivity.class).setup().get();
        RecyclerView list = queue.findViewById(R.id.recycler_view);
        // One frame passes, so the queue's rows are laid out and row() can find their view
        // holders.
        layout();

        // Headers sit between episodes: 0 history header, 1 episode 1001, 2 now-playing header, 3
        // episode 1002, 4 up-next header, 5 to 7 episodes 1003, 1004, 1005. The drag and swipe
        // positions below refer to this layout.
        assertEquals(Arrays.asList("Histórico", "Café, o combustível da ciência", "Reproduzindo agora", "Mitos da astronomia",
                "Seguintes: 3 episódios", "Bota uma cachaça aí", title(1004), title(1005)), rows(list));

        // Dragging row 7 (1005) up one row swaps it with 1004.
        drag(list, 7, -1);
        assertEquals(Arrays.asList(1001L, 1002L, 1003L, 1005L, 1004L), queueIds());
        // Row 5 is 1003 and row 6 is now 1005; dragging 1003 down one row puts 1005 first among
        // the next episodes.
        drag(list, 5, 1);
        assertEquals(Arrays.asList(1001L, 1002L, 1005L, 1003L, 1004L), queueIds());
        // Swiping row 7 (1004) removes it from the queue, and the up-next header's count drops
        // from 3 to 2.
        swipe(list, 7);
        assertEquals(Arrays.asList(1001L, 1002L, 1005L, 1003L), queueIds());
        assertEquals("Seguintes: 2 episódios", rows(list).get(4));

        // Row 6 is now 1003. Tapping it makes it current and moves it right after 1002, giving
        // 1001, 1002, 1003, 1005, with playback running.
        row(list, 6).performClick();
        runServices();
        assertEquals(Arrays.asList(1001L, 1002L, 1003L, 1005L), queueIds());
        assertEquals(1003L, manager.getCurrentItem().getId());
        assertEquals(PlaybackState.PLAYING, manager.getCurrentPlaybackState());
    }

    @Test
    public void aNewStartRestoresTheStoredQueuePausedWhereItWas() throws ReflectiveOperationException {
        play(1001);
        play(1002);
        PodcastUtils.addToUpNext(stored(1003));
        // 30 s of 1002 play before the pause, so the restored position must be 30 s.
        advance(30_000);
        manager.invokePausePlay();
        runServices();
        // service is the base class's field; it is destroyed and cleared so the restart creates a
        // fresh one.
        service.destroy();
        service = null;

        // a new start of the app: a new process, the database kept
        host();
        // onCreate runs the application's start-up again over the same database.
        app.onCreate();
        manager = GalviNiaApplication.getPlaylistManager();
        Activity main = launch().get();
        // Restoring the queue needs storage access, so the permission screen is answered before
        // services run.
        grantStorageOnThePermissionScreen(main);
        runServices();

        assertEquals(Arrays.asList(1001L, 1002L, 1003L), queueIds());
        assertEquals(1002L, manager.getCurrentItem().getId());
        assertEquals(PlaybackState.PAUSED, manager.getCurrentPlaybackState());
        advance(1_000);
        // The clock advances 1 s while playback is paused, so the position stays at 30 s.
        assertEquals(30, manager.getCurrentProgress().getPosition() / 1_000);
    }

    @Test
    public void theAudioOutputSheetListsThisDeviceAndThePairedOutputsAndSwitchesToTheChosenOne() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice headphones = device("00:11:22:33:44:55", "Fone de ouvido", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
        BluetoothDevice speaker = device("00:11:22:33:44:66", "Caixa de som", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER);
        BluetoothDevice keyboard = device("00:11:22:33:44:77", "Teclado", BluetoothClass.Device.PERIPHERAL_KEYBOARD);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(headphones, speaker, keyboard)));
        // A2DP proxy with the headphones and the keyboard connected; the speaker is bonded but not
        // connected.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(headphones, BluetoothProfile.STATE_CONNECTED);
        shadowOf(a2dp).addDevice(keyboard, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        play(1003);
        PlayerActivity player = openPlayerFromNotification();

        player.findViewById(R.id.button_reproduction).performClick();
        // Lets the bottom sheet's fragment transaction run before it is searched for among the
        // fragments.
        idle();
        AudioOutputDialogFragment sheet = null;
        for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AudioOutputDialogFragment) {
                sheet = (AudioOutputDialogFragment) fragment;
            }
        }
        RecyclerView list = sheet.requireView().findViewById(R.id.list);
        layout();

        // Only the connected audio device is listed, before this device's own entry. The keyboard
        // is connected but is no audio device, and the speaker is not connected.
        assertEquals(Arrays.asList("Fone de ouvido", "Este dispositivo"), rows(list));
        row(list, 0).performClick();
        idle();
        assertEquals(headphones, a2dp.getActiveDevice());
        // Choosing the headphones makes them the active A2DP device, turns on Bluetooth SCO and
        // closes the sheet.
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isBluetoothScoOn());
        assertFalse(sheet.isAdded());
        // the closed sheet gave back its A2DP binding
        assertFalse(shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.A2DP));
    }

    /**
     * BluetoothClass has no public constructor taking a device class, so its int constructor is
     * called by reflection.
     */
    private static BluetoothDevice device(String address, String name, int deviceClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    /**
     * A blocking database read. It yields null until the episode is stored, which startApp's wait
     * relies on.
     */
    private static Podcast stored(long id) {
        return DataManager.getData().findByKey(Podcast.class, id).blockingGet();
    }

    private static String title(long id) {
        return stored(id).getTitle();
    }

    /** As an episode row's play button does. */
    private void play(long id) {
        PlaylistExtensionKt.playPauseMedia(manager, stored(id), false);
        // Pending service work runs, so the manager reaches its playing state before the test goes
        // on.
        runServices();
    }

    /**
     * Takes the first notification that has a content intent and builds PlayerActivity from its
     * saved intent, as a tap on it would. It fails when no such notification exists.
     */
    private PlayerActivity openPlayerFromNotification() {
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            if (notification.contentIntent != null) {
                Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
                PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
                idle();
                return player;
            }
        }
        throw new AssertionError("no player notification");
    }

    /**
     * The listener is called directly in the order of a user's drag: start, a change marked
     * fromUser, stop. setProgress alone would report the change as not from the user.
     */
    private static void scrub(PlayerActivity player, int position) {
        SeekBar bar = player.findViewById(R.id.player_progress_seek);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(position);
        listener.onProgressChanged(bar, position, true);
        listener.onStopTrackingTouch(bar);
    }

    /**
     * True when any recorded player has the insertion alert as its source and is in the STARTED
     * state.
     */
    private boolean alertPlayed() {
        for (ShadowMediaPlayer player : players) {
            if (player.getSourceResId() == R.raw.alert_insertion && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * An episode row yields its title, a device row its device name, and a header row, which is
     * itself a TextView, its text. Every row must be laid out, since row() needs its view holder.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView title = row.findViewById(R.id.podcast_title_text);
            if (title == null) {
                title = row.findViewById(R.id.tv_device);
            }
            rows.add((title != null ? title : (TextView) row).getText().toString());
        }
        return rows;
    }

    /**
     * Only rows currently laid out have a view holder for their adapter position.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<Long> queueIds() {
        List<Long> ids = new ArrayList<>();
        for (MediaItem item : manager.getMediaItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** Drags the row at position by its handle, rows rows down (up when negative). */
    private static void drag(RecyclerView list, int position, int rows) {
        View row = row(list, position);
        View handle = row.findViewById(R.id.reorder_handle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // Each row step moves to 0.5 and then 1.1 row heights, with a layout after each move, so
        // the moved row passes its neighbour's midpoint. For rows = -1 the moves are to y - 0.5h
        // and y - 1.1h, and the release is at y - 1.1h.
        for (int i = 1; i <= Math.abs(rows); i++) {
            for (float step : new float[] {0.5f, 1.1f}) {
                touch(list, down, MotionEvent.ACTION_MOVE, x, y + Math.signum(rows) * (i - 1 + step) * row.getHeight());
                layout();
            }
        }
        touch(list, down, MotionEvent.ACTION_UP, x, y + rows * 1.1f * row.getHeight());
        // One second lets the drop animation finish and the new order be reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Swipes the row at position away to the right. */
    private static void swipe(RecyclerView list, int position) {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The touch starts near the left edge and moves right in 60 px steps, one 16 ms frame
        // apart, until it reaches the list's width.
        touch(list, down, MotionEvent.ACTION_DOWN, 20, y);
        for (int x = 60; x <= list.getWidth(); x += 60) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        touch(list, down, MotionEvent.ACTION_UP, list.getWidth(), y);
        // One second for the dismiss animation, then a frame so the remaining rows and the header
        // are laid out again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout();
    }

    private static void touch(RecyclerView list, long downTime, int action, float x, float y) {
        // Every event of one gesture shares the down time, and each event takes the current clock
        // as its event time.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched; it is not used again.
        event.recycle();
    }

    /** Lets a frame pass, so views are laid out again. */
    private static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private int polledPosition() {
        runServices();
        // the position is polled every second
        advance(1_000);
        return (int) manager.getCurrentProgress().getPosition();
    }

}
