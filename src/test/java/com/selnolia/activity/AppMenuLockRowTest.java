package com.selnolia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selnolia.view.constants.APPConstants;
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

/** Jobs 4, 5, 6 and 8 through MainActivity: app menu, app lock, shortcut row, home tile picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppMenuLockRowTest {
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        APPConstants.ISAPPS_LOCKS = false;
        APPConstants.OPEN_FROL_ITEM = false;
        MainActivity.sHidingAnimation = false;
        LauncherRun.install("com.example.a", "Alpha");
        LauncherRun.install("com.example.b", "Beta");
    }

    private MainActivity start() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        mController = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        LauncherRun.settle(mController.get(), 3000);
        return mController.get();
    }

    private MainActivity restart() throws Exception {
        mController.pause().stop().destroy();
        return start();
    }

    private static void keys(MainActivity a, String... steps) throws Exception {
        for (String step : steps) {
            LauncherRun.press(a, step);
        }
    }

    private static View focus(MainActivity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        return (d != null && d.isShowing() ? d.getWindow() : a.getWindow()).getDecorView().findFocus();
    }

    private static String label(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tilePickerPutsTheChosenAppOnTheTileAcrossARestart() throws Exception {
        MainActivity a = start();
        keys(a, "DPAD_RIGHT", "MENU");
        assertEquals("Alpha", label(focus(a), R.id.txt_mid_app_name));
        keys(a, "DPAD_DOWN", "DPAD_CENTER");
        a = restart();
        keys(a, "DPAD_RIGHT");
        assertEquals("Beta", label(focus(a), R.id.txt_home_name));
        keys(a, "DPAD_CENTER");
        assertEquals("com.example.b", started().getPackage());
    }
}
