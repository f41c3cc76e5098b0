/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the sketches players drew that were kept (top sketches, galleries), with their pictures.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Reached through {@link #of(ServerState)}; the methods take the server's lock. */
public final class Sketches {

    /** One kept sketch; the picture is what sketch.php serves. */
    public static final class Sketch {
        public final int id;
        public final Player owner;
        public final String word;
        public final float score;
        public boolean locked;
        final byte[] picture;

        Sketch(int id, Player owner, String word, float score, byte[] picture) {
            this.id = id;
            this.owner = owner;
            this.word = word;
            this.score = score;
            this.picture = picture;
        }
    }

    private ServerState state;
    private final List<Sketch> sketches = new ArrayList<>();
    private int nextId = 1;

    public static Sketches of(ServerState state) {
        Sketches sketches = state.ext(Sketches.class);
        sketches.state = state;
        return sketches;
    }

    /** Keeps a sketch (the picture as PNG or JPEG bytes); ids count up from 1. */
    public Sketch add(Player owner, String word, float score, byte[] picture) {
        synchronized (state) {
            Sketch sketch = new Sketch(nextId++, owner, word, score, picture);
            sketches.add(sketch);
            return sketch;
        }
    }

    public Sketch get(int id) {
        synchronized (state) {
            for (Sketch sketch : sketches) {
                if (sketch.id == id) {
                    return sketch;
                }
            }
            return null;
        }
    }

    public boolean remove(Sketch sketch) {
        synchronized (state) {
            return sketches.remove(sketch);
        }
    }

    /** The player's sketches, oldest first. */
    public List<Sketch> by(Player owner) {
        synchronized (state) {
            List<Sketch> list = new ArrayList<>();
            for (Sketch sketch : sketches) {
                if (sketch.owner == owner) {
                    list.add(sketch);
                }
            }
            return list;
        }
    }

    /** The best sketches of the given players (all players if null), best first, at most 50. */
    public List<Sketch> best(List<Player> owners) {
        synchronized (state) {
            List<Sketch> list = new ArrayList<>();
            for (Sketch sketch : sketches) {
                if (owners == null || owners.contains(sketch.owner)) {
                    list.add(sketch);
                }
            }
            list.sort(Comparator.comparingDouble((Sketch sketch) -> -sketch.score));
            return list.subList(0, Math.min(50, list.size()));
        }
    }
}
