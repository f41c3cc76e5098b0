/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: who is friends with whom, and the friend requests still open.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reached through {@link #of(ServerState)}; the methods take the server's lock. Friendship goes
 * both ways; a request goes from one player to another until it is accepted, rejected or
 * cancelled, and leaves the asked player a notification meanwhile. Changing friendships tells the
 * two (connected) players their new friend ids (5634).
 */
public final class Friendships {
    /** The status of another player, as the viewer's profile and friend list name it. */
    public static final String NONE = "none";
    public static final String FRIEND = "friend";
    /** The other player asked the viewer. */
    public static final String PENDING_YOU = "pending_you";
    /** The viewer asked the other player. */
    public static final String PENDING_OTHER = "pending_other";
    /** The viewer's own profile. */
    public static final String OWN_PROFILE = "blocked_own_profile";

    private ServerState state;
    private final Set<List<Integer>> friends = new LinkedHashSet<>();
    /** [from, to] pairs, oldest first. */
    private final Set<List<Integer>> requests = new LinkedHashSet<>();

    public static Friendships of(ServerState state) {
        Friendships friendships = state.ext(Friendships.class);
        friendships.state = state;
        return friendships;
    }

    private static List<Integer> pair(Player a, Player b) {
        return a.getId() < b.getId() ? List.of(a.getId(), b.getId()) : List.of(b.getId(), a.getId());
    }

    /** Makes the two friends (and drops requests between them). */
    public void befriend(Player a, Player b) {
        synchronized (state) {
            dropRequest(a, b);
            dropRequest(b, a);
            friends.add(pair(a, b));
            FriendsModule.sendWatchedIds(state, a);
            FriendsModule.sendWatchedIds(state, b);
        }
    }

    public void unfriend(Player a, Player b) {
        synchronized (state) {
            if (friends.remove(pair(a, b))) {
                FriendsModule.sendWatchedIds(state, a);
                FriendsModule.sendWatchedIds(state, b);
            }
        }
    }

    public boolean areFriends(Player a, Player b) {
        synchronized (state) {
            return friends.contains(pair(a, b));
        }
    }

    /** A request from one player to another; false if one is open already. */
    public boolean request(Player from, Player to) {
        synchronized (state) {
            if (!requests.add(List.of(from.getId(), to.getId()))) {
                return false;
            }
            Notifications.of(state).add(to, Notifications.FRIEND_REQUEST, from);
            return true;
        }
    }

    /** Drops the request (and its notification); false if there was none. */
    public boolean dropRequest(Player from, Player to) {
        synchronized (state) {
            if (!requests.remove(List.of(from.getId(), to.getId()))) {
                return false;
            }
            Notifications.of(state).remove(to, Notifications.FRIEND_REQUEST, from);
            return true;
        }
    }

    public boolean hasRequest(Player from, Player to) {
        synchronized (state) {
            return requests.contains(List.of(from.getId(), to.getId()));
        }
    }

    /** The player's friends, in the order the friendships began. */
    public List<Player> friendsOf(Player player) {
        synchronized (state) {
            List<Player> list = new ArrayList<>();
            for (List<Integer> pair : friends) {
                if (pair.get(0) == player.getId()) {
                    list.add(state.player(pair.get(1)));
                } else if (pair.get(1) == player.getId()) {
                    list.add(state.player(pair.get(0)));
                }
            }
            return list;
        }
    }

    /** Players who asked this one (incoming) or whom this one asked (outgoing). */
    public List<Player> requestsTo(Player player, boolean incoming) {
        synchronized (state) {
            List<Player> list = new ArrayList<>();
            for (List<Integer> request : requests) {
                if (incoming && request.get(1) == player.getId()) {
                    list.add(state.player(request.get(0)));
                } else if (!incoming && request.get(0) == player.getId()) {
                    list.add(state.player(request.get(1)));
                }
            }
            return list;
        }
    }

    /** How the viewer stands with the other player (the constants above). */
    public String status(Player viewer, Player other) {
        synchronized (state) {
            if (viewer == other) {
                return OWN_PROFILE;
            } else if (areFriends(viewer, other)) {
                return FRIEND;
            } else if (hasRequest(other, viewer)) {
                return PENDING_YOU;
            } else if (hasRequest(viewer, other)) {
                return PENDING_OTHER;
            }
            return NONE;
        }
    }
}
