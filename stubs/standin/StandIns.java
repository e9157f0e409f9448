package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Brings up the stand-ins for the servers that the app reaches, each on the loopback address that
 * stubs/hosts gives its host: the update server (UpdateServer), the users API (UsersApi), the call
 * server (CallServer) and the web API (WebApi). The https and wss ones serve with the key that the
 * build makes in target/stand-in.p12.
 */
public final class StandIns {

    private static boolean started;

    private StandIns() {
    }

    /**
     * A repeat call returns at once, as the flag is set only after all four servers have started;
     * if one start throws, the flag stays false and a later call runs every step again.
     */
    public static synchronized void start() throws Exception {
        if (started) return;
        SSLContext tls = tls();
        UpdateServer.start(http(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0)));
        UsersApi.start(http(https(tls, "127.0.0.2")));
        CallServer.start(tls, new InetSocketAddress("127.0.0.3", 443));
        WebApi.start(http(https(tls, "127.0.0.4")));
        started = true;
    }

    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new java.io.FileInputStream("target/stand-in.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static HttpsServer https(SSLContext tls, String address) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return server;
    }

    private static <S extends HttpServer> S http(S server) {
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        return server;
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpServer that no body follows, while 0 would mean a chunked body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }
}
