/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: friend lists (5637 → 5638), friend requests (5632 → 5633) and the friends a client
 * watches (5634).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 5637 [int -1] is answered with the player's own list 5638 [int -1, int n, n × (row, short
 * status)], status 1 friend, 2 asked the player, 3 asked by the player; 5637 [int playerId] with
 * that player's friends 5638 [int playerId, int n, n × (row, bool friendOfThePlayerAsking)]. A row
 * is int id, string name, int avatarRevision, int rank, int reputation, int 0, int permissions,
 * bool hasGallery, bool online.
 * 5632 [string action, int playerId], action add / accept / reject / cancel / remove, is answered
 * with 5633 [string action, bool success, string text]. Accepting makes the two friends and is
 * told in the friend streams. 5634 [int n, n × int id], the player's friends, goes to a client at
 * login and whenever its friends change.
 */
final class FriendsModule implements ServerModule {
    static final int LIST = 5637;
    static final int LIST_ANSWER = 5638;
    static final int ACTION = 5632;
    static final int ACTION_ANSWER = 5633;
    static final int WATCHED_IDS = 5634;

    @Override
    public void install(final GameServer server) {
        server.addListener(new SessionListener() {
            @Override
            public void loggedIn(Session session) {
                sendWatchedIds(server.state(), session.getPlayer());
            }
        });
        server.register(LIST, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                ServerState state = server.state();
                Friendships friendships = Friendships.of(state);
                Player viewer = session.getPlayer();
                int id = message.getInt();
                GenericMessage answer = new GenericMessage((short) LIST_ANSWER, GenericMessage.MAX_MESSAGE_LENGTH);
                if (id < 0) {
                    List<Player> rows = new ArrayList<>(friendships.friendsOf(viewer));
                    List<Player> incoming = friendships.requestsTo(viewer, true);
                    rows.addAll(incoming);
                    rows.addAll(friendships.requestsTo(viewer, false));
                    answer.putInt(-1);
                    answer.putInt(rows.size());
                    for (Player row : rows) {
                        putRow(answer, row);
                        answer.putShort((short) (friendships.areFriends(viewer, row) ? 1 : incoming.contains(row) ? 2 : 3));
                    }
                } else {
                    Player player = state.player(id);
                    List<Player> rows = player == null ? List.of() : friendships.friendsOf(player);
                    answer.putInt(id);
                    answer.putInt(rows.size());
                    for (Player row : rows) {
                        putRow(answer, row);
                        answer.putBoolean(friendships.areFriends(viewer, row));
                    }
                }
                session.send(answer);
            }
        });
        server.register(ACTION, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                String action = message.getString();
                Player other = server.state().player(message.getInt());
                Player player = session.getPlayer();
                String failure = other == null || other == player ? "There is no such player." : act(server.state(), action, player, other);
                GenericMessage answer = new GenericMessage((short) ACTION_ANSWER, 1024);
                answer.putString(action);
                answer.putBoolean(failure == null);
                answer.putString(failure == null ? done(action, other) : failure);
                session.send(answer);
            }
        });
    }

    /** Carries out the action; null when done, else why not. */
    private static String act(ServerState state, String action, Player player, Player other) {
        Friendships friendships = Friendships.of(state);
        switch (action) {
            case "add":
                if (friendships.areFriends(player, other)) {
                    return "You are friends with " + other.getName() + " already.";
                } else if (friendships.hasRequest(other, player)) {
                    return other.getName() + " has asked you already.";
                } else if (!friendships.request(player, other)) {
                    return "You asked " + other.getName() + " already.";
                }
                return null;
            case "accept":
                if (!friendships.hasRequest(other, player)) {
                    return other.getName() + " has not asked you.";
                }
                friendships.befriend(player, other);
                StreamEvents.of(state).add(StreamEvents.FRIEND_ADDED, player, other.getName(), "", "", "");
                return null;
            case "reject":
                if (!friendships.dropRequest(other, player)) {
                    return other.getName() + " has not asked you.";
                }
                return null;
            case "cancel":
                if (!friendships.dropRequest(player, other)) {
                    return "You have not asked " + other.getName() + ".";
                }
                return null;
            case "remove":
                if (!friendships.areFriends(player, other)) {
                    return other.getName() + " is not your friend.";
                }
                friendships.unfriend(player, other);
                return null;
            default:
                return "Unknown action " + action + ".";
        }
    }

    private static String done(String action, Player other) {
        switch (action) {
            case "add":
                return "Friend request sent to " + other.getName() + ".";
            case "accept":
                return "You and " + other.getName() + " are friends now.";
            case "reject":
                return "Friend request of " + other.getName() + " rejected.";
            case "cancel":
                return "Friend request to " + other.getName() + " cancelled.";
            default:
                return other.getName() + " is no longer your friend.";
        }
    }

    /** 5634 [int n, n × int id]: the player's friends, whose coming and going the app announces. */
    static void sendWatchedIds(ServerState state, Player player) {
        List<Player> friends = Friendships.of(state).friendsOf(player);
        GenericMessage watched = new GenericMessage((short) WATCHED_IDS, 8 + 4 * friends.size());
        watched.putInt(friends.size());
        for (Player friend : friends) {
            watched.putInt(friend.getId());
        }
        Players.send(player, watched);
    }

    static void putRow(GenericMessage answer, Player row) {
        answer.putInt(row.getId());
        answer.putString(row.getName());
        answer.putInt(OnlinePlayersModule.intAttribute(row, "avatarRevision"));
        answer.putInt(OnlinePlayersModule.intAttribute(row, "playerRank"));
        answer.putInt(OnlinePlayersModule.intAttribute(row, "reputation"));
        answer.putInt(0);
        answer.putInt(OnlinePlayersModule.intAttribute(row, "permissions"));
        answer.putBoolean(OnlinePlayersModule.hasGallery(row));
        answer.putBoolean(row.hasSession());
    }
}
