/*
 * Part of the backend stand-in: one request as an area sees it. Parameters come from the query string, a url-encoded
 * form or a multipart form (files kept apart); the session is the "sid" cookie the stand-in sets at sign-in.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Exchange {
    /** A file part of a multipart post. */
    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    final StandInServer server;
    final HttpExchange http;
    /** The path without its leading slash, e.g. api_user/code. */
    public final String path;
    public final String host;
    public final String method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();
    /** The device's latest sign-in when the request came (a request read later keeps its user). */
    private final String signedIn;

    Exchange(StandInServer server, HttpExchange http) throws IOException {
        this.server = server;
        this.http = http;
        this.path = http.getRequestURI().getPath().replaceFirst("^/+", "");
        String h = http.getRequestURI().getHost();
        this.host = h != null ? h : http.getRequestHeaders().getFirst("Host");
        this.method = http.getRequestMethod();
        this.signedIn = server.latestSignIn();
        parseForm(http.getRequestURI().getRawQuery());
        byte[] body = readAll(http.getRequestBody());
        String type = http.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    public Upload file(String name) {
        return files.get(name);
    }

    /** The signed-in user: the one whose session cookie came with the request, else the latest sign-in. */
    public String uid() {
        String sid = cookie("sid");
        String uid = sid == null ? null : server.sessionUser(sid);
        return uid != null ? uid : signedIn;
    }

    /** Starts a session for uid and sends its cookie (kept 30 days, as the app keeps the user signed in). */
    public void signIn(String uid) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        server.openSession(sid, uid);
        http.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/; Max-Age=2592000");
    }

    public String cookie(String name) {
        String header = http.getRequestHeaders().getFirst("Cookie");
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    /** {"ret":"0","msg":"","data":data} */
    public String ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", "0");
        o.addProperty("msg", "");
        if (data != null) {
            o.add("data", StandInServer.GSON.toJsonTree(data));
        }
        return o.toString();
    }

    /** {"ret":"1","msg":msg} */
    public String fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", "1");
        o.addProperty("msg", msg);
        return o.toString();
    }

    private void parseForm(String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 maps bytes to chars one to one, so parts can be cut as text and turned back into bytes.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4).replaceFirst("\r\n$", "");
            Matcher name = NAME.matcher(head);
            if (!name.find()) {
                continue;
            }
            Matcher fileName = FILE_NAME.matcher(head);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName.find()) {
                files.put(name.group(1), new Upload(fileName.group(1), bytes));
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
