/*
 * Runs MainActivity against a local HTTP service started by reflection from a class named
 * VendorApi, serving a temporary copy of the stub catalog. The JVM proxy properties point at it,
 * so plain-HTTP requests that honour them reach the service. Each test walks from the shortcut
 * row's first entry into its download dialog and checks what the dialog shows. startService and
 * stopService bracket every test because the proxy properties are global to the JVM.
 */
package com.selnolia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selnolia.ziui5.R;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The recommended (web) entries of the vendor service, on loopback, and their download dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendedAppsTest {
    private HttpServer server;
    /**
     * The test's own copy of catalog.tsv; a test may rewrite it before opening an entry.
     */
    private Path catalog;
    private MainActivity a;

    @Before
    public void startService() throws Exception {
        // the service reads a copy of the catalog, so a test can change it
        Path dir = Files.createTempDirectory("vendor");
        catalog = Files.copy(Paths.get("stubs/vendor-api/catalog.tsv"), dir.resolve("catalog.tsv"));
        // Icons and apks are linked, not copied, so they are read from the stub directory itself.
        Files.createSymbolicLink(dir.resolve("icons"), Paths.get("stubs/vendor-api/icons").toAbsolutePath());
        Files.createSymbolicLink(dir.resolve("apk"), Paths.get("stubs/vendor-api/apk").toAbsolutePath());
        // start(int, Path) is called with port 0, so the system picks a free port, read back below
        // from the server's address; VendorApi must be on the test classpath in the default
        // package.
        server = (HttpServer) Class.forName("VendorApi").getMethod("start", int.class, Path.class).invoke(null, 0, dir);
        // Every request goes to the proxy, which is the service itself, so any host name in a
        // requested URL reaches it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The activity starts only after the service is up, so its start-up requests already reach
        // it.
        a = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        LauncherRun.settle(a, 3000);
    }

    @After
    public void stopService() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** DOWN to the shortcut row, OK on its first entry: the download dialog. */
    private Dialog openFirstEntry(String label) throws Exception {
        LauncherRun.press(a, "DPAD_DOWN");
        View item = a.getWindow().getDecorView().findFocus();
        assertEquals(label, ((TextView) item.findViewById(R.id.txt_bottom_gridapp_name)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.imgview_net_tag).getVisibility());
        LauncherRun.press(a, "DPAD_CENTER");
        return ShadowDialog.getLatestDialog();
    }

    private String button(Dialog d) throws Exception {
        // The text over the download progress bar is the button's label: Download, then Click to
        // install, then Installing.
        return ((TextView) d.findViewById(R.id.txt_down_progressbar)).getText().toString();
    }

    @Test
    public void entryOpensDetailsDownloadsThenInstalls() throws Exception {
        Dialog d = openFirstEntry("TV Player");
        assertEquals("TV Player", ((TextView) d.findViewById(R.id.txt_download_appname)).getText().toString());
        assertEquals("Version: 1.2.0", ((TextView) d.findViewById(R.id.txt_download_version)).getText().toString());
        assertEquals("Download", button(d));
        LauncherRun.press(a, "DPAD_CENTER");
        // Polls up to 20 times at 500 ms, so the download has 10 s of looper time, plus each
        // press's settling, before the check below fails.
        for (int i = 0; i < 20 && !button(d).equals("Click to install"); i++) {
            LauncherRun.settle(a, 500);
        }
        assertEquals("Click to install", button(d));
        LauncherRun.press(a, "DPAD_CENTER");
        // The install intent is only recorded by the shadow, not carried out.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("Installing", button(d));
        // the middle panel ("add", at the row's end) shows the entries with the net tag too
        LauncherRun.press(a, "BACK");
        LauncherRun.press(a, "DPAD_RIGHT");
        LauncherRun.press(a, "DPAD_RIGHT");
        LauncherRun.press(a, "DPAD_CENTER");
        View panelItem = a.getWindow().getDecorView().findFocus();
        assertEquals("TV Player", ((TextView) panelItem.findViewById(R.id.txt_mid_app_name)).getText().toString());
        assertEquals(View.VISIBLE, panelItem.findViewById(R.id.imgview_net_tag).getVisibility());
    }

    @Test
    public void unknownAppIdShowsTheFailureView() throws Exception {
        // the service forgets app 1 after the row has it: its details answer status 0
        String rows = new String(Files.readAllBytes(catalog), StandardCharsets.UTF_8);
        // The pattern needs a newline before the id, so the catalog's first line cannot match; a
        // line beginning "1\t" becomes "7\t".
        Files.write(catalog, rows.replace("\n1\t", "\n7\t").getBytes(StandardCharsets.UTF_8));
        Dialog d = openFirstEntry("TV Player");
        // One more second lets the failed details request come back before the views are checked.
        LauncherRun.settle(a, 1000);
        assertEquals(View.GONE, d.findViewById(R.id.relative_loading).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.txt_not_net).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.relative_context).getVisibility());
    }
}
