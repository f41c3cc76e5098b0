/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the player search (5648 → 5649).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 5648 [string text] finds the players whose names contain the text (case ignored): 5649 [int n,
 * n × (row of FriendsModule, bool friend)], at most 50 rows; a blank text gets n = -1.
 */
final class SearchModule implements ServerModule {
    static final int SEARCH = 5648;
    static final int SEARCH_ANSWER = 5649;
    static final int MAX_ROWS = 50;

    @Override
    public void install(final GameServer server) {
        server.register(SEARCH, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                String text = message.getString().trim().toLowerCase(Locale.ROOT);
                GenericMessage answer = new GenericMessage((short) SEARCH_ANSWER, GenericMessage.MAX_MESSAGE_LENGTH);
                if (text.isEmpty()) {
                    answer.putInt(-1);
                    session.send(answer);
                    return;
                }
                List<Player> found = new ArrayList<>();
                for (Player player : server.state().players()) {
                    if (found.size() < MAX_ROWS && player.getName().toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(player);
                    }
                }
                Friendships friendships = Friendships.of(server.state());
                answer.putInt(found.size());
                for (Player player : found) {
                    FriendsModule.putRow(answer, player);
                    answer.putBoolean(friendships.areFriends(session.getPlayer(), player));
                }
                session.send(answer);
            }
        });
    }
}
