/*
 * Part of the stand-in for the game's web servers (games.example, news.example, newsfeed.example,
 * rules.example, sketchgame.example, gs1.gameserver.example), which cannot be had here: one group of
 * pages or dynamic paths in its own file.
 */
package stubs.server;

/**
 * install puts the module's default pages ({@link WebServer#put}) and dynamic paths
 * ({@link WebServer#route}); it runs at start and again on every {@link WebServer#reset()}.
 * Listed in {@link Modules#WEB}.
 */
public interface WebModule {
    void install(WebServer server);
}
