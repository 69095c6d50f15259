/*
 * Stand-in for the maker's ad servers and BI servers, which can't be had here: a small HTTP
 * server on the JDK's com.sun.net.httpserver. The app reaches it through the JVM's proxy settings
 * (http.proxyHost/http.proxyPort), so it routes by request path and Host. It builds its answers
 * from the request and from one data file (stubs/server/data/stub.json, or the one that the
 * stub.data property names), serves the files of data/files, and records every request it gets. Ads, sign-in and BI analysis are not rebuilt.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    public static final int DEFAULT_PORT = 18080;
    private static final String MD5_SALT = "YOUR_MD5_SALT";
    private static final String DNS_KEY = "YOUR_KEY";

    private final HttpServer server;
    private final File dataDir;
    /** The data file's content; a test may change it before the request it is for. */
    public final JsonObject data;
    /** Each request as "METHOD host path [body]", in the order received. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The tokens that auth issued, each with its suid. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    public StubServer(int port, File dataFile) throws IOException {
        this.dataDir = dataFile.getParentFile();
        this.data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** A started server on the port of http.proxyPort (else DEFAULT_PORT) over the stub.data file. */
    public static StubServer fromSettings() throws IOException {
        int port = Integer.parseInt(System.getProperty("http.proxyPort", String.valueOf(DEFAULT_PORT)));
        StubServer stub = new StubServer(port, new File(System.getProperty("stub.data", "stubs/server/data/stub.json")));
        stub.start();
        return stub;
    }

    public void start() {
        server.start();
        log("listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                new File(args.length > 1 ? args[1] : "stubs/server/data/stub.json"));
        stub.start();
    }

    private static void log(String msg) {
        System.out.println("[stub-server] " + msg);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + host + " " + path
                + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "") + (body.isEmpty() ? "" : " " + body);
        requests.add(line);
        log(line);
        String sign = exchange.getRequestHeaders().getFirst("log-sign-value");
        if (sign != null) {
            log("  log-sign-method=" + exchange.getRequestHeaders().getFirst("log-sign-method")
                    + " log-sign-ts=" + exchange.getRequestHeaders().getFirst("log-sign-ts") + " log-sign-value=" + sign);
        }
        try {
            if (path.equals("/basicservice/location")) {
                JsonObject location = data.getAsJsonObject("location").deepCopy();
                location.addProperty("sourceIP", exchange.getRemoteAddress().getAddress().getHostAddress());
                answer(exchange, 200, result(200, "success", location));
            } else if (path.startsWith("/sdkconfig/") || path.equals("/media/general/metadata")) {
                sdk(exchange, path, host, new JsonParser().parse(body).getAsJsonObject());
            } else if (path.startsWith("/files/")) {
                file(exchange, new File(new File(dataDir, "files"), path.substring("/files/".length())));
            } else if (path.startsWith("/monitor")) {
                answer(exchange, 200, "{\"status\":\"200\"}");
            } else if (path.startsWith("/log/")) {
                new JsonParser().parse(body);
                int status = data.has("logStatus") ? data.get("logStatus").getAsInt() : 200;
                answer(exchange, status, "{\"status\":\"" + status + "\"}");
            } else if (path.startsWith("/config/")) {
                answer(exchange, 200, data.get("biConfig").toString());
            } else if (path.startsWith("/env/")) {
                JsonObject env = new JsonObject();
                env.addProperty("env", data.get("env").getAsString());
                answer(exchange, 200, env.toString());
            } else if (path.equals("/d")) {
                httpDns(exchange, uri.getRawQuery());
            } else {
                answer(exchange, 404, "{\"status\":404,\"message\":\"no such path\"}");
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, result(400, "bad request: " + e, null));
        }
    }

    /** The SDK's POST bodies: {data: Base64(JSON of the request data), md5: MD5(data + salt)}. */
    private void sdk(HttpExchange exchange, String path, String host, JsonObject request) throws IOException {
        String encoded = request.get("data").getAsString();
        if (!md5((encoded + MD5_SALT).getBytes(StandardCharsets.UTF_8)).equals(request.get("md5").getAsString())) {
            answer(exchange, 400, result(400, "md5 mismatch", null));
            return;
        }
        JsonObject info = new JsonParser().parse(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8))
                .getAsJsonObject();
        String appId = string(info, "appId");
        log("  data " + info);
        JsonObject config = data.getAsJsonObject("config");
        if (path.equals("/sdkconfig/auth")) {
            if (!data.getAsJsonArray("appIds").contains(info.get("appId"))) {
                answer(exchange, 403, result(403, "unknown appId " + appId, null));
                return;
            }
            JsonObject auth = new JsonObject();
            JsonObject device = info.getAsJsonObject("device");
            auth.addProperty("suid", md5((appId + "/" + string(device, "deviceId") + string(device, "WifiMac"))
                    .getBytes(StandardCharsets.UTF_8)).substring(0, 16));
            auth.addProperty("token", UUID.randomUUID().toString());
            auth.addProperty("appId", appId);
            auth.addProperty("lineCode", config == null ? "" : string(config, "lineCode"));
            tokens.put(auth.get("token").getAsString(), auth.get("suid").getAsString());
            answer(exchange, 200, result(200, "success", auth));
            return;
        }
        String token = string(info, "token");
        if (!tokens.containsKey(token) || !tokens.get(token).equals(string(info, "suid"))) {
            answer(exchange, 401, result(401, "invalid token", null));
            return;
        }
        if (path.equals("/sdkconfig/config")) {
            answer(exchange, 200, config == null ? result(200, "no config", null) : result(200, "success", config));
        } else if (path.equals("/sdkconfig/plan/metadata")) {
            JsonObject plugin = data.getAsJsonObject("plugin");
            File file = new File(new File(dataDir, "files"), plugin.get("file").getAsString());
            JsonObject plan = new JsonObject();
            plan.add("versionCode", plugin.get("versionCode"));
            plan.addProperty("sdkUrl", "http://" + host + "/files/" + file.getName());
            plan.addProperty("sdkMd5", md5(Files.readAllBytes(file.toPath())));
            answer(exchange, 200, result(200, "success", plan));
        } else if (path.equals("/media/general/metadata")) {
            if (data.has("adDelayMs")) {
                try {
                    Thread.sleep(data.get("adDelayMs").getAsLong());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            answer(exchange, 200, result(200, "success", ads(host, string(info, "adPlaceId"))));
        } else {
            answer(exchange, 404, result(404, "no such path", null));
        }
    }

    /** The data file's ads for the requested place, each with its file's size and md5. */
    private JsonObject ads(String host, String adPlaceId) throws IOException {
        JsonArray adSeq = new JsonArray();
        int index = 0;
        for (JsonElement element : data.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject();
            index++;
            File file = new File(new File(dataDir, "files"), ad.get("file").getAsString());
            byte[] bytes = Files.readAllBytes(file.toPath());
            JsonObject material = new JsonObject();
            material.addProperty("creativeId", ad.get("creativeId").getAsInt());
            material.addProperty("adMaterialUrl", "http://" + host + "/files/" + file.getName());
            material.addProperty("adType", ad.get("type").getAsString());
            material.addProperty("size", bytes.length);
            material.add("creativeType", ad.get("creativeType"));
            material.addProperty("format", file.getName().substring(file.getName().lastIndexOf('.') + 1));
            material.addProperty("md5", md5(bytes));
            JsonArray materials = new JsonArray();
            materials.add(material);
            JsonObject jump = new JsonObject();
            jump.addProperty("jumpStatus", ad.has("jumpUrl") ? 1 : 0);
            jump.addProperty("linkType", "url");
            jump.addProperty("linkValue", ad.has("jumpUrl") ? ad.get("jumpUrl").getAsString() : "");
            JsonObject monitor = new JsonObject();
            monitor.addProperty("monitorCode", "http://" + host + "/monitor/exposure?adPuttingId=" + index);
            JsonArray monitors = new JsonArray();
            monitors.add(monitor);
            JsonObject info = new JsonObject();
            info.add("adMaterials", materials);
            info.addProperty("adPlaceId", adPlaceId);
            info.addProperty("adPuttingId", index);
            info.add("adDuration", ad.get("duration"));
            info.add("supportSkip", ad.get("supportSkip"));
            info.add("minDuration", ad.get("minDuration"));
            info.addProperty("supportSdkLogo", ad.has("logo") ? 1 : 0);
            info.addProperty("sdkLogoUrl", ad.has("logo") ? ad.get("logo").getAsString() : "");
            info.add("jumpInfo", jump);
            info.add("monitorList", monitors);
            adSeq.add(info);
        }
        JsonObject result = new JsonObject();
        result.add("adSeq", adSeq);
        result.addProperty("count", adSeq.size());
        return result;
    }

    /** Serves a file whole, or from the start of a "Range: bytes=n-" header. */
    private void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            answer(exchange, 404, result(404, "no such file", null));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Math.min(bytes.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }

    /** HTTPDNS: dn is the DES/ECB hex of the host; the answer, the host's addresses, comes back the same way. */
    private void httpDns(HttpExchange exchange, String query) throws IOException {
        String dn = "";
        for (String pair : query.split("&")) {
            if (pair.startsWith("dn=")) {
                dn = pair.substring(3);
            }
        }
        try {
            String host = new String(des(Cipher.DECRYPT_MODE, hexToBytes(dn)), StandardCharsets.UTF_8);
            JsonElement ips = data.getAsJsonObject("httpdns").get(host);
            log("  httpdns " + host + " -> " + ips);
            answer(exchange, 200, ips == null ? "" : bytesToHex(des(Cipher.ENCRYPT_MODE,
                    ips.getAsString().getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            answer(exchange, 400, "");
        }
    }

    private static byte[] des(int mode, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(DNS_KEY.getBytes(StandardCharsets.UTF_8), "DES"));
        return cipher.doFinal(input);
    }

    private static String result(int status, String message, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("message", message);
        if (data != null) {
            result.add("data", data);
        }
        return new Gson().toJson(result);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String string(JsonObject object, String name) {
        return object == null || !object.has(name) || object.get(name).isJsonNull() ? "" : object.get(name).getAsString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public static String md5(byte[] bytes) {
        try {
            return bytesToHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
