package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the call server (wss), speaking the protocol that CallService speaks (see README): it checks a phone's
 * login against stubs/users.json and answers ready, or error then logout. A test or the start
 * example sends commands to a logged-in phone with command() and drops its connection with drop().
 * How it serves: the JDK's SSLServerSocket takes TLS on the call server's address and relays the
 * plain bytes, both ways, to this Java-WebSocket server, which listens without TLS on a loopback
 * port of its own; closing either side closes the other.
 */
public final class CallServer extends WebSocketServer {

    private static CallServer instance;
    private final Map<String, WebSocket> phones = new ConcurrentHashMap<>();
    private final CountDownLatch listening = new CountDownLatch(1);

    private CallServer() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    static void start(SSLContext tls, InetSocketAddress address) throws Exception {
        instance = new CallServer();
        instance.start();
        instance.listening.await();
        int plainPort = instance.getPort();
        ServerSocket relay = tls.getServerSocketFactory().createServerSocket();
        relay.setReuseAddress(true);
        relay.bind(address);
        daemon(() -> {
            while (true) {
                try {
                    Socket phone = relay.accept();
                    Socket plain = new Socket(InetAddress.getLoopbackAddress(), plainPort);
                    daemon(() -> pump(phone, plain));
                    daemon(() -> pump(plain, phone));
                } catch (IOException e) {
                    // this phone's connection failed; go on taking others
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "call server relay");
        thread.setDaemon(true);
        thread.start();
    }

    /** Copies from one side to the other until either ends, then closes both. */
    private static void pump(Socket from, Socket to) {
        try (Socket in = from; Socket out = to) {
            in.getInputStream().transferTo(out.getOutputStream());
        } catch (IOException e) {
            // the other side closed
        }
    }

    /** Whether the phone of this login id is connected and logged in. */
    public static boolean isLoggedIn(String loginId) {
        WebSocket phone = instance.phones.get(loginId);
        return phone != null && phone.isOpen();
    }

    /** Sends {"command": name, key: value, …} to the phone of this login id. */
    public static void command(String loginId, String name, String... keyValues) {
        JsonObject command = new JsonObject();
        command.addProperty("command", name);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            command.addProperty(keyValues[i], keyValues[i + 1]);
        }
        instance.phones.get(loginId).send(command.toString());
    }

    /** Drops the connection of the phone of this login id. */
    public static void drop(String loginId) {
        instance.phones.remove(loginId).closeConnection(1006, "dropped");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        if (!"login".equals(json.get("command").getAsString())) return;
        String loginId = json.get("login_id").getAsString();
        if (Users.check(loginId, json.get("password").getAsString())) {
            phones.put(loginId, conn);
            conn.send("{\"command\":\"ready\"}");
        } else {
            conn.send("{\"command\":\"error\",\"errno\":\"401\"}");
            conn.send("{\"command\":\"logout\"}");
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        phones.values().remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        listening.countDown();
    }
}
