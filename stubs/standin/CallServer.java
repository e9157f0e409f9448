package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the call server (wss), speaking the protocol that CallService speaks (see README): it checks a phone's
 * login against stubs/users.json and answers ready, or error then logout. A test or the start
 * example sends commands to a logged-in phone with command() and drops its connection with drop().
 */
public final class CallServer extends WebSocketServer {

    private static CallServer instance;
    private final Map<String, WebSocket> phones = new ConcurrentHashMap<>();

    private CallServer(InetSocketAddress address) {
        super(address);
    }

    static void start(SSLContext tls, InetSocketAddress address) throws InterruptedException {
        instance = new CallServer(address);
        instance.setReuseAddr(true);
        instance.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        instance.start();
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
    }
}
