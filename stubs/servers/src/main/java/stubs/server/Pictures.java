/*
 * Part of the stand-in for the game's server and web server (gs1.gameserver.example), which cannot
 * be had here: the avatars players uploaded and the photos they posted.
 */
package stubs.server;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Reached through {@link #of(ServerState)}; the methods take the server's lock. */
public final class Pictures {
    private ServerState state;
    /** Player id → revision → picture. */
    private final Map<Integer, TreeMap<Integer, byte[]>> avatars = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextImage = 1;

    public static Pictures of(ServerState state) {
        Pictures pictures = state.ext(Pictures.class);
        pictures.state = state;
        return pictures;
    }

    /**
     * Keeps a new avatar picture under the next revision (above the player's avatarRevision and
     * every uploaded one) and returns that revision.
     */
    public int addAvatar(Player player, byte[] picture) {
        synchronized (state) {
            TreeMap<Integer, byte[]> revisions = avatars.computeIfAbsent(player.getId(), id -> new TreeMap<>());
            int revision = Math.max(OnlinePlayersModule.intAttribute(player, "avatarRevision"),
                    revisions.isEmpty() ? 0 : revisions.lastKey()) + 1;
            revisions.put(revision, picture);
            return revision;
        }
    }

    /** The avatar picture of that revision, or null. */
    public byte[] avatar(Player player, int revision) {
        synchronized (state) {
            TreeMap<Integer, byte[]> revisions = avatars.get(player.getId());
            return revisions == null ? null : revisions.get(revision);
        }
    }

    /** Keeps a posted photo and returns its name. */
    public String addImage(Player player, byte[] picture) {
        synchronized (state) {
            String name = "p" + player.getId() + "i" + nextImage++;
            images.put(name, picture);
            return name;
        }
    }

    public byte[] image(String name) {
        synchronized (state) {
            return images.get(name);
        }
    }
}
