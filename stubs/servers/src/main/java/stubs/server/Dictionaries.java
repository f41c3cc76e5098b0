/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the dictionaries (word lists) a game room draws its words from, which the lobby lists when
 * a player creates a game room.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reached through {@code state().ext(Dictionaries.class)}; used under the state lock. */
public final class Dictionaries {

    /** One word list; 5766 sends name, language and the number of words. */
    public static final class Dictionary {
        public final String name;
        public final String language;
        public final List<String> words = new ArrayList<>();

        Dictionary(String name, String language, List<String> words) {
            this.name = name;
            this.language = language;
            this.words.addAll(words);
        }
    }

    private final Map<String, Dictionary> dictionaries = new LinkedHashMap<>();

    public Dictionaries() {
        add("English", "en", Arrays.asList("house", "cat", "tree", "sun", "boat", "flower", "car", "fish",
                "apple", "guitar", "rocket", "snowman", "bridge", "umbrella", "castle"));
        add("Deutsch", "de", Arrays.asList("Haus", "Katze", "Baum", "Sonne", "Boot", "Blume", "Auto", "Fisch",
                "Apfel", "Gitarre", "Rakete", "Schneemann", "Bruecke", "Regenschirm", "Burg"));
    }

    public Dictionary add(String name, String language, List<String> words) {
        Dictionary dictionary = new Dictionary(name, language, words);
        dictionaries.put(name, dictionary);
        return dictionary;
    }

    /** The dictionary with this name, or null. */
    public Dictionary dictionary(String name) {
        return dictionaries.get(name);
    }

    public List<Dictionary> dictionaries() {
        return new ArrayList<>(dictionaries.values());
    }
}
