/*
 * Replacement for the servers the app talks to that can't be had here, in one small program on
 * localhost: the config server (GET /in_app/config.php), the image search server
 * (GET /imagesearch.php, serving the images under stubs/server/images) and an upload target
 * (PUT /upload/...). The manifest's config_url and image_search_url settings point the app at it.
 * Run alone: java localrun.LocalServer [port]
 */
package localrun;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Runs one HttpServer on localhost that is started in the constructor and serves every request
 * through handle until stop is called. Paths under /upload/ accept only PUT and write the body
 * under target/uploads, and any other non-GET request gets 405. The config path wraps the
 * package's JSON file in {"cfg": ...}. The search path matches image file names by
 * case-insensitive substring, sorts them, then pages them with offset and count. Its content links
 * go to /go/, which redirects with 302 to /images/, while /thumbs/ serves the same PNG bytes as
 * /images/. Any exception becomes a 500 response carrying the exception text.
 */
public class LocalServer {
    public static final int PORT = 8765;
    public static final File DATA = new File("stubs/server");
    public static final File UPLOADS = new File("target/uploads");

    private final HttpServer server;

    public LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new LocalServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Local server on http://localhost:" + (args.length > 0 ? args[0] : PORT) + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (path.startsWith("/upload/")) {
                upload(exchange, method, path.substring("/upload/".length()));
            } else if (!method.equals("GET")) {
                send(exchange, 405, "text/plain", "method not allowed".getBytes());
            } else if (path.equals("/in_app/config.php")) {
                config(exchange, query.getOrDefault("b", ""));
            } else if (path.equals("/imagesearch.php")) {
                search(exchange, query);
            } else if (path.startsWith("/go/")) {
                exchange.getResponseHeaders().add("Location", baseUrl(exchange) + "images/" + path.substring(4));
                send(exchange, 302, "text/plain", new byte[0]);
            } else if (path.startsWith("/images/") || path.startsWith("/thumbs/")) {
                File image = imageFile(path.substring(8));
                if (image == null) {
                    send(exchange, 404, "text/plain", "no such image".getBytes());
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    /** {"cfg": {...}} from the config file of the package b; a package without one is not found. */
    private void config(HttpExchange exchange, String packageName) throws IOException {
        File file = new File(DATA, "config/" + new File(packageName).getName() + ".json");
        if (packageName.isEmpty() || !file.isFile()) {
            send(exchange, 404, "application/json", "{\"error\":\"unknown app\"}".getBytes());
            return;
        }
        String cfg = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        send(exchange, 200, "application/json", ("{\"cfg\": " + cfg + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** The images whose names contain q, ignoring case, paged by offset and count. */
    private void search(HttpExchange exchange, Map<String, String> query) throws Exception {
        String term = query.getOrDefault("q", "").toLowerCase();
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int count = Integer.parseInt(query.getOrDefault("count", "10"));
        String[] names = new File(DATA, "images").list();
        List<String> found = Arrays.stream(names != null ? names : new String[0])
                .filter(name -> !term.isEmpty() && name.toLowerCase().contains(term))
                .sorted().skip(offset).limit(count).collect(Collectors.toList());
        JSONArray value = new JSONArray();
        for (String name : found) {
            value.put(new JSONObject()
                    .put("name", name)
                    .put("contentUrl", baseUrl(exchange) + "go/" + name)
                    .put("thumbnailUrl", baseUrl(exchange) + "thumbs/" + name));
        }
        send(exchange, 200, "application/json", new JSONObject().put("value", value).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** PUT keeps the body as that file under target/uploads. */
    private void upload(HttpExchange exchange, String method, String name) throws IOException {
        if (!method.equals("PUT") || name.isEmpty() || name.contains("..")) {
            send(exchange, method.equals("PUT") ? 400 : 405, "text/plain", "refused".getBytes());
            return;
        }
        File target = new File(UPLOADS, name);
        target.getParentFile().mkdirs();
        try (InputStream body = exchange.getRequestBody()) {
            Files.write(target.toPath(), body.readAllBytes());
        }
        send(exchange, 200, "text/plain", "stored".getBytes());
    }

    private static File imageFile(String name) {
        File file = new File(DATA, "images/" + new File(name).getName());
        return file.isFile() ? file : null;
    }

    private static String baseUrl(HttpExchange exchange) {
        return "http://localhost:" + exchange.getLocalAddress().getPort() + "/";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
