/*
 * Tests the network layer against a local JDK HttpServer: request signing, the headers and body of
 * a POST, how error responses reach doFailure, JSON output that leaves out marked fields, and a
 * file download. startWeb binds the server to a free port before each test and stopWeb shuts it
 * down after. The handler records the userId and app_token headers and the body of each request in
 * seen, which the tests read once the callback has run. post turns the callback into a string and
 * runs the main looper until doSuccess or doFailure has set it.
 */
package com.norbenor.parkinglock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.norbenor.parkinglock.annotation.GsonExcludeField;
import com.norbenor.parkinglock.network.BaseEntity;
import com.norbenor.parkinglock.network.DownloadNetworkCallback;
import com.norbenor.parkinglock.network.HttpRequestManager;
import com.norbenor.parkinglock.network.NetWorkCallBack;
import com.norbenor.parkinglock.safe.DefaultKey;
import com.norbenor.parkinglock.safe.TokenUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkTest extends ScreenHarness {

    private HttpServer web;
    private String url;
    /**
     * Each request overwrites it, so it holds only the last request's headers and body.
     */
    private final Map<String, String> seen = new HashMap<>();

    /** A server of this test's own: fixed bodies by path, and what the last request carried. */
    @Before
    public void startWeb() throws Exception {
        // Port 0 lets the system pick a free port; url is then built from the port actually bound.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.put("userId", exchange.getRequestHeaders().getFirst("userId"));
            seen.put("app_token", exchange.getRequestHeaders().getFirst("app_token"));
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // /ok answers return_code 0, /refused answers code 0014 with message no, and any other
            // path gets a body that is not JSON.
            byte[] body = (path.equals("/ok") ? "{\"return_code\":\"0\"}" : path.equals("/refused") ? "{\"return_code\":\"0014\",\"return_msg\":\"no\"}" : "not json").getBytes(StandardCharsets.UTF_8);
            // /missing gets status 404; the length given is the byte count of the UTF-8 body, not
            // its character count.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        web.start();
        url = "http://127.0.0.1:" + web.getAddress().getPort();
    }

    @After
    public void stopWeb() {
        web.stop(0);
    }

    @Test
    public void signIsTheSameForAnyOrderAndFailsForAnyChange() {
        // The two maps hold the same pairs in opposite insertion order, so equal signs show the
        // sign does not depend on order; the URL form with the pairs in its query gives the same
        // sign.
        Map<String, String> ab = new LinkedHashMap<>();
        ab.put("a", "1");
        ab.put("b", "2");
        Map<String, String> ba = new LinkedHashMap<>();
        ba.put("b", "2");
        ba.put("a", "1");
        String sign = TokenUtil.createSign(new DefaultKey(), url + "/p", ab);
        assertEquals(sign, TokenUtil.createSign(new DefaultKey(), url + "/p", ba));
        assertEquals(sign, TokenUtil.createSign(new DefaultKey(), url + "/p?b=2&a=1"));
        ba.put("sign", sign);
        // checkSign must accept the map carrying its own sign, then reject it once a changes to 3
        // or once the sign is removed.
        assertTrue(TokenUtil.checkSign(new DefaultKey(), url + "/p", new HashMap<>(ba)));
        ba.put("a", "3");
        assertFalse(TokenUtil.checkSign(new DefaultKey(), url + "/p", new HashMap<>(ba)));
        ba.remove("sign");
        assertFalse(TokenUtil.checkSign(new DefaultKey(), url + "/p", ba));
    }

    /** The outcome of one POST: "success", or "failure type code msg". */
    private String post(String path, Map<String, String> params) throws InterruptedException {
        // A one-element array, so the anonymous callback can set the value that this method
        // returns.
        String[] outcome = new String[1];
        HttpRequestManager.postRequest(url + path, params, new NetWorkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public Dialog getDialog() {
                return null;
            }

            @Override
            public void doSuccess(BaseEntity result) {
                outcome[0] = "success";
            }

            @Override
            public void doFailure(int errorType, String code, String msg) {
                outcome[0] = "failure " + errorType + " " + code + " " + msg;
            }
        });
        // The callback arrives later through the main looper; if no outcome is set within five
        // seconds, idleUntil fails the test.
        idleUntil(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void postsAreSignedWithUserIdAndTokenInHeaders() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "u1");
        params.put("app_token", "t1");
        params.put("k", "v");
        // userId and app_token must travel only as headers, while timestamp, sign and the
        // remaining params appear as named parts in the body.
        assertEquals("success", post("/ok", params));
        assertEquals("u1", seen.get("userId"));
        assertEquals("t1", seen.get("app_token"));
        String body = seen.get("body");
        assertTrue(body.contains("name=\"timestamp\"") && body.contains("name=\"sign\"") && body.contains("name=\"k\""));
        assertFalse(body.contains("name=\"userId\"") || body.contains("name=\"app_token\""));
    }

    @Test
    public void responsesOtherThanCodeZeroReachDoFailureWithTheirType() throws Exception {
        // Type 2 carries the server's own code and message for a refusal, or code 3 and 解析错误
        // ("parse error") for a body that is not JSON; type 1 carries the HTTP status and 访问服务器失败
        // ("server access failed") for a 404.
        assertEquals("failure 2 0014 no", post("/refused", null));
        assertEquals("failure 2 3 解析错误", post("/garbage", null));
        assertEquals("failure 1 404 访问服务器失败", post("/missing", null));
        // With the server stopped the connection fails, which gives type 1, a null code and 请求错误
        // ("request error").
        web.stop(0);
        assertEquals("failure 1 null 请求错误", post("/ok", null));
    }

    /**
     * A BaseEntity subclass with one plain field and one marked with GsonExcludeField.
     */
    static class Marked extends BaseEntity {
        String shown = "yes";
        @GsonExcludeField
        String hidden = "no";
    }

    @Test
    public void toJsonStringLeavesOutExcludedFields() {
        String json = new Marked().toJsonString();
        // The inherited return_code appears with its value -2 next to shown, and nothing of the
        // marked field appears.
        assertTrue(json.contains("\"shown\":\"yes\"") && json.contains("\"return_code\":\"-2\""));
        assertFalse(json.contains("hidden"));
    }

    @Test
    public void downloadSavesTheServedBytes() throws Exception {
        // createTempFile gives a unique path; the file is deleted so that only the download can
        // create it.
        File file = File.createTempFile("download", ".txt");
        file.delete();
        boolean[] done = new boolean[1];
        HttpRequestManager.download(url + "/file", file.getPath(), new DownloadNetworkCallback() {
            @Override
            public void doStarted() {
            }

            @Override
            public void doLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void doSuccess(File cacheFile) {
                done[0] = true;
            }

            @Override
            public void doFailed() {
            }
        });
        idleUntil(() -> done[0]);
        // /file has no case of its own in the handler, so it serves the not-json body, and those
        // exact bytes must be on disk.
        assertArrayEquals("not json".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
    }
}
