/*
 * Runs the launcher activity's full startup in Robolectric, then drains the main looper for about
 * three seconds so posted work and responses can land. It prints the visible non-empty texts in
 * depth-first order, draws the window and any showing dialog into one bitmap, and writes that
 * bitmap as a PNG.
 */
package ru.dranenor.tk_sad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test): Android here is Robolectric. It launches the manifest's launcher activity against
 * the shop server at -Dtk_sad.base_url (default http://127.0.0.1:8080), lets the first calls finish, prints the
 * texts the screen shows and saves a screenshot to target/screen.png. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // A value passed on the command line is kept; the default is set only when the property is
        // absent.
        if (System.getProperty("tk_sad.base_url") == null) System.setProperty("tk_sad.base_url", "http://127.0.0.1:8080");
        Context context = RuntimeEnvironment.getApplication();
        // The activity is resolved from the manifest's launcher entry, so the screen that starts
        // follows the manifest and not this class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so its window is
        // attached and laid out before the wait loop.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Thirty rounds of a 100 ms sleep and an idle give background work about three seconds to
        // post results; each idle runs whatever has been posted so far.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        // The dialog is fetched after the wait, so one opened by a finished call is still found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            System.out.println("== dialog");
            print(top.findViewById(android.R.id.content));
            // The dialog is centred on the screen: for example, a 480 px wide screen and a 400 px
            // wide dialog shift it (480 - 400) / 2 = 40 px to the right.
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // Views that are invisible or gone are skipped along with their whole subtree, so none of
        // their texts print.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
