/*
 * Drives an activity under Robolectric from system properties. run installs the packages listed in
 * apps, then builds and focuses the activity, which is MainActivity unless the activity property
 * names another class. After letting it settle, it calls press and report for each entry of keys
 * and finally writes a PNG through shot. press sends each step to the latest showing dialog, or
 * else to the activity window, passing key events through send into the view root's input queue.
 * settle runs the main looper between steps, and mToasts is the only state kept from one report to
 * the next.
 */
package com.selnolia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the launcher (or -Dactivity=...) in Robolectric and plays a key script, printing what a user
 * would see after each step. Not a test: surefire's default includes leave it out of `mvn test`.
 * -Dapps=pkg:Label,... installs launchable apps; -Dkeys=DPAD_DOWN,long:DPAD_CENTER,text:1234,...;
 * -Dshot=file.png writes the screen at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {
    /**
     * Number of shown toasts already printed; report prints only those from this index on, so each
     * toast appears once over the whole script.
     */
    private int mToasts = 0;

    @Test
    public void run() throws Exception {
        // Each comma-separated entry is pkg or pkg:Label; blank entries, such as the single empty
        // one an unset property splits into, are skipped.
        for (String app : System.getProperty("apps", "").split(",")) {
            if (!app.trim().isEmpty()) {
                String[] p = app.trim().split(":");
                // Only the first two colon parts are used: "a:b:c" installs a labelled b, and
                // "com.example.b" is labelled com.example.b.
                install(p[0], p.length > 1 ? p[1] : p[0]);
            }
        }
        // Class.forName throws ClassNotFoundException for an unknown name, which leaves run
        // through its throws clause.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                System.getProperty("activity", MainActivity.class.getName()));
        // a TV remote, not a touch screen
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // setup takes the activity through create, start and resume to a visible window;
        // windowFocusChanged(true) then gives that window focus so the input queue accepts keys.
        Activity activity = Robolectric.buildActivity(cls).setup().windowFocusChanged(true).get();
        // Three seconds of looper time lets start-up work and animations finish before the first
        // report.
        settle(activity, 3000);
        report(activity, "start");
        for (String key : System.getProperty("keys", "").split(",")) {
            if (!key.trim().isEmpty()) {
                press(activity, key.trim());
                report(activity, key.trim());
            }
        }
        // A screenshot is written on every run, to target/screen.png when no shot property is
        // given.
        shot(activity, System.getProperty("shot", "target/screen.png"));
    }

    /** Installs a launchable package in the host's package manager, as on the device. */
    public static void install(String pkg, String label) {
        Application app = RuntimeEnvironment.getApplication();
        // The label is a non-localized string, so it is returned without any string resource, and
        // firstInstallTime is the current wall-clock time.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.firstInstallTime = System.currentTimeMillis();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // every app has an icon on the device; the host throws NameNotFound for one not set
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, app.getDrawable(android.R.drawable.sym_def_app_icon));
        // The launchable activity is named pkg + ".Main"; together with the MAIN/LAUNCHER filter
        // added below, launcher queries return it.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Runs the main looper for ms of clock time, drawing the screen each step (the grids animate
     * while drawn), and lets background work finish.
     */
    public static void settle(Activity activity, int ms) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // The bitmap has the decor view's size, so the window must already be laid out:
        // Bitmap.createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Advances in 100 ms slices, so ms is rounded up to a multiple of 100: settle(a, 150) runs
        // two slices, 200 ms of looper time.
        for (int t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(canvas);
            // idleFor runs main-looper tasks only; the real 5 ms pause gives other threads time
            // between slices.
            Thread.sleep(5);
        }
    }

    /** One script step: a key name, long:KEY (held past the long-press time) or text:abc. */
    public static void press(Activity activity, String step) throws InterruptedException {
        // The target window is chosen once, before the key down, so the up goes to the same window
        // even when the down closes the dialog; send then drops it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean toDialog = dialog != null && dialog.isShowing();
        if (step.startsWith("text:")) {
            // Text is appended to the focused view of the target window without any key events, so
            // that view must be a TextView.
            View focus = (toDialog ? dialog.getWindow() : activity.getWindow()).getDecorView().findFocus();
            ((TextView) focus).append(step.substring(5));
        } else {
            boolean isLong = step.startsWith("long:");
            // Step names are KeyEvent names without the KEYCODE_ prefix: long:DPAD_CENTER gives
            // KEYCODE_DPAD_CENTER, and keyCodeFromString returns KEYCODE_UNKNOWN for a name it
            // does not know.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + (isLong ? step.substring(5) : step));
            long now = SystemClock.uptimeMillis();
            send(activity, dialog, toDialog, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            if (isLong) {
                // A long step holds the key for 1000 ms of looper time between down and up, longer
                // than the default long-press timeout.
                settle(activity, 1000);
            }
            // The up keeps the down's down time, so its event time minus that is how long the key
            // was held.
            send(activity, dialog, toDialog, new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        }
        settle(activity, 1500);
    }

    /** Through the window's input queue, as the device delivers keys (focus moves happen there). */
    private static void send(Activity activity, Dialog dialog, boolean toDialog, KeyEvent event) {
        View root = toDialog ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        if (root.getViewRootImpl() == null) {
            return; // the dialog closed on the key down
        }
        if (!root.hasWindowFocus()) {
            // a shown dialog takes the input focus, as on the device (the input queue drops keys otherwise)
            ((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callWindowFocusChanged(true);
        }
        // dispatchInputEvent passes the key through the view root's input stages, so focus search
        // and key handling run as for a real key; idle then runs whatever the key posted.
        root.getViewRootImpl().dispatchInputEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints one block per step; when a dialog is showing, its focus and visible texts replace the
     * activity's focus.
     */
    private void report(Activity activity, String step) {
        System.out.println("== " + step);
        View focus = activity.getWindow().getDecorView().findFocus();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            focus = dialog.getWindow().getDecorView().findFocus();
            StringBuilder texts = new StringBuilder();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog: " + texts);
        }
        System.out.println("focus: " + describe(focus));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; mToasts < toasts.size(); mToasts++) {
            // a toast with its own view (Util.showToast) has no text of its own
            StringBuilder text = new StringBuilder();
            if (toasts.get(mToasts).getView() != null) {
                texts(toasts.get(mToasts).getView(), text);
            }
            // When the toast's own view gave no text, the latest toast's text from ShadowToast is
            // printed instead.
            System.out.println("toast: " + (text.length() > 0 ? text : ShadowToast.getTextOfLatestToast()));
        }
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue and
        // prints each start once.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + intent);
        }
    }

    /**
     * Formats a view as class name, #resource entry name (or "-" when the id is not positive) and
     * its visible texts, for example "TextView #- [Alpha]".
     */
    private static String describe(View view) {
        if (view == null) {
            return "none";
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
        StringBuilder texts = new StringBuilder();
        texts(view, texts);
        return view.getClass().getSimpleName() + " #" + id + " " + texts;
    }

    /**
     * Depth-first over visible views: a TextView with text adds [text] and stops there, and other
     * groups are searched child by child. An invisible or gone view hides its whole subtree.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Draws the activity, then any showing dialog on top of it, into one bitmap the size of the
     * activity window.
     */
    private static void shot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog: on a 1920x1080 window an 800x400 dialog is drawn at (560, 340).
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
