/*
 * Tests the launcher's main screen end to end under Robolectric, reusing LauncherRun's install,
 * settle and press. Each test installs fake packages, starts MainActivity and drives it with
 * remote-control keys. Results are read from what a user would see: labels in screen order, the
 * focused view, the focus frame's position, toasts, dialogs and the intents that were started.
 * setUp resets static flags on APPConstants and MainActivity before each test so every start sees
 * the same values.
 */
package com.selnolia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selnolia.view.constants.APPConstants;
import com.selnolia.view.dialog.AboutDialog;
import com.selnolia.view.dialog.AppsLockDialog;
import com.selnolia.ziui5.R;

import com.welritro.android.widget.ExtendActivityTest;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launcher start, opening apps, sorting, installs and the dialogs, driven through MainActivity
 * as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Application of the current Robolectric environment; its shadow records the activities
	 * started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so a test can drive the lifecycle itself, as the sort test does to restart the screen.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		APPConstants.ISAPPS_LOCKS = false;
		APPConstants.OPEN_UNLOCKED_APP = false;
		MainActivity.sHidingAnimation = false;
		// Out of touch mode, as with a remote, so the first key moves focus instead of only
		// leaving touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
	}

	/**
	 * Each call builds a new activity and replaces controller; ending the previous activity is
	 * left to the caller.
	 */
	private MainActivity start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
		LauncherRun.settle(controller.get(), 3000);
		return controller.get();
	}

	/**
	 * Plays the steps in order through LauncherRun.press, which settles 1.5 s after each one.
	 */
	private static void keys(MainActivity a, String... steps) throws Exception {
		for (String step : steps) {
			LauncherRun.press(a, step);
		}
	}

	/** Labels of a grid or row, in screen order (top to bottom, left to right). */
	private static String labels(MainActivity a, int listId, int textId) {
		ViewGroup list = a.findViewById(listId);
		List<View> items = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Hidden and gone children are left out, so only shown items count.
			if (list.getChildAt(i).getVisibility() == View.VISIBLE) items.add(list.getChildAt(i));
		}
		// Sorts by top, then by left: items at (top 0, left 200), (0, 0) and (100, 0) come out
		// second, first and third.
		Collections.sort(items, (x, y) -> x.getTop() != y.getTop() ? x.getTop() - y.getTop() : x.getLeft() - y.getLeft());
		StringBuilder sb = new StringBuilder();
		for (View item : items) {
			// Each label is followed by a comma, so two labels give "Alpha,Beta," and an item with
			// empty text adds just ",".
			sb.append(((TextView) item.findViewById(textId)).getText()).append(',');
		}
		return sb.toString();
	}

	private static String grid(MainActivity a) {
		return labels(a, R.id.gridview_app, R.id.txt_gridapp_name);
	}

	private static String row(MainActivity a) {
		return labels(a, R.id.list_bottom_horizontal_view, R.id.txt_bottom_gridapp_name);
	}

	private static View focus(MainActivity a) {
		return a.getWindow().getDecorView().findFocus();
	}

	private String started() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Consumes the next started intent, so repeated calls walk through the starts in order and
		// null means none is left; an explicit component is expected.
		return intent == null ? null : intent.getPackage() + "/" + intent.getComponent().getPackageName();
	}

	/**
	 * Passes when the rectangle from ExtendActivityTest.focusFrame for the main root contains the
	 * item's on-screen rectangle and both centres agree within 2 pixels; containment alone would
	 * also accept a far larger frame.
	 */
	private static void assertFramed(MainActivity a, View item) {
		Rect shown = new Rect();
		item.getGlobalVisibleRect(shown);
		RectF frame = ExtendActivityTest.focusFrame((ViewGroup) a.findViewById(R.id.relative_main_root));
		assertTrue(frame + " " + shown, frame.contains(new RectF(shown)));
		assertEquals(shown.centerX(), frame.centerX(), 2f);
		assertEquals(shown.centerY(), frame.centerY(), 2f);
	}

	@Test
	public void startShowsTilesSortedGridRowWithAddAndFrame() throws Exception {
		LauncherRun.install("com.example.b", "Beta");
		LauncherRun.install("com.example.a", "Alpha");
		LauncherRun.install(APPConstants.SETTINGS, "Settings");
		MainActivity a = start();

		ViewGroup tiles = a.findViewById(R.id.linear_home_apps);
		assertEquals(6, tiles.getChildCount());
		assertSame(tiles.getChildAt(0), focus(a));
		assertFramed(a, focus(a));
		// The grid is sorted by label regardless of install order, and Settings, though installed,
		// is not among the grid's labels.
		assertEquals("Alpha,Beta,", grid(a));
		String row = row(a);
		// entries (offline: the asset's web entries), then the unnamed "add" tile
		assertTrue(row, row.matches("([^,]+,)+,"));
		// Either GONE or INVISIBLE passes; only VISIBLE fails.
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.relative_loading).getVisibility());

		keys(a, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN");
		assertEquals("Alpha", ((TextView) focus(a).findViewById(R.id.txt_gridapp_name)).getText());
		assertFramed(a, focus(a));
	}

	@Test
	public void okOpensTileRowAndGridAppsChromeLimitedToItsPackage() throws Exception {
		// openChrome returns false before the browser package is installed, and also for an
		// installed package that is not the browser.
		assertFalse(MainActivity.openChrome(app, APPConstants.BROWSER_CHROME));
		LauncherRun.install("com.example.a", "Alpha");
		LauncherRun.install(APPConstants.BROWSER_CHROME, "Chrome");
		LauncherRun.install("com.selnolia.imageplayer", "Pictures");
		assertFalse(MainActivity.openChrome(app, "com.example.a"));
		MainActivity a = start();

		// the Files tile's app is not installed: nothing opens, nothing breaks
		keys(a, "DPAD_CENTER");
		assertNull(started());
		// Three rights reach the fourth tile; the expected string shows both the intent's package
		// and its component's package are the browser's.
		keys(a, "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
		assertEquals("com.android.chrome/com.android.chrome", started());
		// One down from that tile lands on the row's first entry, the installed Pictures app, and
		// two more reach the grid's Alpha.
		keys(a, "DPAD_DOWN", "DPAD_CENTER");
		assertEquals("com.selnolia.imageplayer/com.selnolia.imageplayer", started());
		keys(a, "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
		assertEquals("com.example.a/com.example.a", started());
	}

	@Test
	public void sortDialogResortsGridAndKeepsChoiceAcrossRestart() throws Exception {
		LauncherRun.install("com.example.b", "Beta");
		LauncherRun.install("com.example.a", "Alpha");
		LauncherRun.install("com.example.c", "Carrot");
		MainActivity a = start();
		assertEquals("Alpha,Beta,Carrot,", grid(a));

		// Two downs and OK open the sort dialog, which offers four orders.
		keys(a, "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup orders = dialog.findViewById(R.id.order_root_view_list);
		assertEquals(4, orders.getChildCount());
		// DOWN and OK choose the second order, here labels in descending order; BACK then closes
		// the dialog.
		keys(a, "DPAD_DOWN", "DPAD_CENTER", "BACK");
		assertFalse(dialog.isShowing());
		assertEquals("Carrot,Beta,Alpha,", grid(a));

		// Full teardown and a fresh start: the same order afterwards shows the choice was stored
		// outside the activity instance.
		controller.pause().stop().destroy();
		assertEquals("Carrot,Beta,Alpha,", grid(start()));
	}

	@Test
	public void installAndUninstallWhileRunningRefreshGridAndRow() throws Exception {
		LauncherRun.install("com.example.a", "Alpha");
		MainActivity a = start();
		assertFalse(row(a).contains("Pictures"));

		LauncherRun.install("com.selnolia.imageplayer", "Pictures");
		// The running activity learns of the install from the PACKAGE_ADDED broadcast naming the
		// package in a package: URI, as the system sends it.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.selnolia.imageplayer")));
		LauncherRun.settle(a, 1000);
		assertEquals("Alpha,Pictures,", grid(a));
		assertTrue(row(a).startsWith("Pictures,"));
		// The toast uses its own view; its text view holds the label, two tabs and the
		// install_success string.
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.msg_toast_text);
		assertEquals("Pictures\t\t" + a.getString(R.string.install_success), toast.getText().toString());
		// an update refreshes without a toast
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.selnolia.imageplayer")));
		LauncherRun.settle(a, 500);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Alpha,Pictures,", grid(a));

		// The package is deleted before the broadcast, so the reload no longer finds it.
		shadowOf(app.getPackageManager()).deletePackage("com.selnolia.imageplayer");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.selnolia.imageplayer")));
		LauncherRun.settle(a, 1000);
		assertEquals("Alpha,", grid(a));
		assertFalse(row(a).contains("Pictures"));
	}

	@Test
	public void aboutAndAppsLockDialogsOpenWithTheirContent() throws Exception {
		MainActivity a = start();
		View view = a.getLayoutInflater().inflate(R.layout.layout_about_dialog, null);
		AboutDialog about = new AboutDialog(a, R.style.selnoliaDialog, view);
		about.show();
		assertTrue(about.isShowing());
		assertEquals(a.getString(R.string.txt_about_mode_key) + "\t\t" + Build.MODEL,
				((TextView) view.findViewById(R.id.txt_about_model)).getText().toString());
		for (int id : new int[]{R.id.txt_about_ram, R.id.txt_about_flash, R.id.txt_about_abdroid_ware}) {
			String line = ((TextView) view.findViewById(id)).getText().toString();
			// Each line must be a label, a colon, two tabs and a value with a digit, for example
			// "RAM:\t\t2 GB".
			assertTrue(line, line.matches(".+:\t\t.*\\d.*"));
		}
		about.dismiss();

		// The lock dialog is shown directly for a package name, without opening a locked app.
		new AppsLockDialog(a).showDialog(a, "com.example.a");
		Dialog lock = ShadowDialog.getLatestDialog();
		assertTrue(lock.isShowing());
		assertSame(lock.findViewById(R.id.lock_input_edit), lock.getWindow().getDecorView().findFocus());
		assertEquals(View.GONE, lock.findViewById(R.id.lock_input_edit_ch).getVisibility());
		assertEquals(a.getString(R.string.txt_modify_psw), ((TextView) lock.findViewById(R.id.lock_input_modify)).getText());
	}
}
