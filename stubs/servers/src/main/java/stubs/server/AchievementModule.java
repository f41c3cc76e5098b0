/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: achievements (5511 → 5512). They are worked out from what the server knows of a player:
 * its counters (attributes) and its friends.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

/**
 * 5511 [int playerId, 0 = the sender] is answered with 5512 [string name, int percent, int n, n ×
 * (int id, int maxLevel, string name, string title, string description, int level, int progress,
 * int progressMax)]. Each achievement has levels, one per threshold its measure has reached;
 * progress is the measure towards the next level. The percent is the share of all levels reached.
 */
final class AchievementModule implements ServerModule {
    static final int ACHIEVEMENTS = 5511;
    static final int ACHIEVEMENTS_ANSWER = 5512;

    /** One achievement: what it measures and the thresholds of its levels. */
    private static final class Achievement {
        final int id;
        final String name;
        final String title;
        final String description;
        /** An attribute, or "friends" for the number of friends. */
        final String measure;
        final int[] thresholds;

        Achievement(int id, String name, String title, String description, String measure, int... thresholds) {
            this.id = id;
            this.name = name;
            this.title = title;
            this.description = description;
            this.measure = measure;
            this.thresholds = thresholds;
        }

        int value(ServerState state, Player player) {
            if (measure.equals("friends")) {
                return Friendships.of(state).friendsOf(player).size();
            }
            return OnlinePlayersModule.intAttribute(player, measure);
        }

        int level(ServerState state, Player player) {
            int value = value(state, player);
            int level = 0;
            while (level < thresholds.length && value >= thresholds[level]) {
                level++;
            }
            return level;
        }
    }

    private static final Achievement[] ACHIEVEMENTS_LIST = {
            new Achievement(1, "painter", "Painter", "Draw sketches for the others to guess.", "numDrawings", 10, 100, 1000),
            new Achievement(2, "favourite", "Favourite", "Collect likes for your sketches.", "numLikes", 10, 100, 1000),
            new Achievement(3, "masterpiece", "Masterpiece", "Draw a top sketch.", "numTopSketches", 1),
            new Achievement(4, "sociable", "Sociable", "Make friends.", "friends", 1, 5, 20),
            new Achievement(5, "regular", "Regular", "Spend time online (minutes).", "onlineTime", 60, 600, 6000),
    };

    /** The share of all achievement levels the player has reached, 0 to 100. */
    static int percent(ServerState state, Player player) {
        int levels = 0;
        int reached = 0;
        for (Achievement achievement : ACHIEVEMENTS_LIST) {
            levels += achievement.thresholds.length;
            reached += achievement.level(state, player);
        }
        return Math.round(100f * reached / levels);
    }

    @Override
    public void install(final GameServer server) {
        server.register(ACHIEVEMENTS, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                int id = message.getInt();
                ServerState state = server.state();
                Player player = id == 0 ? session.getPlayer() : state.player(id);
                if (player == null) {
                    return;
                }
                GenericMessage answer = new GenericMessage((short) ACHIEVEMENTS_ANSWER, 4096);
                answer.putString(player.getName());
                answer.putInt(percent(state, player));
                answer.putInt(ACHIEVEMENTS_LIST.length);
                for (Achievement achievement : ACHIEVEMENTS_LIST) {
                    int level = achievement.level(state, player);
                    int max = achievement.thresholds.length;
                    answer.putInt(achievement.id);
                    answer.putInt(max);
                    answer.putString(achievement.name);
                    answer.putString(achievement.title);
                    answer.putString(achievement.description);
                    answer.putInt(level);
                    answer.putInt(Math.min(achievement.value(state, player), achievement.thresholds[Math.min(level, max - 1)]));
                    answer.putInt(achievement.thresholds[Math.min(level, max - 1)]);
                }
                session.send(answer);
            }
        });
    }
}
