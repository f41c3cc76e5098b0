/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: its game rooms and who is in them. The lobby's list, info and create requests and the
 * rounds inside a room read and change this state.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reached through {@code state().ext(GameRooms.class)}; used under the state lock. */
public final class GameRooms {

    /** Told when a player joined (after 5394 [1, …] went out) or left a room. */
    public interface Listener {
        void joined(Room room, Player player);

        void left(Room room, Player player);
    }

    /** One game room; the fields are what 5392 and 5396 send. */
    public static final class Room {
        public final int id;
        public String name;
        /** Player id of the owner, -1 for an official room. */
        public int owner = -1;
        /** 0 normal, 1 speed. */
        public int mode;
        /** 0 official, else custom. */
        public int type;
        /** 0 public, 1 password, 2 friends. */
        public int permissions;
        public String dictionary = "English";
        public String language = "en";
        public String motd = "";
        public String password = "";
        public int maxPlayers = 8;
        public int minReputation;
        public int minutesRemaining = 60;
        /** The factor for the points won here, which the room's info shows. */
        public float multiplier = 1f;
        public final List<Player> members = new ArrayList<>();

        Room(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /** What both the lobby's row (5392, after the id) and the room info (5408) send. */
        void putListing(GenericMessage message) {
            message.putString(name);
            message.putInt(owner);
            message.putInt(mode);
            message.putInt(type);
            message.putInt(permissions);
            message.putString(dictionary);
            message.putString(language);
            message.putInt(maxPlayers);
            message.putInt(members.size());
            message.putInt(minutesRemaining);
        }
    }

    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    /** Modules register once, at install; the list outlives {@link GameServer#reset()}. */
    private static final List<Listener> listeners = new ArrayList<>();
    private int nextId = 1;

    public Room add(String name) {
        Room room = new Room(nextId++, name);
        rooms.put(room.id, room);
        return room;
    }

    public Room room(int id) {
        return rooms.get(id);
    }

    public List<Room> rooms() {
        return new ArrayList<>(rooms.values());
    }

    public void remove(Room room) {
        rooms.remove(room.id);
    }

    /** The room the player is in, or null. */
    public Room roomOf(Player player) {
        for (Room room : rooms.values()) {
            if (room.members.contains(player)) {
                return room;
            }
        }
        return null;
    }

    public static synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    void joined(Room room, Player player) {
        room.members.add(player);
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.joined(room, player);
        }
    }

    void left(Room room, Player player) {
        room.members.remove(player);
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.left(room, player);
        }
    }
}
