/*
 * Callback contract with one method that receives a decoded Packet and another that receives a
 * Connection.ErrorType.
 */
package com.torbetor.wormholegame.connection;

public interface PacketHandler {
    void acceptPacket(Packet p);
    void connectionError(Connection.ErrorType t);
}
