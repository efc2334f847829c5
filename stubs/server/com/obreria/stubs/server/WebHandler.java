/*
 * Stand-in for the management server's web endpoint (part of StandInServer). At /Handler:
 * "?responderId=<Service>&operation=<Op>&args=<JSON array>" (RemoteClient), "responderId=
 * downloadFile" (RemoteFileService: list, hash, 404), "responderId=download" (HttpFileDownloader,
 * token mode: list, 404, fileinfo, content) and "responderId=playerUploadFile" (FileUploader,
 * multipart). Any other path is a file under <data>/files, with HEAD (ETag) and Range/If-Range.
 */
package com.obreria.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request ends with the exchange closed in finally, and an exception thrown while handling
 * it is logged and answered with 500 when a reply can still be sent. Requests to the data page are
 * split on responderId, and any id not matched is taken as a service name: its operation and JSON
 * args are logged, appended to server.calls and passed to server.services with the caller's
 * address, and the result goes back as JSON. All file lookups go through resolve, which
 * canonicalises the path and gives null outside the files root, so list, hash, content and plain
 * file requests share one containment check. MD5 digests are cached by path, length and
 * modification time in a map used only inside the synchronized hash method, and the same digest,
 * quoted, is the ETag. A Range header is honoured only as one bytes=from-to range and only when
 * If-Range is absent or equals that ETag; otherwise the whole file is sent.
 */
final class WebHandler implements HttpHandler {
    private final StandInServer server;
    private final File root;
    private final Map<String, String> hashes = new HashMap<>();

    WebHandler(StandInServer server) {
        this.server = server;
        this.root = new File(server.getDataDir(), "files");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (!StandInServer.WEB_DATA_PAGE.equals(path)) {
                file(ex, path);
                return;
            }
            Map<String, String> q = query(raw);
            String responder = String.valueOf(q.get("responderId"));
            switch (responder) {
                case "downloadFile":
                    files(ex, q, q.get("action"));
                    break;
                case "download":
                    if (!server.hasToken(q.get("deviceId"), q.get("token"))) reply(ex, 403, "no token");
                    else files(ex, q, q.get("action"));
                    break;
                case "playerUploadFile":
                    upload(ex, q);
                    break;
                default:
                    rpc(ex, responder, q);
            }
        } catch (Exception e) {
            StandInServer.log("http " + ex.getRequestURI() + ": " + e);
            try {
                reply(ex, 500, String.valueOf(e));
            } catch (IOException | RuntimeException late) {
                // the reply had begun
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- RPC

    @SuppressWarnings("unchecked")
    private void rpc(HttpExchange ex, String service, Map<String, String> q) throws IOException {
        String op = q.get("operation");
        List<Object> args;
        try {
            Object a = q.get("args") == null ? new ArrayList<>() : Services.GSON.fromJson(q.get("args"), Object.class);
            args = a instanceof List ? (List<Object>) a : new ArrayList<>();
        } catch (RuntimeException e) {
            reply(ex, 400, "bad args");
            return;
        }
        String call = service + "." + op + " " + Services.GSON.toJson(args);
        StandInServer.log(call);
        server.calls.add(call);
        Object result;
        try {
            result = server.services.call(service, String.valueOf(op), args, ex.getRemoteAddress().getAddress().getHostAddress());
        } catch (Services.Unknown e) {
            reply(ex, 404, "unknown operation " + e.getMessage());
            return;
        } catch (ClassCastException | IndexOutOfBoundsException e) {
            reply(ex, 400, "bad args " + e);
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", Services.GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- downloadFile / download

    private void files(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        if ("list".equals(action)) {
            File d = resolve(q.get("dir"));
            List<String> lines = new ArrayList<>();
            if (d != null && d.isDirectory()) walk(d, lines);
            lines.sort(null);
            reply(ex, 200, String.join("\n", lines));
            return;
        }
        File f = resolve(q.get("src"));
        boolean missing = f == null || !f.isFile();
        if ("404".equals(action)) {
            reply(ex, 200, String.valueOf(missing));
        } else if (missing) {
            reply(ex, 404, "not found");
        } else if ("hash".equals(action)) {
            reply(ex, 200, hash(f));
        } else if ("fileinfo".equals(action)) {
            reply(ex, 200, f.length() + ":" + hash(f));
        } else if ("content".equals(action)) {
            long offset = Long.parseLong(q.getOrDefault("offset", "0"));
            long length = Math.min(Long.parseLong(q.getOrDefault("length", String.valueOf(f.length()))), f.length() - offset);
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, length <= 0 ? -1 : length);
            copy(f, offset, length, ex.getResponseBody());
        } else {
            reply(ex, 400, "unknown action");
        }
    }

    private void walk(File d, List<String> lines) {
        File[] fs = d.listFiles();
        if (fs == null) return;
        for (File f : fs) {
            if (f.isDirectory()) walk(f, lines);
            else lines.add("/" + root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/'));
        }
    }

    /** A path under the file root, or null when it leaves the root. */
    private File resolve(String rel) throws IOException {
        if (rel == null) return null;
        File f = new File(root, rel).getCanonicalFile();
        String base = root.getCanonicalPath();
        return f.getPath().equals(base) || f.getPath().startsWith(base + File.separator) ? f : null;
    }

    private synchronized String hash(File f) throws IOException {
        String key = f.getPath() + "|" + f.length() + "|" + f.lastModified();
        String h = hashes.get(key);
        if (h != null) return h;
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) sb.append(String.format("%02x", b));
            h = sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        hashes.put(key, h);
        return h;
    }

    // ---------------------------------------------------------------- files

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private void file(HttpExchange ex, String path) throws IOException {
        File f = resolve(path);
        if (f == null || !f.isFile()) {
            reply(ex, 404, "not found");
            return;
        }
        String etag = "\"" + hash(f) + "\"";
        long total = f.length();
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(total));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        String ifRange = ex.getRequestHeaders().getFirst("If-Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && (ifRange == null || ifRange.equals(etag))) {
            long from = Long.parseLong(m.group(1));
            long to = m.group(2).isEmpty() ? total - 1 : Math.min(Long.parseLong(m.group(2)), total - 1);
            if (from >= total || to < from) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                reply(ex, 416, "range");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
            ex.sendResponseHeaders(206, to - from + 1);
            copy(f, from, to - from + 1, ex.getResponseBody());
            return;
        }
        ex.sendResponseHeaders(200, total == 0 ? -1 : total);
        copy(f, 0, total, ex.getResponseBody());
    }

    private static void copy(File f, long offset, long length, OutputStream out) throws IOException {
        try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
            r.seek(offset);
            byte[] buf = new byte[65536];
            while (length > 0) {
                int n = r.read(buf, 0, (int) Math.min(buf.length, length));
                if (n < 0) break;
                out.write(buf, 0, n);
                length -= n;
            }
        }
    }

    // ---------------------------------------------------------------- upload

    /** Stores each multipart file part under uploads/<deviceId>/<type>/<name>; replies "true". */
    private void upload(HttpExchange ex, Map<String, String> q) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        byte[] body = buf.toByteArray();
        boolean stored = false;
        if (bm.find()) {
            byte[] sep = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            File dir = new File(server.getDataDir(), "uploads/" + Services.safe(String.valueOf(q.get("deviceId")))
                    + "/" + Services.safe(String.valueOf(q.get("type"))));
            int at = indexOf(body, sep, 0);
            while (at >= 0) {
                int head = at + sep.length + 2;
                int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
                int next = indexOf(body, ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), Math.max(data, 0));
                if (data < 0 || next < 0) break;
                String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (fn.find()) {
                    dir.mkdirs();
                    File out = new File(dir, Services.safe(new File(fn.group(1)).getName()));
                    Files.write(out.toPath(), java.util.Arrays.copyOfRange(body, data + 4, next));
                    StandInServer.log("upload " + out);
                    stored = true;
                }
                at = next + 2;
            }
        }
        reply(ex, 200, String.valueOf(stored));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = from; k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) if (hay[k + j] != needle[j]) continue outer;
            return k;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    /** Query parameters, URL-encoded by the player. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // kept as sent
            }
            q.put(k, v);
        }
        return q;
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Always with a Content-Length: the player's readers loop up to it. */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
