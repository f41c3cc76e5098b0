/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the rankings by rank (5505 → 5504) and by achievements (5494 → 5495), and the same among
 * one's friends (5507 → 5506, 5496 → 5497).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Ranks are the players' playerRank attributes (0 = unranked). 5505 [int level] lists the ranks
 * level·100+1 to (level+1)·100: 5504 [int n, n × (int id, string name, int avatarRevision, int
 * rank, int reputation, int permissions, bool hasGallery, bool online, bool friend)].
 * 5494 [int page] lists places page·100+1 to (page+1)·100 by achievement percent: 5495 [int page,
 * int n, n × (int id, string name, int avatarRevision, float percent, int reputation, int
 * permissions, bool hasGallery, bool online, bool friend)]. The friends' rankings hold the player
 * and its friends in the same rows (5506 like 5504, 5497 like 5495 without the page); n = 0 when
 * the player has no friends.
 */
final class RankingModule implements ServerModule {
    static final int RANK = 5505;
    static final int RANK_ANSWER = 5504;
    static final int ACHIEVEMENT_RANK = 5494;
    static final int ACHIEVEMENT_RANK_ANSWER = 5495;
    static final int FRIENDS_RANK = 5507;
    static final int FRIENDS_RANK_ANSWER = 5506;
    static final int FRIENDS_ACHIEVEMENT_RANK = 5496;
    static final int FRIENDS_ACHIEVEMENT_RANK_ANSWER = 5497;

    @Override
    public void install(final GameServer server) {
        server.register(RANK, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                int level = message.getInt();
                List<Player> rows = new ArrayList<>();
                for (Player player : byRank(server.state().players())) {
                    int rank = OnlinePlayersModule.intAttribute(player, "playerRank");
                    if (rank > level * 100 && rank <= (level + 1) * 100) {
                        rows.add(player);
                    }
                }
                session.send(rankRows(RANK_ANSWER, server.state(), session.getPlayer(), rows));
            }
        });
        server.register(ACHIEVEMENT_RANK, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                int page = message.getInt();
                List<Player> all = byAchievements(server.state(), server.state().players());
                List<Player> rows = all.subList(Math.min(all.size(), page * 100), Math.min(all.size(), (page + 1) * 100));
                GenericMessage answer = new GenericMessage((short) ACHIEVEMENT_RANK_ANSWER, GenericMessage.MAX_MESSAGE_LENGTH);
                answer.putInt(page);
                putAchievementRows(answer, server.state(), session.getPlayer(), rows);
                session.send(answer);
            }
        });
        server.register(FRIENDS_RANK, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                session.send(rankRows(FRIENDS_RANK_ANSWER, server.state(), session.getPlayer(),
                        byRank(withFriends(server.state(), session.getPlayer()))));
            }
        });
        server.register(FRIENDS_ACHIEVEMENT_RANK, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                GenericMessage answer = new GenericMessage((short) FRIENDS_ACHIEVEMENT_RANK_ANSWER, GenericMessage.MAX_MESSAGE_LENGTH);
                putAchievementRows(answer, server.state(), session.getPlayer(),
                        byAchievements(server.state(), withFriends(server.state(), session.getPlayer())));
                session.send(answer);
            }
        });
    }

    /** The player and its friends; empty when it has none. */
    private static List<Player> withFriends(ServerState state, Player player) {
        List<Player> friends = Friendships.of(state).friendsOf(player);
        List<Player> list = new ArrayList<>();
        if (!friends.isEmpty()) {
            list.add(player);
            list.addAll(friends);
        }
        return list;
    }

    /** Ranked players, best (lowest) rank first; the unranked last. */
    private static List<Player> byRank(List<Player> players) {
        List<Player> list = new ArrayList<>(players);
        list.sort(Comparator.comparingInt((Player player) -> {
            int rank = OnlinePlayersModule.intAttribute(player, "playerRank");
            return rank > 0 ? rank : Integer.MAX_VALUE;
        }));
        return list;
    }

    private static List<Player> byAchievements(ServerState state, List<Player> players) {
        List<Player> list = new ArrayList<>(players);
        list.sort(Comparator.comparingInt((Player player) -> -AchievementModule.percent(state, player)));
        return list;
    }

    private static GenericMessage rankRows(int opcode, ServerState state, Player viewer, List<Player> rows) {
        Friendships friendships = Friendships.of(state);
        GenericMessage answer = new GenericMessage((short) opcode, GenericMessage.MAX_MESSAGE_LENGTH);
        answer.putInt(rows.size());
        for (Player row : rows) {
            answer.putInt(row.getId());
            answer.putString(row.getName());
            answer.putInt(OnlinePlayersModule.intAttribute(row, "avatarRevision"));
            answer.putInt(OnlinePlayersModule.intAttribute(row, "playerRank"));
            answer.putInt(OnlinePlayersModule.intAttribute(row, "reputation"));
            answer.putInt(OnlinePlayersModule.intAttribute(row, "permissions"));
            answer.putBoolean(OnlinePlayersModule.hasGallery(row));
            answer.putBoolean(row.hasSession());
            answer.putBoolean(friendships.areFriends(viewer, row));
        }
        return answer;
    }

    private static void putAchievementRows(GenericMessage answer, ServerState state, Player viewer, List<Player> rows) {
        Friendships friendships = Friendships.of(state);
        answer.putInt(rows.size());
        for (Player row : rows) {
            answer.putInt(row.getId());
            answer.putString(row.getName());
            answer.putInt(OnlinePlayersModule.intAttribute(row, "avatarRevision"));
            answer.putFloat(AchievementModule.percent(state, row));
            answer.putInt(OnlinePlayersModule.intAttribute(row, "reputation"));
            answer.putInt(OnlinePlayersModule.intAttribute(row, "permissions"));
            answer.putBoolean(OnlinePlayersModule.hasGallery(row));
            answer.putBoolean(row.hasSession());
            answer.putBoolean(friendships.areFriends(viewer, row));
        }
    }
}
