/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the hub's global and friend streams for a player who logs in (5383, 5384).
 */
package stubs.server;

/** Events come from StreamEvents.add (new avatar, new friends, top sketches, ...). */
final class StreamModule implements ServerModule {
    @Override
    public void install(final GameServer server) {
        server.addListener(new SessionListener() {
            @Override
            public void loggedIn(Session session) {
                StreamEvents.of(server.state()).sendStreams(session.getPlayer());
            }
        });
    }
}
