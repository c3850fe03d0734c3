/*
 * Shared base for the app's Robolectric tests. Before each test it starts an HTTP server on a free
 * local port and points InfoCord at it through the system property. The server decodes each form
 * post into a queue, so a test can wait for a post by request type. The helpers that act on the UI
 * idle the main looper afterwards so that posted work runs before the next assertion, while
 * waitFor keeps idling until background threads finish. The hold latch lets a test keep the server
 * from answering, to show the app does not wait on a post.
 */
package com.brinevik.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test with a server on this machine that takes the app's posts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Title of the app's permission warning dialog; warnings() counts the shown dialogs that carry
     * it.
     */
    static final String WARNING = "PERMISSION IS REQUIRED FOR THIS APP";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A blocking queue because the server's handler thread adds posts while the test thread polls
     * for them.
     */
    private final BlockingQueue<Map<String, String>> posts = new LinkedBlockingQueue<Map<String, String>>();
    private HttpServer server;
    /** The server answers a post only once this is down (or after 10 s). */
    volatile CountDownLatch hold = new CountDownLatch(0);

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> fields = new HashMap<String, String>();
            // The body is split on "&" and each pair at its first "="; only the value is decoded,
            // which mirrors sendPost encoding values but not names.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            // The post is queued before the handler waits on hold, so post() can return it while
            // the app is still waiting for a reply.
            posts.add(fields);
            try {
                // The default latch has count 0, so this returns at once; a test that swaps in
                // CountDownLatch(1) delays the reply until stopServer counts down or 10 s pass.
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // A length of -1 sends the 200 status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty(InfoCord.strServerSetting, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        // A held handler is released first, so that stopping the server does not leave it waiting
        // out its 10 s.
        hold.countDown();
        server.stop(0);
    }

    /** The next post of this request type that the server receives. */
    Map<String, String> post(String requestType) throws InterruptedException {
        // Posts of other request types are taken off the queue and dropped while searching, so a
        // later call cannot see them.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Map<String, String> fields = posts.poll(100, TimeUnit.MILLISECONDS);
            if (fields != null && requestType.equals(fields.get("requestType"))) {
                return fields;
            }
        }
        throw new AssertionError("no " + requestType + " post");
    }

    /** Waits for the app's threads to bring the condition about. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The main looper is idled on each round because background threads may hand results to
        // the main thread, and Robolectric runs that work only when idled.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    void saveUser(String firmId) {
        // A complete user row; MainScreenTest relies on it so that the main screen stays open
        // instead of sending the user to data entry.
        UserInfoDbHelper db = new UserInfoDbHelper(app);
        db.addUserInfo("Jane Doe", "5550001111", "9 Test Ln", "Sampleton", "TX", "75001", firmId);
        db.close();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static AlertDialog dialog(String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    /** How many permission warnings have been shown. */
    static int warnings() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += WARNING.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())) ? 1 : 0;
        }
        return count;
    }

    /** Answers the activity's next permission request as the user would, denying only the given one; null when none comes. */
    String answer(Activity activity, String denied) throws InterruptedException {
        // The wait is 2 s rather than 10 s because no request coming is a valid outcome, reported
        // as null.
        long end = System.currentTimeMillis() + 2000;
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) == null) {
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(10);
        }
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Only the first requested name is compared with the one to deny, and it is the only name
        // whose result is sent back.
        int result = names[0].equals(denied) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        if (result == PackageManager.PERMISSION_GRANTED) {
            // A grant is also recorded on the application, so later permission checks by the app
            // see it.
            shadowOf(app).grantPermissions(names);
        }
        // The answer is delivered as the result intent of the system's permission request, with
        // one result for the first name.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        shadowOf(Looper.getMainLooper()).idle();
        return names[0];
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity of the app that the activity started, skipping the system's. */
    Intent nextStarted(Activity activity) {
        Intent intent;
        // Intents started by activities outside the app that come before the first app activity
        // are consumed and discarded.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    static void assertStarted(Class<?> expected, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}
