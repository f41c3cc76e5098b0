package com.obdelio.sketchit;

import android.view.View;

import com.obdelio.engine.polaris2d.Audio;

/**
 * Starts the store's purchase of coins through the billing helper; chatListener hears how it
 * ended.
 */
class CoinPurchaseClickListener implements View.OnClickListener {

    /** The store's product that sells coins. */
    static final String COINS_PRODUCT = "coins";

    final LobbyScreen screen;

    CoinPurchaseClickListener(LobbyScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // The click sound plays before the purchase flow starts.
        Audio.playVariation(R.raw.click);
        // The 5 identifies this flow's result among the screen's other activity results, such as
        // the avatar picker's 2.
        screen.resultDispatcher.launchPurchaseFlow(screen, COINS_PRODUCT, 5, screen.chatListener);
    }
}
