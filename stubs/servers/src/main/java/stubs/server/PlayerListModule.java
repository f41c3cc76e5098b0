/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: who is online. Every logged-in client gets the players online (5385) and the ids of its
 * friends (5634), whose coming and going it announces.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A player is online from a login until the logout; a dropped connection keeps the player online
 * (the session can be resumed). 5385 [int n, n × (bool remove, int id [, string name, int
 * avatarRevision, int rank, int reputation, int permissions, bool hasGallery, string chatLocation,
 * string gameLocation])]: at login the whole list to the new client and the new player to the
 * others; at logout the removal to the others. 5634 [int n, n × int id]: the friends of the
 * client, at login and whenever its friends change.
 */
public final class PlayerListModule implements ServerModule {
    static final int PLAYER_DELTA = 5385;
    static final int WATCHED_IDS = 5634;

    @Override
    public void install(final GameServer server) {
        server.addListener(new SessionListener() {
            @Override
            public void loggedIn(Session session) {
                Player player = session.getPlayer();
                ServerState state = server.state();
                List<Player> online = online(state);
                GenericMessage all = new GenericMessage((short) PLAYER_DELTA, GenericMessage.MAX_MESSAGE_LENGTH);
                all.putInt(online.size());
                for (Player other : online) {
                    putEntry(all, state, other);
                }
                session.send(all);
                for (Player other : online) {
                    if (other != player) {
                        GenericMessage added = new GenericMessage((short) PLAYER_DELTA, 1024);
                        added.putInt(1);
                        putEntry(added, state, player);
                        send(other, added);
                    }
                }
                sendWatchedIds(state, player);
            }

            @Override
            public void closed(Session session) {
                Player player = session.getPlayer();
                if (player == null || player.hasSession()) {
                    return;
                }
                for (Player other : online(server.state())) {
                    GenericMessage removed = new GenericMessage((short) PLAYER_DELTA, 64);
                    removed.putInt(1);
                    removed.putBoolean(true);
                    removed.putInt(player.getId());
                    send(other, removed);
                }
            }
        });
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

    /** 5634 with the player's friends, if the player is connected. */
    static void sendWatchedIds(ServerState state, Player player) {
        List<Player> friends = Friendships.of(state).friendsOf(player);
        GenericMessage watched = new GenericMessage((short) WATCHED_IDS, 8 + 4 * friends.size());
        watched.putInt(friends.size());
        for (Player friend : friends) {
            watched.putInt(friend.getId());
        }
        send(player, watched);
    }

    private static void putEntry(GenericMessage message, ServerState state, Player player) {
        GameRooms.Room room = state.ext(GameRooms.class).roomOf(player);
        message.putBoolean(false);
        message.putInt(player.getId());
        message.putString(player.getName());
        message.putInt(number(player, "avatarRevision"));
        message.putInt(number(player, "playerRank"));
        message.putInt(number(player, "reputation"));
        message.putInt(number(player, "permissions"));
        message.putBoolean(hasGallery(player));
        message.putString("");
        message.putString(room != null ? room.name : "");
    }

    // --- what every lobby module reads of a player ---

    /** An attribute as a whole number (0 when missing or not a number). */
    public static int number(Player player, String key) {
        try {
            return (int) Double.parseDouble(player.getAttribute(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A player's gallery is the art exhibition of the premium shop. */
    static boolean hasGallery(Player player) {
        return number(player, "premiumArtExhibition") == 1;
    }

    static boolean isOnline(Player player) {
        return player.hasSession();
    }

    /** Sends to the player's open connection; a player without one gets nothing. */
    static void send(Player player, GenericMessage message) {
        Session connection = player.getConnection();
        if (connection != null) {
            connection.send(message);
        }
    }
}
