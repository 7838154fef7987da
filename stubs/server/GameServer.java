/*
 * Stand-in for the game's server, which can't be had here. Written only from the client code in
 * src/main/java (connection/Packet, ConnectionManager, GameEngine, FlowManager, FriendsList,
 * DeviceRegistrar). All state is in memory and lost on exit.
 *
 * Run:   java stubs/server/GameServer.java [port]      (default 25120, listens on 127.0.0.1 only)
 * Tests: GameServer s = new GameServer(); int port = s.start(0); ... s.close();
 *        (package "server", so tests in named packages can import server.GameServer)
 *
 * Each message is an int type and a body. The server reads what Packet.send writes and writes what
 * Packet.readPacket reads; the two layouts differ for several types, so Packet is not reused here.
 */
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer implements Closeable {
    private ServerSocket server;
    private Thread acceptThread;
    private final Set<Client> clients = new HashSet<>();
    private final Map<String, String> aliasOf = new HashMap<>();        // account -> alias
    private final Map<String, String> regIds = new HashMap<>();         // account -> GCM id
    private final Map<String, Integer> best = new HashMap<>();          // account -> best score
    private final Map<String, Set<String>> friends = new HashMap<>();   // account -> friend aliases
    private final Map<String, Client> online = new HashMap<>();         // alias -> its connection
    private Client waiting;                                             // waiting for a random game

    public static void main(String[] args) throws Exception {
        int port = new GameServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 25120);
        System.out.println("GameServer listening on 127.0.0.1:" + port);
        Thread.currentThread().join(); // the accept thread is a daemon; keep the JVM alive
    }

    /** Binds 127.0.0.1:port (0 = any free port), accepts on a daemon thread, returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::acceptLoop, "GameServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return server.getLocalPort();
    }

    /** Stops accepting (refused once this returns) and closes every open connection. */
    public void close() {
        try { server.close(); } catch (IOException ignored) { }
        try { // the listening socket is only released once the blocked accept() has returned
            acceptThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            for (Client c : clients) c.closeSocket();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Client c = new Client(server.accept());
                synchronized (this) {
                    if (server.isClosed()) { c.closeSocket(); return; }
                    clients.add(c);
                }
                Thread t = new Thread(c, "GameServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed
            }
        }
    }

    private final class Client implements Runnable {
        final Socket sock;
        final DataOutputStream out;
        String account, alias, wants; // wants: friend alias this player asked to play
        Client partner;

        Client(Socket s) throws IOException {
            sock = s;
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        }

        String name() { return alias != null ? alias : ""; }

        /** Writes type and body: Integer as writeInt, String as writeUTF. Errors are left to the reader. */
        synchronized void send(int type, Object... body) {
            try {
                out.writeInt(type);
                for (Object o : body) {
                    if (o instanceof String) out.writeUTF((String) o);
                    else out.writeInt((Integer) o);
                }
                out.flush();
            } catch (IOException ignored) { }
        }

        void closeSocket() {
            try { sock.close(); } catch (IOException ignored) { }
        }

        public void run() {
            System.out.println("connect " + sock.getRemoteSocketAddress());
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()))) {
                while (true) {
                    int t = in.readInt();
                    String s1 = null, s2 = null;
                    int n = 0;
                    // Body layouts as Packet.send writes them.
                    switch (t) {
                        case 8: n = in.readInt(); // LOGIN: version, then account and alias
                        case 10: case 12: s1 = in.readUTF(); s2 = in.readUTF(); break;
                        case 11: case 13: case 14: case 15: case 19: case 22: s1 = in.readUTF(); break;
                        case 2: case 9: n = in.readInt(); break;
                        case 16: s1 = in.readUTF(); n = in.readInt(); in.readLong(); break;
                        case 0: case 1: case 3: case 4: case 5: case 6: case 7:
                        case 17: case 18: case 20: case 21: case 23: break;
                        default:
                            System.out.println("unknown type " + t + " from " + sock.getRemoteSocketAddress() + ", closing");
                            return;
                    }
                    handle(this, t, s1, s2, n);
                }
            } catch (IOException e) {
                // disconnected
            } finally {
                closeSocket();
                synchronized (GameServer.this) {
                    leave(this);
                    if (alias != null && online.get(alias) == this) online.remove(alias);
                    clients.remove(this);
                }
                System.out.println("closed " + sock.getRemoteSocketAddress());
            }
        }
    }

    private synchronized void handle(Client c, int t, String s1, String s2, int n) {
        switch (t) {
            case 11: c.send(11, aliasOf.getOrDefault(s1, "")); break;          // GET_ALIAS
            case 10: {                                                          // CHECK_ALIAS
                boolean free = !aliasTaken(s2, s1);
                if (free) aliasOf.put(s1, s2);
                c.send(10, free ? 1 : 0);
                break;
            }
            case 8:                                                             // LOGIN
                if (c.alias != null && online.get(c.alias) == c) online.remove(c.alias);
                c.account = s1;
                c.alias = s2;
                online.put(s2, c);
                if (!aliasOf.containsKey(s1) && !aliasTaken(s2, s1)) aliasOf.put(s1, s2);
                c.send(8, 0);
                break;
            case 12: regIds.put(s1, s2); break;                                 // SET_REGID
            case 13: regIds.remove(s1); break;                                  // REMOVE_REGID
            case 16: best.merge(s1, n, Math::max); break;                       // SUBMIT_SCORES
            case 17: case 23: {                                                 // GET_SCORES, GET_RANKS
                List<Map.Entry<String, Integer>> rows = new ArrayList<>();
                for (Map.Entry<String, Integer> e : best.entrySet()) {
                    String a = aliasOf.get(e.getKey());
                    if (a != null) rows.add(Map.entry(a, e.getValue()));
                }
                rows.sort(Map.Entry.<String, Integer>comparingByValue().reversed()
                        .thenComparing(Map.Entry.comparingByKey()));
                List<Object> body = new ArrayList<>();
                body.add(rows.size());
                for (Map.Entry<String, Integer> r : rows) { body.add(r.getKey()); body.add(r.getValue()); }
                c.send(t, body.toArray());
                break;
            }
            case 18: {                                                          // GET_FRIENDS
                List<Object> body = new ArrayList<>(friendsOf(c));
                body.add(0, body.size());
                c.send(18, body.toArray());
                break;
            }
            case 19: {                                                          // ADD_FRIEND
                boolean ok = c.account != null && aliasExists(s1);
                if (ok) friends.computeIfAbsent(c.account, k -> new LinkedHashSet<>()).add(s1);
                c.send(19, ok ? 1 : 0);
                break;
            }
            case 22: friendsOf(c).remove(s1); break;                            // REMOVE_FRIEND
            case 21:                                                            // FRIEND_STATE
                for (String f : friendsOf(c)) c.send(21, f, online.containsKey(f) ? 1 : 0);
                break;
            case 15: c.send(15, aliasExists(s1) ? 1 : 0); break;                // ALIAS_EXISTS
            case 7: c.send(7); break;                                           // PING
            case 1: leave(c); break;                                            // EXIT
            case 0:                                                             // PAIR
                if (c.partner != null) break;
                c.wants = null;
                if (waiting == null || waiting == c) waiting = c;
                else pair(waiting, c);
                break;
            case 14: {                                                          // PAIR_FRIEND
                if (c.partner != null) break;
                if (waiting == c) waiting = null;
                Client f = online.get(s1);
                if (f != null && f != c && f.partner == null && c.name().equals(f.wants)) {
                    pair(f, c);
                } else {
                    c.wants = s1;
                    if (f != null && f != c) f.send(20, c.name());
                }
                break;
            }
            case 2: case 9: if (c.partner != null) c.partner.send(t, n); break;  // ENEMY_KILLED, SCORE
            case 4: case 5: if (c.partner != null) c.partner.send(t); break;     // DIED, READY
            default: break; // 3, 6, 20: never sent by the client; ignored
        }
    }

    private boolean aliasTaken(String alias, String byOtherThan) {
        for (Map.Entry<String, String> e : aliasOf.entrySet())
            if (e.getValue().equals(alias) && !e.getKey().equals(byOtherThan)) return true;
        return false;
    }

    private boolean aliasExists(String alias) {
        return aliasOf.containsValue(alias) || online.containsKey(alias);
    }

    private Set<String> friendsOf(Client c) {
        return c.account == null ? new LinkedHashSet<>()
                : friends.computeIfAbsent(c.account, k -> new LinkedHashSet<>());
    }

    private void pair(Client a, Client b) {
        if (waiting == a || waiting == b) waiting = null;
        a.wants = b.wants = null;
        a.partner = b;
        b.partner = a;
        a.send(0, b.name());
        b.send(0, a.name());
    }

    /** EXIT or disconnect: stop waiting, and tell any opponent. */
    private void leave(Client c) {
        if (waiting == c) waiting = null;
        c.wants = null;
        Client p = c.partner;
        if (p != null) {
            c.partner = null;
            p.partner = null;
            p.send(3);
        }
    }
}
