/*
 * Stand-in for the app's servers, which can't be had here: the app-promotion (recommendation)
 * service, the wallpaper service and the weather services. It answers each request from the data
 * files in stubs/data, read anew on every request.
 * Run from the repo root: java stubs/StubServer.java [port]   (port 8765 unless given)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    static final Path DATA = Path.of("stubs", "data");
    static volatile String lastUpload = "";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("stub server on port " + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            if (path.equals("/recommend")) {
                send(ex, 200, "application/json", read("recommend.json"));
            } else if (path.equals("/wallpaper")) {
                send(ex, 200, "application/json", wallpaperPage(query.get("type"),
                        Integer.parseInt(query.get("index")), Integer.parseInt(query.get("size"))));
            } else if (path.startsWith("/app/")) {
                Path file = DATA.resolve(path.substring("/app/".length())).normalize();
                if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", "not found");
                } else {
                    send(ex, 200, "image/png", Files.readAllBytes(file));
                }
            } else {
                weather(ex, path, query);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e));
        }
    }

    /** Entries of wallpapers.jsonl (one JSON object a line) whose pagerType is the type, one page of them. */
    static String wallpaperPage(String type, int index, int size) throws IOException {
        List<String> ofType = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve("wallpapers.jsonl"), StandardCharsets.UTF_8)) {
            if (line.contains("\"pagerType\":\"" + type + "\"")) {
                ofType.add(line.trim());
            }
        }
        int from = Math.min((index - 1) * size, ofType.size());
        int to = Math.min(from + size, ofType.size());
        return "{\"status\":200,\"resultData\":[" + String.join(",", ofType.subList(from, to)) + "]}";
    }

    static void weather(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        if (path.equals("/weather/enable")) {
            send(ex, 200, "application/json", "{\"status\":200,\"resultData\":true}");
        } else if (path.equals("/weather/address")) {
            send(ex, 200, "application/json", "{\"status\":200,\"resultData\":[\"" + encode(base + "/weather/x/")
                    + "\",\"" + encode(base + "/weather/d/") + "\"]}");
        } else if (path.equals("/weather/local")) {
            Path file = DATA.resolve("weather").resolve(query.get("code") + ".local.json");
            send(ex, 200, "application/json", Files.isRegularFile(file)
                    ? "{\"status\":200,\"resultData\":" + Files.readString(file) + "}" : "{\"status\":404}");
        } else if (path.startsWith("/weather/x/")) {
            sendFile(ex, "weather/" + path.substring("/weather/x/".length()) + ".x.json", "", "");
        } else if (path.startsWith("/weather/d/") && path.endsWith(".html")) {
            String code = path.substring("/weather/d/".length(), path.length() - ".html".length());
            sendFile(ex, "weather/" + code + ".d.json", "weather_callback(", ")");
        } else if (path.equals("/weather/upload")) {
            if ("POST".equals(ex.getRequestMethod())) {
                lastUpload = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, "text/plain", "ok");
            } else {
                send(ex, 200, "text/plain", lastUpload);
            }
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    /** The weather protocol's address encoding: each character's code times 4. */
    static String encode(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            sb.append((char) (c << 2));
        }
        return sb.toString();
    }

    static void sendFile(HttpExchange ex, String name, String before, String after) throws IOException {
        Path file = DATA.resolve(name).normalize();
        if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found");
        } else {
            send(ex, 200, "application/json", before + Files.readString(file) + after);
        }
    }

    static String read(String name) throws IOException {
        return Files.readString(DATA.resolve(name));
    }

    static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
