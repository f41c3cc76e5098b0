/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the game running in each game room (waiting, countdown, turns, scores, votes, bans) and
 * its timings, which tests shorten. The words come from the room's dictionary (Dictionaries).
 */
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Reached through {@code state().ext(GameRounds.class)}; used under the state lock. Set the
 * timings before the players join.
 */
public final class GameRounds {

    public enum Phase { WAITING, COUNTDOWN, TURN, TURN_END, GAME_OVER }

    /** The game in one room. */
    public static final class Round {
        public final GameRooms.Room room;
        public Phase phase = Phase.WAITING;
        /** Points per player id. */
        public final Map<Integer, Integer> scores = new LinkedHashMap<>();
        /** The player drawing now, or who drew last. */
        public Player artist;
        public String word = "";
        /** Letters of the word the hints show, from its start. */
        public int revealed;
        /** Who guessed the word this turn, first first. */
        public final List<Player> guessed = new ArrayList<>();
        /** Ids of the players who drew in this round (each draws once a round). */
        final Set<Integer> drewThisRound = new HashSet<>();
        /** Rounds finished. */
        public int round;
        /** The drawing commands of this turn (one 5456 payload each), for players who join late. */
        final List<byte[]> drawing = new ArrayList<>();
        /** Like (true) or dislike (false) per player id, for the sketch of the last turn. */
        public final Map<Integer, Boolean> votes = new HashMap<>();
        /** Ids of the players who voted to kick, per player id. */
        public final Map<Integer, Set<Integer>> kickVotes = new HashMap<>();
        /** When the countdown or turn ends (ms). */
        long endsAt;
        /** Counts the timers set; a timer that is not the latest does nothing. */
        int timer;

        Round(GameRooms.Room room) {
            this.room = room;
        }
    }

    /** Seconds of the countdown before the first turn (5414). */
    public int countdownSeconds = 10;
    /** Seconds of a turn (5415). */
    public int turnSeconds = 90;
    /** After the first right guess a turn ends at the latest this many seconds later (5429). */
    public int afterGuessSeconds = 20;
    /** Seconds between the end of a turn and the next one. */
    public int turnEndSeconds = 5;
    /** A game: each player draws once a round. */
    public int rounds = 3;
    /** Players a game needs; with fewer the room waits (5413). */
    public int minPlayers = 2;

    private final Map<Integer, Round> games = new HashMap<>();
    /** Until when (ms) a player id is banned, per room id. */
    private final Map<Integer, Map<Integer, Long>> bans = new HashMap<>();
    private final Random random = new Random();

    /** The game in the room, or null while nobody is in it. */
    public Round round(GameRooms.Room room) {
        Round round = games.get(room.id);
        return round != null && round.room == room ? round : null;
    }

    Round open(GameRooms.Room room) {
        Round round = round(room);
        if (round == null) {
            round = new Round(room);
            games.put(room.id, round);
        }
        return round;
    }

    void close(Round round) {
        games.remove(round.room.id);
    }

    /** A word of the list other than the given one (when the list has another). */
    String pickWord(List<String> words, String other) {
        List<String> choice = new ArrayList<>(words);
        if (choice.size() > 1) {
            choice.remove(other);
        }
        return choice.get(random.nextInt(choice.size()));
    }

    void ban(GameRooms.Room room, Player player, int hours) {
        Map<Integer, Long> roomBans = bans.get(room.id);
        if (roomBans == null) {
            roomBans = new HashMap<>();
            bans.put(room.id, roomBans);
        }
        roomBans.put(player.getId(), System.currentTimeMillis() + hours * 3600000L);
    }

    /** Until when (ms) the player is banned from the room; 0 if not. */
    public long bannedUntil(GameRooms.Room room, Player player) {
        Map<Integer, Long> roomBans = bans.get(room.id);
        Long until = roomBans != null ? roomBans.get(player.getId()) : null;
        return until != null && until > System.currentTimeMillis() ? until : 0;
    }
}
