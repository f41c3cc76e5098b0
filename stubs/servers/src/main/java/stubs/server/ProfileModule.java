/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: a player's profile (5509 → 5510) and the announcement of an uploaded avatar (5488).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 5509 [string name] is answered with 5510 [int id, string name, int avatarRevision, int
 * permissions, int rank, int reputation, int achievementPercent, int drawings, int onlineMinutes,
 * int kicks, int likes, int topSketches, int friends, bool hasGallery, int lastOnlineMinutes (-1
 * never seen), string status, string gameRoom, int banMinutes, bool troll, bool online, bool
 * friend, string friendStatus]; an unknown name gets 8192 [text]. This server bans no one.
 * 5488 [int revision] announces the avatar the player uploaded (upload.php made it the player's):
 * a stream event.
 */
final class ProfileModule implements ServerModule {
    static final int PROFILE = 5509;
    static final int PROFILE_ANSWER = 5510;
    static final int AVATAR_REVISION = 5488;

    /** When players logged out (ms), by id. */
    static final class LastSeen {
        final Map<Integer, Long> times = new HashMap<>();
    }

    @Override
    public void install(final GameServer server) {
        server.addListener(new SessionListener() {
            @Override
            public void closed(Session session) {
                Player player = session.getPlayer();
                if (player != null && !player.hasSession()) {
                    server.state().ext(LastSeen.class).times.put(player.getId(), System.currentTimeMillis());
                }
            }
        });
        server.register(PROFILE, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                ServerState state = server.state();
                String name = message.getString();
                Player player = state.playerByName(name);
                if (player == null) {
                    ChatRoomModule.toast(session, "There is no player named " + name + ".");
                    return;
                }
                Player viewer = session.getPlayer();
                Friendships friendships = Friendships.of(state);
                GameRooms.Room room = state.ext(GameRooms.class).roomOf(player);
                Long lastSeen = state.ext(LastSeen.class).times.get(player.getId());
                boolean online = player.hasSession();

                GenericMessage answer = new GenericMessage((short) PROFILE_ANSWER, 2048);
                answer.putInt(player.getId());
                answer.putString(player.getName());
                answer.putInt(OnlinePlayersModule.intAttribute(player, "avatarRevision"));
                answer.putInt(OnlinePlayersModule.intAttribute(player, "permissions"));
                answer.putInt(OnlinePlayersModule.intAttribute(player, "playerRank"));
                answer.putInt(OnlinePlayersModule.intAttribute(player, "reputation"));
                answer.putInt(AchievementModule.percent(state, player));
                answer.putInt(OnlinePlayersModule.intAttribute(player, "numDrawings"));
                answer.putInt(OnlinePlayersModule.intAttribute(player, "onlineTime"));
                answer.putInt(OnlinePlayersModule.intAttribute(player, "numKicks"));
                answer.putInt(OnlinePlayersModule.intAttribute(player, "numLikes"));
                answer.putInt(OnlinePlayersModule.intAttribute(player, "numTopSketches"));
                answer.putInt(friendships.friendsOf(player).size());
                answer.putBoolean(OnlinePlayersModule.hasGallery(player));
                answer.putInt(lastSeen == null ? -1 : (int) ((System.currentTimeMillis() - lastSeen) / 60000));
                answer.putString(room != null ? "Playing" : "In the lobby");
                answer.putString(room != null ? room.name : "");
                answer.putInt(0);
                answer.putBoolean(false);
                answer.putBoolean(online);
                answer.putBoolean(friendships.areFriends(viewer, player));
                answer.putString(friendships.status(viewer, player));
                session.send(answer);
            }
        });
        server.register(AVATAR_REVISION, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                int revision = message.getInt();
                Player player = session.getPlayer();
                if (revision != OnlinePlayersModule.intAttribute(player, "avatarRevision")
                        || Pictures.of(server.state()).avatar(player, revision) == null) {
                    return;
                }
                StreamEvents.of(server.state()).add(StreamEvents.AVATAR, player, "", "", "", "");
            }
        });
    }
}
