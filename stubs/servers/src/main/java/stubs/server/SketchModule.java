/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: top sketches (5520 → 5521), the friends' top sketches (5522 → 5523), a player's own
 * sketches (5936 → 5937) and gallery (5938 → 5939), and locking, unlocking and deleting one's own
 * sketches (5968, 5969, 5970).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.List;

/**
 * Top sketch rows: int sketchId, float score, string word, int playerId, string name, int
 * avatarRevision, int reputation, int permissions, bool hasGallery. 5523 with n = 0 when the
 * player has no friends. 5937 [int n; if n > 0: int playerId, string name, int avatarRevision, int
 * reputation, int permissions, n × (int sketchId, float score, bool locked, string word)].
 * 5939 [int playerId, string name, int avatarRevision, int reputation, int permissions, int n, n ×
 * (int sketchId, float score, string word)]; a player without a gallery (art exhibition) shows
 * none. Lock, unlock and delete act on the player's own sketches only and need the art exhibition.
 */
final class SketchModule implements ServerModule {
    static final int TOP = 5520;
    static final int TOP_ANSWER = 5521;
    static final int FRIENDS_TOP = 5522;
    static final int FRIENDS_TOP_ANSWER = 5523;
    static final int OWN = 5936;
    static final int OWN_ANSWER = 5937;
    static final int GALLERY = 5938;
    static final int GALLERY_ANSWER = 5939;
    static final int LOCK = 5968;
    static final int UNLOCK = 5969;
    static final int DELETE = 5970;

    @Override
    public void install(final GameServer server) {
        server.register(TOP, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                session.send(top(TOP_ANSWER, Sketches.of(server.state()).best(null)));
            }
        });
        server.register(FRIENDS_TOP, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                List<Player> friends = Friendships.of(server.state()).friendsOf(session.getPlayer());
                List<Sketches.Sketch> best = Sketches.of(server.state()).best(friends);
                session.send(top(FRIENDS_TOP_ANSWER, friends.isEmpty() ? List.of() : best));
            }
        });
        server.register(OWN, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                Player player = session.getPlayer();
                List<Sketches.Sketch> own = Sketches.of(server.state()).by(player);
                GenericMessage answer = new GenericMessage((short) OWN_ANSWER, GenericMessage.MAX_MESSAGE_LENGTH);
                answer.putInt(own.size());
                if (!own.isEmpty()) {
                    answer.putInt(player.getId());
                    putOwner(answer, player);
                    for (Sketches.Sketch sketch : own) {
                        answer.putInt(sketch.id);
                        answer.putFloat(sketch.score);
                        answer.putBoolean(sketch.locked);
                        answer.putString(sketch.word);
                    }
                }
                session.send(answer);
            }
        });
        server.register(GALLERY, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                Player owner = server.state().player(message.getInt());
                if (owner == null) {
                    return;
                }
                List<Sketches.Sketch> gallery = OnlinePlayersModule.hasGallery(owner)
                        ? Sketches.of(server.state()).by(owner) : List.of();
                GenericMessage answer = new GenericMessage((short) GALLERY_ANSWER, GenericMessage.MAX_MESSAGE_LENGTH);
                answer.putInt(owner.getId());
                putOwner(answer, owner);
                answer.putInt(gallery.size());
                for (Sketches.Sketch sketch : gallery) {
                    answer.putInt(sketch.id);
                    answer.putFloat(sketch.score);
                    answer.putString(sketch.word);
                }
                session.send(answer);
            }
        });
        for (final int opcode : new int[] {LOCK, UNLOCK, DELETE}) {
            server.register(opcode, new Handler() {
                @Override
                public void handle(Session session, GenericMessage message) {
                    Sketches sketches = Sketches.of(server.state());
                    Sketches.Sketch sketch = sketches.get(message.getInt());
                    Player player = session.getPlayer();
                    if (sketch == null || sketch.owner != player || !OnlinePlayersModule.hasGallery(player)) {
                        return;
                    }
                    if (opcode == DELETE) {
                        sketches.remove(sketch);
                    } else {
                        sketch.locked = opcode == LOCK;
                    }
                }
            });
        }
    }

    private static GenericMessage top(int opcode, List<Sketches.Sketch> list) {
        GenericMessage answer = new GenericMessage((short) opcode, GenericMessage.MAX_MESSAGE_LENGTH);
        answer.putInt(list.size());
        for (Sketches.Sketch sketch : list) {
            answer.putInt(sketch.id);
            answer.putFloat(sketch.score);
            answer.putString(sketch.word);
            answer.putInt(sketch.owner.getId());
            answer.putString(sketch.owner.getName());
            answer.putInt(OnlinePlayersModule.intAttribute(sketch.owner, "avatarRevision"));
            answer.putInt(OnlinePlayersModule.intAttribute(sketch.owner, "reputation"));
            answer.putInt(OnlinePlayersModule.intAttribute(sketch.owner, "permissions"));
            answer.putBoolean(OnlinePlayersModule.hasGallery(sketch.owner));
        }
        return answer;
    }

    private static void putOwner(GenericMessage answer, Player owner) {
        answer.putString(owner.getName());
        answer.putInt(OnlinePlayersModule.intAttribute(owner, "avatarRevision"));
        answer.putInt(OnlinePlayersModule.intAttribute(owner, "reputation"));
        answer.putInt(OnlinePlayersModule.intAttribute(owner, "permissions"));
    }
}
