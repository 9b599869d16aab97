/*
 * Stand-in for the app's backend (its API server can't be had). A small HTTP server on 127.0.0.1, port chosen at
 * start, reached as the JVM's http proxy (http.proxyHost/http.proxyPort), so the app's URLs stay as they are: it
 * takes requests in proxy form and dispatches on the path whatever the host. The api_* paths are answered by the
 * areas (one class each, registered in registerAreas) in the JSON the app's gson classes read (ret/msg/data), and
 * what the app posts is kept in memory. Any other path that names a file in the data folder (lesson audio, lyrics,
 * zips, images) is served as that file. The data folder is the system property cet6.backend.data (default
 * stubs/data); each area reads its own files under <data>/<area>/. https goes through the JVM's https proxy
 * (https.proxyHost/https.proxyPort) to httpsPort(), a CONNECT tunnel (Tunnel) to the same areas, the client trusting
 * its certificates through javax.net.ssl.trustStore pointed at trustStore().
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final String DATA_PROPERTY = "cet6.backend.data";
    static final Gson GSON = new Gson();

    private final File dataDir;
    private final HttpServer http;
    private final Tunnel tunnel;
    private final Map<String, Area.Route> routes = new ConcurrentHashMap<>();
    private final Map<Class<?>, Area> areas = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<Exchange> requests = new CopyOnWriteArrayList<>();
    private volatile String latestSignIn;

    /** One line per area. */
    private void registerAreas() {
        add(new AccountApi());
        add(new WordsApi());
        add(new SentencesApi());
        add(new QuestionsApi());
        add(new LiveApi());
        add(new ShopApi());
        add(new FeedbackApi());
        add(new LessonApi());
        add(new FriendsApi());
    }

    private StandInServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in backend");
            t.setDaemon(true);
            return t;
        }));
        registerAreas();
        tunnel = new Tunnel(http.getAddress().getPort());
    }

    /** Starts on a free port of 127.0.0.1 serving dataDir. */
    public static StandInServer start(File dataDir) throws IOException {
        return start(dataDir, 0);
    }

    public static StandInServer start(File dataDir, int port) throws IOException {
        StandInServer server = new StandInServer(dataDir, port);
        server.http.start();
        return server;
    }

    /** The data folder the setting names. */
    public static File defaultDataDir() {
        return new File(System.getProperty(DATA_PROPERTY, "stubs/data"));
    }

    /** For a run outside the tests: prints the ports to point http.proxyPort and https.proxyPort at. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(defaultDataDir(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in backend on 127.0.0.1:" + server.port() + ", https tunnel 127.0.0.1:"
                + server.httpsPort() + " (trust store " + trustStore() + "), data " + server.dataDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The port of the https proxy (CONNECT). */
    public int httpsPort() {
        return tunnel.port();
    }

    /**
     * The trust store (PKCS12, password "standin") holding the CA of the tunnel's certificates, made on the first call
     * (the TLS folder: system property cet6.backend.tls, default target/standin-tls).
     */
    public static File trustStore() throws IOException {
        return Tunnel.trustStore();
    }

    public void stop() {
        http.stop(0);
        tunnel.stop();
    }

    /** Back to the data folder's content: areas made anew, sessions and the request log dropped. */
    public synchronized void reset() {
        routes.clear();
        areas.clear();
        sessions.clear();
        requests.clear();
        latestSignIn = null;
        registerAreas();
    }

    public void add(Area area) {
        areas.put(area.getClass(), area);
        area.register(this);
    }

    public void on(String path, Area.Route route) {
        if (routes.putIfAbsent(path, route) != null) {
            throw new IllegalStateException(path + " has an area already");
        }
    }

    public <A extends Area> A area(Class<A> type) {
        return type.cast(areas.get(type));
    }

    public File data(String relative) {
        return new File(dataDir, relative);
    }

    /** Reads a JSON file of the data folder. */
    public <T> T readJson(String relative, Type type) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(data(relative).toPath()), StandardCharsets.UTF_8)) {
            return GSON.fromJson(JsonParser.parseReader(in), type);
        }
    }

    /** The unit files of a course, <data>/course/<courseId>/*.json, in file-name order (none for no such folder). */
    public List<JsonObject> courseUnits(String courseId) throws IOException {
        List<JsonObject> units = new ArrayList<>();
        File[] files = data("course/" + courseId).listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                units.add(readJson("course/" + courseId + "/" + f.getName(), JsonObject.class));
            }
        }
        return units;
    }

    /**
     * The lesson (MusicBean JSON) of that id in any course's unit files, or null. The lessons the app adds are
     * LessonApi's.
     */
    public JsonObject lesson(String id) throws IOException {
        File[] courses = data("course").listFiles(File::isDirectory);
        if (id == null || courses == null) {
            return null;
        }
        for (File course : courses) {
            for (JsonObject unit : courseUnits(course.getName())) {
                if (unit == null || !unit.has("course") || !unit.get("course").isJsonArray()) {
                    continue;
                }
                for (JsonElement e : unit.getAsJsonArray("course")) {
                    JsonObject lesson = e.getAsJsonObject();
                    if (lesson.has("id") && id.equals(lesson.get("id").getAsString())) {
                        return lesson;
                    }
                }
            }
        }
        return null;
    }

    /** Signs uid in as the device's user, as if the app had signed in (for tests). */
    public void signIn(String uid) {
        latestSignIn = uid;
    }

    String sessionUser(String sid) {
        return sessions.get(sid);
    }

    /**
     * The hosts in the code are one API under several names, and a cookie set on one name is not sent to the others:
     * a request with no session of its own belongs to the device's latest sign-in.
     */
    String latestSignIn() {
        return latestSignIn;
    }

    void openSession(String sid, String uid) {
        sessions.put(sid, uid);
        latestSignIn = uid;
    }

    /** The requests seen since the start or the last reset, oldest first. */
    public List<Exchange> requests() {
        return new ArrayList<>(requests);
    }

    /** The latest request for path (e.g. "api_user/update"), or null. */
    public Exchange lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange h) throws IOException {
        try {
            Exchange ex = new Exchange(this, h);
            requests.add(ex);
            Area.Route route = routes.get(ex.path);
            File file = data(ex.path).getCanonicalFile();
            if (route != null) {
                send(h, 200, "application/json; charset=utf-8", route.answer(ex).getBytes(StandardCharsets.UTF_8));
            } else if (file.isFile() && file.getPath().startsWith(dataDir.getPath() + File.separator)) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                send(h, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                send(h, 404, "text/plain; charset=utf-8", ("no such path: " + ex.path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(h, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            h.close();
        }
    }

    private static void send(HttpExchange h, int code, String type, byte[] body) throws IOException {
        h.getResponseHeaders().set("Content-Type", type);
        h.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = h.getResponseBody()) {
            out.write(body);
        }
    }
}
