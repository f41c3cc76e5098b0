/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: chat lines (5376) and private messages between two players (5712).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 5376 [int target, string text] is one opcode for every kind of chat line: a negative target is a
 * private message (whisper) to the player with id -target; other targets go to the
 * {@link Route}s other modules add (the game room a player is in, chat rooms), the first that
 * takes the line.
 * A private message goes out as 5712 [int partnerId, int senderId, string senderName, int
 * revision, int rank, int reputation, bool hasGallery, string text, string recipientName only
 * when partnerId != senderId]: to the recipient with both ids the sender's, and back to the
 * sender with the recipient's id first and the recipient's name last. An unknown recipient gets
 * the sender a system line (5424). Messages are kept in {@link PrivateMessages}; 5717 [int
 * playerId] asks for those with that player: 5718 [int playerId, int count, per message int
 * senderId, int ageMs, string text], oldest first.
 */
final class ChatModule implements ServerModule {
    static final int CHAT = 5376;
    static final int PRIVATE_MESSAGE = 5712;
    static final int SYSTEM_LINE = 5424;
    static final int HISTORY = 5717;
    static final int HISTORY_RESULT = 5718;

    /** Takes a chat line (true) or leaves it to the next route (false). */
    interface Route {
        boolean handle(Session session, int target, String text);
    }

    /** Modules add routes once, at install; the list outlives {@link GameServer#reset()}. */
    private static final List<Route> routes = new ArrayList<>();

    static synchronized void addRoute(Route route) {
        routes.add(route);
    }

    @Override
    public void install(final GameServer server) {
        server.register(CHAT, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                int target = message.getInt();
                String text = message.getString();
                if (session.getPlayer() == null) {
                    return;
                }
                if (target < 0) {
                    sendPrivate(server.state(), session.getPlayer(), -target, text);
                    return;
                }
                List<Route> list;
                synchronized (ChatModule.class) {
                    list = new ArrayList<>(routes);
                }
                for (Route route : list) {
                    if (route.handle(session, target, text)) {
                        return;
                    }
                }
                System.err.println("[game stand-in] no chat route for target " + target + " from " + session);
            }
        });
        server.register(HISTORY, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                int otherId = message.getInt();
                List<PrivateMessages.Entry> entries = server.state().ext(PrivateMessages.class)
                        .between(session.getPlayer().getId(), otherId);
                GenericMessage answer = new GenericMessage((short) HISTORY_RESULT, 16384);
                answer.putInt(otherId);
                answer.putInt(entries.size());
                long now = System.currentTimeMillis();
                for (PrivateMessages.Entry entry : entries) {
                    answer.putInt(entry.senderId);
                    answer.putInt((int) (now - entry.time));
                    answer.putString(entry.text);
                }
                session.send(answer);
            }
        });
    }

    static void sendPrivate(ServerState state, Player sender, int recipientId, String text) {
        Player recipient = state.player(recipientId);
        if (recipient == null) {
            systemLine(sender, "No player of that name is online.");
            return;
        }
        state.ext(PrivateMessages.class).add(sender, recipient, text);
        send(recipient, privateMessage(sender, sender.getId(), text, null));
        send(sender, privateMessage(sender, recipient.getId(), text, recipient.getName()));
    }

    private static GenericMessage privateMessage(Player sender, int partnerId, String text, String recipientName) {
        GenericMessage message = new GenericMessage((short) PRIVATE_MESSAGE, 1024);
        message.putInt(partnerId);
        message.putInt(sender.getId());
        message.putString(sender.getName());
        message.putInt(PlayerTable.number(sender, "avatarRevision"));
        message.putInt(PlayerTable.number(sender, "playerRank"));
        message.putInt(PlayerTable.number(sender, "reputation"));
        message.putBoolean(false);
        message.putString(text);
        if (recipientName != null) {
            message.putString(recipientName);
        }
        return message;
    }

    /** 5424 [string text] to the player, if connected. */
    static void systemLine(Player player, String text) {
        GenericMessage message = new GenericMessage((short) SYSTEM_LINE, 1024);
        message.putString(text);
        send(player, message);
    }

    /** Sends to the player's open connection; a player without one misses it. */
    static void send(Player player, GenericMessage message) {
        Session session = player.getConnection();
        if (session != null) {
            session.send(message);
        }
    }
}
