/*
 * Part of the stand-ins for the game's server and web servers, which cannot be had here: the list of
 * modules each of them installs at start.
 */
package stubs.server;

/** Add one line per module file. */
final class Modules {
    static final ServerModule[] GAME = {
            new SessionModule(),
            new GameRoomModule(),
            new OnlinePlayersModule(),
            new ChatRoomModule(),
            new GameRoundModule(),
            new GameRoomListModule(),
    };

    static final WebModule[] WEB = {
            new LoginWebModule(),
            new LiveImageWebModule(),
    };

    private Modules() {
    }
}
