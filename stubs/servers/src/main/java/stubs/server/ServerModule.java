/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: one group of opcodes (session layer, chat rooms, game rooms, players, ...) in its own file.
 */
package stubs.server;

/**
 * A module registers its handlers (and session listeners) once, when the server starts; it is
 * listed in {@link Modules#GAME}. State a module keeps goes into a class of its own, reached
 * through {@link ServerState#ext(Class)}, so that {@link GameServer#reset()} clears it too.
 */
public interface ServerModule {
    void install(GameServer server);
}
