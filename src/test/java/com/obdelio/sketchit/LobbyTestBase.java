package com.obdelio.sketchit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import stubs.server.ChatRooms;
import stubs.server.Player;

/**
 * Lobby jobs: a player logs in from LoginScreen's start and the lobby opens; then the test acts as
 * the player does, on the lobby's views and dialogs.
 */
public abstract class LobbyTestBase extends StandInTestBase {

    /** Registers a player on the game stand-in, with the login token "token-NAME". */
    protected Player addPlayer(String name) {
        return serverState.addPlayer(name, "token-" + name);
    }

    /**
     * Logs the player in from LoginScreen (its stored token), opens the lobby LoginScreen starts
     * and waits until the lobby knows who is online.
     */
    protected LobbyScreen enterLobby(final Player player) {
        storeLoginToken(player.getToken());
        LoginScreen login = launchLoginScreen();
        LobbyScreen lobby = waitForStarted(login, LobbyScreen.class);
        waitUntil("the list of players online", () -> SessionManager.getPlayers().containsKey(player.getId()));
        return lobby;
    }

    // --- chat rooms ---

    protected ChatRooms chatRooms() {
        return serverState.ext(ChatRooms.class);
    }

    /** Opens the Chat page and its "+" tab: the join/create dialog (14). */
    protected Dialog openJoinDialog(LobbyScreen lobby) {
        tapMenu(lobby, R.id.action_chat);
        tapTab(lobby, "+");
        return dialog(lobby, 14);
    }

    /** Joins the room through dialog 14 (a room without password) and waits for its tab. */
    protected void joinRoom(LobbyScreen lobby, String name) {
        Dialog join = openJoinDialog(lobby);
        ListView list = (ListView) join.findViewById(R.id.chatroomListView);
        waitUntil("the room list", () -> rowWith(list, name) >= 0);
        tapRow(list, rowWith(list, name));
        waitUntil("the tab of " + name, () -> name.equals(selectedTab(lobby)));
    }

    protected ListView messages(LobbyScreen lobby) {
        return (ListView) lobby.findViewById(R.id.conversationListView);
    }

    protected void type(LobbyScreen lobby, String text) {
        ((EditText) lobby.findViewById(R.id.chatEditText)).setText(text);
        tap(lobby.findViewById(R.id.buttonSendChat));
    }

    /** A player of the stand-in who logs in with a second client and joins the room (with its password). */
    protected OtherClient otherInRoom(Player player, ChatRooms.Room room) throws Exception {
        OtherClient other = new OtherClient(player.getToken());
        waitUntil(player.getName() + " online", player::hasSession);
        GenericMessage join = new GenericMessage((short) 5888);
        join.putInt(room.id);
        join.putString(room.password);
        other.send(join);
        waitUntil(player.getName() + " in " + room.name, () -> room.members.contains(player));
        return other;
    }

    // --- dialogs and views ---

    /** The managed dialog with this id (LobbyScreen's showDialog ids), which must be showing. */
    protected Dialog dialog(LobbyScreen lobby, int id) {
        Dialog dialog = shadowOf(lobby).getDialogById(id);
        assertNotNull("dialog " + id + " was made", dialog);
        assertTrue("dialog " + id + " is showing", dialog.isShowing());
        return dialog;
    }

    protected boolean isShowing(LobbyScreen lobby, int id) {
        Dialog dialog = shadowOf(lobby).getDialogById(id);
        return dialog != null && dialog.isShowing();
    }

    /** Taps the toolbar's action (R.id.action_hub/chat/play) or an overflow item. */
    protected void tapMenu(LobbyScreen lobby, int itemId) {
        assertTrue(shadowOf(lobby).clickMenuItem(itemId));
        idle();
    }

    /** Taps the tab with this title in the lobby's tab row. */
    protected void tapTab(LobbyScreen lobby, String title) {
        TabLayout tabs = (TabLayout) lobby.findViewById(R.id.tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                idle();
                return;
            }
        }
        throw new AssertionError("no tab \"" + title + "\" in " + tabTitles(lobby));
    }

    protected List<String> tabTitles(LobbyScreen lobby) {
        TabLayout tabs = (TabLayout) lobby.findViewById(R.id.tablayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** The title of the selected tab. */
    protected String selectedTab(LobbyScreen lobby) {
        TabLayout tabs = (TabLayout) lobby.findViewById(R.id.tablayout);
        return String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
    }

    /** The text each row of the list shows (its text views joined by " | "), as its adapter draws it. */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        if (adapter == null) {
            return rows;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** The visible texts under the view, joined by " | ". */
    protected static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return String.join(" | ", texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The visible view under root that shows exactly this text. */
    protected static View findText(View root, String text) {
        View found = findTextOrNull(root, text);
        assertNotNull("\"" + text + "\" is shown in " + texts(root), found);
        return found;
    }

    protected static View findTextOrNull(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findTextOrNull(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text, or the nearest clickable view around it. */
    protected void tapText(View root, String text) {
        View view = findText(root, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue("\"" + text + "\" can be tapped", view.performClick());
        idle();
    }

    /** Taps a view of a dialog or screen (a button, a check box, a radio button). */
    protected void tap(View view) {
        assertNotNull(view);
        assertTrue("the view can be tapped", view.isEnabled());
        view.performClick();
        idle();
    }

    /** Taps the list's row at the position, as a finger on the row does. */
    protected void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
        if (listener != null) {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        } else {
            row.performClick();
        }
        idle();
    }

    /** The row position whose text contains the text, -1 if none. */
    protected static int rowWith(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    protected static View content(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }
}
