/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the private messages between players.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reached through {@link #of(ServerState)}; the methods take the server's lock. A message is
 * kept, delivered to both players' connections (5712) and leaves the recipient a notification.
 */
public final class PrivateMessages {
    static final int PRIVATE_MESSAGE = 5712;

    /** One message. */
    public static final class Message {
        public final Player from;
        public final Player to;
        public final String text;
        final long sent = System.currentTimeMillis();

        Message(Player from, Player to, String text) {
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    private ServerState state;
    private final List<Message> messages = new ArrayList<>();

    public static PrivateMessages of(ServerState state) {
        PrivateMessages messages = state.ext(PrivateMessages.class);
        messages.state = state;
        return messages;
    }

    /**
     * Sends a message from one player to another. Each side gets 5712 [int partnerId, int senderId,
     * string senderName, int avatarRevision, int rank, int reputation, bool hasGallery, string text
     * [, string recipientName]], the partner being the other player from its own side: the
     * recipient gets its sender as partner (ids equal), the sender gets the recipient and its name.
     */
    public void send(Player from, Player to, String text) {
        synchronized (state) {
            messages.add(new Message(from, to, text));
            Players.send(to, message(from, from, text, null));
            Players.send(from, message(to, from, text, to.getName()));
            Notifications.of(state).add(to, Notifications.PRIVATE_MESSAGE, from);
        }
    }

    /** The messages between the two players, oldest first. */
    public List<Message> between(Player a, Player b) {
        synchronized (state) {
            List<Message> list = new ArrayList<>();
            for (Message message : messages) {
                if ((message.from == a && message.to == b) || (message.from == b && message.to == a)) {
                    list.add(message);
                }
            }
            return list;
        }
    }

    private static GenericMessage message(Player partner, Player sender, String text, String recipientName) {
        GenericMessage message = new GenericMessage((short) PRIVATE_MESSAGE, 2048);
        message.putInt(partner.getId());
        message.putInt(sender.getId());
        message.putString(sender.getName());
        message.putInt(OnlinePlayersModule.intAttribute(sender, "avatarRevision"));
        message.putInt(OnlinePlayersModule.intAttribute(sender, "playerRank"));
        message.putInt(OnlinePlayersModule.intAttribute(sender, "reputation"));
        message.putBoolean(OnlinePlayersModule.hasGallery(sender));
        message.putString(text);
        if (recipientName != null) {
            message.putString(recipientName);
        }
        return message;
    }
}
