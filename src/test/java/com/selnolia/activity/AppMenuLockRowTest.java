/*
 * Robolectric tests that drive the launcher's main activity with remote-control key presses and
 * check the resulting dialogs, toasts, started intents and saved state. setUp resets the static
 * lock and animation flags and installs two apps, Alpha and Beta, before each test. start builds
 * and settles the activity, while restart destroys it and builds a new one so that saved state can
 * be checked. Helpers read the focused view (a showing dialog first), the next started activity,
 * the latest toast's text, and the shortcut row ordered by x position.
 */
package com.selnolia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selnolia.bean.APPLockBean;
import com.selnolia.custom.app.APPSoftInfo;
import com.selnolia.custom.app.SelnoliaAppTool;
import com.selnolia.data.db.DBHelperManager;
import com.selnolia.util.SharedPrefsUtil;
import com.selnolia.view.constants.APPConstants;
import com.selnolia.view.dialog.MenuDialog;
import com.selnolia.ziui5.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeMap;

/** Through MainActivity: app menu, app lock, shortcut row, home tile picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppMenuLockRowTest {
    /**
     * Kept so restart can take the same activity through pause, stop and destroy before a new one
     * is built.
     */
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        // These are static fields, so they are reset here to keep one test's changes out of the
        // next.
        APPConstants.ISAPPS_LOCKS = false;
        APPConstants.OPEN_UNLOCKED_APP = false;
        MainActivity.sHidingAnimation = false;
        LauncherRun.install("com.example.a", "Alpha");
        LauncherRun.install("com.example.b", "Beta");
    }

    private MainActivity start() throws Exception {
        // Touch mode is turned off so requestFocus and D-pad keys move focus as they do with a
        // remote.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Giving the window focus lets findFocus and key dispatch work on it.
        mController = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        LauncherRun.settle(mController.get(), 3000);
        return mController.get();
    }

    private MainActivity restart() throws Exception {
        // After a full teardown, the new activity can only show what was saved, which is what the
        // restart checks rely on.
        mController.pause().stop().destroy();
        return start();
    }

    private static void keys(MainActivity a, String... steps) throws Exception {
        // Each step goes to LauncherRun.press as used here: a key name, long: for a long press, or
        // text: for typed text.
        for (String step : steps) {
            LauncherRun.press(a, step);
        }
    }

    private static View focus(MainActivity a) {
        // A showing dialog has its own window, so focus is looked up there first. getLatestDialog
        // can return a dismissed dialog, hence the isShowing check.
        Dialog d = ShadowDialog.getLatestDialog();
        return (d != null && d.isShowing() ? d.getWindow() : a.getWindow()).getDecorView().findFocus();
    }

    private static String label(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent started() {
        // Robolectric hands out each recorded start once, so every call returns the next one, or
        // null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String toast() {
        // The toast uses a custom view, so its text is read from that view's msg_toast_text.
        return label(ShadowToast.getLatestToast().getView(), R.id.msg_toast_text);
    }

    private static void click(MainActivity a, View root, int id) throws Exception {
        // Focus followed by DPAD_CENTER sends the click through key handling, as a remote would,
        // rather than calling performClick.
        root.findViewById(id).requestFocus();
        keys(a, "DPAD_CENTER");
    }

    private static void type(MainActivity a, View root, int id, String text) throws Exception {
        ((TextView) root.findViewById(id)).setText("");
        // The field is emptied just before, so the typed text replaces whatever an earlier step
        // left.
        root.findViewById(id).requestFocus();
        keys(a, "text:" + text);
    }

    /** Password "1" is set and com.example.a is locked. */
    private static void lockAlphaWithPassword1(MainActivity a) {
        // false means a password already exists, so the lock dialog asks for it instead of setting
        // up a new one.
        SharedPrefsUtil.putValue(a, false);
        SharedPrefsUtil.setLockAppOncePsw(a, "1");
        APPLockBean lock = new APPLockBean();
        lock.setPkaName("com.example.a");
        lock.setLock("0");
        new DBHelperManager(a).insertLockApp(lock);
    }

    /** The shortcut row's labels from left to right ("" for the add tile). */
    private static String row(MainActivity a) {
        ViewGroup row = (ViewGroup) a.findViewById(R.id.list_bottom_horizontal_view);
        // Children are keyed by x so labels come out left to right whatever the child order. Two
        // children at the same x would keep only one label.
        TreeMap<Float, String> labels = new TreeMap<Float, String>();
        for (int i = 0; i < row.getChildCount(); i++) {
            labels.put(row.getChildAt(i).getX(), label(row.getChildAt(i), R.id.txt_bottom_gridapp_name));
        }
        return String.join(",", labels.values());
    }

    @Test
    public void appMenuTogglesBootStartAndAsksToUninstallOrClearData() throws Exception {
        MainActivity a = start();
        // The keys reach the app panel, and a long press opens the menu for the focused app, which
        // the later checks show is Alpha.
        keys(a, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "long:DPAD_CENTER");
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_uninstall_00).getVisibility());
        // Center on the first entry turns on boot start for Alpha, and the boot icon on Alpha's
        // tile is the visible result.
        keys(a, "DPAD_CENTER", "MENU");
        assertEquals("Alpha", label(focus(a), R.id.txt_gridapp_name));
        assertEquals(View.VISIBLE, focus(a).findViewById(R.id.imageview_gridapp_boot).getVisibility());
        // MENU reopens the menu. The second entry asks the system to uninstall the app with an
        // ACTION_DELETE intent and a package: URI.
        keys(a, "MENU", "DPAD_RIGHT", "DPAD_CENTER");
        Intent intent = started();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.a", intent.getDataString());
        // The third entry opens the system's app details screen for the same package.
        keys(a, "MENU", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        intent = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.example.a", intent.getDataString());
        // After a restart, the launcher starts the boot-start app by itself, so the choice was
        // saved.
        restart();
        assertEquals("com.example.a", started().getPackage());
    }

    @Test
    public void appLockSetsThePasswordLocksAppsAndAsksForItBeforeOpening() throws Exception {
        MainActivity a = start();
        // Key 0 on the panel opens the dialog that sets a new password.
        keys(a, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "0");
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // OK with empty fields is refused with the enter-password toast.
        click(a, d, R.id.lock_input_first_ok);
        assertEquals(a.getString(R.string.txt_input_lock_psw), toast());
        type(a, d, R.id.lock_input_edit_first, "1234");
        type(a, d, R.id.lock_input_edit_first_two, "123");
        // The entries 1234 and 123 differ, so OK is refused.
        click(a, d, R.id.lock_input_first_ok);
        assertEquals(a.getString(R.string.txt_pass_not_right), toast());
        type(a, d, R.id.lock_input_edit_first_two, "1234");
        // Matching entries set the password and put the panel into lock selection, shown by
        // txt_apps_select.
        click(a, d, R.id.lock_input_first_ok);
        TextView select = (TextView) a.findViewById(R.id.txt_apps_select);
        assertEquals(View.VISIBLE, select.getVisibility());
        // Center marks one app, then right and center mark the other, so the count reads 2.
        keys(a, "DPAD_CENTER", "DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(select.getText().toString().endsWith("( 2 )"));
        // Center unmarks Beta, leaving 1. MENU opens no menu while selecting.
        keys(a, "DPAD_CENTER", "MENU");
        assertTrue(select.getText().toString().endsWith("( 1 )"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // BACK leaves selection. Beta is not locked, so center starts it without a prompt.
        keys(a, "BACK", "DPAD_CENTER");
        assertEquals(View.GONE, select.getVisibility());
        assertEquals("com.example.b", started().getPackage());
        // Alpha is locked, so nothing starts and the unlock dialog names it.
        keys(a, "DPAD_LEFT", "DPAD_CENTER");
        assertNull(started());
        d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Alpha", label(d, R.id.lock_app_name));
        click(a, d, R.id.lock_input_ok);
        // Empty and wrong passwords each get their own refusal toast.
        assertEquals(a.getString(R.string.txt_input_lock_psw), toast());
        type(a, d, R.id.lock_input_edit, "9");
        click(a, d, R.id.lock_input_ok);
        assertEquals(a.getString(R.string.txt_old_pass_wrog), toast());
        // Modify mode takes the old password and the new one twice. After that, the old password
        // no longer opens Alpha and the new one does.
        click(a, d, R.id.lock_input_modify);
        type(a, d, R.id.lock_input_edit, "1234");
        type(a, d, R.id.lock_input_edit_ch, "5678");
        type(a, d, R.id.lock_input_edit_chre, "5678");
        click(a, d, R.id.lock_input_ok);
        type(a, d, R.id.lock_input_edit, "1234");
        click(a, d, R.id.lock_input_ok);
        assertNull(started());
        type(a, d, R.id.lock_input_edit, "5678");
        click(a, d, R.id.lock_input_ok);
        assertEquals("com.example.a", started().getPackage());
    }

    @Test
    public void shortcutRowTakesAppsFromThePanelAndKeepsAMovedEntry() throws Exception {
        MainActivity a = start();
        // The row starts with two entries, then the add tile, whose label is empty.
        assertEquals("TV Player,News,", row(a));
        // These keys reach the add tile, and center opens a picker whose focus starts on Alpha.
        keys(a, "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals("Alpha", label(focus(a), R.id.txt_mid_app_name));
        // Alpha and Beta are picked, then BACK closes the picker. The row then holds Alpha, Beta
        // and TV Player ahead of the add tile.
        keys(a, "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER", "DPAD_RIGHT", "DPAD_CENTER", "BACK");
        assertEquals("Alpha,Beta,TV Player,", row(a));
        // A long press on Alpha enters edit mode, shown by the edit hint.
        keys(a, "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "long:DPAD_CENTER");
        TextView hint = (TextView) a.findViewById(R.id.txt_bottom_hint);
        assertEquals(a.getString(R.string.txt_hint_edit), hint.getText().toString());
        // Right then center moves Alpha one place right, swapping it with Beta.
        keys(a, "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals("Beta,Alpha,TV Player,", row(a));
        // The order comes back after a restart.
        a = restart();
        assertEquals("Beta,Alpha,TV Player,", row(a));
        // a locked app in the row asks for the password first
        lockAlphaWithPassword1(a);
        // Down and right reach Alpha, now second in the row. It starts only after password 1 is
        // entered.
        keys(a, "DPAD_DOWN", "DPAD_RIGHT", "DPAD_CENTER");
        assertNull(started());
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(a, d, R.id.lock_input_edit, "1");
        click(a, d, R.id.lock_input_ok);
        assertEquals("com.example.a", started().getPackage());
    }

    @Test
    public void passwordChangeRefusesBadNewPasswordsAndAnUncheckedBoxUnlocksTheApp() throws Exception {
        MainActivity a = start();
        lockAlphaWithPassword1(a);
        // Center on Alpha, which is locked, shows the password dialog instead of starting it.
        keys(a, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(a, d, R.id.lock_input_modify);
        type(a, d, R.id.lock_input_edit, "1");
        // Modify mode with only the old password filled in asks for the new one.
        click(a, d, R.id.lock_input_ok);
        assertEquals(a.getString(R.string.txt_remima_please), toast());
        type(a, d, R.id.lock_input_edit_ch, "1");
        // A new password of 1 is refused with its own toast.
        click(a, d, R.id.lock_input_ok);
        assertEquals(a.getString(R.string.txt_input_current_psw), toast());
        type(a, d, R.id.lock_input_edit_ch, "2");
        type(a, d, R.id.lock_input_edit_chre, "3");
        click(a, d, R.id.lock_input_ok);
        // Differing new entries are refused, and the stored password stays 1.
        assertEquals(a.getString(R.string.txt_new_mima_differ), toast());
        assertEquals("1", SharedPrefsUtil.getLockAppOncePsw(a));
        // BACK leaves the change mode only; unlocking with the box unchecked opens the app from now on
        keys(a, "BACK");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((CheckBox) d.findViewById(R.id.checkbox_apps_lock)).setChecked(false);
        type(a, d, R.id.lock_input_edit, "1");
        click(a, d, R.id.lock_input_ok);
        assertEquals("com.example.a", started().getPackage());
        // This time no dialog shows and Alpha starts again, so the lock was removed.
        keys(a, "DPAD_CENTER");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("com.example.a", started().getPackage());
    }

    @Test
    public void menuOfASystemAppHasNoUninstallAndASecondBootClickCancels() {
        // A bare Activity is enough here, because the menu dialog is built by hand rather than
        // through MainActivity.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo sys = new PackageInfo();
        sys.packageName = "com.example.sys";
        sys.applicationInfo = new ApplicationInfo();
        sys.applicationInfo.packageName = sys.packageName;
        // FLAG_SYSTEM makes this a system app, which is the case where the menu hides uninstall.
        sys.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(a.getPackageManager()).installPackage(sys);
        APPSoftInfo info = new APPSoftInfo();
        info.setPackageName(sys.packageName);
        MenuDialog menu = new MenuDialog(a, R.style.transparent,
                a.getLayoutInflater().inflate(R.layout.layout_menu_dialog, null), null);
        menu.show(info);
        assertEquals(View.GONE, menu.findViewById(R.id.menu_uninstall_00).getVisibility());
        Button boot = (Button) menu.findViewById(R.id.menu_boot_btn);
        // The first click saves the package as the boot-start app. The second clears it and puts
        // the button back to its set-boot label.
        boot.performClick();
        assertEquals(sys.packageName, SelnoliaAppTool.getBootStartApp(a));
        boot.performClick();
        assertNull(SelnoliaAppTool.getBootStartApp(a));
        assertEquals(a.getString(R.string.item_menu_boot_true), boot.getText().toString());
    }

    @Test
    public void tilePickerPutsTheChosenAppOnTheTileAcrossARestart() throws Exception {
        MainActivity a = start();
        // Right focuses a home tile, and MENU opens the tile picker with Alpha focused.
        keys(a, "DPAD_RIGHT", "MENU");
        assertEquals("Alpha", label(focus(a), R.id.txt_mid_app_name));
        // Down then center picks Beta for the tile.
        keys(a, "DPAD_DOWN", "DPAD_CENTER");
        // After a restart the tile still shows Beta, and center starts it.
        a = restart();
        keys(a, "DPAD_RIGHT");
        assertEquals("Beta", label(focus(a), R.id.txt_home_name));
        keys(a, "DPAD_CENTER");
        assertEquals("com.example.b", started().getPackage());
    }
}
