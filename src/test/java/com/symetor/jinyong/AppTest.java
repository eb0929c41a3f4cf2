package com.symetor.jinyong;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydenix.ereader.libs.SQLiteBooksDatabase;
import com.symetor.jinyong.download.BookDownload;
import com.symetor.jinyong.other.InstallationIdentifier;
import com.symetor.jinyong.other.Values;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bookserver.BookServer;

/**
 * Base of the app's tests: a device with no app data, the book server with its own data only,
 * and helpers to run the app's main thread and follow the activities it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppTest {
    protected static final String EMAIL = "reader@example.com";
    protected static final String PASSWORD = "reader123";
    protected BookServer server;

    /** Each request the app made since the test began: "main " or "worker ", then its address. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** The requests to an address holding part made on the main thread, which Android refuses. */
    static List<String> mainThreadRequests(String part) {
        List<String> main = new ArrayList<>();
        for (String request : requests.toArray(new String[0])) {
            if (request.startsWith("main ") && request.contains(part))
                main.add(request);
        }
        return main;
    }

    @Before
    public void freshDevice() throws Exception {
        requests.clear();
        Thread mainThread = Thread.currentThread();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                requests.add((Thread.currentThread() == mainThread ? "main " : "worker ") + uri);
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        server = BookServer.start();
        server.reset();
        deleteAll(new File("/data/data/com.symetor.jinyung"));
        deleteAll(new File("/data/data/com.symetor.jinyong"));
        deleteAll(RuntimeEnvironment.getApplication().getExternalCacheDir());
        Values.context = RuntimeEnvironment.getApplication();
        Values.isLogined = false;
        Values.v1or2 = "v1";
        Values.retryLogin = false;
        Values.menu = false;
        Values.bookDownload = new BookDownload();
        IndexActivity.sort_type = "bookname";
        IndexActivity.isNewVersion = false;
        forgetInstallationId();
        Field db = SQLiteBooksDatabase.class.getDeclaredField("ourInstance");
        db.setAccessible(true);
        if (db.get(null) != null)
            ((SQLiteBooksDatabase) db.get(null)).close();
        db.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** As after the app's process was restarted: the installation id is read from its file again. */
    static void forgetInstallationId() throws Exception {
        Field id = InstallationIdentifier.class.getDeclaredField("id");
        id.setAccessible(true);
        id.set(null, null);
    }

    static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteAll(child);
        }
        file.delete();
    }

    /** Runs the main thread for ms of app time, with the app's own threads running beside it. */
    static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Runs the app until done says so, for at most 30 s of real time. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
            run(100);
    }

    static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The activity goes behind another screen and comes back. */
    static void pauseAndResume(Activity activity) {
        pauseAndResume(activity, () -> { });
    }

    /** As pauseAndResume, with meanwhile run while the activity is behind the other screen. */
    static void pauseAndResume(Activity activity, Runnable meanwhile) {
        controllers.get(activity).pause();
        meanwhile.run();
        controllers.get(activity).resume();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** Starts the activity that from started last, once it is of type. */
    static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        runUntil(() -> shadowOf(from).peekNextStartedActivity() != null
                && shadowOf(from).peekNextStartedActivity().getComponent().getClassName().equals(type.getName()));
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError(type.getSimpleName() + " was not started: " + next);
        return start(type, next);
    }

    /** The alert shown last that is still showing (progress dialogs aside); null when none is. */
    static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
                return (AlertDialog) dialog;
        }
        return null;
    }

    /** Presses a button of the alert shown last, and lets the app answer. */
    static void press(int button) throws InterruptedException {
        dialog().getButton(button).performClick();
        run(200);
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (type.getSuperclass() != null && !Arrays.asList(type.getDeclaredFields()).stream().anyMatch(f -> f.getName().equals(name)))
            type = type.getSuperclass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner instanceof Class ? null : owner);
    }

    static void click(Object owner, String button) throws Exception {
        View view = field(owner, button);
        view.performClick();
    }

    /** The texts shown under view, in order. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown())
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** A book's detail screen, of the old ("0") or new ("1") edition. */
    static BookTypeActivity detail(String bookid, String version) {
        return start(BookTypeActivity.class, new Intent().putExtra("bookid", bookid)
                .putExtra("version", version).putExtra("list", "0"));
    }

    /** On a bought book's detail, the user asks for the download; it runs to its end. */
    static void download(BookTypeActivity detail, String code) throws Exception {
        click(detail, "runBtn");
        press(AlertDialog.BUTTON_POSITIVE);
        runUntil(() -> BookDownload.getDownload(code) == 1000);
    }

    /** The account log-in screen, opened over the shelf, with email and password typed in. */
    static HHCLoginActivity accountScreen(String email, String password) throws Exception {
        start(IndexActivity.class);
        run(300);
        HHCLoginActivity login = start(HHCLoginActivity.class);
        ((TextView) field(login, "email_login_edtxt")).setText(email);
        ((TextView) field(login, "pw_login_edtxt")).setText(password);
        return login;
    }

    static void pressLogIn(HHCLoginActivity login) throws Exception {
        click(login, "go_to_login_btn");
        runUntil(() -> dialog() != null);
    }

    /** Logs in with the account log-in screen, as the user does. */
    static void logIn(String email, String password) throws Exception {
        pressLogIn(accountScreen(email, password));
        press(AlertDialog.BUTTON_POSITIVE);
    }
}
