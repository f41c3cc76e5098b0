/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the game inside a game room, from the join to the game's end.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The room's state goes out after a join (the players' table entries, 5385, come from
 * OnlinePlayersModule): 5408 [string name, int owner, int mode, int type, int permissions, string
 * dictionary, string language, int maxPlayers, int numPlayers, int minutesRemaining], to the others
 * 5409 [int numPlayers], and to all 5410 [int count, per member: int id, string name, int
 * avatarRevision, int rank, int reputation, bool hasGallery, int score]. With fewer than minPlayers
 * the room waits (5413); with enough a countdown runs (5414 [int seconds]), then the turns: each
 * member draws once a round, in the order they joined, a word of the room's dictionary ({@link
 * Dictionaries}): 5415 [true, int seconds, string word, int 0, int 0, string hint] to the artist,
 * 5415 [false, int seconds, string artistName, string hint] to the others (the hint: a letter or
 * "_" per letter of the word).
 * <p>
 * The artist's drawing (5456, one command each) goes to the other members as 5457 and never back to
 * the artist; it is relayed only during a turn, and a member who joins during one gets the turn's
 * drawing so far, after a clear and a brush. Chat lines to the room (5376 [0,
 * text], which ChatRoomModule hands to {@link #chat}) are guesses: the word from a guesser gets
 * 5430 to that guesser, 5431 to the others, a system line (5424), the new scores (5410) and, after
 * the first right guess, a shorter time (5429 [int seconds, string artistName]); any other line
 * goes to every member as 5377 [int 0, int senderId, string name, int revision, int rank, int
 * reputation, string text, bool hasGallery], except lines naming the word during a turn. The
 * artist's 5472 reveals one more letter (5473 [string hint] to all); 5461 skips the word (5462
 * [string word, int 0] to the artist, the new hint to the others). A turn ends when the time is up,
 * everybody guessed or the artist left: 5424 with the word, 5477 [string artistName] to the others
 * (5478 like, 5479 dislike, once each; a like counts to the artist's numLikes), then 5416 and the
 * next turn, or, after the last turn, 5417 without 5416 (the players keep the picture for free
 * doodling).
 * <p>
 * 5445 [string name] votes to kick a member; a majority of the others kicks. 5447 [string name, int
 * hours] from the room's owner bans a member for that long (the join answers -3 meanwhile). A
 * kicked or banned player gets 5446 [bool false, string text], leaves the room and is disconnected;
 * the app's reconnect resumes its session in the lobby.
 */
final class GameRoundModule implements ServerModule, GameRooms.Listener {
    static final int ROOM_INFO = 5408;
    static final int PLAYER_COUNT = 5409;
    static final int SCORES = 5410;
    static final int WAITING = 5413;
    static final int STARTING = 5414;
    static final int TURN_START = 5415;
    static final int TURN_END = 5416;
    static final int GAME_OVER = 5417;
    static final int TIMER = 5429;
    static final int YOU_GUESSED = 5430;
    static final int OTHER_GUESSED = 5431;
    static final int CHAT_LINE = 5377;
    static final int DRAW = 5456;
    static final int DRAWING = 5457;
    static final int SKIP = 5461;
    static final int NEW_WORD = 5462;
    static final int HINT = 5472;
    static final int HINT_SHOWN = 5473;
    static final int LIKE_BANNER = 5477;
    static final int LIKE = 5478;
    static final int DISLIKE = 5479;
    static final int VOTE_KICK = 5445;
    static final int KICKED = 5446;
    static final int BAN = 5447;
    static final int SYSTEM_LINE = 5424;

    /** Drawing commands: clear, and a brush (tool, size, r, g, b). */
    private static final short CLEAR = 4;
    private static final short BRUSH = 0;

    private static final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "game-stand-in-rounds");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /** The module the server installed (one server per JVM). */
    private static GameRoundModule installed;

    private GameServer server;

    @Override
    public void install(final GameServer server) {
        this.server = server;
        installed = this;
        GameRooms.addListener(this);
        server.register(DRAW, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                GameRounds.Round round = artistTurn(session.getPlayer());
                if (round != null && message.getSize() > 0) {
                    byte[] command = new byte[message.getSize()];
                    message.encode(ByteBuffer.wrap(command));
                    round.drawing.add(command);
                    for (Player member : others(round, round.artist)) {
                        send(member, new GenericMessage((short) DRAWING, ByteBuffer.wrap(command.clone())));
                    }
                }
            }
        });
        server.register(HINT, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                GameRounds.Round round = artistTurn(session.getPlayer());
                if (round != null && round.revealed < round.word.length() - 1) {
                    round.revealed++;
                    broadcast(round, hintMessage(round), null);
                }
            }
        });
        server.register(SKIP, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                GameRounds.Round round = artistTurn(session.getPlayer());
                if (round != null) {
                    round.word = rounds().pickWord(words(round), round.word);
                    round.revealed = 0;
                    GenericMessage newWord = new GenericMessage((short) NEW_WORD, 1024);
                    newWord.putString(round.word);
                    newWord.putInt(0);
                    send(round.artist, newWord);
                    for (Player member : others(round, round.artist)) {
                        send(member, hintMessage(round));
                    }
                }
            }
        });
        Handler vote = new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                vote(session.getPlayer(), message.getOpcode() == LIKE);
            }
        };
        server.register(LIKE, vote);
        server.register(DISLIKE, vote);
        server.register(VOTE_KICK, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                voteKick(session.getPlayer(), message.getString());
            }
        });
        server.register(BAN, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                ban(session.getPlayer(), message.getString(), message.getInt());
            }
        });
    }

    private GameRounds rounds() {
        return server.state().ext(GameRounds.class);
    }

    private GameRounds.Round roundOf(Player player) {
        GameRooms.Room room = player != null ? server.state().ext(GameRooms.class).roomOf(player) : null;
        return room != null ? rounds().round(room) : null;
    }

    /** The words of the room's dictionary (the first dictionary's if the room names none there is). */
    private List<String> words(GameRounds.Round round) {
        Dictionaries dictionaries = server.state().ext(Dictionaries.class);
        Dictionaries.Dictionary dictionary = dictionaries.dictionary(round.room.dictionary);
        return (dictionary != null ? dictionary : dictionaries.dictionaries().get(0)).words;
    }

    /** The player's round if the player is drawing in it now, else null. */
    private GameRounds.Round artistTurn(Player player) {
        GameRounds.Round round = roundOf(player);
        return round != null && round.phase == GameRounds.Phase.TURN && round.artist == player ? round : null;
    }

    // --- joining and leaving ---

    @Override
    public void joined(GameRooms.Room room, Player player) {
        GameRounds.Round round = rounds().open(room);
        if (!round.scores.containsKey(player.getId())) {
            round.scores.put(player.getId(), 0);
        }
        GenericMessage info = new GenericMessage((short) ROOM_INFO, 1024);
        room.putListing(info);
        send(player, info);
        for (Player member : others(round, player)) {
            send(member, playerCount(room));
        }
        broadcast(round, scores(round), null);

        switch (round.phase) {
            case WAITING:
                if (room.members.size() >= rounds().minPlayers) {
                    startCountdown(round);
                } else {
                    send(player, new GenericMessage((short) WAITING));
                }
                break;
            case COUNTDOWN:
                send(player, starting(secondsLeft(round)));
                break;
            case TURN:
                send(player, guesserTurn(round, secondsLeft(round)));
                sendDrawingSoFar(round, player);
                break;
            case GAME_OVER:
                send(player, new GenericMessage((short) GAME_OVER));
                break;
            default:
                break;
        }
    }

    @Override
    public void left(GameRooms.Room room, Player player) {
        GameRounds.Round round = rounds().round(room);
        if (round == null) {
            return;
        }
        round.scores.remove(player.getId());
        round.guessed.remove(player);
        round.kickVotes.remove(player.getId());
        for (Set<Integer> voters : round.kickVotes.values()) {
            voters.remove(player.getId());
        }
        if (room.members.isEmpty()) {
            rounds().close(round);
            return;
        }
        for (Player member : room.members) {
            send(member, playerCount(room));
        }
        broadcast(round, scores(round), null);

        boolean running = round.phase == GameRounds.Phase.COUNTDOWN || round.phase == GameRounds.Phase.TURN
                || round.phase == GameRounds.Phase.TURN_END;
        if (running && room.members.size() < rounds().minPlayers) {
            round.phase = GameRounds.Phase.WAITING;
            round.timer++;
            round.drewThisRound.clear();
            round.round = 0;
            broadcast(round, new GenericMessage((short) WAITING), null);
        } else if (round.phase == GameRounds.Phase.TURN && (round.artist == player || everybodyGuessed(round))) {
            endTurn(round);
        }
    }

    // --- the countdown and the turns ---

    private void startCountdown(final GameRounds.Round round) {
        round.phase = GameRounds.Phase.COUNTDOWN;
        int seconds = rounds().countdownSeconds;
        broadcast(round, starting(seconds), null);
        schedule(round, seconds * 1000L, new Runnable() {
            @Override
            public void run() {
                startTurn(round);
            }
        });
    }

    /**
     * The next artist: who has not drawn in this round, else (if another round follows) the first
     * member; null when the game is over.
     */
    private Player nextArtist(GameRounds.Round round) {
        for (Player member : round.room.members) {
            if (!round.drewThisRound.contains(member.getId())) {
                return member;
            }
        }
        return round.round + 1 < rounds().rounds ? round.room.members.get(0) : null;
    }

    private void startTurn(final GameRounds.Round round) {
        Player artist = nextArtist(round);
        if (artist == null) {
            return;
        }
        boolean roundDone = true;
        for (Player member : round.room.members) {
            roundDone &= round.drewThisRound.contains(member.getId());
        }
        if (roundDone) {
            round.round++;
            round.drewThisRound.clear();
        }
        round.drewThisRound.add(artist.getId());
        round.phase = GameRounds.Phase.TURN;
        round.artist = artist;
        round.word = rounds().pickWord(words(round), round.word);
        round.revealed = 0;
        round.guessed.clear();
        round.drawing.clear();
        int seconds = rounds().turnSeconds;
        GenericMessage toArtist = new GenericMessage((short) TURN_START, 1024);
        toArtist.putBoolean(true);
        toArtist.putInt(seconds);
        toArtist.putString(round.word);
        toArtist.putInt(0);
        toArtist.putInt(0);
        toArtist.putString(hint(round));
        send(artist, toArtist);
        for (Player member : others(round, artist)) {
            send(member, guesserTurn(round, seconds));
        }
        schedule(round, seconds * 1000L, new Runnable() {
            @Override
            public void run() {
                endTurn(round);
            }
        });
    }

    private void endTurn(final GameRounds.Round round) {
        broadcast(round, systemLine("The word was " + round.word + "."), null);
        round.votes.clear();
        GenericMessage banner = new GenericMessage((short) LIKE_BANNER, 1024);
        banner.putString(round.artist.getName());
        boolean more = round.room.members.size() >= rounds().minPlayers && nextArtist(round) != null;
        if (more) {
            round.phase = GameRounds.Phase.TURN_END;
            broadcast(round, new GenericMessage((short) TURN_END), null);
            broadcast(round, banner, round.artist);
            schedule(round, rounds().turnEndSeconds * 1000L, new Runnable() {
                @Override
                public void run() {
                    startTurn(round);
                }
            });
        } else {
            // No 5416 before 5417: the players keep the last picture to doodle on.
            round.phase = GameRounds.Phase.GAME_OVER;
            round.timer++;
            broadcast(round, banner, round.artist);
            broadcast(round, new GenericMessage((short) GAME_OVER), null);
        }
    }

    private int secondsLeft(GameRounds.Round round) {
        return (int) Math.max(0, (round.endsAt - System.currentTimeMillis() + 999) / 1000);
    }

    /** Runs the step after the delay, unless another timer was set meanwhile or the round is gone (e.g. a reset). */
    private void schedule(final GameRounds.Round round, long millis, final Runnable step) {
        final int timer = ++round.timer;
        round.endsAt = System.currentTimeMillis() + millis;
        timers.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (server.state()) {
                    if (round.timer == timer && rounds().round(round.room) == round) {
                        try {
                            step.run();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    // --- guesses and chat ---

    /** A chat line (5376 [0, text]) to the game room the player is in; false when the player is in none. */
    static boolean chat(Player player, String text) {
        return installed.chatLine(player, text);
    }

    private boolean chatLine(Player player, String text) {
        GameRounds.Round round = roundOf(player);
        if (round == null) {
            return false;
        }
        if (round.phase == GameRounds.Phase.TURN && !round.word.isEmpty()) {
            if (player != round.artist && !round.guessed.contains(player)
                    && text.trim().equalsIgnoreCase(round.word)) {
                rightGuess(round, player);
                return true;
            }
            if (text.toLowerCase().contains(round.word.toLowerCase())) {
                return true;
            }
        }
        GenericMessage line = new GenericMessage((short) CHAT_LINE, 1024);
        line.putInt(0);
        line.putInt(player.getId());
        line.putString(player.getName());
        line.putInt(OnlinePlayersModule.intAttribute(player, "avatarRevision"));
        line.putInt(OnlinePlayersModule.intAttribute(player, "playerRank"));
        line.putInt(OnlinePlayersModule.intAttribute(player, "reputation"));
        line.putString(text);
        line.putBoolean(OnlinePlayersModule.hasGallery(player));
        broadcast(round, line, null);
        return true;
    }

    private void rightGuess(final GameRounds.Round round, Player player) {
        int points = Math.max(2, 10 - 2 * round.guessed.size());
        round.guessed.add(player);
        add(round, player, points);
        add(round, round.artist, 2);
        send(player, new GenericMessage((short) YOU_GUESSED));
        broadcast(round, new GenericMessage((short) OTHER_GUESSED), player);
        broadcast(round, systemLine(player.getName() + " guessed the word!"), null);
        broadcast(round, scores(round), null);
        if (everybodyGuessed(round)) {
            endTurn(round);
        } else if (round.guessed.size() == 1 && secondsLeft(round) > rounds().afterGuessSeconds) {
            int seconds = rounds().afterGuessSeconds;
            schedule(round, seconds * 1000L, new Runnable() {
                @Override
                public void run() {
                    endTurn(round);
                }
            });
            GenericMessage timer = new GenericMessage((short) TIMER, 1024);
            timer.putInt(seconds);
            timer.putString(round.artist.getName());
            broadcast(round, timer, null);
        }
    }

    private boolean everybodyGuessed(GameRounds.Round round) {
        for (Player member : others(round, round.artist)) {
            if (!round.guessed.contains(member)) {
                return false;
            }
        }
        return true;
    }

    private static void add(GameRounds.Round round, Player player, int points) {
        Integer score = round.scores.get(player.getId());
        if (score != null) {
            round.scores.put(player.getId(), score + points);
        }
    }

    // --- likes, kicks and bans ---

    private void vote(Player player, boolean like) {
        GameRounds.Round round = roundOf(player);
        if (round == null || round.artist == null || round.artist == player || round.votes.containsKey(player.getId())) {
            return;
        }
        round.votes.put(player.getId(), like);
        if (like) {
            round.artist.setAttribute("numLikes", String.valueOf(OnlinePlayersModule.intAttribute(round.artist, "numLikes") + 1));
        }
    }

    private void voteKick(Player voter, String name) {
        GameRounds.Round round = roundOf(voter);
        Player target = server.state().playerByName(name);
        if (round == null || target == null || target == voter || !round.room.members.contains(target)) {
            return;
        }
        Set<Integer> voters = round.kickVotes.get(target.getId());
        if (voters == null) {
            voters = new HashSet<>();
            round.kickVotes.put(target.getId(), voters);
        }
        voters.add(voter.getId());
        int needed = (round.room.members.size() - 1) / 2 + 1;
        broadcast(round, systemLine(voter.getName() + " votes to kick " + target.getName()
                + " (" + voters.size() + "/" + needed + ")."), null);
        if (voters.size() >= needed) {
            target.setAttribute("numKicks", String.valueOf(OnlinePlayersModule.intAttribute(target, "numKicks") + 1));
            kick(round, target, "You were kicked from the room.");
        }
    }

    private void ban(Player owner, String name, int hours) {
        GameRounds.Round round = roundOf(owner);
        Player target = server.state().playerByName(name);
        if (round == null || target == null || target == owner || round.room.owner != owner.getId()
                || !round.room.members.contains(target)) {
            return;
        }
        rounds().ban(round.room, target, hours);
        kick(round, target, "You were banned from this room for " + hours + (hours == 1 ? " hour." : " hours."));
    }

    private void kick(GameRounds.Round round, Player target, String text) {
        GenericMessage notice = new GenericMessage((short) KICKED, 1024);
        notice.putBoolean(false);
        notice.putString(text);
        send(target, notice);
        server.state().ext(GameRooms.class).left(round.room, target);
        broadcast(round, systemLine(target.getName() + " was kicked."), null);
        Session session = target.getConnection();
        if (session != null) {
            session.close();
        }
    }

    // --- messages ---

    /** Sends to the player's open connection; a player without one misses it. */
    private static void send(Player player, GenericMessage message) {
        Session session = player.getConnection();
        if (session != null) {
            session.send(message);
        }
    }

    /** Sends a copy of the message to every member but the one left out (null: to all). */
    private static void broadcast(GameRounds.Round round, GenericMessage message, Player leftOut) {
        message.prepare();
        byte[] payload = new byte[message.getSize()];
        if (payload.length > 0) {
            message.encode(ByteBuffer.wrap(payload));
        }
        for (Player member : others(round, leftOut)) {
            send(member, payload.length > 0
                    ? new GenericMessage(message.getOpcode(), ByteBuffer.wrap(payload.clone()))
                    : new GenericMessage(message.getOpcode()));
        }
    }

    private static List<Player> others(GameRounds.Round round, Player leftOut) {
        List<Player> list = new ArrayList<>(round.room.members);
        list.remove(leftOut);
        return list;
    }

    private static String hint(GameRounds.Round round) {
        StringBuilder hint = new StringBuilder();
        for (int i = 0; i < round.word.length(); i++) {
            char letter = round.word.charAt(i);
            hint.append(i < round.revealed || letter == ' ' ? letter : '_');
        }
        return hint.toString();
    }

    private static GenericMessage hintMessage(GameRounds.Round round) {
        GenericMessage message = new GenericMessage((short) HINT_SHOWN, 1024);
        message.putString(hint(round));
        return message;
    }

    private static GenericMessage guesserTurn(GameRounds.Round round, int seconds) {
        GenericMessage message = new GenericMessage((short) TURN_START, 1024);
        message.putBoolean(false);
        message.putInt(seconds);
        message.putString(round.artist.getName());
        message.putString(hint(round));
        return message;
    }

    /** 5457 frames with a clear, a default brush and the turn's drawing so far, at most 4000 bytes each. */
    private static void sendDrawingSoFar(GameRounds.Round round, Player player) {
        ByteBuffer start = ByteBuffer.allocate(14);
        start.putShort(CLEAR);
        start.putShort(BRUSH).putShort((short) 0).putShort((short) 1)
                .putShort((short) 0).putShort((short) 0).putShort((short) 0);
        List<byte[]> commands = new ArrayList<>();
        commands.add(start.array());
        commands.addAll(round.drawing);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (byte[] command : commands) {
            if (frame.size() + command.length > 4000) {
                send(player, new GenericMessage((short) DRAWING, ByteBuffer.wrap(frame.toByteArray())));
                frame.reset();
            }
            frame.write(command, 0, command.length);
        }
        send(player, new GenericMessage((short) DRAWING, ByteBuffer.wrap(frame.toByteArray())));
    }

    private static GenericMessage starting(int seconds) {
        GenericMessage message = new GenericMessage((short) STARTING, 16);
        message.putInt(seconds);
        return message;
    }

    private static GenericMessage playerCount(GameRooms.Room room) {
        GenericMessage message = new GenericMessage((short) PLAYER_COUNT, 16);
        message.putInt(room.members.size());
        return message;
    }

    private static GenericMessage systemLine(String text) {
        GenericMessage message = new GenericMessage((short) SYSTEM_LINE, 1024);
        message.putString(text);
        return message;
    }

    private GenericMessage scores(GameRounds.Round round) {
        GenericMessage message = new GenericMessage((short) SCORES, 8192);
        message.putInt(round.room.members.size());
        for (Player member : round.room.members) {
            Integer score = round.scores.get(member.getId());
            message.putInt(member.getId());
            message.putString(member.getName());
            message.putInt(OnlinePlayersModule.intAttribute(member, "avatarRevision"));
            message.putInt(OnlinePlayersModule.intAttribute(member, "playerRank"));
            message.putInt(OnlinePlayersModule.intAttribute(member, "reputation"));
            message.putBoolean(OnlinePlayersModule.hasGallery(member));
            message.putInt(score != null ? score : 0);
        }
        return message;
    }
}
