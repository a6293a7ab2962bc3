/*
 * A JDK HTTP server that takes form-encoded POSTs on /register and /login and answers each with
 * status 200 and JSON, whether the request succeeds or is refused. Login always reports isVip as
 * "false", and regTime is the server's local time at registration.
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in service (account server) that RegisterActivity and LoginActivity call.
 * A plain JDK HTTP server on loopback, users kept in memory. POST /register (form: username,
 * password, email) and POST /login (form: username, password) answer JSON whose "status" is
 * "success" or the reason of the refusal; a login also answers username, isVip, regTime, email.
 * Start: java stubs/accountserver/AccountServer.java 8080
 */
public final class AccountServer {
    /** name -> {password, email, regTime} */
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/register", exchange -> {
            Map<String, String> form = form(exchange);
            String[] user = {form.get("password"), form.get("email"),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())};
            boolean added = users.putIfAbsent(form.get("username"), user) == null;
            answer(exchange, "{\"status\":\"" + (added ? "success" : "exists") + "\"}");
        });
        server.createContext("/login", exchange -> {
            Map<String, String> form = form(exchange);
            String name = form.get("username");
            String[] user = name == null ? null : users.get(name);
            if (user == null || !user[0].equals(form.get("password"))) {
                answer(exchange, "{\"status\":\"wrong username or password\"}");
            } else {
                answer(exchange, "{\"status\":\"success\",\"username\":\"" + json(name)
                        + "\",\"isVip\":\"false\",\"regTime\":\"" + user[2]
                        + "\",\"email\":\"" + json(user[1]) + "\"}");
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new AccountServer(Integer.parseInt(args[0]));
        System.out.println("Account server on http://127.0.0.1:" + args[0] + "/");
    }
}
