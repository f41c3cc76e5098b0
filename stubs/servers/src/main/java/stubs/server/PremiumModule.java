/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: buying a premium item with the player's currency (5984), and crediting the coins of a
 * store purchase (5985).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

/**
 * 5984 [int type] buys item 0 Social (60), 1 Artist kit (70) or 2 Art exhibition (70): with enough
 * currency and the item not owned yet, the currency goes down by the price and the item's
 * attribute becomes 1 (both told with 340); otherwise 8192 [text] says why not.
 * 5985 [order, package, product, payload, item type, int state, long time, token] is a store
 * purchase: a paid (state 0) purchase of the product "coins" adds 100 coins (told with 340) and is
 * answered with 5986 [int coins]; anything else gets 8192 [text].
 */
final class PremiumModule implements ServerModule {
    static final int BUY = 5984;
    static final int COINS_PURCHASE = 5985;
    static final int COINS_CREDITED = 5986;
    static final String COINS_PRODUCT = "coins";
    static final int COINS = 100;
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
        server.register(COINS_PURCHASE, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                message.getString();
                message.getString();
                String product = message.getString();
                message.getString();
                message.getString();
                int state = message.getInt();
                Player player = session.getPlayer();
                if (!COINS_PRODUCT.equals(product) || state != 0) {
                    ChatRoomModule.toast(session, "There is no such purchase.");
                    return;
                }
                int currency = OnlinePlayersModule.intAttribute(player, "currency");
                player.setAttribute("currency", String.valueOf(currency + COINS));
                GenericMessage credited = new GenericMessage((short) COINS_CREDITED, 64);
                credited.putInt(COINS);
                session.send(credited);
            }
        });
    }
}
