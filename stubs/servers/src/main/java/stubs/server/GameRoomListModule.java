/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: what the lobby shows of the game rooms (the room list it is sent every few seconds, a
 * room's info) and creating a game room.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <ul>
 * <li>5392 [int id, string name, int owner, int mode, int type, int permissions, string dictionary,
 * string language, int max players, int players, int minutes remaining], one per room, to every
 * player logged in and in no game room: at once after the login and then every
 * {@link #PUSH_SECONDS} seconds (the lobby drops rows not refreshed for 16 s), and at once when a
 * room is made;
 * <li>5395 [int room] → 5396 [int id, string name, int owner, string owner name, int owner
 * avatarRevision, int owner playerRank, int mode, int type, int permissions, float multiplier,
 * string dictionary, string language, int max players, int players, int minutes remaining, int ms
 * the artist has left, int artist (-1 outside a turn), players × {int id, string name, int
 * avatarRevision, int playerRank, int score}, int live-image slot (the number of drawing commands
 * of the turn: the picture at LiveImageWebModule changes with it)]; nothing for an unknown room;
 * <li>5765 [] → 5766 [int n, n × {string name, string language, int words}] (the dictionaries);
 * <li>5760 [string name, string motd, int mode, int permissions, int max players, int min
 * reputation, string password, string dictionary] → 5761 [int room] (the client then joins it with
 * 5393), or 5761 [-1] and a toast 8192 without premiumArtistKit, with an empty or taken name or an
 * unknown dictionary.
 * </ul>
 */
final class GameRoomListModule implements ServerModule {
    static final int ROOM = 5392;
    static final int INFO = 5395;
    static final int INFO_ANSWER = 5396;
    static final int CREATE = 5760;
    static final int CREATED = 5761;
    static final int DICTIONARIES = 5765;
    static final int DICTIONARY_LIST = 5766;
    static final int PUSH_SECONDS = 3;

    @Override
    public void install(final GameServer server) {
        server.addListener(new SessionListener() {
            @Override
            public void loggedIn(Session session) {
                pushTo(server, session);
            }
        });
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "game-stand-in-room-list");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleWithFixedDelay(() -> pushToAll(server), PUSH_SECONDS, PUSH_SECONDS, TimeUnit.SECONDS);

        server.register(INFO, (session, message) -> {
            GameRooms.Room room = server.state().ext(GameRooms.class).room(message.getInt());
            if (room != null) {
                session.send(info(server, room));
            }
        });
        server.register(DICTIONARIES, (session, message) -> {
            GenericMessage list = new GenericMessage((short) DICTIONARY_LIST, 4096);
            List<Dictionaries.Dictionary> dictionaries = server.state().ext(Dictionaries.class).dictionaries();
            list.putInt(dictionaries.size());
            for (Dictionaries.Dictionary dictionary : dictionaries) {
                list.putString(dictionary.name);
                list.putString(dictionary.language);
                list.putInt(dictionary.words.size());
            }
            session.send(list);
        });
        server.register(CREATE, (session, message) -> {
            String name = message.getString().trim();
            String motd = message.getString();
            int mode = message.getInt();
            int permissions = message.getInt();
            int maxPlayers = message.getInt();
            int minReputation = message.getInt();
            String password = message.getString();
            Dictionaries.Dictionary dictionary = server.state().ext(Dictionaries.class).dictionary(message.getString());
            GameRooms rooms = server.state().ext(GameRooms.class);
            Player player = session.getPlayer();
            GenericMessage answer = new GenericMessage((short) CREATED);
            String refusal = null;
            if (!"1".equals(player.getAttribute("premiumArtistKit"))) {
                refusal = "Creating game rooms needs the Artist kit.";
            } else if (name.isEmpty()) {
                refusal = "Please give the room a name.";
            } else if (dictionary == null) {
                refusal = "Please choose a dictionary.";
            } else {
                for (GameRooms.Room room : rooms.rooms()) {
                    if (room.name.equalsIgnoreCase(name)) {
                        refusal = "A game room named " + name + " exists already.";
                    }
                }
            }
            if (refusal != null) {
                ChatRoomModule.toast(session, refusal);
                answer.putInt(-1);
                session.send(answer);
                return;
            }
            GameRooms.Room room = rooms.add(name);
            room.owner = player.getId();
            room.type = 1;
            room.motd = motd;
            room.mode = mode;
            room.permissions = permissions;
            room.maxPlayers = maxPlayers;
            room.minReputation = minReputation;
            room.password = password;
            room.dictionary = dictionary.name;
            room.language = dictionary.language;
            answer.putInt(room.id);
            session.send(answer);
            pushToAll(server);
        });
    }

    private static GenericMessage info(GameServer server, GameRooms.Room room) {
        Player owner = server.state().player(room.owner);
        GameRounds.Round round = server.state().ext(GameRounds.class).round(room);
        boolean turn = round != null && round.phase == GameRounds.Phase.TURN;
        GenericMessage info = new GenericMessage((short) INFO_ANSWER, 8192);
        info.putInt(room.id);
        info.putString(room.name);
        info.putInt(room.owner);
        info.putString(owner == null ? "" : owner.getName());
        info.putInt(owner == null ? 0 : OnlinePlayersModule.intAttribute(owner, "avatarRevision"));
        info.putInt(owner == null ? 0 : OnlinePlayersModule.intAttribute(owner, "playerRank"));
        info.putInt(room.mode);
        info.putInt(room.type);
        info.putInt(room.permissions);
        info.putFloat(room.multiplier);
        info.putString(room.dictionary);
        info.putString(room.language);
        info.putInt(room.maxPlayers);
        info.putInt(room.members.size());
        info.putInt(room.minutesRemaining);
        info.putInt(turn ? (int) Math.max(0, round.endsAt - System.currentTimeMillis()) : 0);
        info.putInt(turn ? round.artist.getId() : -1);
        for (Player member : room.members) {
            Integer score = round == null ? null : round.scores.get(member.getId());
            info.putInt(member.getId());
            info.putString(member.getName());
            info.putInt(OnlinePlayersModule.intAttribute(member, "avatarRevision"));
            info.putInt(OnlinePlayersModule.intAttribute(member, "playerRank"));
            info.putInt(score == null ? 0 : score);
        }
        info.putInt(round == null ? 0 : round.drawing.size());
        return info;
    }

    /** Sends the room list to every player in the lobby. */
    static void pushToAll(GameServer server) {
        synchronized (server.state()) {
            for (Session session : server.sessions()) {
                pushTo(server, session);
            }
        }
    }

    private static void pushTo(GameServer server, Session session) {
        Player player = session.getPlayer();
        GameRooms rooms = server.state().ext(GameRooms.class);
        if (player == null || !player.hasSession() || player.getConnection() != session || rooms.roomOf(player) != null) {
            return;
        }
        for (GameRooms.Room room : rooms.rooms()) {
            GenericMessage row = new GenericMessage((short) ROOM, 1024);
            row.putInt(room.id);
            room.putListing(row);
            session.send(row);
        }
    }
}
