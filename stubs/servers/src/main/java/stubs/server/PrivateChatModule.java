/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: private messages between players (5376 with a negative target, 5712) and the history of
 * a conversation (5717 → 5718).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.List;

/**
 * 5376 [int -playerId, string text] (ChatRoomModule hands it on) sends a private message
 * (PrivateMessages.send), also to a player offline; an unknown player gets 8192 [text].
 * 5717 [int partnerId] is answered with 5718 [int partnerId, int n, n × (int senderId, int ageMs,
 * string text)], the last 50 messages between the two, oldest first.
 */
final class PrivateChatModule implements ServerModule {
    static final int HISTORY = 5717;
    static final int HISTORY_ANSWER = 5718;

    @Override
    public void install(final GameServer server) {
        server.register(HISTORY, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                int partnerId = message.getInt();
                Player partner = server.state().player(partnerId);
                List<PrivateMessages.Message> history = partner == null ? List.of()
                        : PrivateMessages.of(server.state()).between(session.getPlayer(), partner);
                history = history.subList(Math.max(0, history.size() - 50), history.size());
                GenericMessage answer = new GenericMessage((short) HISTORY_ANSWER, GenericMessage.MAX_MESSAGE_LENGTH);
                answer.putInt(partnerId);
                answer.putInt(history.size());
                long now = System.currentTimeMillis();
                for (PrivateMessages.Message each : history) {
                    answer.putInt(each.from.getId());
                    answer.putInt((int) Math.min(Integer.MAX_VALUE, now - each.sent));
                    answer.putString(each.text);
                }
                session.send(answer);
            }
        });
    }

    /** A private message from the session's player to the player with this id (5376 [-id, text]). */
    static void whisper(GameServer server, Session session, int playerId, String text) {
        Player to = server.state().player(playerId);
        if (to == null) {
            ChatRoomModule.toast(session, "There is no such player.");
            return;
        }
        PrivateMessages.of(server.state()).send(session.getPlayer(), to, text);
    }
}
