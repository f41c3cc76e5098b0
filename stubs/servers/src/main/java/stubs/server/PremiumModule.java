/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: buying a premium item with the player's currency (5984).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

/**
 * 5984 [int type] buys item 0 Social (60), 1 Artist kit (70) or 2 Art exhibition (70): with enough
 * currency and the item not owned yet, the currency goes down by the price and the item's
 * attribute becomes 1 (both told with 340); otherwise 8192 [text] says why not.
 */
final class PremiumModule implements ServerModule {
    static final int BUY = 5984;
    static final String[] ITEMS = {"premiumSocial", "premiumArtistKit", "premiumArtExhibition"};
    static final int[] PRICES = {60, 70, 70};

    @Override
    public void install(GameServer server) {
        server.register(BUY, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                int type = message.getInt();
                Player player = session.getPlayer();
                int currency = OnlinePlayersModule.intAttribute(player, "currency");
                if (type < 0 || type >= ITEMS.length) {
                    ChatRoomModule.toast(session, "There is no such item.");
                } else if (OnlinePlayersModule.intAttribute(player, ITEMS[type]) == 1) {
                    ChatRoomModule.toast(session, "You own this item already.");
                } else if (currency < PRICES[type]) {
                    ChatRoomModule.toast(session, "You do not have enough coins.");
                } else {
                    player.setAttribute("currency", String.valueOf(currency - PRICES[type]));
                    player.setAttribute(ITEMS[type], "1");
                }
            }
        });
    }
}
