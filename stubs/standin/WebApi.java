package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the web API: POST /sms with the login id and password headers of a user in
 * stubs/users.json keeps the body and answers {"status":"ok","response":{}}; 401 otherwise.
 */
public final class WebApi {

    /** The SMS bodies that it accepted, each as "login id: body". */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private WebApi() {
    }

    static void start(HttpServer server) {
        server.createContext("/sms", WebApi::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String loginId = exchange.getRequestHeaders().getFirst("x-telforce-api-auth-login-id");
        String password = exchange.getRequestHeaders().getFirst("x-telforce-api-auth-password");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!"POST".equals(exchange.getRequestMethod()) || loginId == null || !Users.check(loginId, password)) {
            StandIns.reply(exchange, 401, "{\"status\":\"unauthorized\"}");
            return;
        }
        received.add(loginId + ": " + new String(body, StandardCharsets.UTF_8));
        StandIns.reply(exchange, 200, "{\"status\":\"ok\",\"response\":{}}");
    }
}
