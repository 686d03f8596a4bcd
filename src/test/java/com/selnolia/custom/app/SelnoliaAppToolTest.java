/*
 * Checks SelnoliaAppTool's static helpers against the Robolectric application and package manager.
 * A single boot-start package is kept in the app's storage and can be cancelled. openApp starts
 * the package's launcher activity in a new task, and isCanUninstall refuses system and unknown
 * packages.
 */
package com.selnolia.custom.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SelnoliaAppToolTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void oneBootStartAppIsKept() {
        // Setting "b" replaces "a", so only one boot-start package is kept at a time.
        SelnoliaAppTool.setBootStartApp(app, "a");
        SelnoliaAppTool.setBootStartApp(app, "b");
        assertFalse(SelnoliaAppTool.isBootStartApp(app, "a"));
        assertTrue(SelnoliaAppTool.isBootStartApp(app, "b"));
        SelnoliaAppTool.cancelBootStartApp(app);
        assertFalse(SelnoliaAppTool.isBootStartApp(app, "b"));
        // After cancel, getBootStartApp returns null, not an empty value.
        assertNull(SelnoliaAppTool.getBootStartApp(app));
    }

    @Test
    public void openAppStartsTheLaunchActivityInANewTask() throws Exception {
        // Only a launcher activity for "a" is registered, with no PackageInfo, which is enough for
        // openApp to resolve it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName cn = new ComponentName("a", "a.Main");
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);

        assertTrue(SelnoliaAppTool.openApp(app, new SelnoliaStartAppInfo("a")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(cn, started.getComponent());
        // The start comes from an application Context, not an Activity, and FLAG_ACTIVITY_NEW_TASK
        // is what lets that launch go through.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // With no launcher activity for the package, openApp returns false instead of throwing.
        assertFalse(SelnoliaAppTool.openApp(app, new SelnoliaStartAppInfo("missing")));
    }

    @Test
    public void systemAppsAndUnknownPackagesCannotBeUninstalled() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String pkg : new String[]{"user", "system"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pkg;
            // Only the flags differ between the two packages, so FLAG_SYSTEM alone decides the
            // result.
            pi.applicationInfo.flags = pkg.equals("system") ? ApplicationInfo.FLAG_SYSTEM : 0;
            pm.installPackage(pi);
        }
        assertTrue(SelnoliaAppTool.isCanUninstall(app, "user"));
        assertFalse(SelnoliaAppTool.isCanUninstall(app, "system"));
        assertFalse(SelnoliaAppTool.isCanUninstall(app, "missing"));
    }
}
