/*
 * Checks FileManagerUtil's icon cache. getBitmap only reads a stored file, and loadBitmap
 * downloads one into the given folder. Once stored, the icon survives the server going away,
 * including when loadBitmap is called with its third argument true.
 */
package com.selnolia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileManagerUtilTest {

    @Test
    public void iconIsDownloadedOnceAndKeptWhenTheServerIsGone() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        HttpServer server = (HttpServer) Class.forName("VendorApi").getMethod("start", int.class).invoke(null, 0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icons/news.png";
        // Nothing is stored before the first load, so getBitmap returns null.
        assertNull(FileManagerUtil.getBitmap(url, ctx, "/icons/"));
        try {
            // The only call made while the server is running, so the icon is fetched and stored
            // here.
            assertTrue(FileManagerUtil.loadBitmap(url, ctx, false, 5000, "/icons/"));
        } finally {
            server.stop(0);
        }
        // stored: no second download needed, and a failed refresh keeps the stored copy
        assertTrue(FileManagerUtil.loadBitmap(url, ctx, false, 5000, "/icons/"));
        // The server is stopped, so no fetch can succeed, yet loadBitmap with true still returns
        // true because the stored copy stays.
        assertTrue(FileManagerUtil.loadBitmap(url, ctx, true, 5000, "/icons/"));
        assertNotNull(FileManagerUtil.getBitmap(url, ctx, "/icons/"));
        // 16 is the width of the served news.png, which shows the stored file decodes to that
        // image.
        assertEquals(16, FileManagerUtil.getBitmap(url, ctx, "/icons/").getWidth());
    }
}
