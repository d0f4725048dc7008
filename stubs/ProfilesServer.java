// Stand-in for the profiles server that FriendNow calls, not the real service; README.md says what it answers.
// From the project's root: java stubs/ProfilesServer.java (port 80). Interests live in memory while it runs.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ProfilesServer {
    static final Path DIR = Paths.get("stubs");
    static final String UPLOADS = "/admin/user/uploads/";
    static final List<Map<String, String>> profiles = new ArrayList<>();
    static final Map<String, Set<String>> interests = new HashMap<>(); // profile_id -> phones of those interested

    public static void main(String[] args) throws IOException {
        List<String> lines = Files.readAllLines(DIR.resolve("profiles.tsv"));
        String[] keys = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t");
            Map<String, String> profile = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) profile.put(keys[i], values[i]);
            profiles.add(profile);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/api.php", ProfilesServer::api);
        server.createContext(UPLOADS, ProfilesServer::picture);
        server.start();
        System.out.println("Profiles server listening on port 80");
    }

    static void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.isEmpty()) continue; // the app separates its parameters with "&&"
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        List<Map<String, String>> list = new ArrayList<>(profiles);
        switch (query.getOrDefault("set", "")) {
            case "1": // newest first
                Collections.reverse(list);
                send(exchange, 200, array(list));
                break;
            case "5": // most wanted first; the sort is stable, so ties keep the file's order
                list.sort(Comparator.comparingInt(p -> -interests.getOrDefault(p.get("profile_id"), Collections.emptySet()).size()));
                send(exchange, 200, array(list));
                break;
            case "4":
                send(exchange, 200, register(query));
                break;
            default:
                send(exchange, 404, "{\"massage\": \"unknown set\"}");
        }
    }

    static String register(Map<String, String> query) {
        Map<String, String> profile = null;
        for (Map<String, String> p : profiles) if (p.get("profile_id").equals(query.get("profile_id"))) profile = p;
        for (String field : new String[] {"name", "phone", "sex", "address", "gcmid"})
            if (query.getOrDefault(field, "").isEmpty()) profile = null;
        if (profile == null) return "{\"massage\": \"Registration failed: a field is empty or the profile is unknown\"}";
        // a repeated request from the same phone counts once
        interests.computeIfAbsent(profile.get("profile_id"), id -> new HashSet<>()).add(query.get("phone"));
        return "{\"massage\": " + quote("Thank you " + query.get("name") + ", your interest in " + profile.get("name") + " is registered") + "}";
    }

    static void picture(HttpExchange exchange) throws IOException {
        String image = exchange.getRequestURI().getPath().substring(UPLOADS.length());
        boolean held = profiles.stream().anyMatch(p -> p.get("image").equals(image));
        send(exchange, held ? 200 : 404, held ? Files.readAllBytes(DIR.resolve(image)) : "no such picture".getBytes(UTF_8));
    }

    static String array(List<Map<String, String>> list) {
        return list.stream().map(profile -> profile.entrySet().stream().map(field -> quote(field.getKey()) + ": " + quote(field.getValue()))
                .collect(Collectors.joining(", ", "{", "}"))).collect(Collectors.joining(", ", "[", "]"));
    }

    static String quote(String s) {
        StringBuilder json = new StringBuilder("\"");
        for (char ch : s.toCharArray()) json.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < ' ' ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
        return json.append('"').toString();
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(UTF_8));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
