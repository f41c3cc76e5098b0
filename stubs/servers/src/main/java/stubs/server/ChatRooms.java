/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: its chat rooms, who is in them, their local moderators and bans. The lobby's chat-room
 * requests (ChatRoomModule) and whatever else is posted into a room read and change this state.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/** Reached through {@code state().ext(ChatRooms.class)}; used under the state lock. */
public final class ChatRooms {
    /** Room permissions of the owner and of local moderators, as 5895/5896 send them. */
    public static final int OWNER = 10;
    public static final int LOCAL_MODERATOR = 11;

    /** One chat room; the fields are what 5889 and 5893 send. */
    public static final class Room {
        public final int id;
        public String name;
        public String motd = "";
        /** 0 public, 1 password, 2 friends. */
        public int permissions;
        public String password = "";
        /** Members may post images (5952). */
        public boolean imageUpload;
        /** Player id of the owner, -1 for an official room. */
        public int owner = -1;
        public final List<Player> members = new ArrayList<>();
        /** Player ids of the local moderators the owner named. */
        public final Set<Integer> moderators = new LinkedHashSet<>();
        /** Player id → end of the ban (System.currentTimeMillis()). */
        public final Map<Integer, Long> bans = new HashMap<>();

        Room(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public boolean isBanned(Player player) {
            Long until = bans.get(player.getId());
            return until != null && until > System.currentTimeMillis();
        }

        /** 10 the owner, 11 a local moderator, else the player's own permissions attribute. */
        public int permissionsOf(Player player) {
            if (player.getId() == owner) {
                return OWNER;
            }
            if (moderators.contains(player.getId())) {
                return LOCAL_MODERATOR;
            }
            return Integer.parseInt(player.getAttribute("permissions"));
        }
    }

    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private int nextId = 1;

    public Room add(String name) {
        Room room = new Room(nextId++, name);
        rooms.put(room.id, room);
        return room;
    }

    public Room room(int id) {
        return rooms.get(id);
    }

    /** Names compare without case. */
    public Room roomByName(String name) {
        for (Room room : rooms.values()) {
            if (room.name.equalsIgnoreCase(name)) {
                return room;
            }
        }
        return null;
    }

    public List<Room> rooms() {
        return new ArrayList<>(rooms.values());
    }

    /** The rooms the player is in. */
    public List<Room> roomsOf(Player player) {
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.members.contains(player)) {
                list.add(room);
            }
        }
        return list;
    }

    /**
     * Sends a message to every member of the room that is connected; the supplier builds one per
     * recipient (a message can be sent once).
     */
    public void broadcast(Room room, Supplier<GenericMessage> message) {
        for (Player member : new ArrayList<>(room.members)) {
            Session session = member.getConnection();
            if (session != null) {
                session.send(message.get());
            }
        }
    }
}
