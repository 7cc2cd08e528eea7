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

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against a freshly seeded stub shop server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static ShopServer server;
    private static int port;

    @Before
    public void startServer() throws Exception {
        if (server != null) server.stop();
        server = ShopServer.start(port);
        port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        System.setProperty("tk_sad.base_url", server.url());
    }

    protected static SystemApi api() {
        return ApiHttp.getInstance().getApi().create(SystemApi.class);
    }

    /** Runs the main looper until the condition holds, letting the calls to the server finish. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep(20);
        }
        fail("condition not met");
    }

    /** Waits until the loading dialog of the last call is gone. */
    protected static void answered() {
        waitFor(() -> !(dialog() instanceof ProgressDialog) || !dialog().isShowing());
    }

    /** Lets pending calls finish and runs their callbacks. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the app started, or null. */
    protected static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity the app started, checked to be of the class, and launched. */
    protected static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** Logs in through the auth call and stores the session as LoginActivity does. */
    protected static void login(String login) throws Exception {
        ResponseAuth auth = api().auth(login, "1234", null).execute().body();
        Helper.writeAuth(RuntimeEnvironment.getApplication(), auth.key, auth.token, auth.type, login);
    }

    /** Taps the left drawer's entry with that id. */
    protected static void drawer(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(R.id.fragment_left_drawer).findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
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
        if (view.getVisibility() == View.GONE) return "";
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
