package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.obdelio.engine.helper.CropImage;
import com.obdelio.engine.helper.UrlImageCache;
import com.obdelio.engine.helper.UrlImageViewHelper;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.ProtocolMessage;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ChatRooms;
import stubs.server.Player;

/**
 * Lobby jobs: a player logs in from LoginScreen's start (its stored token, as a returning player
 * does) and the lobby opens; then the test acts as the player does, on the lobby's views and
 * dialogs: the navigation drawer, the tab rows, the rows of a list, the tabs in a dialog's footer,
 * other apps' screens (gallery, crop). Pictures are drawn for real (NATIVE graphics).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class LobbyTestBase extends StandInTestBase {
    /**
     * Set by enterLobby and used by takeStartedForResult and answer, so those two work only after
     * enterLobby has run in the same test.
     */
    protected ActivityController<LobbyScreen> lobbyController;

    /**
     * The app keeps the lobby's last page, its game-room lists, the ignore list and the loaded
     * pictures in static fields, and FileProvider the shared folders it resolved, which a new
     * process starts without; Robolectric keeps them from one test to the next (while each test
     * has its own storage folders), so they are reset here.
     */
    @Before
    public void startAsNewProcess() throws Exception {
        // The lobby would otherwise open on the page an earlier test left it on.
        LobbyScreen.selectedIndex = -1;
        // Emptied in place rather than set to null, so SessionManager keeps the same list object.
        // getDeclaredField throws NoSuchFieldException if the field is renamed.
        Field ignored = SessionManager.class.getDeclaredField("ignoredIds");
        ignored.setAccessible(true);
        ((List<?>) ignored.get(null)).clear();
        // Drops the cache object holding the pictures an earlier test loaded, so a picture has to
        // be fetched again.
        Field cache = UrlImageCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        // FileProvider's map holds folders resolved against an earlier test's storage. Each test
        // has its own folders, so an entry kept from before would point at the wrong place.
        Field sharedFolders = FileProvider.class.getDeclaredField("sCache");
        sharedFolders.setAccessible(true);
        ((Map<?, ?>) sharedFolders.get(null)).clear();
        // Set to null rather than emptied. These three names must match the lobby's static fields,
        // or getDeclaredField throws.
        for (String name : new String[] {"cachedPlayers", "clanRows", "chatMessageList"}) {
            Field list = LobbyScreen.class.getDeclaredField(name);
            list.setAccessible(true);
            list.set(null, null);
        }
    }

    /** Every message the lobby handled went through: it reports a failure with 6144 [sdk, device, stack trace]. */
    @After
    public void noErrorReports() {
        // The fields are read in the order the report carries them. The int (sdk) and the first
        // string (device) are skipped, so the failure message shows the stack trace. The test
        // fails on the first report, and later ones are not shown.
        for (GenericMessage report : sent(6144)) {
            report.getInt();
            report.getString();
            fail("the app reported a failure: " + report.getString());
        }
    }

    /** A player of the stand-in with the token "token-NAME". */
    protected Player addPlayer(String name) {
        // Token and name go together, so a test can log in as NAME with "token-NAME".
        return serverState.addPlayer(name, "token-" + name);
    }

    /**
     * Logs the player in from LoginScreen with its stored token (logInToLobby) and returns the
     * lobby once it knows who is online. The player has seen the rules and the latest news
     * before, so no dialog opens by itself.
     */
    protected LobbyScreen enterLobby(Player player) {
        // commit, not apply, writes the two values before the login starts. Without them the rules
        // or news dialog would open by itself and cover the lobby.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putBoolean("shown_rules", true).putInt("latest_news_revision", 1).commit();
        LobbyScreen lobby = logInToLobby(player);
        lobbyController = controllerOf(lobby);
        // Tests look up this player among those online, so the lobby is returned only once the
        // list has it.
        waitUntil("the lobby got the players online", () -> SessionManager.getPlayers().containsKey(player.getId()));
        return lobby;
    }

    /**
     * The lobby started another app's screen for a result (the gallery, the crop screen): returns
     * the request and sends the lobby to the background, as that screen covers it.
     */
    protected ShadowActivity.IntentForResult takeStartedForResult(int requestCode) {
        LobbyScreen lobby = lobbyController.get();
        // Consumes the oldest queued start. The request code check then shows it was the one the
        // test expected.
        ShadowActivity.IntentForResult request = shadowOf(lobby).getNextStartedActivityForResult();
        assertNotNull("the lobby started a screen for a result", request);
        assertEquals(requestCode, request.requestCode);
        // The same start also sits in the plain started-activities queue. Taking it off keeps
        // later checks of started screens from seeing it.
        shadowOf(lobby).getNextStartedActivity();
        // The lobby goes to the background as it would behind another screen, so answer can bring
        // it back in device order.
        lobbyController.pause().stop();
        return request;
    }

    /** That screen answers: the lobby comes back and gets the result. */
    protected void answer(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        // Order as on a device: restart, then the result, then resume. onActivityResult runs
        // before onResume.
        lobbyController.restart();
        shadowOf(lobbyController.get()).receiveResult(request.intent, resultCode, data);
        lobbyController.resume();
        idle();
    }

    /**
     * Plays the gallery and the crop screen after the lobby asked for a picture: the player picks
     * the file (the gallery answers a content URI whose data column is the file's path, as the
     * media store does), then the app's CropImage runs on it and answers the lobby.
     */
    protected void pickAndCrop(int pickRequest, int cropRequest, File picture) {
        ShadowActivity.IntentForResult pick = takeStartedForResult(pickRequest);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Robolectric.buildContentProvider(Gallery.class).create("media");
        Gallery.files.add(picture.getAbsolutePath());
        // The URI ends in the list size, the 1-based number of the file just added. The first file
        // gives .../media/1, which query reads as files.get(0).
        answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + Gallery.files.size())));
        ShadowActivity.IntentForResult crop = takeStartedForResult(cropRequest);
        // setup runs create, start and resume. The crop screen must finish within that, since
        // nothing drives it afterwards.
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        assertTrue("the crop screen is done", cropImage.isFinishing());
        // The lobby receives exactly what the crop screen set as its result.
        answer(crop, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
    }

    /** The gallery's media store: content://media/external/images/media/N is the N-th file added. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can fill it while Robolectric's provider instance reads it. onCreate
         * empties it.
         */
        static final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            files.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // The last path segment is a 1-based number. A segment that is not a number throws
            // NumberFormatException, and 0 or one above the count throws
            // IndexOutOfBoundsException. Projection and selection are ignored; the only column is
            // DATA.
            cursor.addRow(new Object[] {files.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every entry reports PNG, which matches what pictureFile writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * A picture file as a camera or the web leaves it: 600 × 400, a red band on the left, a blue
     * one on the right and green in the middle, the square a centred crop keeps.
     */
    protected File pictureFile() throws IOException {
        // Bands: red x 0–100, green 100–500, blue 500–600. A centred square is 400 wide and starts
        // at (600 − 400) / 2 = 100, so it holds only green. A crop that keeps any red or blue
        // missed the centre.
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, 100, 400);
        graphics.setColor(Color.GREEN);
        graphics.fillRect(100, 0, 400, 400);
        graphics.setColor(Color.BLUE);
        graphics.fillRect(500, 0, 100, 400);
        graphics.dispose();
        // The same name each call, so a second call overwrites the first file.
        File file = new File(application.getFilesDir(), "picked.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The player logs in on another phone (a second client of the game stand-in). */
    protected OtherClient logIn(final Player player) throws IOException {
        OtherClient client = new OtherClient(player.getToken());
        // The client counts as logged in once the login result has reached it, whatever that
        // result is.
        waitUntil(player.getName() + " logged in", () -> !client.received(ProtocolMessage.Sv_LoginResult).isEmpty());
        return client;
    }

    /** That client sends a chat line (5376): a room id, or minus a player's id for a private message. */
    protected static void chat(OtherClient client, int target, String text) throws IOException {
        // Body order: the int target first, then the text.
        GenericMessage line = new GenericMessage((short) 5376, 1024);
        line.putInt(target);
        line.putString(text);
        client.send(line);
    }

    /** Picks an item of the navigation drawer. */
    protected void pickDrawerItem(LobbyScreen lobby, int itemId) {
        NavigationView navigation = lobby.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The dialog shown last. */
    protected Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        return dialog;
    }

    /** The title of a lobby dialog (FullscreenDialog). */
    protected static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Saves the dialog's window as target/screens/NAME.png and checks that each control shows whole
     * inside it (nothing clipped by a parent), a text showing its whole label.
     */
    protected void assertShownWhole(Dialog dialog, String name, int... ids) throws IOException {
        // Runs pending work first so the saved picture and the measurements match what the dialog
        // shows.
        idle();
        View window = dialog.getWindow().getDecorView();
        saveView(window, name);
        for (int id : ids) {
            View control = window.findViewById(id);
            String what = name + ": " + control.getResources().getResourceEntryName(id);
            Rect seen = new Rect();
            // getGlobalVisibleRect returns false when no part of the control can be seen.
            assertTrue(what + " shown", control.isShown() && control.getGlobalVisibleRect(seen));
            // Only sizes are compared, since the seen rectangle is in window coordinates. A seen
            // part smaller than the control means a parent clips it.
            assertEquals(what + " whole", new Rect(0, 0, control.getWidth(), control.getHeight()),
                    new Rect(0, 0, seen.width(), seen.height()));
            if (control instanceof TextView) {
                TextView label = (TextView) control;
                assertTrue(what + " labelled", label.getText().length() > 0);
                // The text's laid-out lines plus the top and bottom padding must fit the view's
                // height, or the last line is cut off.
                assertTrue(what + " label fits", label.getLayout().getHeight() + label.getCompoundPaddingTop()
                        + label.getCompoundPaddingBottom() <= label.getHeight());
            }
        }
    }

    /** Taps the footer tab of a lobby dialog that carries this label. */
    protected void pickDialogTab(Dialog dialog, String label) {
        // Slot i's label is titles[i], so the two arrays must stay in the same order and length.
        int[] slots = {R.id.footerbutton1, R.id.footerbutton2, R.id.footerbutton3, R.id.footerbutton4};
        int[] titles = {R.id.footerbuttontitle1, R.id.footerbuttontitle2, R.id.footerbuttontitle3, R.id.footerbuttontitle4};
        for (int i = 0; i < slots.length; i++) {
            View slot = dialog.findViewById(slots[i]);
            // Hidden slots are skipped, so a label left in a hidden slot is never tapped.
            if (slot.getVisibility() == View.VISIBLE && label.equals(text(dialog.getWindow().getDecorView(), titles[i]))) {
                slot.performClick();
                idle();
                return;
            }
        }
        fail("no tab " + label + " in " + title(dialog));
    }

    /** Waits until the list shows at least this many rows, and lays it out. */
    protected void waitForRows(final AbsListView list, final int count) {
        // At least count rows, not exactly; the adapter may still grow.
        waitUntil(count + " rows in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        layOut(list);
    }

    /** The view of a row as the list shows it. */
    protected View row(AbsListView list, int position) {
        layOut(list);
        // A row outside the shown range has no child view. setSelection scrolls to it, and the
        // second layout builds the children for the new range.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            layOut(list);
        }
        // Children are numbered from the first shown row. Position 12 with first shown 10 is child
        // 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " of " + list.getAdapter().getCount() + " is shown (first "
                + list.getFirstVisiblePosition() + ", " + list.getChildCount() + " shown)", row);
        return row;
    }

    /** Taps the list's row at the position, as a finger on the row does. */
    protected void tapRow(AbsListView list, int position) {
        View row = row(list, position);
        // Rows with their own click handler and no item listener get the click directly.
        if (list.getOnItemClickListener() != null) {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        } else {
            row.performClick();
        }
        idle();
    }

    /** Holds a finger on a row of the list (what the list does on a long press). */
    protected void longPressRow(AbsListView list, int position) {
        View row = row(list, position);
        // The list must have a long-click listener; the listener is called directly.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Taps the entry of the quick-action popup shown last whose text starts with this. */
    protected void pickPopupItem(String start) {
        // The latest popup may be one from earlier, so it must also be showing.
        PopupWindow popup = shadowOf(application).getLatestPopupWindow();
        assertNotNull("a popup is shown", popup);
        assertTrue("the popup is showing", popup.isShowing());
        ViewGroup tracks = popup.getContentView().findViewById(R.id.quickaction_tracks);
        for (int i = 0; i < tracks.getChildCount(); i++) {
            // A prefix match; the first entry in order wins.
            if (texts(tracks.getChildAt(i)).startsWith(start)) {
                tracks.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        fail("no entry \"" + start + "\" in the popup: " + texts(tracks));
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
        // The room list arrives from the server after the dialog opens.
        waitUntil("the room list", () -> rowWith(list, name) >= 0);
        tapRow(list, rowWith(list, name));
        // A joined room's tab carries the room's name.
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
        // Body order: room id, then password. Done on the second client, not through the lobby.
        GenericMessage join = new GenericMessage((short) 5888);
        join.putInt(room.id);
        join.putString(room.password);
        other.send(join);
        // Waits for the server to list the member, not for a reply to the client.
        waitUntil(player.getName() + " in " + room.name, () -> room.members.contains(player));
        return other;
    }

    // --- dialogs and views ---

    /** The managed dialog with this id (the screen's showDialog ids), which must be showing. */
    protected Dialog dialog(Activity screen, int id) {
        // Only dialogs made through the screen's showDialog(id) are found by id.
        Dialog dialog = shadowOf(screen).getDialogById(id);
        assertNotNull("dialog " + id + " was made", dialog);
        assertTrue("dialog " + id + " is showing", dialog.isShowing());
        return dialog;
    }

    protected boolean isShowing(Activity screen, int id) {
        Dialog dialog = shadowOf(screen).getDialogById(id);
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
            // contentEquals compares the text of a CharSequence, so styled tab text matches too.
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
            // getView with no recycled view builds a fresh row for each position. Rows scrolled
            // out of sight are included, independent of layout.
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
        // A hidden view is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the joined string has no empty entries.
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
        // Matches the whole text only. The search runs depth first in child order, and the first
        // match wins.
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
        // Climbs to the nearest clickable ancestor. If there is none, performClick on the topmost
        // view returns false and the assertion fails.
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
        // Every ancestor must be VISIBLE as well. The loop ends at the first parent that is not a
        // View.
        for (View shown = view; shown != null; shown = shown.getParent() instanceof View ? (View) shown.getParent() : null) {
            assertEquals("the view to tap is shown", View.VISIBLE, shown.getVisibility());
        }
        view.performClick();
        idle();
    }

    /** The row position whose text contains the text, -1 if none. */
    protected static int rowWith(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // A substring match; the first matching row wins.
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    protected static View content(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private void layOut(View view) {
        View root = view.getRootView();
        // Before the first layout the root is 0 × 0, so the display size stands in. At
        // w360dp-h640dp xhdpi that is 360 × 2 = 720 by 640 × 2 = 1280 pixels.
        int width = root.getWidth() > 0 ? root.getWidth() : application.getResources().getDisplayMetrics().widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : application.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY forces the root to that size whatever its children ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    /** Waits until the image view shows a picture loaded from the web stand-in, and returns its pixels. */
    protected Bitmap waitForPicture(final ImageView view) {
        // The view must not be waiting for the loader and must hold a bitmap. A drawable shown
        // while loading does not count.
        waitUntil("a loaded picture", () -> !UrlImageViewHelper.isImageViewPending(view)
                && view.getDrawable() instanceof BitmapDrawable);
        Drawable drawable = view.getDrawable();
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /** A picture of one colour, as PNG bytes (what a sketch or avatar picture is to the web stand-in). */
    protected static byte[] png(int width, int height, int rgb) throws IOException {
        // TYPE_INT_RGB and Color(int) keep only the low 24 bits, so the picture is opaque whatever
        // the top byte of rgb holds.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** Waits until the app has sent this many messages with the opcode, and returns the last one. */
    protected GenericMessage waitForSent(final int opcode, final int count) {
        // Waits for at least count messages, then requires exactly count, so an extra message
        // fails. Returns the count-th: a count of 2 gives index 1.
        waitUntil(count + " × " + opcode + " sent", () -> sent(opcode).size() >= count);
        List<GenericMessage> messages = sent(opcode);
        assertEquals(opcode + " sent", count, messages.size());
        return messages.get(count - 1);
    }
}
