package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against a freshly seeded stub shop server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so the next test's setup can stop a server that an earlier test instance started.
     */
    private static ShopServer server;
    private static HttpServer errors;
    /**
     * The port the last server ran on, passed to the next start; it is 0 before the first test.
     */
    private static int port;

    @Before
    public void startServer() throws Exception {
        // Stops whatever the previous test left running, whether the shop server or a serve()
        // stub.
        serverDown();
        server = ShopServer.start(port);
        port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        System.setProperty("tk_sad.base_url", server.url());
    }

    /**
     * Replaces the shop server with one that answers every call with this JSON, or with HTTP 500
     * and no body when it is null.
     */
    protected static void serve(String json) throws IOException {
        serverDown();
        // Binds the port the shop server had, so the app's calls reach this stub instead.
        errors = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        errors.createContext("/", ex -> {
            byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body.
            ex.sendResponseHeaders(json == null ? 500 : 200, json == null ? -1 : body.length);
            ex.getResponseBody().write(body);
            // Closing ends the exchange; otherwise the client waits for more of the response.
            ex.close();
        });
        errors.start();
    }

    /** The shop server's JSON answer to the path and query. */
    protected static String get(String path) throws IOException {
        // Reaches whatever listens on the port now: the shop server or a serve() stub.
        try (InputStream in = new URL("http://127.0.0.1:" + port + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Pulls the screen's list down to refresh and lets the calls finish. */
    protected static SwipeRefreshLayout pull(Activity activity) throws Exception {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh);
        // setRefreshing(true) only shows the spinner and never calls the listener. The listener is
        // therefore read from SwipeRefreshLayout's private field and called directly. The field
        // name must match the library in use.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        settle();
        return refresh;
    }

    /** Stops the server, so every call fails; the next test starts it again. */
    protected static void serverDown() {
        if (server != null) server.stop();
        if (errors != null) errors.stop(0);
        server = null;
        errors = null;
    }

    /** The URLs of the app's calls from now on. */
    protected static List<String> urls() {
        // The list is copy-on-write because network threads record calls while the test reads it.
        List<String> urls = new CopyOnWriteArrayList<>();
        ApiHttp.getInstance().getApi().client().interceptors().add(chain -> {
            urls.add(chain.request().urlString());
            return chain.proceed(chain.request());
        });
        return urls;
    }

    protected static SystemApi api() {
        return ApiHttp.getInstance().getApi().create(SystemApi.class);
    }

    /** Runs the main looper until the condition holds, letting the calls to the server finish. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 250 rounds with a 20 ms sleep each, about 5 s, before the test fails.
        for (int i = 0; i < 250; i++) {
            // Idling first runs callbacks already posted, so a condition they satisfy passes
            // without a sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep(20);
        }
        fail("condition not met");
    }

    /** Waits until the loading dialog of the last call is gone. */
    protected static void answered() {
        // Also passes when there is no dialog or when the latest dialog is another kind.
        waitFor(() -> !(dialog() instanceof ProgressDialog) || !dialog().isShowing());
    }

    /** Lets pending calls finish and runs their callbacks. */
    protected static void settle() {
        // A fixed 15 × 20 ms, about 300 ms, with no condition; waitFor suits cases where a result
        // can be checked.
        for (int i = 0; i < 15; i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The exception is rethrown unchecked, so the helpers that sleep need no throws clause
            // and can run in lambdas.
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before the start-up
        // calls are let finish.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the app started, or null. */
    protected static Intent next() {
        // Removes the intent from Robolectric's queue, so each started activity is seen once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity the app started, checked to be of the class, and launched. */
    protected static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Only the class named in the intent is checked, not its extras.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** Logs in through the auth call and stores the session as LoginActivity does. */
    protected static void login(String login) throws Exception {
        // Every test user signs in with the same password.
        ResponseAuth auth = api().auth(login, "1234", null).execute().body();
        Helper.writeAuth(RuntimeEnvironment.getApplication(), auth.key, auth.token, auth.type, login);
    }

    /** Taps the left drawer's entry with that id. */
    protected static void drawer(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(R.id.fragment_left_drawer).findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches the entry's id, not its position, so headers and type-dependent entries do
            // not shift the lookup.
            if (((MyListItem) list.getItemAtPosition(i)).id == id) {
                list.performItemClick(null, i, 0);
                settle();
                return;
            }
        }
        fail("no drawer entry " + id);
    }

    /** All texts shown below the view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // GONE views and everything below them are skipped; INVISIBLE ones are still read.
        if (view.getVisibility() == View.GONE) return "";
        // Buttons and edit fields are TextViews too. Each text ends with '\n', so tests can match
        // a whole line as "text\n".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogTexts() {
        Dialog dialog = dialog();
        // Empty when no dialog is showing, so contains() checks fail plainly instead of throwing.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** The screen's list, once it has rows. */
    protected static ListView list(Activity activity) {
        ListView list = activity.findViewById(R.id.container).findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    protected static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // A null convertView builds every row afresh, including rows not on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(texts(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }

    /** Clicks the first view below the root whose text is exactly that. */
    protected static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view with text " + text, view);
        view.performClick();
        settle();
    }

    protected static View find(View view, String text) {
        // Matches on the whole text, depth first; the first match wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
