// Stand-in for the meeting platform's REST account server (login, sessions, rooms, invitations,
// app versions and APK download, TV device link). Serves on 127.0.0.1 exactly the requests that
// cn.velvanex.meeting.util.HttpsUtil sends: POST /api/{name} with a JSON body, JSON answers from a
// ServerStore; GET /download/{os}.apk gives placeholder APK bytes made here.
// Run: main [port], default 8090. Tests: start(0) returns the bound port, then stop().
package cn.velvanex.meeting.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MeetingServer {

    private final ServerStore store = new ServerStore();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = new MeetingServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("meeting server on http://127.0.0.1:" + port);
    }

    public ServerStore store() {
        return store;
    }

    /** Listens on 127.0.0.1:port (0: a free port) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", ex -> {
            JsonObject q = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            JsonObject a = store.answer(ex.getRequestURI().getPath().substring(5), q, base);
            send(ex, a == null ? null : a.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        });
        server.createContext("/download/", ex -> {
            String file = ex.getRequestURI().getPath().substring(10);
            boolean known = file.endsWith(".apk") && store.hasVersion(file.substring(0, file.length() - 4));
            send(ex, known ? apk(file) : null, "application/vnd.android.package-archive");
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** body null: 404 */
    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /** A placeholder APK: a zip with one empty entry. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(b);
        zip.putNextEntry(new ZipEntry(name));
        zip.close();
        return b.toByteArray();
    }
}
