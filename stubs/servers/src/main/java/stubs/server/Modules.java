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
            new RequestsModule(),
            new StreamModule(),
            new ProfileModule(),
            new PrivateChatModule(),
            new FriendsModule(),
            new RankingModule(),
            new SketchModule(),
            new SearchModule(),
            new AchievementModule(),
            new PremiumModule(),
            new GameRoomListModule(),
            new ImagePostModule(),
    };

    static final WebModule[] WEB = {
            new LoginWebModule(),
            new PictureWebModule(),
            new LiveImageWebModule(),
    };

    private Modules() {
    }
}
