/*
 * Encodes and decodes the game's network messages: each one is a 4-byte big-endian int type code
 * followed by a payload whose layout depends on that type. readPacket builds a new Packet from a
 * DataInputStream and puts the payload in data, strings[0], or the parallel text and numbers
 * arrays. send writes a Packet's type and fields to a DataOutputStream. Each direction has its own
 * switch, and for several types the two lay out different bytes (for PAIR, send writes nothing
 * after the type while readPacket reads a string). Any layout change must therefore be checked in
 * both methods.
 */
package com.torbetor.wormholegame.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Packet {
    /**
     * Type codes, sent as the leading int of every message; changing a value changes the bytes on
     * the wire.
     */
    public static final int PAIR = 0;
    public static final int EXIT = 1;
    public static final int ENEMY_KILLED = 2;
    public static final int OPPONENT_DROPPED = 3;
    public static final int DIED = 4;
    public static final int READY = 5;
    public static final int ERROR_UPDATE = 6;
    public static final int PING = 7;
    public static final int LOGIN = 8;
    public static final int SCORE = 9;
    public static final int CHECK_ALIAS = 10;
    public static final int GET_ALIAS = 11;
    public static final int SET_REGID = 12;
    public static final int REMOVE_REGID = 13;
    public static final int PAIR_FRIEND = 14;
    public static final int ALIAS_EXISTS = 15;
    public static final int SUBMIT_SCORES = 16;
    public static final int GET_SCORES = 17;
    public static final int GET_FRIENDS = 18;
    public static final int ADD_FRIEND = 19;
    public static final int NOTIFY_GAME = 20;
    public static final int FRIEND_STATE = 21;
    public static final int REMOVE_FRIEND = 22;
    public static final int GET_RANKS = 23;

    /**
     * Set only for GET_SCORES and GET_RANKS, parallel to text: numbers[i] is the int read right
     * after text[i].
     */
    public long[] numbers;
    /**
     * Holds the names from GET_SCORES and GET_RANKS, or the friend list from GET_FRIENDS; it stays
     * null for other types.
     */
    public String[] text;
    /**
     * Single int payload, used by ENEMY_KILLED, SCORE, LOGIN, FRIEND_STATE and others.
     */
    public int data;
    public int type;
    /**
     * Only send uses this, for SUBMIT_SCORES, as an 8-byte long; readPacket never sets it.
     */
    public long time;
    /**
     * Always two slots. readPacket fills only strings[0], while send writes both slots for LOGIN,
     * CHECK_ALIAS and SET_REGID, so both must be non-null there because writeUTF rejects null.
     */
    public String[] strings = new String[2];

    /**
     * Blocks until the type and its payload are read. A type with no case below reads nothing more
     * and returns a Packet with only type set. End of stream or a read error propagates as
     * IOException.
     */
    public static Packet readPacket(DataInputStream in) throws IOException {
        Packet p = new Packet();
        p.type = in.readInt();

        switch(p.type){
            case PAIR:
            case GET_ALIAS:
                // readUTF consumes a 2-byte length prefix and then that many bytes of modified
                // UTF-8.
                p.strings[0] = in.readUTF();
                break;
            case ENEMY_KILLED:
            case SCORE:
                p.data = in.readInt();
                break;
            case OPPONENT_DROPPED:
            case READY:
            case ERROR_UPDATE:
            case PING:
            case EXIT:
            case DIED:
                break;

            case LOGIN:
            case CHECK_ALIAS:
            case ALIAS_EXISTS:
            case ADD_FRIEND:
                p.data = in.readInt();
                break;
            case GET_SCORES:
            case GET_RANKS:
                // Count of entries, each a UTF name followed by a 4-byte int; a count of 2
                // consumes name, int, name, int. A count of zero yields two empty arrays.
                int len = readLength(in);
                List<String> names = new ArrayList<String>();
                List<Long> values = new ArrayList<Long>();
                for(int i = 0; i < len; i++){
                    names.add(in.readUTF());
                    // The int is widened to long so it fits the numbers array.
                    values.add((long) in.readInt());
                }
                p.text = names.toArray(new String[names.size()]);
                p.numbers = new long[values.size()];
                for(int i = 0; i < p.numbers.length; i++){
                    p.numbers[i] = values.get(i);
                }
                break;
            case GET_FRIENDS:
                len = readLength(in);
                List<String> friends = new ArrayList<String>();
                for(int i = 0; i < len; i++){
                    friends.add(in.readUTF());
                }
                p.text = friends.toArray(new String[friends.size()]);
                break;
            case NOTIFY_GAME:
                p.strings[0] = in.readUTF();
                break;
            case FRIEND_STATE:
                p.strings[0] = in.readUTF();
                p.data = in.readInt();
                break;
        }

        return p;
    }

    /**
     * Rejects a negative count with IOException; otherwise the loops would run zero times and
     * treat it as an empty list.
     */
    private static int readLength(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0) {
            throw new IOException("Invalid length: " + len);
        }
        return len;
    }

    public void send(DataOutputStream out) throws IOException {
        out.writeInt(type);

        switch(type){
            case DIED:
            case PAIR:
                break;
            case EXIT:
                break;
            case ENEMY_KILLED:
                out.writeInt(data);
                break;
            case OPPONENT_DROPPED:
                break;
            case READY:
                break;
            case ERROR_UPDATE:
                break;
            case PING:
                break;
            // LOGIN has no break: it writes data and then falls through to also write both
            // strings.
            case LOGIN:
                out.writeInt(data);
            case CHECK_ALIAS:
            case SET_REGID:
                out.writeUTF(strings[0]);
                out.writeUTF(strings[1]);
                break;
            case GET_ALIAS:
            case REMOVE_REGID:
            case PAIR_FRIEND:
            case ALIAS_EXISTS:
            case ADD_FRIEND:
            case REMOVE_FRIEND:
                out.writeUTF(strings[0]);
                break;
            case SCORE:
                out.writeInt(data);
                break;
            // Layout is the UTF name, a 4-byte int score, then an 8-byte long time.
            case SUBMIT_SCORES:
                out.writeUTF(strings[0]);
                out.writeInt(data);
                out.writeLong(time);
                break;
        }
    }
}
