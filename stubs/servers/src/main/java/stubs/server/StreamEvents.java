/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the event streams of the hub (what players did: new avatar, top sketch, new friend, ...).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reached through {@link #of(ServerState)}; the methods take the server's lock. Every event goes
 * to the global stream of every player online (5383), except new friendships, and to the friend
 * stream of the actor's friends online (5384), one event per message; at login a client gets both
 * streams (the last 100 events each).
 */
public final class StreamEvents {
    static final int GLOBAL_STREAM = 5383;
    static final int FRIEND_STREAM = 5384;

    /** Event types, as the app words them. */
    public static final String AVATAR = "EVENT_AVATAR";
    public static final String TOP_SKETCH = "EVENT_TOP_SKETCH";
    public static final String FRIEND_ADDED = "EVENT_FRIEND_ADDED";
    public static final String WON_ROUND = "EVENT_WONROUND";

    /** One event: the actor and the type's details (see the app's stream texts). */
    public static final class Event {
        public final int id;
        public final String type;
        public final Player actor;
        public final String detail1;
        public final String detail2;
        public final String textEn;
        public final String textDe;
        final long created = System.currentTimeMillis();

        Event(int id, String type, Player actor, String detail1, String detail2, String textEn, String textDe) {
            this.id = id;
            this.type = type;
            this.actor = actor;
            this.detail1 = detail1;
            this.detail2 = detail2;
            this.textEn = textEn;
            this.textDe = textDe;
        }

        /** New friendships are news for the friends only. */
        boolean global() {
            return !type.equals(FRIEND_ADDED);
        }
    }

    private ServerState state;
    private final List<Event> events = new ArrayList<>();
    private int nextId = 1;

    public static StreamEvents of(ServerState state) {
        StreamEvents events = state.ext(StreamEvents.class);
        events.state = state;
        return events;
    }

    /** Adds an event and sends it to the streams of the players online. */
    public Event add(String type, Player actor, String detail1, String detail2, String textEn, String textDe) {
        synchronized (state) {
            Event event = new Event(nextId++, type, actor, detail1, detail2, textEn, textDe);
            events.add(event);
            List<Player> friends = Friendships.of(state).friendsOf(actor);
            for (Player player : Players.online(state)) {
                if (event.global()) {
                    Players.send(player, message(GLOBAL_STREAM, List.of(event)));
                }
                if (friends.contains(player)) {
                    Players.send(player, message(FRIEND_STREAM, List.of(event)));
                }
            }
            return event;
        }
    }

    /** A new top sketch: the sketch id and its score, the word in both languages. */
    public Event addTopSketch(Sketches.Sketch sketch) {
        return add(TOP_SKETCH, sketch.owner, String.valueOf(sketch.id), String.valueOf(sketch.score), sketch.word, sketch.word);
    }

    /** Both streams for a player who just logged in. */
    void sendStreams(Player player) {
        synchronized (state) {
            List<Player> friends = Friendships.of(state).friendsOf(player);
            List<Event> globalEvents = new ArrayList<>();
            List<Event> friendEvents = new ArrayList<>();
            for (Event event : events) {
                if (event.global()) {
                    globalEvents.add(event);
                }
                if (friends.contains(event.actor)) {
                    friendEvents.add(event);
                }
            }
            Players.send(player, message(GLOBAL_STREAM, last(globalEvents)));
            Players.send(player, message(FRIEND_STREAM, last(friendEvents)));
        }
    }

    private static List<Event> last(List<Event> list) {
        return list.subList(Math.max(0, list.size() - 100), list.size());
    }

    /**
     * 5383 / 5384 [int n, n × (int eventId, string type, string detail1, string detail2, string
     * textEn, string textDe, int minutesAgo, int playerId, string name, int avatarRevision, int
     * rank, int reputation, int permissions, bool hasGallery)], oldest first.
     */
    private static GenericMessage message(int opcode, List<Event> list) {
        GenericMessage message = new GenericMessage((short) opcode, GenericMessage.MAX_MESSAGE_LENGTH);
        message.putInt(list.size());
        long now = System.currentTimeMillis();
        for (Event event : list) {
            Player actor = event.actor;
            message.putInt(event.id);
            message.putString(event.type);
            message.putString(event.detail1);
            message.putString(event.detail2);
            message.putString(event.textEn);
            message.putString(event.textDe);
            message.putInt((int) ((now - event.created) / 60000));
            message.putInt(actor.getId());
            message.putString(actor.getName());
            message.putInt(OnlinePlayersModule.intAttribute(actor, "avatarRevision"));
            message.putInt(OnlinePlayersModule.intAttribute(actor, "playerRank"));
            message.putInt(OnlinePlayersModule.intAttribute(actor, "reputation"));
            message.putInt(OnlinePlayersModule.intAttribute(actor, "permissions"));
            message.putBoolean(OnlinePlayersModule.hasGallery(actor));
        }
        return message;
    }
}
