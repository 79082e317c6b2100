// Part of the backend stand-in (DevServer): the room socket, a socket.io server (netty-socketio, which speaks the
// protocol of the app's socket.io-client 1.0.1: engine.io 3, websocket) over TLS with DevServer's certificate.
// The app reads its address from ShowConfig (https://socket.backend.example); stubs/server/hosts maps that host to
// 127.0.0.2, since the HTTPS side holds 127.0.0.1:443. DevServer starts and stops it with itself.
//
// A client connects with ?room_id=&access_token=&... (SocketModule.buildQueryParams) and joins that room; the user
// of the token (none for a guest) is kept with it. Every "message" event it emits (a JSON text) is handed to the
// handler registered for its "action" (on(action, handler); a message without an action, such as the room's chat
// SendModel {"msg":{...}}, goes to the handler of ""), under the backend's lock; what the handler answers is sent to
// everyone in the room as a "message" event. An action with no handler is relayed as sent. push(room, message)
// sends a message of the backend's own (a gift, a follow notice) into a room; pushTo(user, message) to one user only.
// reply(action, handler) registers a handler whose answer goes back to the sender's connection only (the
// room's history on history.get). A socket joining a room gets what entered answers for it (a running PK's
// start) at once. When a user's socket joins a room, what joined answers for him (his entrance) goes to the room.
// pushExcept(room, user, message) sends to everyone in the room but that user.
// The game socket (GameSocketModule: https://game-socket.backend.example/ultraman?room_id=&access_token=, also mapped to
// 127.0.0.2) is the namespace "/ultraman" of the same server: its clients join their room there and get what is
// pushed into the room as well.
package com.zallevan.devserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocketServer {

    /** Makes the message sent to the room from one a user sent (null: nothing is sent) */
    public interface Handler {
        JsonObject handle(long roomId, Backend.User user, JsonObject message);
    }

    private static final String ROOM_ID = "room_id";
    private static final String USER = "user";
    private static final String GAME_NAMESPACE = "/ultraman";

    private final Backend backend;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final ObjectMapper mapper = new ObjectMapper();
    private SocketIOServer server;

    SocketServer(Backend backend) {
        this.backend = backend;
    }

    /** Listens on bind:port (TLS with the key store's key); returns once it accepts connections */
    void start(String bind, int port, Path keystore) throws IOException {
        Configuration config = new Configuration();
        config.setHostname(bind);
        config.setPort(port);
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStorePassword(DevServer.STORE_PASSWORD);
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            config.setKeyStore(new java.io.ByteArrayInputStream(in.readAllBytes()));
        }
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addConnectListener(this::connected);
        server.addEventListener("message", Object.class, (client, data, ack) -> received(client, data));
        server.addNamespace(GAME_NAMESPACE).addConnectListener(this::connected);
        server.start();
    }

    void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Registers the handler of an action ("" for messages without one) */
    public synchronized void on(String action, Handler handler) {
        handlers.put(action, handler);
    }

    /** Sends a message to everyone in the room */
    public void push(long roomId, JsonObject message) {
        if (server == null) {
            return;
        }
        try {
            server.getRoomOperations(String.valueOf(roomId)).sendEvent("message", mapper.readTree(message.toString()));
            server.getNamespace(GAME_NAMESPACE).getRoomOperations(String.valueOf(roomId))
                    .sendEvent("message", mapper.readTree(message.toString()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[devserver] socket room " + roomId + " <- " + message.get("action"));
    }

    /** Sends a message to one user only, on each room socket he has open (the 神豪 room's invites) */
    public void pushTo(long userId, JsonObject message) {
        if (server == null) {
            return;
        }
        try {
            for (SocketIOClient client : server.getAllClients()) {
                Backend.User u = client.get(USER);
                if (u != null && u.id == userId) {
                    client.sendEvent("message", mapper.readTree(message.toString()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[devserver] socket user " + userId + " <- " + message.get("action"));
    }

    /** Sends a message to everyone in the room but one user, whose own app shows it already */
    public void pushExcept(long roomId, long userId, JsonObject message) {
        if (server == null) {
            return;
        }
        try {
            for (SocketIOClient client : server.getRoomOperations(String.valueOf(roomId)).getClients()) {
                Backend.User u = client.get(USER);
                if (u == null || u.id != userId) {
                    client.sendEvent("message", mapper.readTree(message.toString()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[devserver] socket room " + roomId + " but user " + userId + " <- " + message.get("action"));
    }

    /** The users connected to a room (guests left out), in the order they came */
    public List<Backend.User> users(long roomId) {
        Set<Backend.User> users = new LinkedHashSet<>();
        for (SocketIOClient client : server == null ? new ArrayList<SocketIOClient>()
                : server.getRoomOperations(String.valueOf(roomId)).getClients()) {
            Backend.User u = client.get(USER);
            if (u != null) {
                users.add(u);
            }
        }
        return new ArrayList<>(users);
    }

    /** The rooms a user's sockets are in (a PP user: the room of its own id, a call's room) */
    public List<Long> rooms(Backend.User user) {
        Set<Long> rooms = new LinkedHashSet<>();
        for (SocketIOClient client : server == null ? new ArrayList<SocketIOClient>() : server.getAllClients()) {
            Backend.User u = client.get(USER);
            Long room = client.get(ROOM_ID);
            if (u != null && u.id == user.id && room != null) {
                rooms.add(room);
            }
        }
        return new ArrayList<>(rooms);
    }

    // ---------------------------------------------------------------- answers to one sender

    private final Map<String, Handler> replies = new LinkedHashMap<>();

    /** Registers the handler of an action whose answer goes back to the sender's connection only */
    public synchronized void reply(String action, Handler handler) {
        replies.put(action, handler);
    }

    /** What a socket joining a room (not the game's) gets at once of the room's state, null: nothing */
    java.util.function.LongFunction<JsonObject> entered = room -> null;

    /** What goes to the whole room when a user's socket (not the game's, not a guest's) joins it, null: nothing */
    Handler joined = (room, user, message) -> null;

    private void connected(SocketIOClient client) {
        String room = client.getHandshakeData().getSingleUrlParam(ROOM_ID);
        String token = client.getHandshakeData().getSingleUrlParam("access_token");
        Backend.User user = null;
        if (token != null && backend.isToken(token)) {
            user = backend.requireUser(token);
            client.set(USER, user);
        }
        String namespace = client.getNamespace().getName();
        if (room != null && room.matches("\\d+")) {
            client.set(ROOM_ID, Long.parseLong(room));
            client.joinRoom(room);
            JsonObject entry;
            synchronized (backend) {
                entry = namespace.isEmpty() ? entered.apply(Long.parseLong(room)) : null;
            }
            if (entry != null) {
                try {
                    client.sendEvent("message", mapper.readTree(entry.toString()));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            JsonObject entrance;
            synchronized (backend) {
                entrance = namespace.isEmpty() && user != null ? joined.handle(Long.parseLong(room), user, null) : null;
            }
            if (entrance != null) {
                push(Long.parseLong(room), entrance);
            }
        }
        System.out.println("[devserver] socket connect " + (namespace.isEmpty() ? "" : namespace + " ") + "room " + room
                + " user " + (user == null ? "-" : user.id));
    }

    private void received(SocketIOClient client, Object data) throws IOException {
        Long roomId = client.get(ROOM_ID);
        if (roomId == null) {
            return;
        }
        String text = data instanceof String ? (String) data : mapper.writeValueAsString(data);
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String action = message.has("action") ? message.get("action").getAsString() : "";
        Handler handler;
        synchronized (this) {
            handler = handlers.get(action);
        }
        // an answer to the sender only
        Handler replier;
        synchronized (this) {
            replier = replies.get(action);
        }
        if (replier != null) {
            JsonObject reply;
            synchronized (backend) {
                reply = replier.handle(roomId, client.get(USER), message);
            }
            System.out.println("[devserver] socket room " + roomId + " -> " + action + " (answered to the sender)");
            if (reply != null) {
                client.sendEvent("message", mapper.readTree(reply.toString()));
            }
            return;
        }
        JsonObject answer = message;
        if (handler != null) {
            synchronized (backend) {
                answer = handler.handle(roomId, client.get(USER), message);
            }
        }
        System.out.println("[devserver] socket room " + roomId + " -> " + (action.isEmpty() ? "chat" : action));
        if (answer != null) {
            push(roomId, answer);
        }
    }
}
