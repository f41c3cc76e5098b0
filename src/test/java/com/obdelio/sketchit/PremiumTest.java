/*
 * Opens the premium shop from the drawer with a seeded coin balance and checks prices, item icons,
 * the details and confirmation dialogs, and the server's balance after each purchase. A coin
 * purchase goes out as message 5984. A store purchase goes out as 5985 only when the store reports
 * it paid, which the test switches through AsyncHelper and resets in a finally block. Icons are
 * compared by one rendered pixel rather than by drawable identity.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Player;
import vendor.service.async.AsyncHelper;

/** The premium shop (20), an item's details (21) and buying it (22). */
public class PremiumTest extends LobbyTestBase {

    @Test
    public void buysAnItemWithCoinsAndNotWithoutEnough() throws Exception {
        Player alice = addPlayer("Alice");
        alice.setAttribute("currency", "100");
        // Owning the social item shows its active icon in slot 1 and makes its buy button do
        // nothing.
        alice.setAttribute("premiumSocial", "1");
        LobbyScreen lobby = enterLobby(alice);

        pickDrawerItem(lobby, R.id.navigation_item_premium);
        Dialog shop = dialog(lobby, 20);
        View root = content(shop);
        assertEquals("100", text(root, R.id.balance));
        assertEquals("60", text(root, R.id.premiumBuyButton1));
        assertEquals("70", text(root, R.id.premiumBuyButton2));
        assertEquals("70", text(root, R.id.premiumBuyButton3));
        assertShows(root, R.id.premiumIcon1, R.drawable.premium_social_active);
        assertShows(root, R.id.premiumIcon2, R.drawable.premium_artist);
        assertShows(root, R.id.premiumIcon3, R.drawable.premium_art_exhibition);

        // What the artist kit is.
        tap(root.findViewById(R.id.premiumDetailsButton2));
        Dialog details = dialog(lobby, 21);
        assertEquals(lobby.getString(R.string.premiumArtist), title(details));
        assertEquals(lobby.getString(R.string.premiumArtistDetails), text(content(details), R.id.detailText));
        details.cancel();
        idle();

        // An item Alice owns cannot be bought again.
        tap(root.findViewById(R.id.premiumBuyButton1));
        // Dialog 22 is the confirmation, so its absence means no purchase was started.
        assertFalse(isShowing(lobby, 22));

        // The artist kit: confirmed, paid and owned.
        tap(root.findViewById(R.id.premiumBuyButton2));
        Dialog confirm = dialog(lobby, 22);
        assertEquals(lobby.getString(R.string.premiumArtist), title(confirm));
        tap(content(confirm).findViewById(R.id.confirmbutton));
        assertEquals(1, waitForSent(5984, 1).getInt());
        // The kit costs 70, so the balance drops from 100 to 30 and its icon switches to the
        // active variant.
        waitUntil("the new balance", () -> text(root, R.id.balance).equals("30"));
        assertShows(root, R.id.premiumIcon2, R.drawable.premium_artist_active);
        assertEquals("30", alice.getAttribute("currency"));
        assertEquals("1", alice.getAttribute("premiumArtistKit"));

        // The art exhibition costs 70: 30 coins are not enough.
        tap(root.findViewById(R.id.premiumBuyButton3));
        // 30 is below the exhibition's price of 70, so a toast appears instead of the
        // confirmation, and the count of 5984 messages stays at 1.
        assertEquals(lobby.getString(R.string.insufficientFunds), ShadowToast.getTextOfLatestToast());
        assertFalse(isShowing(lobby, 22));
        assertEquals(1, sent(5984).size());
        assertShows(root, R.id.premiumIcon3, R.drawable.premium_art_exhibition);
    }

    /**
     * "Google Play" buys coins through the store: unpaid (the stand-in's answer), nothing is
     * bought; paid, the purchase goes to the game server (5985), which credits the coins.
     */
    @Test
    public void buysCoinsThroughTheStoreOnlyWhenPaid() throws Exception {
        Player alice = addPlayer("Alice");
        alice.setAttribute("currency", "10");
        LobbyScreen lobby = enterLobby(alice);
        pickDrawerItem(lobby, R.id.navigation_item_premium);
        View root = content(dialog(lobby, 20));

        tap(root.findViewById(R.id.googlebutton));
        // The unpaid answer leaves the balance at 10 and sends no 5985, even after 500 ms.
        idleFor(500);
        assertEquals("10", text(root, R.id.balance));
        assertTrue(sent(5985).isEmpty());

        AsyncHelper.answerPaid(true);
        try {
            tap(root.findViewById(R.id.googlebutton));
        } finally {
            // Reset in finally so that a failing tap cannot leave later taps answered as paid.
            AsyncHelper.answerPaid(false);
        }
        GenericMessage purchase = waitForSent(5985, 1);
        // Fields that are not checked are still read, because the fields are read in order and
        // skipping one would shift the rest.
        purchase.getString();
        assertEquals(lobby.getPackageName(), purchase.getString());
        assertEquals("coins", purchase.getString());
        purchase.getString();
        purchase.getString();
        assertEquals(0, purchase.getInt());
        // The purchase adds 100 coins: 10 + 100 = 110, shown in the dialog and stored on the
        // server.
        waitUntil("the coins credited", () -> text(root, R.id.balance).equals("110"));
        assertEquals("110", alice.getAttribute("currency"));
    }

    /** The image view shows the drawable (same pixels). */
    private void assertShows(View root, int imageId, int drawableId) {
        // Both drawables are drawn at 16 by 16 and only their centre pixels are compared, so
        // images that agree there but differ elsewhere pass.
        Drawable shown = ((ImageView) root.findViewById(imageId)).getDrawable();
        Drawable expected = application.getResources().getDrawable(drawableId, null);
        assertEquals(pixel(expected), pixel(shown));
    }

    private static int pixel(Drawable drawable) {
        // Draws the drawable over a whole 16 by 16 ARGB bitmap and returns the pixel at (8, 8).
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 16, 16);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(8, 8);
    }
}
