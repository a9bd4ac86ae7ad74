// Stand-in for the ads server the SDK talks to (rules, reports, log lines): a plain HTTP server on
// 127.0.0.1 that serves each app's rules file and keeps what is posted to it.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET /rules?bundleId=...[&testAccount=...] answers the rules stored for "account-N" (test account)
 * or for the bundle id, 404 for an unknown one; POST /report and POST /log keep their bodies.
 * Run it alone with: java adserver.StandInAdServer PORT RULES_DIR (RULES_DIR holds NAME.json files).
 */
public class StandInAdServer {
    private final HttpServer server;
    private final Map<String, String> rules = new ConcurrentHashMap<>();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<String> logLines = Collections.synchronizedList(new ArrayList<>());
    private final List<String> rulesRequests = Collections.synchronizedList(new ArrayList<>());

    public StandInAdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rules", this::handleRules);
        server.createContext("/report", exchange -> keep(exchange, reports));
        server.createContext("/log", exchange -> keep(exchange, logLines));
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * @param name a bundle id, or "account-N" for test account N
     */
    public void putRules(String name, String rulesText) {
        rules.put(name, rulesText);
    }

    public void loadRulesDirectory(File directory) throws IOException {
        File[] files = directory.listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                putRules(name.substring(0, name.length() - 5), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
    }

    public List<String> getReports() {
        return new ArrayList<>(reports);
    }

    public List<String> getLogLines() {
        return new ArrayList<>(logLines);
    }

    /**
     * @return the query of each rules request so far
     */
    public List<String> getRulesRequests() {
        return new ArrayList<>(rulesRequests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handleRules(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        rulesRequests.add(query == null ? "" : query);
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        String account = params.get("testAccount");
        String body = account != null ? rules.get("account-" + account) : rules.get(params.get("bundleId"));
        if (body == null) {
            answer(exchange, 404, "unknown app");
        } else {
            answer(exchange, 200, body);
        }
    }

    private void keep(HttpExchange exchange, List<String> into) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only");
            return;
        }
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            into.add(body.toString("UTF-8"));
        }
        answer(exchange, 200, "OK");
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInAdServer server = new StandInAdServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            server.loadRulesDirectory(new File(args[1]));
        }
        System.out.println("Ads server stand-in at " + server.getUrl());
    }
}
