/*
 * Drives SelnoliaDownApkUITool through its states for one package, using files in a cache folder
 * and an HTTP server on loopback. register hands the info and tool to SelnoliaDownApkManager and
 * reads the status it reports. changeStatus stands for a button press. The listener copies each
 * status and percent into two parallel lists, and waitFor pumps the main looper until a wanted
 * status is last. Each test starts from a fresh listener and info, with downloads saved as
 * "<package>_<code>.apk" next to a ".apk.part" file.
 */
package com.selnolia.custom.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The download button's states and actions against the vendor service stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SelnoliaDownApkUIToolTest {
    private static final String PKG = "com.example.tvplayer";
    private static HttpServer sServer;
    private static String sBase;

    /**
     * Kept in step: index i of percents holds the downloaded value sent with status i.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private final List<Integer> percents = new ArrayList<>();
    private Context ctx;
    private File dir;
    private SelnoliaDownApkUITool ui;
    private SelnoliaDownApkInfo info;

    @BeforeClass
    public static void startServer() throws Exception {
        // VendorApi sits in the default package (stubs/vendor-api), so it is reached by reflection.
        sServer = (HttpServer) Class.forName("VendorApi").getMethod("start", int.class).invoke(null, 0);
        sBase = "http://127.0.0.1:" + sServer.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop(0);
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        dir = new File(ctx.getCacheDir(), "apkdown");
        // Points the download manager at the cache folder, so all file checks in the tests look in
        // the same place.
        SelnoliaDownApkManager.initDownApk(ctx, dir.getPath());
        ui = new SelnoliaDownApkUITool(ctx, new SelnoliaDownApkUITool.DownApkStatusListener() {
            @Override
            public void status(int status, int downloaded, String txt1, String txt2, String txt3) {
                statuses.add(status);
                percents.add(downloaded);
            }

            @Override
            public void changeStatus(int status) {
            }
        });
        info = new SelnoliaDownApkInfo();
        info.setpName(PKG);
        info.setCode("12");
        // Version code "12" is both the file name suffix and the number compared with the
        // installed versionCode.
        info.setApkurl(sBase + "apk/tvplayer.apk");
    }

    /**
     * Reads the last status right after registering, so it depends on the current state being
     * reported before registerDownApk returns.
     */
    private int register() {
        SelnoliaDownApkManager.getInstance(ctx).registerDownApk(info, ui);
        return last();
    }

    private int last() {
        return statuses.get(statuses.size() - 1);
    }

    private void waitFor(int status) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The isEmpty check comes first so last() is never called on an empty list. The loop waits
        // up to 10 s, sleeping 20 ms and idling the main looper each round so posted status calls
        // land.
        while (statuses.isEmpty() || last() != status) {
            if (System.currentTimeMillis() > end) {
                fail("statuses " + statuses + ", waited for " + status);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Registers the package at the given versionCode with a launcher activity, so the RUN state
     * has something to open.
     */
    private void install(int versionCode) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.versionCode = versionCode;
        ShadowPackageManager spm = shadowOf(ctx.getPackageManager());
        spm.installPackage(pi);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, filter);
    }

    private byte[] servedApk() throws Exception {
        // The path is relative to the working directory and matches the file the server sends for
        // apk/tvplayer.apk, so the download can be compared byte for byte.
        return Files.readAllBytes(Paths.get("stubs/vendor-api/apk/tvplayer.apk"));
    }

    @Test
    public void registeringReportsPresentStateAndRunOpensTheApp() throws Exception {
        File apk = new File(dir, PKG + "_12.apk");
        File part = new File(dir, PKG + "_12.apk.part");
        // Worked order: nothing on disk gives DOWNLOAD, a .part file gives CONTINUE, and a full
        // .apk gives INSTALL even with the .part still present. Installed version 11 below 12
        // gives UPDATE, and 12 gives RUN.
        assertEquals(SelnoliaDownApkUITool.STATUS_DOWNLOAD, register());
        assertTrue(part.createNewFile());
        assertEquals(SelnoliaDownApkUITool.STATUS_CONTINUE, register());
        assertTrue(apk.createNewFile());
        assertEquals(SelnoliaDownApkUITool.STATUS_INSTALL, register());
        assertTrue(apk.delete() && part.delete());
        install(11);
        assertEquals(SelnoliaDownApkUITool.STATUS_UPDATE, register());
        install(12);
        assertEquals(SelnoliaDownApkUITool.STATUS_RUN, register());

        // A press in RUN opens the installed package instead of downloading.
        ui.changeStatus();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PKG, started.getComponent().getPackageName());
    }

    @Test
    public void downloadShowsProgressThenPressInstalls() throws Exception {
        register();
        // A press in DOWNLOAD starts the fetch on another thread; waitFor then waits for INSTALL.
        ui.changeStatus();
        waitFor(SelnoliaDownApkUITool.STATUS_INSTALL);
        // The last DOWNLOADING report carries 100, so progress reaches full before the state moves
        // on.
        assertEquals(Integer.valueOf(100), percents.get(statuses.lastIndexOf(SelnoliaDownApkUITool.STATUS_DOWNLOADING)));
        File apk = new File(dir, PKG + "_12.apk");
        assertArrayEquals(servedApk(), Files.readAllBytes(apk.toPath()));

        // A press in INSTALL starts a view intent for the file URI with the package-archive MIME
        // type and moves the state to INSTALLING.
        ui.changeStatus();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(apk), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertEquals(SelnoliaDownApkUITool.STATUS_INSTALLING, last());
    }

    @Test
    public void continueFetchesOnlyTheRestOfThePart() throws Exception {
        // the part holds 50 zero bytes: kept as they are when only the rest is fetched
        byte[] expected = servedApk();
        Arrays.fill(expected, 0, 50, (byte) 0);
        // The download folder may not exist yet before the first register, so it is created before
        // the part is written.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, PKG + "_12.apk.part"))) {
            out.write(new byte[50]);
        }
        assertEquals(SelnoliaDownApkUITool.STATUS_CONTINUE, register());
        ui.changeStatus();
        waitFor(SelnoliaDownApkUITool.STATUS_INSTALL);
        // A full refetch would overwrite the zeros with the served bytes. Matching expected shows
        // the fetch resumed at offset 50.
        assertArrayEquals(expected, Files.readAllBytes(new File(dir, PKG + "_12.apk").toPath()));
    }

    @Test
    public void failedDownloadReportsErrorAndKeepsNoApk() throws Exception {
        // This path has no file behind it, so the download fails.
        info.setApkurl(sBase + "apk/missing.apk");
        register();
        ui.changeStatus();
        waitFor(SelnoliaDownApkUITool.STATUS_ERROR);
        // A failed fetch leaves no finished .apk, so a later register would not report INSTALL.
        assertFalse(new File(dir, PKG + "_12.apk").exists());
    }
}
