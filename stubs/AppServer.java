// Stands in for the app's own server, which can't be had here: a small working replacement that
// takes the app's form POSTs (InfoCord's four posts), decodes them and records each one, its
// request type and every field, on its output and appended to a log file, and answers 200 "OK".
// Start it as: java stubs/AppServer.java [port] [log file]   (defaults: 8080, posts.log)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

public class AppServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path log = Paths.get(args.length > 1 ? args[1] : "posts.log");

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> record(exchange, log));
        server.start();
        System.out.println("AppServer listening on 127.0.0.1:" + port + ", logging to " + log);
    }

    private static synchronized void record(HttpExchange exchange, Path log) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String requestType = "(none)";
        StringBuilder fields = new StringBuilder();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (name.equals("requestType")) {
                requestType = value;
            } else {
                fields.append(' ').append(name).append("=\"").append(value).append('"');
            }
        }
        String line = Instant.now() + " " + exchange.getRequestURI().getPath() + " requestType=" + requestType + fields;
        System.out.println(line);
        Files.writeString(log, line + System.lineSeparator(), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        answer(exchange, 200, "OK");
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
