/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the private messages players sent each other (5376 with a negative target), which the
 * history request (5717) reads.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;

/** Reached through {@code state().ext(PrivateMessages.class)}; used under the state lock. */
public final class PrivateMessages {

    /** One message, with the time it was sent. */
    public static final class Entry {
        public final int senderId;
        public final int recipientId;
        public final long time;
        public final String text;

        Entry(int senderId, int recipientId, long time, String text) {
            this.senderId = senderId;
            this.recipientId = recipientId;
            this.time = time;
            this.text = text;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    void add(Player sender, Player recipient, String text) {
        entries.add(new Entry(sender.getId(), recipient.getId(), System.currentTimeMillis(), text));
    }

    /** The messages between the two players, oldest first. */
    public List<Entry> between(int playerId, int otherId) {
        List<Entry> list = new ArrayList<>();
        for (Entry entry : entries) {
            if ((entry.senderId == playerId && entry.recipientId == otherId)
                    || (entry.senderId == otherId && entry.recipientId == playerId)) {
                list.add(entry);
            }
        }
        return list;
    }
}
