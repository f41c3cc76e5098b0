/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: joining (5393 → 5394) and leaving (5397) a game room.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

/**
 * 5393 [int roomId, string password] is answered with 5394 [int result]: 1 [, int 0] joined; 0 the
 * room is full; -1 no such room; -2 [int minReputation] the player's reputation is too low; -3 the
 * password does not match. A player in another room leaves it first. 5397 leaves the room, as does
 * a logout; a dropped connection keeps the place for the resumed session.
 */
final class GameRoomModule implements ServerModule {
    static final int JOIN = 5393;
    static final int JOIN_RESULT = 5394;
    static final int LEAVE = 5397;

    @Override
    public void install(final GameServer server) {
        server.register(JOIN, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                GameRooms rooms = server.state().ext(GameRooms.class);
                GameRooms.Room room = rooms.room(message.getInt());
                String password = message.getString();
                Player player = session.getPlayer();
                GenericMessage answer = new GenericMessage((short) JOIN_RESULT);
                int reputation = Integer.parseInt(player.getAttribute("reputation"));
                if (room == null) {
                    answer.putInt(-1);
                } else if (room.members.size() >= room.maxPlayers) {
                    answer.putInt(0);
                } else if (reputation < room.minReputation) {
                    answer.putInt(-2);
                    answer.putInt(room.minReputation);
                } else if (room.permissions == 1 && !room.password.equals(password)
                        && room.owner != player.getId()) {
                    answer.putInt(-3);
                } else if (server.state().ext(GameRounds.class).bannedUntil(room, player) > 0) {
                    // banned by the room's owner (5447)
                    answer.putInt(-3);
                } else {
                    GameRooms.Room old = rooms.roomOf(player);
                    if (old != null) {
                        rooms.left(old, player);
                    }
                    answer.putInt(1);
                    answer.putInt(0);
                    session.send(answer);
                    rooms.joined(room, player);
                    return;
                }
                session.send(answer);
            }
        });
        server.register(LEAVE, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                leave(server, session);
            }
        });
        server.addListener(new SessionListener() {
            @Override
            public void closed(Session session) {
                if (session.getPlayer() != null && !session.getPlayer().hasSession()) {
                    leave(server, session);
                }
            }
        });
    }

    static void leave(GameServer server, Session session) {
        GameRooms rooms = server.state().ext(GameRooms.class);
        GameRooms.Room room = rooms.roomOf(session.getPlayer());
        if (room != null) {
            rooms.left(room, session.getPlayer());
        }
    }
}
