/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the entries of the player table the clients keep (5385), built from the players' state.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.Collection;

/**
 * 5385 [int count, per entry: bool remove, int id; unless removed: string name, int avatarRevision,
 * int rank, int reputation, int permissions, bool hasGallery, string locationChat, string
 * locationGame] adds, changes or removes entries of the client's table (SessionManager), which
 * whispers, name styles and friend notices read.
 */
public final class PlayerTable {
    public static final int OPCODE = 5385;

    private PlayerTable() {
    }

    /** 5385 with an entry for each player; locationGame is the name of the game room the player is in. */
    public static GenericMessage entries(ServerState state, Collection<Player> players) {
        GenericMessage message = new GenericMessage((short) OPCODE, 8192);
        message.putInt(players.size());
        for (Player player : players) {
            GameRooms.Room room = state.ext(GameRooms.class).roomOf(player);
            message.putBoolean(false);
            message.putInt(player.getId());
            message.putString(player.getName());
            message.putInt(number(player, "avatarRevision"));
            message.putInt(number(player, "playerRank"));
            message.putInt(number(player, "reputation"));
            message.putInt(number(player, "permissions"));
            message.putBoolean(false);
            message.putString("");
            message.putString(room != null ? room.name : "");
        }
        return message;
    }

    /** A numeric attribute of the player (0 when it is not a number). */
    public static int number(Player player, String attribute) {
        try {
            return Integer.parseInt(player.getAttribute(attribute));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
