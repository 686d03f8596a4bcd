/*
 * Checks where DataParse gets the "Shortcut" entries it puts in its static webtypeSoftsHash_hint
 * map. Online, it parses the service's catalog again only when the push number or the language
 * changes. Offline, it reads the stored copy for the language and, failing that, the English
 * asset. Each call builds a new DataParse on a Robolectric MainActivity, and the results are read
 * back from the shared static map.
 */
package com.selnolia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.selnolia.activity.MainActivity;
import com.selnolia.bean.MainDataInfo;
import com.selnolia.bean.WebSoftInfo;
import com.selnolia.custom.app.APPSoftInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where the recommended entries come from: the service (parsed again only when it must), the stored copy, the asset. */
@RunWith(RobolectricTestRunner.class)
public class DataParseTest {

    /** The labels of the "Shortcut" entries DataParse handed out, in order. */
    private static List<String> shortcuts() {
        List<String> names = new ArrayList<>();
        // The map is static and shared by every DataParse, so it holds whatever the latest parse
        // left in it; a missing key gives an empty list.
        ArrayList<APPSoftInfo> list = DataParse.webtypeSoftsHash_hint.get("Shortcut");
        for (int i = 0; list != null && i < list.size(); i++) {
            names.add(list.get(i).getLabelName());
        }
        return names;
    }

    private static List<String> fetch() {
        // The labels are read right after getNetData returns, so this path depends on getNetData
        // finishing its fetch and parse before returning.
        new DataParse(Robolectric.buildActivity(MainActivity.class).get()).getNetData();
        return shortcuts();
    }

    @Test
    public void parsesAgainOnlyOnANewerPushOrAnotherLanguage() throws Exception {
        Path dir = Files.createTempDirectory("vendor");
        // The catalog is copied to a temp folder so the test can edit it, while the icons link
        // points back to the shared icons folder.
        Path catalog = Files.copy(Paths.get("stubs/vendor-api/catalog.tsv"), dir.resolve("catalog.tsv"));
        Files.createSymbolicLink(dir.resolve("icons"), Paths.get("stubs/vendor-api/icons").toAbsolutePath());
        HttpServer server = (HttpServer) Class.forName("VendorApi").getMethod("start", int.class, Path.class).invoke(null, 0, dir);
        // Routing plain HTTP through the local server as a proxy sends DataParse's requests there,
        // whatever host its URLs name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            assertEquals(Arrays.asList("TV Player", "News"), fetch());
            // The catalog on the server now says "Player", but the push number is unchanged.
            String rows = new String(Files.readAllBytes(catalog), StandardCharsets.UTF_8).replace("\tTV Player\t", "\tPlayer\t");
            Files.write(catalog, rows.getBytes(StandardCharsets.UTF_8));
            // same push, same language: the stored copy stays
            assertEquals(Arrays.asList("TV Player", "News"), fetch());
            // Raising push from 1 to 2 makes the edited label show up, so the push number decides
            // whether a new catalog is parsed.
            Files.write(catalog, rows.replace("push\t1", "push\t2").getBytes(StandardCharsets.UTF_8));
            assertEquals(Arrays.asList("Player", "News"), fetch());
            // Same push, but a new language qualifier also causes a new parse, here giving the
            // Chinese labels.
            RuntimeEnvironment.setQualifiers("+zh");
            assertEquals(Arrays.asList("电视播放器", "新闻"), fetch());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    /** Offline, a fresh DataParse's entries once its background read is done. */
    private static List<String> offline() throws Exception {
        // startGetData does its read on a background thread. The loop polls up to 200 times 20 ms
        // for entries, then idles the main looper for any posted work.
        new DataParse(Robolectric.buildActivity(MainActivity.class).get()).startGetData();
        for (int i = 0; i < 200 && shortcuts().isEmpty(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shortcuts();
    }

    @Test
    public void offlineTheStoredCopyThenTheAsset() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // With no active network, DataParse can only use local data.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Chinese: no asset of its own, so the English one is the last resort
        RuntimeEnvironment.setQualifiers("+zh");
        MainDataInfo stored = new MainDataInfo();
        WebSoftInfo entry = new WebSoftInfo();
        entry.setName("Stored");
        stored.getTypeSoftsHash().put("Shortcut", new ArrayList<>(Arrays.asList(entry)));
        // The stored object is written under the name DataParse reads for the current language, so
        // the next offline read finds "Stored".
        DataParse.setLocalObject(ctx, stored, "zidooh3zh.out");
        assertEquals(Arrays.asList("Stored"), offline());
        // Deleting the stored file leaves only the asset, which for Chinese falls back to the
        // English entries.
        assertTrue(new File(ctx.getFilesDir(), "zidooh3zh.out").delete());
        assertEquals(Arrays.asList("TV Player", "News"), offline());
    }
}
