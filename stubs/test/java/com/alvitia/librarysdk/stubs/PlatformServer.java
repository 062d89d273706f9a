// Stand-in for the platform server and for OSS, on loopback with the JDK's HttpServer; not the real
// services. It registers devices, checks AppKey and signature on every other call, serves label
// groups, resource servers and device configs from platform-data.json beside it, serves STS
// credentials at /sts and keeps the objects that are PUT path-style (/bucket/key).
// It recognises no goods: analysisSku answers from the request itself.
package com.alvitia.librarysdk.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvitia.librarysdk.util.CodecUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServer implements Closeable {
    private static final String BASE = "/tjpsc";
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String[]> devices = new ConcurrentHashMap<>();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final JSONObject data;

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        try (InputStream in = PlatformServer.class.getResourceAsStream("platform-data.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", url()));
        }
    }

    /**
     * http://127.0.0.1:PORT; the platform API is under url() + "/tjpsc", STS at url() + "/sts".
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String answer = "";
        int status = 200;
        try {
            if (path.equals("/sts")) {
                answer = "{\"StatusCode\":200,\"AccessKeyId\":\"STS.local\",\"AccessKeySecret\":\"local-secret\","
                        + "\"SecurityToken\":\"local-token\",\"Expiration\":\"2099-01-01T00:00:00Z\"}";
            } else if (path.startsWith(BASE + "/")) {
                answer = api(exchange, path.substring(BASE.length()), new String(body, StandardCharsets.UTF_8)).toJSONString();
            } else if (exchange.getRequestMethod().equals("PUT")) {
                // Any other PUT is kept under its path with no check of the OSS signature headers,
                // which OSS itself verifies.
                objects.put(path.substring(1), body);
                // The ETag is a name-based UUID of the body; OSS gives the body's MD5 as hex for a
                // simple PUT.
                exchange.getResponseHeaders().add("ETag", "\"" + UUID.nameUUIDFromBytes(body) + "\"");
            } else {
                status = 404;
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject api(HttpExchange exchange, String call, String body) {
        boolean post = exchange.getRequestMethod().equals("POST");
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(post ? body : query);
        if (call.equals("/org/register/deviceValidatorGetAppkey")) {
            if (!"settlement_tablet".equals(params.get("deviceType"))) {
                return result(false, "unknown device type", null);
            }
            String[] pair = devices.computeIfAbsent(params.get("deviceSerial"),
                    serial -> new String[]{"ak" + UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString()});
            secrets.put(pair[0], pair[1]);
            JSONObject keys = new JSONObject(true);
            keys.put("appKey", pair[0]);
            keys.put("appSecret", pair[1]);
            return result(true, "registered", keys);
        }
        Headers headers = exchange.getRequestHeaders();
        String appKey = headers.getFirst("AppKey");
        String secret = appKey == null ? null : secrets.get(appKey);
        String content = post ? JSON.toJSONString(params) : query == null ? appKey : query;
        if (secret == null || !sign(secret, content + headers.getFirst("CreateTime")).equals(headers.getFirst("ApiAuthorization"))) {
            return result(false, "signature refused", null);
        }
        switch (call) {
            case "/gdai/appkey/labelGroup/getOrgGroupList":
                return result(true, "ok", data.getJSONArray("groups"));
            case "/gdai/appkey/rescServer/getActiveRescSerList":
                return result(true, "ok", data.getJSONArray("rescServers"));
            case "/appkey/deviceNetwork/queryDeviceCfgJson":
                JSONObject config = data.getJSONObject("deviceConfigs").getJSONObject(params.get("deviceSerial"));
                JSONObject answer = new JSONObject();
                answer.put("configJson", config == null ? "" : config.toJSONString());
                return result(true, "ok", answer);
            case "/gdai/appkey/labelItem/analysisSku":
                JSONObject analysis = new JSONObject(true);
                analysis.put("received", params);
                analysis.put("netWeight", Integer.parseInt(params.get("totalWeight")) - Integer.parseInt(params.get("trayWeight")));
                analysis.put("skuList", new Object[0]);
                analysis.put("note", "the stand-in recognises no goods");
                return result(true, "ok", analysis);
            default:
                return result(false, "no such call: " + call, null);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String sign(String secret, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return CodecUtils.bytesToHex(mac.doFinal(content.getBytes(StandardCharsets.UTF_8))).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject result(boolean success, String message, Object data) {
        JSONObject result = new JSONObject(true);
        result.put("success", success);
        result.put("code", success ? 200 : 400);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
