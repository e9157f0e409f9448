/*
 * Answers /v1/users with a JSON array holding the host of the user named by the last id parameter,
 * or an empty array.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the users API: GET /v1/users?id=LOGIN_ID answers [{"host": call server host}] for a
 * user of stubs/users.json that has one, [] for any other id.
 */
public final class UsersApi {

    private UsersApi() {
    }

    static void start(HttpServer server) {
        server.createContext("/v1/users", UsersApi::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String id = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("id=")) {
                id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        JsonArray hosts = new JsonArray();
        Users.User user = id == null ? null : Users.find(id);
        if (user != null && user.host != null) {
            JsonObject host = new JsonObject();
            host.addProperty("host", user.host);
            hosts.add(host);
        }
        StandIns.reply(exchange, 200, hosts.toString());
    }
}
