/*
 * Tests the login screen's menu. openMenu launches the screen and sends a full menu key press,
 * then choose clicks one of the menu's buttons and returns whatever dialog opened last. The
 * launched screen is kept in a field so a test can also check the activities it starts. Each test
 * follows one entry: the news items, the preferences stored and applied, the market link, the
 * about text and the rules page.
 */
package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdelio.engine.polaris2d.Audio;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screen's menu (dialog 13), opened with the menu key, and what it leads to: news,
 * preferences, rate, about, rules.
 */
public class LoginMenuTest extends StandInTestBase {

    /**
     * Set by openMenu. It stays null in a test that never opens the menu.
     */
    private LoginScreen login;

    /** Starts LoginScreen, presses the menu key and returns the menu it shows. */
    private Dialog openMenu() {
        login = launchLoginScreen();
        // Both the down and the up event are sent, making one complete key press.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Runs the queued UI work so the dialog is showing before it is read.
        idle();
        // The latest dialog is the menu only if nothing else opened after the key press. The two
        // asserts check that it shows and is titled Menu.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("the menu key opened a dialog", menu != null && menu.isShowing());
        assertEquals("Menu", title(menu));
        return menu;
    }

    /** Clicks a button of the menu and returns the dialog it opened. */
    private Dialog choose(Dialog menu, int button) {
        // The latest dialog after the click is returned. A button that opens no dialog therefore
        // gives back the menu itself.
        menu.findViewById(button).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Every dialog checked here carries its heading in a TextView with the id title.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void newsShowsTheStandInsItemsInTheDevicesLanguage() {
        Dialog news = choose(openMenu(), R.id.newsButton);
        assertEquals("News", title(news));

        // News arrives later than the dialog, so the test waits until the first item slot is made
        // visible.
        waitUntil("news loaded", () -> news.findViewById(R.id.NewsItem01).getVisibility() == View.VISIBLE);
        assertEquals("New brushes", ((TextView) news.findViewById(R.id.NewsHeader01)).getText().toString());
        assertEquals("2024-05-02", ((TextView) news.findViewById(R.id.NewsDate01)).getText().toString());
        assertEquals("Fur, web and futuristic brushes are in the artist kit.",
                ((TextView) news.findViewById(R.id.NewsText01)).getText().toString().trim());
        assertEquals("Welcome", ((TextView) news.findViewById(R.id.NewsHeader02)).getText().toString());
        assertEquals(View.VISIBLE, news.findViewById(R.id.NewsItem02).getVisibility());
        // Only two items are expected, so the third slot stays hidden.
        assertEquals(View.GONE, news.findViewById(R.id.NewsItem03).getVisibility());
    }

    @Test
    public void eachPreferenceIsStoredAndApplied() {
        Dialog preferences = choose(openMenu(), R.id.preferencesButton);
        assertTrue(title(preferences).startsWith("Preferences"));
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(application);

        // Each click toggles one box. The default given to getBoolean is the opposite of the
        // expected value, so a preference that was never stored fails the check.
        click(preferences, R.id.preferences1);
        assertFalse(stored.getBoolean("preferences_vibration", true));
        click(preferences, R.id.preferences2);
        assertFalse(stored.getBoolean("preferences_sfx", true));
        // Turning off sound effects must also switch sound off in Audio, not just store the flag.
        assertFalse(Audio.isSoundEnabled());
        click(preferences, R.id.preferences3);
        assertFalse(stored.getBoolean("preferences_system_messages", true));
        click(preferences, R.id.preferences4);
        assertTrue(stored.getBoolean("preferences_small_fonts", false));
        assertTrue(SessionManager.smallFonts);
        click(preferences, R.id.preferences5);
        assertFalse(stored.getBoolean("preferences_show_avatars", true));
        assertFalse(SessionManager.showAvatars);

        // The game's options stand on the second tab.
        preferences.findViewById(R.id.footerbutton4).performClick();
        // The first five boxes sit on the first tab. This footer button switches to the second
        // tab, where the game's options are.
        idle();
        assertEquals(View.VISIBLE, preferences.findViewById(R.id.tab2).getVisibility());
        // HD graphics may start either checked or unchecked, so the box is read first and the
        // opposite value is expected after the click.
        boolean hdGraphics = ((CheckBox) preferences.findViewById(R.id.preferences6)).isChecked();
        click(preferences, R.id.preferences6);
        assertEquals(!hdGraphics, stored.getBoolean("preferences_hd_graphics", hdGraphics));
        assertEquals(!hdGraphics, SessionManager.hdGraphics);
        click(preferences, R.id.preferences7);
        assertFalse(stored.getBoolean("preferences_hq_touchscreen", true));
        assertFalse(SessionManager.hqTouchscreen);
        // Without the artist kit the advanced colour chooser is not offered.
        assertEquals(View.GONE, preferences.findViewById(R.id.preferences8).getVisibility());
    }

    /**
     * Asserts the box is shown before clicking it, so a box on the hidden tab fails instead of
     * toggling unseen.
     */
    private void click(Dialog dialog, int checkBox) {
        View view = dialog.findViewById(checkBox);
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    @Test
    public void rateOpensTheAppsPageInTheMarket() {
        Dialog menu = openMenu();
        menu.findViewById(R.id.rateButton).performClick();
        idle();

        // The first activity started after the click is the market's view intent.
        Intent market = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.obdelio.sketchit", market.getDataString());
    }

    @Test
    public void aboutShowsTheVersion() {
        Dialog about = choose(openMenu(), R.id.aboutButton);

        assertEquals("About SketchIt 1.0", title(about));
        // Besides the versioned title, the about text must be on screen.
        assertTrue(about.findViewById(R.id.text10).isShown());
    }

    @Test
    public void rulesShowTheStandInsPage() throws Exception {
        Dialog rules = choose(openMenu(), R.id.rulesButton);

        assertEquals("Rules", title(rules));
        String url = shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("https://games.example/rules_sketchit_en.htm", url);
        // Reuses LoginJobsTest.fetch, since the WebView only records the URL.
        assertTrue(LoginJobsTest.fetch(url).contains("<h1>Rules</h1>"));
    }
}
