package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the update server (plain http): serves the version file stubs/app_info.json and the
 * apk that it names (built into target/stand-in/), to a request with the basic login of a user in
 * stubs/users.json; 401 to any other.
 */
public final class UpdateServer {

    /** Requests that it has answered. */
    public static final AtomicInteger requests = new AtomicInteger();

    private UpdateServer() {
    }

    static void start(HttpServer server) {
        server.createContext("/", UpdateServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            StandIns.reply(exchange, 401, new byte[0]);
            return;
        }
        String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
        for (Path file : new Path[]{Paths.get("stubs", name), Paths.get("target", "stand-in", name)}) {
            if (Files.isRegularFile(file)) {
                StandIns.reply(exchange, 200, Files.readAllBytes(file));
                return;
            }
        }
        StandIns.reply(exchange, 404, new byte[0]);
    }

    private static boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        String[] login = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return login.length == 2 && Users.check(login[0], login[1]);
    }
}
