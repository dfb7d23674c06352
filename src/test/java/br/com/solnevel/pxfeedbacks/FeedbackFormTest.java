/*
 * Drives the feedback forms of the library through Robolectric, opened either from the app's
 * Settings screen or through PxFeedbacks.Builder on a bare host activity, and checks what reaches
 * the stub FeedbackServer. Each test fills rows of the form's RecyclerView, answers chooser or
 * camera results on the activity's shadow, presses send and waits for the success fragment or for
 * a StatefulLayout state. Sends run on io threads, so await mixes fake looper time with real
 * sleeps. The server is one static instance shared by every test: tests count its stored answers
 * before sending, and reset puts its failure status and FileProvider's cache back after each test.
 */
package br.com.solnevel.pxfeedbacks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.solnevel.pxfeedbacks.infrastructure.enums.FormType;
import br.com.solnevel.pxfeedbacks.stub.FeedbackServer;
import br.com.solnevel.pxfeedbacks.ui.screen.PxFeedbacksActivity;
import br.com.solnevel.pxfeedbacks.ui.screen.fragment.DocumentPreviewDialogFragment;
import br.com.solnevel.pxfeedbacks.ui.screen.fragment.FeedbackSuccessFragment;
import br.com.solnevel.pxfeedbacks.ui.screen.fragment.ItemFileOptionFragment;
import br.com.solnevel.pxfeedbacks.ui.view.statefullayout.StatefulLayout;

import com.galvinia.app.AppTestCase;
import com.galvinia.app.TestGalviNiaApplication;
import com.galvinia.app.ui.activity.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/** The feedback forms as Settings opens them, against stubs/server's FeedbackServer. */
// tall enough that every row of a form is laid out at once
@Config(qualifiers = "w411dp-h1600dp")
public class FeedbackFormTest extends AppTestCase {

    /**
     * Answers pile up here across tests, so each test reads the count first and lastAnswers then
     * demands exactly one more.
     */
    private static final FeedbackServer SERVER = TestGalviNiaApplication.FEEDBACK_SERVER;
    // rows of both forms: choice, text, e-mail, attachments, footer
    private static final int CHOICE = 0, TEXT = 1, EMAIL = 2, FILES = 3, FOOTER = 4;

    /**
     * Set only by start, and every helper below (row, stateful, sendButton) reads it, so a test
     * must open a form before using them.
     */
    private PxFeedbacksActivity form;

    @After
    public void reset() throws ReflectiveOperationException {
        // Tests switch the server to 500 and back to 0 to make it fail and recover; resetting here
        // keeps a test that stops midway from failing the next one.
        SERVER.setFailureStatus(0);
        // FileProvider keeps each authority's roots in a static map; every test has other folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is not public, so it is read by reflection; clearing the map makes
        // FileProvider rebuild its roots from the folders of the current test.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void reportABug() {
        // Goes through MainActivity and the preference with key bug_report, as a user would,
        // rather than through the builder.
        openFromSettings("bug_report");
        assertEquals("Report a bug", ((androidx.appcompat.widget.Toolbar) form.findViewById(R.id.toolbar)).getTitle());
        assertEquals("* Where did the problem happen?", text(row(CHOICE), R.id.tv_title));
        RadioGroup choices = row(CHOICE).findViewById(R.id.radio_group);
        // Four fixed answers and a last "Other" choice whose text is typed by the user.
        assertEquals(5, choices.getChildCount());
        assertEquals("Other", ((RadioButton) choices.getChildAt(4)).getText().toString());
        assertEquals("Tell us the steps that lead to the problem.", text(row(TEXT), R.id.tv_help_text));
        assertEquals("Your e-mail for our reply", text(row(EMAIL), R.id.tv_title));
        assertNotNull(row(FILES).findViewById(R.id.text_add_file));
        // Send stays disabled until the required choice and description are valid.
        assertFalse(sendButton().isEnabled());

        // "other" counts only with min_length characters; the description too
        choices.getChildAt(4).performClick();
        // "TV" and "It stops" are both under the minimum length, so send stays disabled and the
        // description shows an error; the longer "Car play" and sentence below pass.
        type(row(CHOICE).findViewById(R.id.edt_choice_others), "TV");
        type(row(TEXT).findViewById(R.id.edt_text), "It stops");
        assertFalse(sendButton().isEnabled());
        assertNotNull(((EditText) row(TEXT).findViewById(R.id.edt_text)).getError());
        type(row(CHOICE).findViewById(R.id.edt_choice_others), "Car play");
        type(row(TEXT).findViewById(R.id.edt_text), "The player stops after a minute.");
        assertNull(((EditText) row(TEXT).findViewById(R.id.edt_text)).getError());
        assertTrue(sendButton().isEnabled());

        // The e-mail field only exists after tapping the add-email text.
        row(EMAIL).findViewById(R.id.tv_add_email).performClick();
        EditText email = row(EMAIL).findViewById(R.id.erv_another_email).findViewById(R.id.edt_email);
        type(email, "me@example");
        // Send is enabled here because only the required rows gate it; the address is checked on
        // send, which shows a warning dialog instead of sending.
        sendButton().performClick();
        settle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Please enter a valid e-mail address.",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.dismiss();

        // Counted before the valid send so lastAnswers can pick exactly that one.
        int sent = SERVER.answers("bugs").size();
        type(email, "me@example.com");
        sendButton().performClick();
        FeedbackSuccessFragment success = awaitSuccess();
        Map<String, JsonElement> answers = lastAnswers("bugs", sent);
        assertEquals("Car play", answers.get("area").getAsString());
        assertEquals("The player stops after a minute.", answers.get("description").getAsString());
        assertEquals("me@example.com", answers.get("email").getAsString());
        // These three answers are filled in by the library, not typed: app version, Build.MODEL
        // and the SDK level as a string.
        assertEquals("1.0", answers.get("product_version").getAsString());
        assertEquals(Build.MODEL, answers.get("device").getAsString());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), answers.get("device_version").getAsString());
        assertEquals("Thanks for your report!", text(success.requireView(), R.id.text_thanks_feedback_title));

        success.requireView().findViewById(R.id.button_ok).performClick();
        // OK on the success screen closes the whole form activity.
        assertTrue(form.isFinishing());
    }

    @Test
    public void requestAFeature() {
        // Opened through the builder, skipping Settings, since only the form's content is checked
        // here.
        open(FormType.FEATURES);
        assertEquals("Suggest a feature", ((androidx.appcompat.widget.Toolbar) form.findViewById(R.id.toolbar)).getTitle());
        assertEquals("* Describe your idea", text(row(TEXT), R.id.tv_title));

        int sent = SERVER.answers("features").size();
        // a first choice that the user then changes: the second one is the answer
        ((RadioGroup) row(CHOICE).findViewById(R.id.radio_group)).getChildAt(0).performClick();
        fillRequired();
        sendButton().performClick();
        FeedbackSuccessFragment success = awaitSuccess();

        Map<String, JsonElement> answers = lastAnswers("features", sent);
        assertEquals("News", answers.get("feature_area").getAsString());
        // An e-mail that was never added is still sent, as an empty string.
        assertEquals("", answers.get("email").getAsString());
        assertEquals("Thanks for your suggestion!", text(success.requireView(), R.id.text_thanks_feedback_title));
    }

    @Test
    public void attachFromTheFileChooserAndTheGalleryPreviewAndRemove() throws IOException {
        open(FormType.BUGS);
        // The file option names its row "File 1" and the gallery option "Image 2": the number
        // counts every attachment so far, starting at 1.
        pick(R.id.button_choose_file, "notes.txt", "log line".getBytes());
        Intent gallery = pick(R.id.button_choose_gallery, "screen.png", png());
        // The gallery chooser wraps its real intent in EXTRA_INTENT; the inner intent limits the
        // choice to these three types.
        assertArrayEquals(new String[] {"image/jpeg", "image/png", "video/mp4"},
                gallery.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertEquals("File 1", attachmentName(0));
        assertEquals("Image 2", attachmentName(1));

        // The eye icon opens the preview dialog under the tag TAG_DIALOG; for a PNG its image view
        // is visible.
        attachmentRow(1).findViewById(R.id.image_visibility).performClick();
        settle();
        DocumentPreviewDialogFragment preview = (DocumentPreviewDialogFragment)
                form.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG");
        assertEquals(View.VISIBLE, preview.requireView().findViewById(R.id.image_preview).getVisibility());
        preview.dismiss();

        // Delete asks for confirmation first; after the positive button only one row remains, and
        // it keeps the name "Image 2" rather than being renumbered.
        attachmentRow(0).findViewById(R.id.image_delete).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, ((ViewGroup) row(FILES).findViewById(R.id.rows)).getChildCount());
        assertEquals("Image 2", attachmentName(0));

        // a document that its cloud provider delivers slowly, sent at once: it is uploaded whole
        Uri cloud = Uri.parse("content://com.example.cloud/document/7");
        byte[] log = "log line".getBytes();
        // Each bulk read waits 0.7 s of real time before reading; the 8 bytes come back in one
        // read and the end of stream after another wait, so a send that does not wait for the
        // whole document would upload less.
        shadowOf(form.getContentResolver()).registerInputStream(cloud, new FilterInputStream(new ByteArrayInputStream(log)) {
            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                LockSupport.parkNanos(700_000_000L);
                return super.read(buffer, offset, length);
            }
        });
        // A content Uri outside the FileProvider, passed straight to the chooser result.
        pick(R.id.button_choose_file, cloud);

        int sent = SERVER.answers("bugs").size();
        fillRequired();
        sendButton().performClick();
        awaitSuccess();
        JsonArray urls = lastAnswers("bugs", sent).get("attachments").getAsJsonArray();
        // Two attachments remain: the gallery PNG and the slow document; the PNG is checked only
        // for being non-empty, the document byte for byte.
        assertEquals(2, urls.size());
        for (JsonElement url : urls) {
            byte[] upload = SERVER.upload(url.getAsString());
            if (url.getAsString().endsWith(".png")) {
                assertTrue(upload.length > 0);
            } else {
                assertArrayEquals(log, upload);
            }
        }
    }

    @Test
    public void takeAPhoto() throws IOException {
        // The camera permission is granted on the application before opening, so the take-photo
        // button leads straight to a capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(FormType.BUGS);
        ItemFileOptionFragment sheet = openSheet();
        sheet.requireView().findViewById(R.id.button_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // the camera app writes the picture where it was asked to
        byte[] photo = png();
        // The form supplies the output Uri in the intent; the test plays the camera app and writes
        // the bytes there.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = form.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        // The result has no data intent, so the form must read the picture from the Uri it handed
        // out.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals("Image 1", attachmentName(0));

        int sent = SERVER.answers("bugs").size();
        fillRequired();
        sendButton().performClick();
        awaitSuccess();
        String url = lastAnswers("bugs", sent).get("attachments").getAsJsonArray().get(0).getAsString();
        // The upload must equal the written bytes exactly.
        assertArrayEquals(photo, SERVER.upload(url));
    }

    @Test
    public void aServerErrorShowsTheErrorStateAndRetryReloadsTheFormOnce() throws IOException {
        // Failing before opening makes the first load fail, so start waits for ERROR instead of
        // CONTENT.
        SERVER.setFailureStatus(500);
        open(FormType.BUGS, StatefulLayout.State.ERROR);
        // Cleared before retry, so the retry loads the form; five adapter items are the five rows.
        SERVER.setFailureStatus(0);
        form.findViewById(R.id.button_error_try_again).performClick();
        await(() -> stateful().getState() == StatefulLayout.State.CONTENT);
        assertEquals(5, recycler().getAdapter().getItemCount());

        // a picture that is no image (the decoder rejects it, as a device's does): its send fails
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pick(R.id.button_choose_gallery, "broken.png", "no picture".getBytes());
        fillRequired();
        sendButton().performClick();
        // The failed send ends in the ERROR state, not on the success screen.
        await(() -> stateful().getState() == StatefulLayout.State.ERROR);
    }

    @Test
    public void aSendAgainAfterFailedSendsStoresOneReportWithTheTypedEmailAndEachFileOnce()
            throws IOException, InterruptedException {
        open(FormType.BUGS);
        pick(R.id.button_choose_gallery, "screen.png", png());
        fillRequired();
        row(EMAIL).findViewById(R.id.tv_add_email).performClick();
        type(row(EMAIL).findViewById(R.id.erv_another_email).findViewById(R.id.edt_email), "me@example.com");
        // Counted after typing but before any send, so every later attempt, failed or not, falls
        // after it.
        int sent = SERVER.answers("bugs").size();

        // Offline, the send shows OFFLINE; retry reloads the form, a 500 then shows ERROR and
        // retry reloads again, all before the one successful send.
        withoutConnection(() -> {
            sendButton().performClick();
            await(() -> stateful().getState() == StatefulLayout.State.OFFLINE);
        });
        form.findViewById(R.id.button_offline_try_again).performClick();
        // The footer row is awaited too, since the reload rebinds the rows and sendButton reads
        // the footer.
        await(() -> stateful().getState() == StatefulLayout.State.CONTENT && row(FOOTER) != null);
        SERVER.setFailureStatus(500);
        sendButton().performClick();
        await(() -> stateful().getState() == StatefulLayout.State.ERROR);
        SERVER.setFailureStatus(0);
        form.findViewById(R.id.button_error_try_again).performClick();
        await(() -> stateful().getState() == StatefulLayout.State.CONTENT && row(FOOTER) != null);
        // The choices were rebuilt by the reload, still five of them.
        assertEquals(5, ((RadioGroup) row(CHOICE).findViewById(R.id.radio_group)).getChildCount());

        sendButton().performClick();
        awaitSuccess();
        // a second report, if any, is on its way by now
        Thread.sleep(300);
        Map<String, JsonElement> answers = lastAnswers("bugs", sent);
        assertEquals("me@example.com", answers.get("email").getAsString());
        assertEquals(1, answers.get("attachments").getAsJsonArray().size());
    }

    @Test
    public void withoutAConnectionTheOfflineStateShows() {
        // Opening inside withoutConnection makes start wait for OFFLINE; the retry runs after the
        // connection is back.
        withoutConnection(() -> open(FormType.BUGS, StatefulLayout.State.OFFLINE));
        form.findViewById(R.id.button_offline_try_again).performClick();
        await(() -> stateful().getState() == StatefulLayout.State.CONTENT);
    }

    /**
     * Runs the action with no active network and the connectivity probe pointed at a local
     * address; the finally block restores both, even when the action throws, so later tests have a
     * connection.
     */
    private static void withoutConnection(Runnable action) {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // nothing answers there, as nothing answers the usual probe when offline
        System.setProperty("pxfeedbacks.connectivity.url", "http://127.0.0.1:9/");
        try {
            action.run();
        } finally {
            System.clearProperty("pxfeedbacks.connectivity.url");
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
    }

    /** From the app's start: Settings, then the preference with this key; waits for the form. */
    private void openFromSettings(String key) {
        // launch comes from AppTestCase and returns the controller of MainActivity.
        MainActivity main = launch().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Selects the settings item on the activity directly, as the drawer would on a tap.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_action_settings));
        settle();
        // The preference fragment is looked up among the activity's fragments; clicking the
        // preference starts the form activity, which the shadow records.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) {
                ((PreferenceFragmentCompat) fragment).findPreference(key).performClick();
            }
        }
        // The recorded intent is built into a real PxFeedbacksActivity here, since Robolectric
        // does not start it by itself.
        start(shadowOf(main).getNextStartedActivity(), StatefulLayout.State.CONTENT);
    }

    /** Opens the form as Settings does, from an activity of the host. */
    private void open(FormType type, StatefulLayout.State state) {
        // grantPermissions comes from AppTestCase and runs before the host activity exists.
        grantPermissions();
        // A plain Activity is enough as host; show starts the form with startActivity, which the
        // host's shadow records for start.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new PxFeedbacks.Builder(host).setFormType(type).setHashIdApp("YOUR_PXFEEDBACKS_APP_HASH").build().show();
        start(shadowOf(host).getNextStartedActivity(), state);
    }

    private void open(FormType type) {
        open(type, StatefulLayout.State.CONTENT);
    }

    private void start(Intent intent, StatefulLayout.State state) {
        form = Robolectric.buildActivity(PxFeedbacksActivity.class, intent).setup().get();
        // For CONTENT the footer row must also be bound, because sendButton reads it; other states
        // need only the state itself.
        await(() -> stateful().getState() == state && (state != StatefulLayout.State.CONTENT || row(FOOTER) != null));
    }

    private void fillRequired() {
        ((RadioGroup) row(CHOICE).findViewById(R.id.radio_group)).getChildAt(1).performClick();
        // Long enough to clear the description's minimum length.
        type(row(TEXT).findViewById(R.id.edt_text), "Long enough to be read.");
    }

    private ItemFileOptionFragment openSheet() {
        // The add-file text opens ItemFileOptionFragment; an AssertionError follows if no such
        // fragment is attached after settling.
        row(FILES).findViewById(R.id.text_add_file).performClick();
        settle();
        for (Fragment fragment : form.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ItemFileOptionFragment) {
                return (ItemFileOptionFragment) fragment;
            }
        }
        throw new AssertionError("no attachment options");
    }

    /** Chooses "file" or "gallery" and answers the chooser with a document of this name; returns the chooser. */
    private Intent pick(int option, String name, byte[] content) throws IOException {
        // Written under the app's external pictures folder in a picked subfolder, the files that
        // the FileProvider authority below resolves.
        File document = new File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picked/" + name);
        document.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(document)) {
            out.write(content);
        }
        // The authority is the package name plus ".pxfeedbacks.fileprovider".
        return pick(option, FileProvider.getUriForFile(form, form.getPackageName() + ".pxfeedbacks.fileprovider", document));
    }

    private Intent pick(int option, Uri uri) {
        openSheet().requireView().findViewById(option).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        // Answers the chooser with RESULT_OK and the Uri as data; the chooser intent is returned
        // so callers can check its extras.
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
        return chooser.intent;
    }

    private static byte[] png() {
        // An 8 by 8 ARGB bitmap compressed to PNG gives real image bytes that the decoder accepts,
        // unlike the text in the broken-image test.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1565C0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /**
     * Attachment rows are the children of the rows container inside the FILES row, in the order
     * they were added.
     */
    private View attachmentRow(int index) {
        return ((ViewGroup) row(FILES).findViewById(R.id.rows)).getChildAt(index);
    }

    private String attachmentName(int index) {
        return text(attachmentRow(index), R.id.text_file_name);
    }

    private FeedbackSuccessFragment awaitSuccess() {
        // After a successful send the container holds FeedbackSuccessFragment; polled because the
        // send runs off the main thread.
        await(() -> form.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedbackSuccessFragment);
        return (FeedbackSuccessFragment) form.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The answers of the send after the first `before` ones, by key. */
    private static Map<String, JsonElement> lastAnswers(String formType, int before) {
        List<JsonArray> all = SERVER.answers(formType);
        // Fails unless exactly one send was stored after the first before ones.
        assertEquals(before + 1, all.size());
        Map<String, JsonElement> answers = new HashMap<>();
        // Each answer is an object with key and value; a repeated key keeps the last value.
        for (JsonElement answer : all.get(before)) {
            JsonObject pair = answer.getAsJsonObject();
            answers.put(pair.get("key").getAsString(), pair.get("value"));
        }
        return answers;
    }

    private StatefulLayout stateful() {
        return form.findViewById(R.id.stateful);
    }

    private RecyclerView recycler() {
        return form.findViewById(R.id.recycler_view);
    }

    private View row(int position) {
        // Null while the row is not bound, which is why start and the tests wait for row(FOOTER)
        // and the layout is tall.
        RecyclerView.ViewHolder holder = recycler().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private Button sendButton() {
        return row(FOOTER).findViewById(R.id.button_send);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(EditText field, String text) {
        // setText fires the form's text watchers; settling lets the validation and the send button
        // update.
        field.setText(text);
        settle();
    }

    /** Runs the main looper for a moment of fake time: layout passes and short animations. */
    private static void settle() {
        // 500 ms of fake time, enough for layout passes and short animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Settles until the condition holds, for at most ten seconds of real time (requests run on io threads). */
    private static void await(BooleanSupplier condition) {
        // Ten seconds of real time; each round settles, checks, then sleeps 20 ms so io threads
        // can progress, and an interrupt fails the test.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            settle();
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
}
