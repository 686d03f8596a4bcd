/*
 * Exercises SelnoliaAppManager against packages registered in Robolectric's package manager. Rec
 * acts as both listener interfaces at once: it records the callbacks, decides which packages are
 * hidden and which are typed, and the manager reports back to it. scan starts the scan and pumps
 * the main looper until initAppComplete arrives. The tests then cover the typed row, toggling
 * types and reordering that persist into a new manager, and package broadcasts that refresh the
 * list until release.
 */
package com.selnolia.custom.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelnoliaAppManagerTest {
    private static final String T = "Shortcut";
    private Context context;
    private ShadowPackageManager pm;

    /** Records the callbacks; hides "hidden", types "web" by getApptype and "def" by default. */
    static class Rec implements SelnoliaAppManager.APPManagerListener, SelnoliaClassTypeManager.AppClassOnChangeListener {
        /**
         * Callback history, one string per install, uninstall, add or delete event, compared as a
         * whole so both order and count matter.
         */
        final List<String> log = new ArrayList<String>();
        ArrayList<APPSoftInfo> completed;
        HashMap<String, ArrayList<APPSoftInfo>> typed;
        /**
         * Captured inside the callback, so it proves the manager delivers initAppComplete on the
         * main looper, whatever thread did the scan.
         */
        boolean onMain;

        public void initAppComplete(ArrayList<APPSoftInfo> softs, HashMap<String, ArrayList<APPSoftInfo>> typed) {
            completed = softs;
            this.typed = typed;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }
        public void initAppSort(ArrayList<APPSoftInfo> softInfos) {}
        public void installSuccess(APPSoftInfo info, boolean delayed, boolean update) { log.add("install " + info.getPackageName() + " " + update); }
        public void unInstallSuccess(APPSoftInfo info, boolean update) { log.add("uninstall " + info.getPackageName()); }
        public boolean isHideApp(String pkg) { return pkg.equals("hidden"); }
        public String getApptype(String pkg) { return pkg.equals("web") ? T : null; }
        public String[] getTypeDefaultApp(String type) { return new String[]{"def"}; }
        public void addSoft(String type, APPSoftInfo info) { log.add("add " + info.getPackageName()); }
        public void deleteSoft(String type, String flag) { log.add("delete " + flag); }
        public void changeClass(String classtype, APPSoftInfo newClass, String oldtype) {}
        public void changePosition(String classtype, APPSoftInfo info, String flag) { log.add("swap"); }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        pm = shadowOf(context.getPackageManager());
        // Four launchable packages: "a" is left untyped, "def" is typed through getTypeDefaultApp,
        // "web" through getApptype, and "hidden" is dropped through isHideApp.
        for (String p : new String[]{"a", "def", "web", "hidden"}) {
            install(p);
        }
        // A package with no ApplicationInfo and no launcher activity, so a correct scan does not
        // list it.
        PackageInfo service = new PackageInfo();
        service.packageName = "nolauncher";
        pm.installPackage(service);
    }

    private void install(String pkg) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = "L" + pkg;
        pm.installPackage(pi);
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /**
     * The manager is registered for type T before the scan starts, so T's listener is in place
     * when typed results arrive.
     */
    private SelnoliaAppManager scan(Rec rec) throws Exception {
        SelnoliaAppManager m = new SelnoliaAppManager(context, rec);
        m.registerOnChangeListener(T, rec);
        m.startScanAPP(new String[]{T});
        // Polls for at most 500 rounds of 10 ms, about 5 s. Each round idles the main looper so a
        // posted initAppComplete can run. If no result arrives, rec.completed stays null and the
        // asserts that follow fail.
        for (int i = 0; i < 500 && rec.completed == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return m;
    }

    /**
     * Joins "package:type" pairs with spaces. An untyped entry prints with nothing after the
     * colon, as in "a:".
     */
    private static String names(List<APPSoftInfo> softs) {
        StringBuilder sb = new StringBuilder();
        for (APPSoftInfo s : softs) {
            sb.append(s.getPackageName()).append(':').append(s.getType()).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * A web entry of type T; setWebData(true) marks it as coming from web data and not from the
     * package scan.
     */
    private static APPSoftInfo web(String pkg) {
        APPSoftInfo w = new APPSoftInfo();
        w.setPackageName(pkg);
        w.setType(T);
        w.setWebData(true);
        return w;
    }

    @Test
    public void scanListsLaunchablesWithoutHiddenAndSelfAndTypesThem() throws Exception {
        Rec rec = new Rec();
        SelnoliaAppManager m = scan(rec);
        assertTrue(rec.onMain);
        assertSame(m.getInstalledSofts(), rec.completed);
        // Sorted because the scan order is not fixed. "hidden" and "nolauncher" are absent, "a"
        // has no type, and "def" and "web" both carry Shortcut.
        assertEquals("a: def:Shortcut web:Shortcut", sortedNames(rec.completed));
        // The typed map holds "def" and "web" under T, hence 2.
        assertEquals(2, rec.typed.get(T).size());
        // The label is the nonLocalizedLabel set in install(), "L" plus the package name.
        assertEquals("La", m.getInstalledSofts().get(indexOf(m, "a")).getLabelName());
    }

    private static int indexOf(SelnoliaAppManager m, String pkg) {
        for (int i = 0; i < m.getInstalledSofts().size(); i++) {
            if (m.getInstalledSofts().get(i).getPackageName().equals(pkg)) return i;
        }
        return -1;
    }

    @Test
    public void rowIsTypedAppsThenWebEntriesNotInstalled() throws Exception {
        SelnoliaAppManager m = scan(new Rec());
        ArrayList<APPSoftInfo> webs = new ArrayList<APPSoftInfo>(Arrays.asList(web("a"), web("x")));
        // Hands the web list for T to the manager before the row is built from it.
        m.initTypeWebData(T, webs);
        ArrayList<APPSoftInfo> row = m.getTypeWebApp(T, webs);
        // Four entries: the installed typed apps plus the web entries, with "x", which no package
        // backs, included.
        assertEquals("a:Shortcut def:Shortcut web:Shortcut x:Shortcut", sortedNames(row));
        // The last row entry is the very object passed in for "x", not a copy built by the
        // manager.
        assertSame(webs.get(1), row.get(3));
        // Without a web list argument the row for T has three entries.
        assertEquals(3, m.getTypeWebApp(T, null).size());
    }

    @Test
    public void toggleAndSwapAreKeptAcrossANewManager() throws Exception {
        Rec rec = new Rec();
        SelnoliaAppManager m = scan(rec);
        ArrayList<APPSoftInfo> panel = m.getTypeWebList(T, null);
        // A second call returns the same list object, so the panel list is kept and reused.
        assertSame(panel, m.getTypeWebList(T, null));
        // Toggling flips an entry's type: untyped "a" gains Shortcut (logged "add a"), and typed
        // "def" loses it (logged "delete def").
        m.setTypeIndexChange(indexOf(m, "a"));
        m.setTypeIndexChange(indexOf(m, "def"));
        assertEquals("a:Shortcut def: web:Shortcut", sortedNames(m.getInstalledSofts()));
        assertEquals("[add a, delete def]", rec.log.toString());
        // The row keeps insertion order: "web" was typed first and "a" was just added, so "a"
        // follows it.
        assertEquals("web:Shortcut a:Shortcut", names(m.getTypeWebApp(T, null)));
        // Swaps "a" and "web" within T, and release then closes the first manager before a second
        // one is built.
        m.changePosition(context, "a", "web", T);
        m.release();

        SelnoliaAppManager again = scan(new Rec());
        // A fresh manager and listener still see "a" before "web" and "def" untyped, so both the
        // toggle and the swap were stored outside the manager object.
        assertEquals("a:Shortcut web:Shortcut", names(again.getTypeWebApp(T, null)));
    }

    private static String sortedNames(List<APPSoftInfo> softs) {
        // Splits the "package:type" words and sorts them, so lists from a scan can be compared
        // whatever order the scan produced.
        List<String> s = new ArrayList<String>(Arrays.asList(names(softs).split(" ")));
        java.util.Collections.sort(s);
        return String.join(" ", s);
    }

    @Test
    public void packageBroadcastsRefreshTheListUntilRelease() throws Exception {
        Rec rec = new Rec();
        SelnoliaAppManager m = scan(rec);
        // "b" is registered first so it resolves as launchable when the ADDED broadcast makes the
        // manager look it up.
        install("b");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:b")));
        // Idling the main looper delivers the broadcast to the manager's receiver before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(indexOf(m, "b") >= 0);

        Intent replacing = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:a"));
        // With EXTRA_REPLACING set, the removal is part of an update, so "a" must stay listed.
        replacing.putExtra(Intent.EXTRA_REPLACING, true);
        context.sendBroadcast(replacing);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(indexOf(m, "a") >= 0);
        pm.deletePackage("a");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:a")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, indexOf(m, "a"));
        // Exactly one install and one uninstall in that order; the replacing removal left no
        // entry.
        assertEquals("[install b false, add b, uninstall a, delete a]", rec.log.toString());

        m.release();
        // After release the receiver no longer acts, so "b" stays in the list.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:b")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(indexOf(m, "b") >= 0);
    }
}
