// Replacement for the video call's socket.io signalling server (not served anywhere): the peer-to-peer
// protocol of com.jalronex.webrtc.signal.SignalInterface on netty-socketio, for 127.0.0.1 only.
// Start: java -cp <test class path> signalling.SignalServer <port>; it stops when its standard input closes.
package signalling;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignalServer {

    private static final String[] TO_ONE = {"attendance", "offer", "answer", "ice", "screenoffer", "screenanswer", "screenice"};
    private static final String[] TO_ROOM = {"chat", "stopshare"};

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, SocketIOClient> clients = new ConcurrentHashMap<>();
    private final SocketIOServer server;

    SignalServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setContext("/webconf/socket.io");
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addConnectListener(this::onConnect);
        server.addDisconnectListener(this::onDisconnect);
        for (final String event : TO_ONE) {
            server.addEventListener(event, String.class, (client, data, ack) -> {
                SocketIOClient to = clients.get(json.readTree(data).path("to").asText());
                if (to != null) to.sendEvent(event, data);
            });
        }
        for (final String event : TO_ROOM) {
            server.addEventListener(event, String.class, (client, data, ack) -> toOthers(client, event, data));
        }
    }

    /** The client's id and room are the claims of the JWT in its `token` query (signature not checked). */
    private synchronized void onConnect(SocketIOClient client) {
        try {
            String token = client.getHandshakeData().getSingleUrlParam("token");
            String claims = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
            JsonNode node = json.readTree(claims);
            String id = node.path("id").asText();
            client.set("id", id);
            client.set("room", node.path("room").asText());
            toOthers(client, "joined", claims);
            clients.put(id, client);
            client.joinRoom(node.path("room").asText());
            System.out.println("joined " + id + " room " + node.path("room").asText());
        } catch (Exception e) {
            System.out.println("refused: " + e);
            client.disconnect();
        }
    }

    private synchronized void onDisconnect(SocketIOClient client) {
        String id = client.get("id");
        if (id == null) return;
        clients.remove(id, client);
        toOthers(client, "absent", "{\"client\":\"" + id + "\"}");
        System.out.println("absent " + id);
    }

    private void toOthers(SocketIOClient from, String event, String data) {
        for (SocketIOClient other : server.getRoomOperations(from.<String>get("room")).getClients()) {
            if (!other.getSessionId().equals(from.getSessionId())) other.sendEvent(event, data);
        }
    }

    public static void main(String[] args) throws Exception {
        SignalServer signal = new SignalServer(Integer.parseInt(args[0]));
        signal.server.start();
        System.out.println("listening on 127.0.0.1:" + args[0]);
        while (System.in.read() != -1) {
            // runs until the starter closes our standard input (or dies)
        }
        signal.server.stop();
        System.exit(0);
    }
}
