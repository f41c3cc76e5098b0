/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the chat line 5376 [int target, string text], which every screen sends. What the target
 * means depends on its value: a negative one is a private message to the player with that id
 * (PrivateChatModule), the others are rooms. Each module that serves a kind of target adds itself
 * with {@link #addTarget} when it installs.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChatLineModule implements ServerModule {
    static final int CHAT_LINE = 5376;

    /** One kind of chat target. */
    public interface Target {
        /** Whether this target is served here, for this sender. */
        boolean accepts(Session session, int target);

        void handle(Session session, int target, String text) throws Exception;
    }

    /** Modules add their targets once, at install; the list outlives {@link GameServer#reset()}. */
    private static final List<Target> targets = new CopyOnWriteArrayList<>();

    public static void addTarget(Target target) {
        targets.add(target);
    }

    @Override
    public void install(GameServer server) {
        server.register(CHAT_LINE, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) throws Exception {
                int target = message.getInt();
                String text = message.getString();
                for (Target each : targets) {
                    if (each.accepts(session, target)) {
                        each.handle(session, target, text);
                        return;
                    }
                }
                System.err.println("[game stand-in] no chat target " + target + " from " + session);
            }
        });
    }
}
