/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: answers one client opcode (or a range of them) for one connection.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

/**
 * Registered with {@link GameServer#register(int, Handler)}. Handlers run one at a time under the
 * lock of {@link GameServer#state()}; read the message with its get* calls in the order the client
 * put them, answer with {@link Session#send(GenericMessage)}. A message with an empty payload has
 * no buffer: reading it throws.
 */
public interface Handler {
    void handle(Session session, GenericMessage message) throws Exception;
}
