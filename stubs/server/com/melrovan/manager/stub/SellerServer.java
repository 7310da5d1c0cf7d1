// Stand-in for the seller server that can't be had here: HTTP plumbing (JDK HttpServer, 127.0.0.1 only), sign and token checks, uploads and pictures.
package com.melrovan.manager.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class SellerServer {
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    private static final String SIGN_PREFIX = "service.example?&";
    private static final List<String> OPEN = Arrays.asList("sellerApp/platformLogin/submit", "sellerApp/update/check");
    static final String UPLOAD = "uploadPic/picYunUpload";

    private final HttpServer http;
    private final String base, seedPath;
    private final Object lock = new Object();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private SellerStore store;
    private JSONArray calls = new JSONArray();

    private SellerServer(int port, String seedPath) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.seedPath = seedPath;
        try {
            store = new SellerStore(seedPath, base);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Binds 127.0.0.1 (0 = a free port) with a fresh state from the seed (system property seller.seed, else stubs/server/seed.json). */
    public static SellerServer start(int port) {
        return start(port, System.getProperty("seller.seed", DEFAULT_SEED));
    }

    public static SellerServer start(int port, String seedPath) {
        try {
            return new SellerServer(port, seedPath);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the seller stub: " + e, e);
        }
    }

    public String url() { return base; }

    /** Back to a fresh state from the seed, on the same port. */
    public void reset() {
        synchronized (lock) {
            try { store = new SellerStore(seedPath, base); } catch (IOException e) { throw new IllegalStateException(e); }
            uploads.clear();
            calls = new JSONArray();
        }
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** A deep copy of the whole state. */
    public JSONObject state() {
        synchronized (lock) { return SellerStore.copy(store.state); }
    }

    public interface Edit { void apply(JSONObject state) throws Exception; }

    /** Changes the live state, e.g. edit(s -> s.getJSONObject("settings").put("pageSize", 5)). */
    public void edit(Edit change) {
        synchronized (lock) {
            try { change.apply(store.state); } catch (Exception e) { throw new IllegalStateException(e); }
        }
    }

    /** Logs a seller in without the app and returns the new token. */
    public String issueToken(String userName) {
        synchronized (lock) { return store.issueToken(store.find("sellers", "userName", userName), ""); }
    }

    /** Every call received so far: {method, path, params}. */
    public JSONArray calls() {
        synchronized (lock) { return SellerStore.copy(calls); }
    }

    /** The sign HttpManager.buildParams computes: params sorted as "k=v", each followed by "?&", prefixed, MD5 lower-case hex. */
    public static String sign(Map<String, String> params) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet())
            if (!"sign".equals(e.getKey())) parts.add(e.getKey() + "=" + e.getValue());
        Collections.sort(parts);
        StringBuilder sb = new StringBuilder(SIGN_PREFIX);
        for (String p : parts) sb.append(p).append("?&");
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if ("GET".equals(ex.getRequestMethod())) { serveFile(ex, path); return; }
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JSONObject reply;
            synchronized (lock) {
                if (type.startsWith("multipart/form-data")) {
                    log(path, SellerStore.obj("multipart", true));
                    reply = UPLOAD.equals(path) ? upload(body, type) : SellerStore.fail(4001, "不支持的上传");
                } else {
                    Map<String, String> p = parseForm(new String(body, StandardCharsets.UTF_8));
                    log(path, SellerStore.obj(flat(p)));
                    reply = formCall(path, p);
                }
            }
            send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject formCall(String path, Map<String, String> p) {
        String sign = p.get("sign");
        if (sign == null || !sign.equalsIgnoreCase(sign(p))) return SellerStore.fail(3001, "签名错误");
        JSONObject seller = store.sellerFor(p.get("token"));
        if (seller == null && !OPEN.contains(path)) return SellerStore.fail(3045, "还没有登录呢");
        return store.call(path, p, seller);
    }

    private static Object[] flat(Map<String, String> p) {
        List<Object> kv = new ArrayList<>();
        for (Map.Entry<String, String> e : p.entrySet()) { kv.add(e.getKey()); kv.add(e.getValue()); }
        return kv.toArray();
    }

    private void log(String path, JSONObject params) {
        calls.put(SellerStore.obj("path", path, "params", params));
    }

    private JSONObject upload(byte[] body, String type) {
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("name=\"Filedata\"");
        int start = at < 0 ? -1 : text.indexOf("\r\n\r\n", at);
        int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start + 4);
        if (end < 0 || end == start + 4) return SellerStore.fail(4001, "没有收到图片");
        String head = text.substring(at, start);
        String fileName = head.contains("filename=\"") ? head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1") : "";
        int n = uploads.size() + 1;
        String name = "u" + n + (fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        uploads.put(name, Arrays.copyOfRange(body, start + 4, end));
        String url = base + "upload/" + name;
        store.state.optJSONArray("uploads").put(SellerStore.obj("name", name, "url", url, "fileName", fileName, "size", end - start - 4));
        return SellerStore.ok(url);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data = null;
        String type = "image/png";
        synchronized (lock) {
            if (path.startsWith("pic/")) data = png(path);
            else if (path.startsWith("upload/")) {
                data = uploads.get(path.substring(7));
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.startsWith("item/")) {
                String page = store.itemPage(path.substring(5).replace(".html", ""));
                if (page != null) { data = page.getBytes(StandardCharsets.UTF_8); type = "text/html;charset=UTF-8"; }
            }
        }
        if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, data);
    }

    /** A 64x64 PNG of one solid colour picked from the name. */
    static byte[] png(String name) {
        int w = 64, rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0, i = 0; y < w; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) { raw[i++] = (byte) (rgb >> 16); raw[i++] = (byte) (rgb >> 8); raw[i++] = (byte) rgb; }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24); out.write(v >>> 16); out.write(v >>> 8); out.write(v);
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return p;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    public static void main(String[] args) throws Exception {
        SellerServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : System.getProperty("seller.seed", DEFAULT_SEED));
        System.out.println("Seller stub listening at " + server.url());
    }
}
