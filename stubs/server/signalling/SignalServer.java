// Replacement for the video call's socket.io signalling server (not served anywhere): the peer-to-peer
// protocol of com.jalronex.webrtc.signal.SignalInterface on netty-socketio, for 127.0.0.1 only. A client that
// sends `join` (SignalInterfaceMCU) meets through a plain media-server stand-in instead: no media, SDP answers only.
// Start: java -cp <test class path> signalling.SignalServer <port>; it stops when its standard input closes.
package signalling;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Relays socket.io events between clients by the id and room read from the payload of each
 * connection's token, kept as client attributes and in the clients map. Events in TO_ONE go to the
 * one client named by the message's to field, and those in TO_ROOM go to everyone else in the
 * sender's room. A client that has joined a meeting instead gets a generated answer for each
 * offer, listing each m= line of the offer, and its other TO_ONE events are dropped. Joining moves
 * the client from its room into a meeting/ room under a fresh callN id, and endcall, removecalls
 * or a disconnect take it out again with userleft sent to the rest. The handlers that change
 * membership are synchronized on the server object.
 */
public class SignalServer {

    private static final String[] TO_ONE = {"attendance", "offer", "answer", "ice", "screenoffer", "screenanswer", "screenice"};
    private static final String[] TO_ROOM = {"chat", "stopshare"};

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, SocketIOClient> clients = new ConcurrentHashMap<>();
    private final SocketIOServer server;
    private final AtomicInteger calls = new AtomicInteger();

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
                if (client.has("call")) {
                    if (event.equals("offer")) {
                        client.sendEvent("answer", answer(json.readTree(data).path("data").path("sdp").asText()));
                    }
                    return;
                }
                SocketIOClient to = clients.get(json.readTree(data).path("to").asText());
                if (to != null) to.sendEvent(event, data);
            });
        }
        for (final String event : TO_ROOM) {
            server.addEventListener(event, String.class, (client, data, ack) -> toOthers(client, event, data));
        }
        server.addEventListener("join", String.class, (client, data, ack) -> join(client, json.readTree(data)));
        server.addEventListener("removecalls", String.class, (client, data, ack) -> removeCalls(client, json.readTree(data)));
        server.addEventListener("endcall", String.class, (client, data, ack) -> leaveMeeting(client));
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
            client.set("claims", claims);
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
        if (client.has("call")) leaveMeeting(client);
        String id = client.get("id");
        if (id == null) return;
        clients.remove(id, client);
        toOthers(client, "absent", "{\"client\":\"" + id + "\"}");
        client.del("id");
        System.out.println("absent " + id);
    }

    /** Media server: the client leaves its token's peer-to-peer room for the meeting it names, under a new call id. */
    private synchronized void join(SocketIOClient client, JsonNode join) throws Exception {
        onDisconnect(client);
        client.leaveRoom(client.get("room"));
        String call = "call" + calls.incrementAndGet();
        ObjectNode joined = ((ObjectNode) json.readTree(client.<String>get("claims"))).put("callid", call)
                .put("displayname", join.path("displayname").asText()).put("room", join.path("room").asText());
        client.set("room", "meeting/" + joined.path("room").asText());
        client.set("joined", joined.toString());
        client.sendEvent("authsuccess", joined.toString());
        for (SocketIOClient other : server.getRoomOperations(client.<String>get("room")).getClients()) {
            client.sendEvent("userjoined", other.<String>get("joined"));
        }
        toOthers(client, "userjoined", joined.toString());
        client.set("call", call);
        client.joinRoom(client.get("room"));
        System.out.println("meeting " + call + " " + client.get("room"));
    }

    /** The meeting's answer: every offered media line is sent and received, with the server's candidate in it. */
    private String answer(String offer) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + (offer.hashCode() & Integer.MAX_VALUE) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        int mid = 0;
        for (String line : offer.split("\r?\n")) {
            if (!line.startsWith("m=")) continue;
            sdp.append(line).append("\r\na=mid:").append(mid).append("\r\na=sendrecv\r\n")
                    .append("a=candidate:1 1 udp 2122260223 127.0.0.1 ").append(server.getConfiguration().getPort()).append(" typ host\r\n");
            mid++;
        }
        return sdp.toString();
    }

    /** Ends the listed calls of the sender's meeting: each of them gets endcall. */
    private synchronized void removeCalls(SocketIOClient client, JsonNode message) {
        if (!client.has("call")) return;
        for (JsonNode call : message.path("callids")) {
            for (SocketIOClient other : new ArrayList<>(server.getRoomOperations(client.<String>get("room")).getClients())) {
                if (call.asText().equals(other.get("call"))) {
                    other.sendEvent("endcall", client.<String>get("room").substring("meeting/".length()));
                    leaveMeeting(other);
                }
            }
        }
    }

    private synchronized void leaveMeeting(SocketIOClient client) {
        if (!client.has("call")) return;
        client.leaveRoom(client.get("room"));
        toOthers(client, "userleft", client.get("joined"));
        System.out.println("left " + client.get("call"));
        client.del("call");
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
