/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the lobby's chat rooms (list, join, create, leave, chat and whispers, the room's players,
 * MOTD, password, local moderators, kicks) and the system messages shown in them.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

/**
 * Requests and answers (payloads in put order):
 * <ul>
 * <li>5892 [] → one 5893 [int id, string name, int players, int local moderators, int permissions,
 * bool image upload, int owner, string owner name] per room;
 * <li>5888 [int room, string password] → 5889 [int room, true, bool image upload, string name,
 * string motd, int permissions, int owner, if owner ≠ -1: string password (the owner's own room,
 * else ""), int 0, int 99999, int 1000], then 5895 [int room, int n, n × {int id, int room
 * permissions}] to the joiner, 5896 [int room, true, int id, int room permissions] and the system
 * message 5424 [string "X has joined the room.", int room] to the others; refused (no such room,
 * banned, wrong password, a friends room that is not the player's): 5889 [int room, false];
 * <li>5890 [string name, string motd, int permissions, string password, bool image upload] →
 * 5891 [int room] (the client joins it), or 5891 [-1] and a toast 8192 [string] without
 * premiumSocial or with an empty or taken name;
 * <li>5376 [int target, string text]: target 0 from a player in a game room goes to that room
 * (GameRoundModule); target ≥ 0 a room the sender is in → 5377 [int room, int id,
 * string name, int avatarRevision, int playerRank, int reputation, string text, bool hasGallery]
 * to every member; target &lt; 0 a private message to player -target (PrivateChatModule);
 * <li>5904 [int room] leave → 5905 [int room], 5896 [int room, false, int id] and a system message
 * to the others;
 * <li>5913 [int room, string password] (owner) sets the password; 5920 [int room, string motd]
 * (owner) → 5921 [int room, string motd] to every member;
 * <li>5924 [int room] → 5925 [int room, int n, n × {int id, string name, int avatarRevision, int
 * playerRank, int reputation, int permissions, bool hasGallery, bool online, bool friend}];
 * 5926 [int room, string name] and 5927 [int room, int id] (owner, or permissions ≥ 2) add and
 * remove a local moderator (room permissions 11; members are told with 5896);
 * <li>5909 [int room, int id, int hours] (owner, local moderator or permissions ≥ 1, against a
 * member who is neither owner nor moderator) bans the player for the hours: 5905 to the player,
 * 5896 and 5424 [string "!X was banned from the room for N hour(s).", int room] to the others.
 * </ul>
 * Room permissions in player lists: 10 the owner, 11 a local moderator, else the player's
 * permissions attribute. A player who logs out, or joins a game room, leaves every chat room.
 */
final class ChatRoomModule implements ServerModule {
    static final int CHAT = 5376;
    static final int CHAT_MESSAGE = 5377;
    static final int SYSTEM_MESSAGE = 5424;
    static final int JOIN = 5888;
    static final int JOIN_RESULT = 5889;
    static final int CREATE = 5890;
    static final int CREATE_RESULT = 5891;
    static final int LIST = 5892;
    static final int LIST_ROW = 5893;
    static final int PLAYERS = 5895;
    static final int PLAYER_CHANGE = 5896;
    static final int LEAVE = 5904;
    static final int LEFT = 5905;
    static final int KICK = 5909;
    static final int PASSWORD = 5913;
    static final int MOTD = 5920;
    static final int MOTD_CHANGED = 5921;
    static final int MODERATORS = 5924;
    static final int MODERATOR_LIST = 5925;
    static final int ADD_MODERATOR = 5926;
    static final int REMOVE_MODERATOR = 5927;
    static final int TOAST = 8192;

    @Override
    public void install(final GameServer server) {
        server.register(LIST, (session, message) -> {
            for (ChatRooms.Room room : rooms(server).rooms()) {
                Player owner = server.state().player(room.owner);
                GenericMessage row = new GenericMessage((short) LIST_ROW, 1024);
                row.putInt(room.id);
                row.putString(room.name);
                row.putInt(room.members.size());
                row.putInt(room.moderators.size());
                row.putInt(room.permissions);
                row.putBoolean(room.imageUpload);
                row.putInt(room.owner);
                row.putString(owner == null ? "" : owner.getName());
                session.send(row);
            }
        });
        server.register(JOIN, (session, message) -> join(server, session, message.getInt(), message.getString()));
        server.register(CREATE, (session, message) -> create(server, session, message));
        server.register(CHAT, (session, message) -> chat(server, session, message.getInt(), message.getString()));
        server.register(LEAVE, (session, message) -> {
            ChatRooms.Room room = rooms(server).room(message.getInt());
            if (room != null && room.members.contains(session.getPlayer())) {
                leave(server, room, session.getPlayer(), session.getPlayer().getName() + " has left the room.");
            }
        });
        server.register(PASSWORD, (session, message) -> {
            ChatRooms.Room room = rooms(server).room(message.getInt());
            String password = message.getString();
            if (room != null && room.owner == session.getPlayer().getId()) {
                room.password = password;
            }
        });
        server.register(MOTD, (session, message) -> {
            final ChatRooms.Room room = rooms(server).room(message.getInt());
            final String motd = message.getString();
            if (room != null && room.owner == session.getPlayer().getId()) {
                room.motd = motd;
                rooms(server).broadcast(room, () -> {
                    GenericMessage changed = new GenericMessage((short) MOTD_CHANGED, 1024);
                    changed.putInt(room.id);
                    changed.putString(motd);
                    return changed;
                });
            }
        });
        server.register(MODERATORS, (session, message) -> {
            ChatRooms.Room room = rooms(server).room(message.getInt());
            if (room != null) {
                session.send(moderatorList(server, room));
            }
        });
        server.register(ADD_MODERATOR, (session, message) -> {
            ChatRooms.Room room = rooms(server).room(message.getInt());
            String name = message.getString();
            Player player = server.state().playerByName(name.trim());
            if (room == null || !mayNameModerators(room, session.getPlayer())) {
                return;
            }
            if (player == null) {
                toast(session, "There is no player named " + name.trim() + ".");
            } else if (player.getId() != room.owner && room.moderators.add(player.getId())) {
                permissionsChanged(server, room, player);
            }
        });
        server.register(REMOVE_MODERATOR, (session, message) -> {
            ChatRooms.Room room = rooms(server).room(message.getInt());
            Player player = server.state().player(message.getInt());
            if (room != null && player != null && mayNameModerators(room, session.getPlayer())
                    && room.moderators.remove(player.getId())) {
                permissionsChanged(server, room, player);
            }
        });
        server.register(KICK, (session, message) -> {
            ChatRooms.Room room = rooms(server).room(message.getInt());
            Player player = server.state().player(message.getInt());
            int hours = message.getInt();
            Player kicker = session.getPlayer();
            if (room == null || player == null || !room.members.contains(player)) {
                return;
            }
            boolean mayKick = room.owner == kicker.getId() || room.moderators.contains(kicker.getId())
                    || OnlinePlayersModule.intAttribute(kicker, "permissions") >= 1;
            if (mayKick && room.owner != player.getId() && !room.moderators.contains(player.getId())) {
                room.bans.put(player.getId(), System.currentTimeMillis() + hours * 3600000L);
                leave(server, room, player, "!" + player.getName() + " was banned from the room for " + hours + " hour(s).");
            }
        });
        server.addListener(new SessionListener() {
            @Override
            public void closed(Session session) {
                Player player = session.getPlayer();
                if (player != null && !player.hasSession()) {
                    leaveAll(server, player);
                }
            }
        });
        GameRooms.addListener(new GameRooms.Listener() {
            @Override
            public void joined(GameRooms.Room room, Player player) {
                leaveAll(server, player);
            }

            @Override
            public void left(GameRooms.Room room, Player player) {
            }
        });
    }

    static ChatRooms rooms(GameServer server) {
        return server.state().ext(ChatRooms.class);
    }

    private static void join(final GameServer server, Session session, int roomId, String password) {
        final Player player = session.getPlayer();
        final ChatRooms.Room room = rooms(server).room(roomId);
        boolean owner = room != null && room.owner == player.getId();
        boolean moderator = room != null && room.moderators.contains(player.getId());
        if (room == null || room.isBanned(player)
                || (room.permissions == 1 && !owner && !moderator && !room.password.equals(password))
                || (room.permissions == 2 && !owner && !moderator)) {
            GenericMessage refused = new GenericMessage((short) JOIN_RESULT);
            refused.putInt(roomId);
            refused.putBoolean(false);
            session.send(refused);
            return;
        }
        boolean isNew = !room.members.contains(player);
        if (isNew) {
            room.members.add(player);
        }
        GenericMessage joined = new GenericMessage((short) JOIN_RESULT, 2048);
        joined.putInt(room.id);
        joined.putBoolean(true);
        joined.putBoolean(room.imageUpload);
        joined.putString(room.name);
        joined.putString(room.motd);
        joined.putInt(room.permissions);
        joined.putInt(room.owner);
        if (room.owner != -1) {
            joined.putString(owner ? room.password : "");
            joined.putInt(0);
            joined.putInt(99999);
            joined.putInt(1000);
        }
        session.send(joined);

        GenericMessage players = new GenericMessage((short) PLAYERS, 8192);
        players.putInt(room.id);
        players.putInt(room.members.size());
        for (Player member : room.members) {
            players.putInt(member.getId());
            players.putInt(room.permissionsOf(member));
        }
        session.send(players);

        if (isNew) {
            for (Player member : room.members) {
                Session other = member.getConnection();
                if (member != player && other != null) {
                    other.send(playerChange(room, player, true));
                    other.send(systemMessage(room, player.getName() + " has joined the room."));
                }
            }
            OnlinePlayersModule.update(server, player);
        }
    }

    private static void create(GameServer server, Session session, GenericMessage message) {
        String name = message.getString().trim();
        String motd = message.getString();
        int permissions = message.getInt();
        String password = message.getString();
        boolean imageUpload = message.getBoolean();
        Player player = session.getPlayer();
        GenericMessage answer = new GenericMessage((short) CREATE_RESULT);
        if (!"1".equals(player.getAttribute("premiumSocial"))) {
            toast(session, "Creating chat rooms needs the Social premium.");
            answer.putInt(-1);
        } else if (name.isEmpty() || rooms(server).roomByName(name) != null) {
            toast(session, name.isEmpty() ? "Please give the room a name." : "A chat room named " + name + " exists already.");
            answer.putInt(-1);
        } else {
            ChatRooms.Room room = rooms(server).add(name);
            room.motd = motd;
            room.permissions = permissions;
            room.password = password;
            room.imageUpload = imageUpload;
            room.owner = player.getId();
            answer.putInt(room.id);
        }
        session.send(answer);
    }

    private static void chat(GameServer server, Session session, int target, final String text) {
        final Player sender = session.getPlayer();
        if (target == 0 && GameRoundModule.chat(sender, text)) {
            // a line to the game room the sender is in
            return;
        }
        if (target >= 0) {
            final ChatRooms.Room room = rooms(server).room(target);
            if (room != null && room.members.contains(sender)) {
                rooms(server).broadcast(room, () -> {
                    GenericMessage line = new GenericMessage((short) CHAT_MESSAGE, 1024);
                    line.putInt(room.id);
                    line.putInt(sender.getId());
                    line.putString(sender.getName());
                    line.putInt(OnlinePlayersModule.intAttribute(sender, "avatarRevision"));
                    line.putInt(OnlinePlayersModule.intAttribute(sender, "playerRank"));
                    line.putInt(OnlinePlayersModule.intAttribute(sender, "reputation"));
                    line.putString(text);
                    line.putBoolean(OnlinePlayersModule.hasGallery(sender));
                    return line;
                });
            }
            return;
        }
        PrivateChatModule.whisper(server, session, -target, text);
    }

    /** Takes the player out of the room: 5905 to the player, 5896 and the system message to the others. */
    static void leave(GameServer server, final ChatRooms.Room room, final Player player, final String notice) {
        room.members.remove(player);
        Session session = player.getConnection();
        if (session != null) {
            GenericMessage left = new GenericMessage((short) LEFT);
            left.putInt(room.id);
            session.send(left);
        }
        rooms(server).broadcast(room, () -> playerChange(room, player, false));
        rooms(server).broadcast(room, () -> systemMessage(room, notice));
        OnlinePlayersModule.update(server, player);
    }

    private static void leaveAll(GameServer server, Player player) {
        for (ChatRooms.Room room : rooms(server).roomsOf(player)) {
            leave(server, room, player, player.getName() + " has left the room.");
        }
    }

    private static boolean mayNameModerators(ChatRooms.Room room, Player player) {
        return room.owner == player.getId() || OnlinePlayersModule.intAttribute(player, "permissions") >= 2;
    }

    private static void permissionsChanged(GameServer server, final ChatRooms.Room room, final Player player) {
        if (room.members.contains(player)) {
            rooms(server).broadcast(room, () -> playerChange(room, player, true));
        }
    }

    private static GenericMessage playerChange(ChatRooms.Room room, Player player, boolean present) {
        GenericMessage change = new GenericMessage((short) PLAYER_CHANGE);
        change.putInt(room.id);
        change.putBoolean(present);
        change.putInt(player.getId());
        if (present) {
            change.putInt(room.permissionsOf(player));
        }
        return change;
    }

    /** 5424 [text, room]; a text starting with "!" is shown even to players who hide system messages. */
    static GenericMessage systemMessage(ChatRooms.Room room, String text) {
        GenericMessage message = new GenericMessage((short) SYSTEM_MESSAGE, 1024);
        message.putString(text);
        message.putInt(room.id);
        return message;
    }

    private static GenericMessage moderatorList(GameServer server, ChatRooms.Room room) {
        GenericMessage list = new GenericMessage((short) MODERATOR_LIST, 8192);
        list.putInt(room.id);
        list.putInt(room.moderators.size());
        for (int id : room.moderators) {
            Player moderator = server.state().player(id);
            list.putInt(id);
            list.putString(moderator.getName());
            list.putInt(OnlinePlayersModule.intAttribute(moderator, "avatarRevision"));
            list.putInt(OnlinePlayersModule.intAttribute(moderator, "playerRank"));
            list.putInt(OnlinePlayersModule.intAttribute(moderator, "reputation"));
            list.putInt(OnlinePlayersModule.intAttribute(moderator, "permissions"));
            list.putBoolean(OnlinePlayersModule.hasGallery(moderator));
            list.putBoolean(moderator.hasSession());
            list.putBoolean(false);
        }
        return list;
    }

    static void toast(Session session, String text) {
        GenericMessage toast = new GenericMessage((short) TOAST, 1024);
        toast.putString(text);
        session.send(toast);
    }
}
