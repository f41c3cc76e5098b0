/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the list of players online (5385), which the lobby keeps to show names, avatars and
 * locations and to find whisper targets.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.List;

/**
 * 5385 [int n, n × {bool removed, int id, if not removed: string name, int avatarRevision, int
 * playerRank, int reputation, int permissions, bool hasGallery, string chat room, string game
 * room}]. A player who logs in gets the whole list; the others get the new entry. A player whose
 * session ends (logout, or a dropped connection that is not resumed) is removed. Joining or
 * leaving a chat or game room updates the player's entry for everyone ({@link #update}).
 */
final class OnlinePlayersModule implements ServerModule {
    static final int PLAYER_LIST = 5385;

    @Override
    public void install(final GameServer server) {
        server.addListener(new SessionListener() {
            @Override
            public void loggedIn(Session session) {
                Player player = session.getPlayer();
                List<Player> online = online(server);
                GenericMessage all = new GenericMessage((short) PLAYER_LIST, 16384);
                all.putInt(online.size());
                for (Player other : online) {
                    putEntry(server, all, other);
                }
                session.send(all);
                sendToOthers(server, player, false);
            }

            @Override
            public void closed(Session session) {
                Player player = session.getPlayer();
                if (player != null && !player.hasSession()) {
                    sendToOthers(server, player, true);
                }
            }
        });
        GameRooms.addListener(new GameRooms.Listener() {
            @Override
            public void joined(GameRooms.Room room, Player player) {
                update(server, player);
            }

            @Override
            public void left(GameRooms.Room room, Player player) {
                update(server, player);
            }
        });
    }

    /** Tells every player online the player's entry anew (e.g. after a change of rooms). */
    static void update(GameServer server, Player player) {
        if (player.hasSession()) {
            sendToOthers(server, player, false);
            Session own = player.getConnection();
            if (own != null) {
                own.send(single(server, player, false));
            }
        }
    }

    static boolean hasGallery(Player player) {
        return "1".equals(player.getAttribute("premiumArtExhibition"));
    }

    static int intAttribute(Player player, String key) {
        return Integer.parseInt(player.getAttribute(key));
    }

    private static List<Player> online(GameServer server) {
        List<Player> players = server.state().players();
        players.removeIf(player -> !player.hasSession());
        return players;
    }

    private static void sendToOthers(GameServer server, Player player, boolean removed) {
        for (Player other : online(server)) {
            Session session = other.getConnection();
            if (other != player && session != null) {
                session.send(single(server, player, removed));
            }
        }
    }

    private static GenericMessage single(GameServer server, Player player, boolean removed) {
        GenericMessage message = new GenericMessage((short) PLAYER_LIST, 1024);
        message.putInt(1);
        if (removed) {
            message.putBoolean(true);
            message.putInt(player.getId());
        } else {
            putEntry(server, message, player);
        }
        return message;
    }

    private static void putEntry(GameServer server, GenericMessage message, Player player) {
        message.putBoolean(false);
        message.putInt(player.getId());
        message.putString(player.getName());
        message.putInt(intAttribute(player, "avatarRevision"));
        message.putInt(intAttribute(player, "playerRank"));
        message.putInt(intAttribute(player, "reputation"));
        message.putInt(intAttribute(player, "permissions"));
        message.putBoolean(hasGallery(player));
        List<ChatRooms.Room> chatRooms = server.state().ext(ChatRooms.class).roomsOf(player);
        message.putString(chatRooms.isEmpty() ? "" : chatRooms.get(chatRooms.size() - 1).name);
        GameRooms.Room gameRoom = server.state().ext(GameRooms.class).roomOf(player);
        message.putString(gameRoom == null ? "" : gameRoom.name);
    }
}
