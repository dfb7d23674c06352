package com.galvinia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import br.com.solnevel.playcast.service.MediaService;

import com.galvinia.app.persistence.DataManager;
import com.galvinia.app.ui.activity.MainActivity;
import com.karumi.dexter.Dexter;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.onesignal.OneSignal;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests that run the app as Robolectric hosts it: TestGalviNiaApplication has started
 * the stub servers; these helpers start MainActivity from a launcher intent and wait for work that
 * the app does on RxJava's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** MediaService as Android runs it for the app; null while it is not running. */
    protected ServiceController<MediaService> service;
    private int startId;

    /** Every test starts as a fresh install on a host that has run its part. */
    @Before
    public void startFresh() throws ReflectiveOperationException {
        host();
    }

    /**
     * The host's part of a start: a new process (DataManager keeps the database in statics, which
     * would outlive the test's application, Dexter the first test's application, FileDownloader
     * its database and OneSignal its foreground state), FileDownloader's service for the app to
     * bind, and the media info of the app's own sounds for the MediaPlayer shadow.
     */
    public static void host() throws ReflectiveOperationException {
        for (String name : new String[] {"instance", "dataStore"}) {
            Field field = DataManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        Dexter.initialize(app);
        Field foreground = OneSignal.class.getDeclaredField("foreground");
        foreground.setAccessible(true);
        foreground.set(null, false);
        FileDownloader.setupOnApplicationOnCreate(app);
        ComponentName name = new ComponentName(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                .onBind(new Intent().setComponent(name));
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        // the service runs in the app's process here: its messages go to the app's side, as from
        // the :filedownloader process
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        for (int sound : new int[] {R.raw.notification, R.raw.alert_insertion}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    @After
    public void stopMediaService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Lets the given time pass on the main looper, then runs the services started meanwhile. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runServices();
    }

    /**
     * The host's part: hands the intents the app started MediaService with to the service, as
     * Android does, and destroys it once it has stopped itself.
     */
    protected void runServices() {
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!MediaService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(MediaService.class, intent).create();
            }
            service.get().onStartCommand(intent, 0, ++startId);
            idle();
        }
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
    }

    /** Runs the main looper's due tasks. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Refreshes the podcasts as the app does and waits for the refresh's callback. */
    protected static void refreshPodcasts() {
        AtomicBoolean done = new AtomicBoolean();
        PodcastHandler.refreshPodcasts(() -> {
            done.set(true);
            return Unit.INSTANCE;
        });
        waitUntil(done::get);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The user grants the permissions the app asks for. */
    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the app as the launcher does. */
    /** The user grants storage access on the permission screen that the activity opened, if it opened one. */
    protected static void grantStorageOnThePermissionScreen(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith("DexterActivity")) {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(ReflectionHelpers.loadClass(
                        AppTestCase.class.getClassLoader(), intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                idle();
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                }
            }
        }
    }

    protected static ActivityController<MainActivity> launch() {
        grantPermissions();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.galvinia.app", MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }
}
