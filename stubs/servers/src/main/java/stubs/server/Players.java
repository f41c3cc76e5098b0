/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: how the lobby modules reach players (who is online, sending to one).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.List;

/** A player is online from a login until the session ends (OnlinePlayersModule tells the clients). */
final class Players {
    private Players() {
    }

    /** The players with a session, in the order of the table. */
    static List<Player> online(ServerState state) {
        List<Player> online = new ArrayList<>();
        for (Player player : state.players()) {
            if (player.hasSession()) {
                online.add(player);
            }
        }
        return online;
    }

    /** Sends to the player's open connection; a player without one gets nothing. */
    static void send(Player player, GenericMessage message) {
        Session connection = player.getConnection();
        if (connection != null) {
            connection.send(message);
        }
    }
}
