/*
 * Checks LobbyScreen as a whole: its pages and tabs on first entry, the header, rules and news,
 * its menus, the preferences, and leaving. Most tests enter through enterLobby, where the rules
 * and news are already marked seen, so only the dialogs a test asks for appear. The first-entry
 * test logs in directly so that both show, then launches a second lobby to see that neither shows
 * again. Dialogs are looked up by their managed ids, and the test checks stored preferences,
 * static SessionManager flags, sent messages and started activities.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import stubs.server.LoginWebModule;
import stubs.server.Pictures;
import stubs.server.Player;

/** The lobby screen itself: what it shows on entry, its menus and keys, the preferences, leaving it. */
public class LobbyScreenTest extends LobbyTestBase {

    /**
     * Builds a 200 × 200 PNG of a single colour by setting each pixel. Its width is the 200 the
     * avatar wait below looks for.
     */
    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /**
     * On the first entry the lobby shows the Hub page with its three lists, the Chat page with
     * "+", the Play page with the three game-room lists, the player's name and avatar in the
     * drawer's header, the rules (once) and the news when the stand-in's revision is newer.
     */
    @Test
    public void showsTheLobbyOnEntry() throws Exception {
        Player alice = addPlayer("Alice");
        // The revision returned for the uploaded avatar becomes the player's avatarRevision
        // attribute, which is how the lobby finds the picture to load into the header.
        alice.setAttribute("avatarRevision", String.valueOf(Pictures.of(serverState).addAvatar(alice, png(0x3366cc))));
        // The news revision is 5, above anything stored yet, and logInToLobby does not preset
        // shown_rules or latest_news_revision, so both the rules and the news open on this entry.
        webServer.put(LoginWebModule.NEWS_REVISION, "text/plain", "5");
        LobbyScreen lobby = logInToLobby(alice);
        // A copy of the lobby's intent with justJoined set, used later to launch the second lobby.
        Intent lobbyIntent = new Intent(lobby.getIntent()).putExtra("justJoined", true);

        assertEquals("Hub", lobby.getSupportActionBar().getTitle().toString());
        assertEquals("[Notifications, Global, Friends]", tabTitles(lobby).toString());
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.layoutHub).getVisibility());
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.notificationsListView).getVisibility());
        // Tabs of the Hub page swap which list is visible within one layout, so Global hides the
        // notifications list.
        tapTab(lobby, "Global");
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.streamListView).getVisibility());
        assertEquals(View.GONE, lobby.findViewById(R.id.notificationsListView).getVisibility());
        tapMenu(lobby, R.id.action_chat);
        assertEquals("Chat", lobby.getSupportActionBar().getTitle().toString());
        assertEquals("[+]", tabTitles(lobby).toString());
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.layoutChat).getVisibility());
        tapMenu(lobby, R.id.action_play);
        // The Play page selects Official, not its leading "+" tab.
        assertEquals("[+, Official, Custom, Private]", tabTitles(lobby).toString());
        assertEquals("Official", selectedTab(lobby));
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.officialGameRoomListView).getVisibility());
        assertEquals(View.GONE, lobby.findViewById(R.id.layoutHub).getVisibility());

        View header = ((NavigationView) lobby.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Alice", ((TextView) header.findViewById(R.id.headerPlayerName)).getText().toString());
        ImageView avatar = (ImageView) header.findViewById(R.id.headerAvatar);
        // Only a BitmapDrawable exactly 200 pixels wide passes, the width of the uploaded avatar,
        // so any other bitmap shown before the load is not taken for it.
        waitUntil("the avatar from the web stand-in", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 200);
        Bitmap picture = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The stored RGB 0x3366cc reads back with an opaque alpha byte added.
        assertEquals(0xff3366cc, picture.getPixel(100, 100));

        // The rules are already showing, while the news needs its revision fetched first, so the
        // test waits for it.
        assertTrue("the rules", isShowing(lobby, 17));
        waitUntil("the news", () -> isShowing(lobby, 3));
        waitUntil("the news items", () -> "New brushes".equals(text(content(dialog(lobby, 3)), R.id.NewsHeader01)));
        // Storing revision 5 is what keeps the same news from opening on the next entry.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(lobby).getInt("latest_news_revision", 0));

        // The next entry (a new lobby, as after the next login) shows neither again.
        int newsChecks = newsRevisionRequests();
        LobbyScreen again = launch(LobbyScreen.class, lobbyIntent);
        waitUntil("the news revision checked again", () -> newsRevisionRequests() > newsChecks);
        idle();
        assertFalse(isShowing(again, 17));
        assertFalse(isShowing(again, 3));
    }

    private int newsRevisionRequests() {
        // Counts the recorded web requests whose path ends in the news revision resource.
        return (int) webServer.requests().stream().filter(request -> request.endsWith(LoginWebModule.NEWS_REVISION)).count();
    }

    /**
     * The toolbar's overflow opens the preferences (1), news (3) and about (0); the home button
     * opens the drawer; the menu key opens the menu (13), whose entries open news, preferences,
     * rules (17) and about, and the store's page (Rate).
     */
    @Test
    public void menusOpenTheirDialogs() {
        LobbyScreen lobby = enterLobby(addPlayer("Alice"));

        // Each overflow item is cancelled before the next, so every dialog lookup finds the one
        // just opened.
        tapMenu(lobby, R.id.action_settings);
        dialog(lobby, 1).cancel();
        tapMenu(lobby, R.id.action_news);
        waitUntil("the news items", () -> "New brushes".equals(text(content(dialog(lobby, 3)), R.id.NewsHeader01)));
        dialog(lobby, 3).cancel();
        tapMenu(lobby, R.id.action_about);
        dialog(lobby, 0).cancel();
        idle();

        tapMenu(lobby, android.R.id.home);
        DrawerLayout drawer = (DrawerLayout) lobby.findViewById(R.id.drawer_layout);
        // the drawer slides in as the window draws its frames
        View window = lobby.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Each round advances the clock 20 ms and draws the whole window into an offscreen bitmap,
        // which lets the drawer's slide move on until it reports open.
        waitUntil("the drawer open", () -> {
            idleFor(20);
            window.draw(new Canvas(frame));
            return drawer.isDrawerOpen(GravityCompat.START);
        });

        // Each pair holds a menu button and the managed dialog id it should open.
        int[][] entries = {{R.id.newsButton, 3}, {R.id.preferencesButton, 1}, {R.id.rulesButton, 17}, {R.id.aboutButton, 0}};
        for (int[] entry : entries) {
            // A dialog still showing from an earlier step is cancelled first, so the later lookup
            // proves the menu reopened it.
            if (isShowing(lobby, entry[1])) {
                dialog(lobby, entry[1]).cancel();
                idle();
            }
            pressMenuKey(lobby);
            tap(dialog(lobby, 13).findViewById(entry[0]));
            // Picking an entry also closes the menu dialog.
            assertFalse(isShowing(lobby, 13));
            dialog(lobby, entry[1]);
        }
        // The loop ends with the about dialog open, and it is cancelled before the menu key is
        // pressed again.
        dialog(lobby, 0).cancel();
        pressMenuKey(lobby);
        tap(dialog(lobby, 13).findViewById(R.id.rateButton));
        assertFalse(isShowing(lobby, 13));
        // Rate starts a view of the app's store page, built from its package name.
        assertEquals("market://details?id=com.obdelio.sketchit", shadowOf(lobby).getNextStartedActivity().getDataString());
        // The rules dialog opened in the loop is still showing, and its WebView loaded the English
        // rules page.
        assertEquals("http://sketchgame.example/rules_sketchit_en.htm",
                shadowOf((WebView) dialog(lobby, 17).findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** A MENU key press as a device sends it: down and up through the window. */
    private void pressMenuKey(LobbyScreen lobby) {
        View window = lobby.getWindow().getDecorView();
        // The window must consume the key-down. The key-up's result is not checked.
        assertTrue(window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle();
    }

    /**
     * Each preference toggle is stored and takes effect; the theme is stored, stays chosen when
     * the preferences open again, and the next dialog is drawn dark.
     */
    @Test
    public void storesAndAppliesThePreferences() {
        Player alice = addPlayer("Alice");
        alice.setAttribute("premiumArtistKit", "1");
        LobbyScreen lobby = enterLobby(alice);
        tapMenu(lobby, R.id.action_settings);
        Dialog preferences = dialog(lobby, 1);

        // Keys and check boxes pair up by index, so both arrays must stay in the same order.
        String[] keys = {"preferences_vibration", "preferences_sfx", "preferences_system_messages", "preferences_small_fonts",
            "preferences_show_avatars", "preferences_legacy_layout"};
        int[] boxes = {R.id.preferences1, R.id.preferences2, R.id.preferences3, R.id.preferences4, R.id.preferences5, R.id.preferences9};
        for (int i = 0; i < keys.length; i++) {
            CheckBox box = (CheckBox) preferences.findViewById(boxes[i]);
            assertEquals(View.VISIBLE, box.getVisibility());
            boolean before = box.isChecked();
            tap(box);
            // getBoolean falls back to the old state, so the assertion fails if the tap stored
            // nothing.
            assertEquals(keys[i], !before, PreferenceManager.getDefaultSharedPreferences(lobby).getBoolean(keys[i], before));
        }
        // The static SessionManager flags follow the boxes straight away, without a restart.
        assertEquals(SessionManager.smallFonts, ((CheckBox) preferences.findViewById(R.id.preferences4)).isChecked());
        assertEquals(SessionManager.showAvatars, ((CheckBox) preferences.findViewById(R.id.preferences5)).isChecked());
        assertEquals(SessionManager.legacyLayout, ((CheckBox) preferences.findViewById(R.id.preferences9)).isChecked());

        tapText(content(preferences), lobby.getString(R.string.preferencesGame));
        String[] gameKeys = {"preferences_hd_graphics", "preferences_hq_touchscreen", "preferences_advanced_colorchooser"};
        int[] gameBoxes = {R.id.preferences6, R.id.preferences7, R.id.preferences8};
        for (int i = 0; i < gameKeys.length; i++) {
            CheckBox box = (CheckBox) preferences.findViewById(gameBoxes[i]);
            // A game box must be shown but may be disabled. Disabled boxes are skipped because tap
            // asserts that a view is enabled.
            assertTrue(gameKeys[i], box.isShown());
            if (!box.isEnabled()) {
                continue;
            }
            boolean before = box.isChecked();
            tap(box);
            assertEquals(gameKeys[i], !before, PreferenceManager.getDefaultSharedPreferences(lobby).getBoolean(gameKeys[i], before));
        }
        assertEquals(SessionManager.hqTouchscreen, ((CheckBox) preferences.findViewById(R.id.preferences7)).isChecked());

        tapText(content(preferences), lobby.getString(R.string.preferencesGeneral));
        assertTrue(((RadioButton) preferences.findViewById(R.id.theme_light)).isChecked());
        tap(preferences.findViewById(R.id.theme_dark));
        // Choosing dark stores 1 under preferences_theme, where light was the default.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(lobby).getInt("preferences_theme", 0));
        preferences.cancel();
        idle();

        tapMenu(lobby, R.id.action_settings);
        preferences = dialog(lobby, 1);
        // The reopened dialog reads the stored theme back into its radio buttons.
        assertTrue(((RadioButton) preferences.findViewById(R.id.theme_dark)).isChecked());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(lobby).getInt("preferences_theme", 0));
        preferences.cancel();
        idle();
        tapMenu(lobby, R.id.action_about);
        // The next dialog opened is drawn dark, so its title uses the light text colour asserted
        // here.
        assertEquals(0xFFEEEEEE, ((TextView) dialog(lobby, 0).findViewById(R.id.title)).getCurrentTextColor());
    }

    /** Back opens the leave dialog (8); its confirm logs out and returns to LoginScreen, which does not log in again by itself. */
    @Test
    public void backLeavesTheLobby() {
        Player alice = addPlayer("Alice");
        LobbyScreen lobby = enterLobby(alice);

        // onKeyDown is called directly, and true means the lobby consumed Back.
        assertTrue(lobby.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        Dialog leave = dialog(lobby, 8);
        // Back alone only asks, and the lobby keeps running until the confirm button is tapped.
        assertFalse(lobby.isFinishing());
        tap(leave.findViewById(R.id.confirmbutton));

        assertTrue(lobby.isFinishing());
        // The confirm stops the network client at once, while the logout reaches the server
        // asynchronously, hence the wait.
        assertFalse(PolarisNet.isRunning());
        waitUntil("the logout on the stand-in", () -> !alice.hasSession());
        Intent next = shadowOf(lobby).getNextStartedActivity();
        // Started intents without a component are skipped until the explicit one for LoginScreen.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(lobby).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        // noAutologin tells LoginScreen not to log in again with the stored token.
        assertTrue(next.getBooleanExtra("noAutologin", false));
    }
}
