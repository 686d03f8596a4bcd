/*
 * Checks that SelnoliaNetDataTool.getURLContentByHttpGet returns the body of a successful answer,
 * and null for an unknown path or a stopped server. The timeouts of 5000 are passed as the last
 * two arguments.
 */
package com.selnolia.custom.net;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelnoliaNetDataToolTest {

    @Test
    public void bodyOfAnOkAnswerElseNull() throws Exception {
        HttpServer server = (HttpServer) Class.forName("VendorApi").getMethod("start", int.class).invoke(null, 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            String body = SelnoliaNetDataTool.getURLContentByHttpGet(base + "api.php?m=Apk&a=getApk&id=1", 5000, 5000);
            // The body is used as the failure message, so a wrong answer shows in the report.
            assertTrue(body, body.startsWith("{\"status\":1"));
            // The server does not serve this path, and that answer yields null instead of an error
            // body.
            assertNull(SelnoliaNetDataTool.getURLContentByHttpGet(base + "nothing.here", 5000, 5000));
        } finally {
            server.stop(0);
        }
        // Once the server is stopped, the connection fails, and the same URL that worked now
        // yields null.
        assertNull(SelnoliaNetDataTool.getURLContentByHttpGet(base + "api.php?m=Apk&a=getApk&id=1", 5000, 5000));
    }
}
