package com.obdelio.sketchit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.obdelio.engine.helper.CheckNewsHelper;
import com.obdelio.engine.helper.CropImage;
import com.obdelio.engine.helper.DeviceIdHelper;
import com.obdelio.engine.helper.UrlImageViewHelper;
import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.ActionItem;
import com.obdelio.engine.quickactions.QuickAction;
import com.remote.service.session.SessionHolder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import vendor.service.async.AsyncHelper;
import vendor.service.async.RoomSettings;

/**
 * SketchIt lobby screen
 * Lobby activity holding the Hub, Chat and Play pages. It owns the network event handling for the
 * logged-in session and sends the player back to LoginScreen with autologin off whenever the
 * session ends.
 * Lobby activity that turns incoming network messages into rows for its lists, chat rooms and the
 * profile panel. Each row is a HashMap whose keys the adapters read, so a key renamed here must be
 * renamed where the rows are shown.
 * Lobby activity: holds the lobby's chat and leaderboard lists, the tab state and every lobby
 * overlay. It saves and restores which list and tabs are showing, and tears the overlays down
 * before the activity state is saved.
 */
public class LobbyScreen extends PolarisMultiplayerActivity implements NewsLoader.NewsCallback, KeyboardDetectorDrawerLayout.KeyboardListener {
    /**
     * The row lists are static, so their contents outlive this activity instance and are shared by
     * every LobbyScreen.
     * These lists are static and survive activity recreation. They are reset only when the intent
     * carries "justJoined".
     */
    private static ArrayList<HashMap<String, Object>> chatEvents = null;
    private static ArrayList<HashMap<String, Object>> friendList = null;
    /**
     * These lists are static, so their contents outlive any single LobbyScreen instance. The
     * setup methods create them only when they are still null, and otherwise reuse the
     * existing rows.
     * The static fields below outlive any single LobbyScreen instance and are shared by every
     * instance.
     */
    private static ArrayList<HashMap<String, Object>> cachedPlayers = null;
    private static ArrayList<HashMap<String, Object>> clanRows = null;
    private static ArrayList<HashMap<String, Object>> chatMessageList = null;
    /**
     * This is static, so it outlives a single instance of this screen and is shared by every
     * instance.
     */
    private static ArrayList<HashMap<String, Object>> sharedEntries;
    private static ArrayList<HashMap<String, Object>> cachedListItems;
    private static ArrayList<HashMap<String, Object>> cachedListEntries;
    private static ArrayList<HashMap<String, Object>> friendsList;
    private static ArrayList<HashMap<String, Object>> allMessageList;
    /**
     * Three entries, one per pager page (Hub, Chat, Play).
     * Avatar sizes in pixels, one entry per size slot.
     * Besides any avatar use, these three values are shown as the labels of the three premium buy
     * buttons, in order: social 60, artist kit 70, art exhibition 70.
     */
    static final int[] avatarSizes = new int[]{60, 70, 70};
    /**
     * -1 means nothing is selected.
     * Page index shared across instances. It starts at -1, and onCreateOptionsMenu indexes menu
     * items with it, so it must hold 0 to 2 before the options menu is built.
     */
    static int selectedIndex = -1;
    /**
     * Static, so the value outlives this activity instance and decides whether the thread policy
     * is relaxed on the next onCreate.
     * Static, so chat visibility is shared across instances of this screen.
     */
    private static boolean chatVisible;
    private static boolean listsLoaded;
    private QuickAction friendsQuickAction, accountQuickAction, accountMenuQuickAction, chatQuickAction;
    QuickAction popupQuickAction;
    QuickAction playerQuickAction;
    private QuickAction quickAction;
    // --- Chat views ---
    private ListView chatList;
    StreamListAdapter chatAdapter;
    private ListView chatListView;
    StreamListAdapter chatAdapter2;
    private ListView clanListView;
    NotificationListAdapter chatAdapter3;
    ListView conversationList;
    ChatListAdapter adapter;
    ListView leaderboardList;
    PlayerListAdapter2 newsAdapter;
    EditText chatInput;
    private ArrayAdapter<String> dictionaryAdapter;
    private ListView roomList;
    private ListView scoreList;
    private ListView chatStreamList;
    StreamListAdapter chatStreamAdapter;
    ListView avatarListView;
    private ArrayList<HashMap<String, Object>> cachedItems;
    LocalModeratorListAdapter bannerHolder;
    ArrayList<HashMap<String, Object>> avatarItems;
    private Button createButton;
    private Button joinButton;
    private Button infoChatButton;
    Button sendButton;
    private ListView clanList;
    ArrayList<HashMap<String, Object>> clanItems;
    private GridView avatarGrid;
    SketchesGridAdapter avatarAdapter;
    ArrayList<HashMap<String, Object>> avatarRows;
    AsyncHelper resultDispatcher;
    private GridView postGrid;
    ListView newsList;
    SketchesGridAdapter sketchAdapter;
    ArrayList<HashMap<String, Object>> postRows;
    private ListView friendsListView;
    GameRoomListAdapter friendsAdapter;
    private ListView customRoomList;
    private ListView aboutListView;
    GameRoomListAdapter blockedAdapter;
    ProfileFriendsListAdapter aboutAdapter;
    private ListView historyList;
    ArrayList<HashMap<String, Object>> aboutItems;
    GameRoomListAdapter historyAdapter;
    private ListView profileFriendsList;
    ProfileFriendsListAdapter profileFriendsAdapter;
    ArrayList<HashMap<String, Object>> profileFriendsItems;
    private ListView profileAchievementsList;
    AchievementsAdapter profileAchievementsAdapter;
    //Drawables
    private BitmapDrawable background, footerBackground, chatIcon, chatIconRed, adminIcon, achievementsIcon, awayIcon, backgroundDrawable;
    private BitmapDrawable onlineIcon;
    private BitmapDrawable offlineIcon;
    private ListView achievementsListView;
    private BitmapDrawable friendIcon;
    AchievementsAdapter achievementAdapter;
    private BitmapDrawable moderatorIcon;
    ArrayList<HashMap<String, Object>> achievementList;
    private BitmapDrawable premiumIcon;
    private ListView achievementListView;
    private BitmapDrawable newIcon;
    RankListAdapter pagerAdapter;
    private BitmapDrawable lockedIcon;
    ArrayList<HashMap<String, Object>> playerEntries;
    private ListView hostList;
    private BitmapDrawable headerDrawable;
    private BitmapDrawable footerDrawable;
    private BitmapDrawable tabDrawable;
    private BitmapDrawable nearmeOn;
    private BitmapDrawable nearmeOff;
    private BitmapDrawable publicOn;
    private BitmapDrawable publicOff;
    private BitmapDrawable gangOn;
    private BitmapDrawable gangOff;
    private BitmapDrawable onMenuA;
    private BitmapDrawable adImage;
    // --- Layout containers ---
    private ViewGroup rootLayout;
    LinearLayout lobbyLayout;
    private ListView searchList;
    /** chat panel layout */
    ChatPanel chatPanel;
    LinearLayout profileLayout;
    RankListAdapter searchAdapter;
    ArrayList<HashMap<String, Object>> searchResultItems;
    LinearLayout chatroomLayout, chatLayout, bodyLayout;
    LinearLayout menuLayout;
    LinearLayout contentLayout;
    private ArrayList<HashMap<String, Object>> achievementEntries;
    TabPagerController chatCommands;
    QuickAction roomQuickAction;
    /** quick action to use for usernames */
    QuickAction quickActionMenu;
    QuickAction friendQuickAction;
    private ListView chatroomListView;
    DrawerLayout drawerLayout;
    RankListAdapter2 achievementAdapter2;
    ActionBar actionBar;
    ArrayList<HashMap<String, Object>> chatRooms;
    ChatRoomListAdapter chatRoomAdapter;
    ArrayList<String> dictionaryNames;
    private boolean dialogsShown = false;
    private boolean chatDirty = false;
    boolean keyboardShown = false;
    boolean autoScroll = true;
    // Managers
    /** handler to fetch pending imageview images */
    PendingImageHandler avatarTask = new PendingImageHandler(); // Polls the game info once the live image is no longer loading
    // Game info dialog state
    private int currentRoomId = 0;
    View emptyView = null; // Our dialog's content view, stored in order to (re)build later
    private FullscreenDialog photoLoader = null; // Reference to the currently open game dialog
    private int currentSlot = Integer.MIN_VALUE; // Currently loaded slot
    ImageView avatarImage = null; // Reference to the live view image
    private String liveImageKey = ""; // Key of the live image
    String encodedKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    // Overlays
    /**
     * Each overlay field is paired with one or more managed dialog ids in onSaveInstanceState. A
     * field that is still non-null there is dismissed, and its ids are removed so the dialog is
     * rebuilt rather than restored.
     */
    private View newsView = null;
    Dialog newsDialog = null;
    View bannerView = null;
    FullscreenDialog rankDialog = null;
    int playerRankLevel = 0;
    int pageCount = 0;
    View createRoomView = null;
    FullscreenDialog cardLoader = null;
    private FullscreenDialog.Builder joinBuilder = null;
    View createPlayerView = null;
    FullscreenDialog badgeLoader = null;
    private FullscreenDialog.Builder gameCreateBuilder = null;
    private View chatroomInfoView = null;
    FullscreenDialog avatarLoader = null;
    // Dialogs
    private View errorView = null;
    FullscreenDialog flagLoader = null;
    View settingsView = null;
    FullscreenDialog settingsDialog = null;
    View chooseModeratorView = null;
    FullscreenDialog chooseModeratorDialog = null;
    View footerView = null;
    FullscreenDialog footerLoader = null;
    View topSketchesView = null;
    FullscreenDialog topSketchesDialog = null;
    View shadowView = null;
    FullscreenDialog shadowLoader = null;
    View friendsDialogView = null;
    FullscreenDialog friendsDialog = null;
    View achievementsView = null;
    FullscreenDialog achievementsDialog = null;
    private View balanceRootView = null;
    FullscreenDialog balanceReady = null;
    private View profileView = null;
    Dialog confirmDialog = null;
    private String pendingMessage = "";
    View sketchDialogView = null;
    Dialog alertDialog = null;
    View fullscreenImageView = null;
    private Dialog fullscreenImageDialog = null;
    View popupView = null;
    private Dialog activeDialog = null;
    boolean joinPending = false;
    /** saved state */
    private Bundle savedState = null;
    SessionHolder connectionSession;
    ServiceConnection lobbyServiceConnection = new BinderServiceConnection(this);
    AsyncHelper.ResultListener chatListener = new LobbyResultListener(this);
    AsyncHelper.EventListener eventCallback = new LobbyEventSink(this);
    AsyncHelper.RequestListener resultCallback = new LobbyRequestListener(this);

    // Sends the avatar packet once the avatar image has finished loading
    public class PendingImageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The avatar packet is only sent once the avatar image view is no longer pending,
                // so the server is never told about an avatar that has not finished loading.
                if (!UrlImageViewHelper.isImageViewPending(avatarImage)) {
                    GenericMessage message = new GenericMessage((short) 5395);
                    message.putInt(currentRoomId);
                    PolarisNet.sendPacket(message);
                } else {
                    // Keeps polling every 250 ms until the image is no longer pending. Exceptions
                    // are swallowed, so a failure stops the polling silently.
                    scheduleRetry(250);
                }
            } catch (Exception e) {
            }
        }

        private void scheduleRetry(int delay) {
            // Clearing queued messages first keeps at most one retry pending, so repeated calls
            // never stack up several packet sends.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        /**
         * Called from onDestroy so a queued retry does not fire against a destroyed activity with
         * a null avatarImage.
         */
        public void cancel() {
            removeMessages(0);
        }
    }

    static {
        chatVisible = false;
        try {
            markInitialized();
        } catch (NoClassDefFoundError e) {
            chatVisible = false;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("LobbyScreen", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (this.resultDispatcher == null || !this.resultDispatcher.handleActivityResult(requestCode, resultCode, data)) {
            if (resultCode != -1) {
                return;
            }
            if (requestCode == 1) {
                Bitmap croppedImage = SessionManager.getCachedBitmap();
                if (croppedImage != null) {
                    ByteArrayOutputStream byos = new ByteArrayOutputStream();
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 85, byos);
                    String encodedImage = Base64.encodeToString(byos.toByteArray(), 0);
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("image", encodedImage));
                    nameValuePairs.add(new BasicNameValuePair("name", PolarisMultiplayerActivity.playerName));
                    nameValuePairs.add(new BasicNameValuePair("hash", PreferenceManager.getDefaultSharedPreferences(this).getString("loginToken", "")));
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost("http://" + SessionManager.primaryHost + "/upload.php");
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse response = httpclient.execute(httppost);
                        if (response.getStatusLine().getStatusCode() != 200) {
                            Toast.makeText(this, R.string.avatarUploadErrorHttp, 1).show();
                            showDialog(2);
                            return;
                        }
                        if (response.getEntity() == null) {
                            Toast.makeText(this, R.string.avatarUploadErrorHttp, 1).show();
                            showDialog(2);
                            return;
                        }
                        BufferedInputStream is = new BufferedInputStream(response.getEntity().getContent());
                        ByteArrayBuffer baf = new ByteArrayBuffer(20);
                        while (true) {
                            int current = is.read();
                            if (current == -1) {
                                break;
                            }
                            baf.append((byte) current);
                        }
                        String result = new String(baf.toByteArray());
                        if (result.startsWith("error")) {
                            Toast.makeText(this, getString(R.string.avatarUploadErrorSpecific) + "\n" + result, 1).show();
                            showDialog(2);
                            return;
                        }
                        int revision = Integer.parseInt(result);
                        GenericMessage m = new GenericMessage((short) 5488);
                        m.putInt(revision);
                        PolarisNet.sendPacket(m);
                        Toast.makeText(this, R.string.avatarUploadSuccess, 1).show();
                        Bundle map = new Bundle();
                        map.putInt("overrideAvatarRevision", revision);
                        showDialogWithArgs(19, map);
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.avatarUploadErrorHttp, 1).show();
                        showDialog(2);
                        return;
                    }
                    try {
                        UrlImageViewHelper.setUrlDrawable((ImageView) ((NavigationView) findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.headerAvatar), "http://" + SessionManager.primaryHost + "/avatar.php?name=" + PolarisMultiplayerActivity.playerName + "&rev=" + PolarisNet.getAttributeValue("avatarRevision"), R.drawable.avatar);
                    } catch (Exception e2) {
                    }
                } else {
                    Toast.makeText(this, R.string.avatarNoValidImage, 1).show();
                }
            }
        }
        String filePath;
        if (requestCode == 2) {
            filePath = getRealPathFromUri(data.getData());
            if (filePath != null) {
                Intent imageEditIntent = new Intent(this, CropImage.class);
                imageEditIntent.putExtra("image-path", filePath);
                imageEditIntent.putExtra("scale", true);
                imageEditIntent.putExtra("aspectX", 1);
                imageEditIntent.putExtra("aspectY", 1);
                imageEditIntent.putExtra("outputX", 200);
                imageEditIntent.putExtra("outputY", 200);
                imageEditIntent.putExtra("setWallpaper", false);
                imageEditIntent.putExtra("return-data", true);
                setNetworkReadBlockEnabled(true);
                PolarisNet.enableExtendedActiveTimeout(true);
                SessionManager.setCachedBitmap((Bitmap) null);
                startActivityForResult(imageEditIntent, 1);
            } else {
                Toast.makeText(this, R.string.avatarNoValidImage, 1).show();
            }
        }
        if (requestCode == 3) {
            Bitmap croppedImage2 = SessionManager.getCachedBitmap();
            if (croppedImage2 != null) {
                ByteArrayOutputStream byos2 = new ByteArrayOutputStream();
                croppedImage2.compress(Bitmap.CompressFormat.JPEG, 90, byos2);
                String encodedImage2 = Base64.encodeToString(byos2.toByteArray(), 0);
                ArrayList<NameValuePair> nameValuePairs2 = new ArrayList<>();
                nameValuePairs2.add(new BasicNameValuePair("image", encodedImage2));
                nameValuePairs2.add(new BasicNameValuePair("name", PolarisMultiplayerActivity.playerName));
                nameValuePairs2.add(new BasicNameValuePair("hash", PreferenceManager.getDefaultSharedPreferences(this).getString("loginToken", "")));
                try {
                    HttpClient httpclient2 = new DefaultHttpClient();
                    HttpPost httppost2 = new HttpPost("http://" + SessionManager.primaryHost + "/image_upload.php");
                    httppost2.setEntity(new UrlEncodedFormEntity(nameValuePairs2));
                    HttpResponse response2 = httpclient2.execute(httppost2);
                    if (response2.getStatusLine().getStatusCode() != 200) {
                        Toast.makeText(this, R.string.postUploadErrorHttp, 1).show();
                        return;
                    }
                    if (response2.getEntity() == null) {
                        Toast.makeText(this, R.string.postUploadErrorHttp, 1).show();
                        return;
                    }
                    BufferedInputStream is2 = new BufferedInputStream(response2.getEntity().getContent());
                    ByteArrayBuffer baf2 = new ByteArrayBuffer(20);
                    while (true) {
                        int current2 = is2.read();
                        if (current2 == -1) {
                            break;
                        }
                        baf2.append((byte) current2);
                    }
                    String result2 = new String(baf2.toByteArray());
                    if (result2.startsWith("error")) {
                        Toast.makeText(this, getString(R.string.postUploadErrorSpecific) + "\n" + result2, 1).show();
                        return;
                    }
                    if (this.chatCommands.getSelectedId(1) != Integer.MIN_VALUE) {
                        int friendId = this.chatCommands.getSelectedId(1);
                        GenericMessage m2 = new GenericMessage((short) 5952);
                        m2.putInt(friendId);
                        m2.putString(result2);
                        PolarisNet.sendPacket(m2);
                    }
                } catch (Exception e3) {
                    Toast.makeText(this, R.string.postUploadErrorHttp, 1).show();
                    showDialog(2);
                    return;
                }
            } else {
                Toast.makeText(this, R.string.postNoValidImage, 1).show();
            }
        }
        if (requestCode == 4) {
            filePath = getRealPathFromUri(data.getData());
            if (filePath != null) {
                Intent imageEditIntent2 = new Intent(this, CropImage.class);
                imageEditIntent2.putExtra("image-path", filePath);
                imageEditIntent2.putExtra("scale", true);
                imageEditIntent2.putExtra("aspectX", 1);
                imageEditIntent2.putExtra("aspectY", 1);
                imageEditIntent2.putExtra("outputX", 800);
                imageEditIntent2.putExtra("outputY", 800);
                imageEditIntent2.putExtra("setWallpaper", false);
                imageEditIntent2.putExtra("return-data", true);
                setNetworkReadBlockEnabled(true);
                PolarisNet.enableExtendedActiveTimeout(true);
                SessionManager.setCachedBitmap((Bitmap) null);
                startActivityForResult(imageEditIntent2, 3);
            } else {
                Toast.makeText(this, R.string.postNoValidImage, 1).show();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Load the current theme
        new SessionManager(getApplicationContext());
        // The theme must be set before setupLayout inflates views, or the views would use the
        // default theme.
        setTheme(SessionManager.getThemeStyle());

        Audio.updateVolumeControl(this);

        // Relax the strict mode thread policy
        if (chatVisible) {
            try {
                // permitAll lets network and disk work run on the UI thread while this flag is
                // set.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            } catch (Exception ex) {
                Log.i("LobbyScreen", "StrictMode settings not supported");
            }
        }

        // The store's billing helper, through which coins are bought
        resultDispatcher = new AsyncHelper(this, encodedKey);
        resultDispatcher.startSetup(eventCallback);

        setupLayout();

        applyHeaderIcons();

        loadButtonIcons();

        // Get the drawerLayout to determine virtual keyboard state
        ((KeyboardDetectorDrawerLayout) findViewById(R.id.drawer_layout)).addKeyboardListener(this);

        // Setup pager commands
        chatCommands = new TabPagerController(this, (ViewPager) findViewById(R.id.viewpager), (TabLayout) findViewById(R.id.tablayout));
        chatCommands.addPage(0, "Hub");
        chatCommands.addPage(1, "Chat");
        chatCommands.addPage(2, "Play");

        // Hub tabs
        chatCommands.addItem(0, 0, getText(R.string.tabNotifications).toString(), null);
        chatCommands.addItem(0, 1, getText(R.string.tabGlobalStream).toString(), null);
        chatCommands.addItem(0, 2, getText(R.string.tabFriendStream).toString(), null);

        // Chat tabs
        chatCommands.addFixedItem(1, -1, "+", 0);


        // Page 0 item 0 is selected first so a default selection exists before the listener is
        // attached. Events from this initial setup therefore never reach LobbyRoomEventListener.
        chatCommands.setCurrentPage(0);
        chatCommands.selectItemById(0, 0);

        chatCommands.setListener(new LobbyRoomEventListener(this));
        // Restores the page remembered across instances. This happens after the listener is set,
        // so the listener sees the change.
        chatCommands.setCurrentPage(selectedIndex);
        actionBar.setTitle(chatCommands.getTitle());
        setupChatViews();


        // One Chat tab per known room, keyed by room id.
        for (Map.Entry<Integer, RoomManager.Room> entry : RoomManager.getRooms().entrySet()) {
            chatCommands.addItem(1, entry.getKey(), entry.getValue().getName(), null);
        }

        // Handle the selected room
        if (RoomManager.getRooms().entrySet().size() > 0) {
            // Selects the first room tab by position (position 0 is the fixed "+" item). With no
            // rooms, an id that no room can have is selected instead, which leaves only the fixed
            // "+" item.
            chatCommands.setSelectedIndex(1, 1);
        } else {
            chatCommands.selectItemById(1, Integer.MIN_VALUE);
        }

        // Play tabs
        chatCommands.addFixedItem(2, -1, "+", null);
        chatCommands.addItem(2, 1, getText(R.string.tabOfficialGame).toString(), 0);
        chatCommands.addItem(2, 2, getText(R.string.tabCustomGame).toString(), 0);
        chatCommands.addItem(2, 3, getText(R.string.tabPrivateGame).toString(), 0);
        chatCommands.selectItemById(2, 1);


        // Check if the activity instance is new
        if (this.getIntent().getBooleanExtra("justJoined", false)) {
            // The extra is removed so that recreating the activity with the same intent does not
            // clear the rooms and cached lists a second time.
            getIntent().removeExtra("justJoined");
            RoomManager.clearRooms();

            chatEvents = null;
            friendList = null;
            cachedItems = null;

            // Check news
            new CheckNewsHelper("http://news.example/sketchit_news_rev", new NewsHandler(this, this)).start();

            // Show the rules once
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("shown_rules", false)) {
                // The flag is written right after the dialog is requested, so the rules appear at
                // most once even if the user never dismisses them.
                showDialog(17);

                // Remember that the rules were shown
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("shown_rules", true);
                edit.commit();
            }
        }

        // Setup views
        setupStreamList();
        setupFriendStream();
        setupNotifications();
        setupPlayerList();

        setupRoomLists();

        // Initialise the player rank level (bounded to 0-9)
        playerRankLevel = (int) Math.floor((float) PolarisNet.getAttributeValueInteger("playerRank", 0) / 100f);
        if (playerRankLevel > 9) {
            playerRankLevel = 0;
        }

        // Quick action with ranking items
        ActionItem itemActionQuickRank = new ActionItem(0, getString(R.string.buttonRank), getResources().getDrawable(R.drawable.button_rank));
        ActionItem itemActionQuickTopSketches = new ActionItem(1, getString(R.string.buttonTopSketchesShort), getResources().getDrawable(R.drawable.button_top_sketches));
        ActionItem itemActionQuickProfile = new ActionItem(2, getString(R.string.buttonPlayerSearch), getResources().getDrawable(R.drawable.button_profile));

        quickActionMenu = new QuickAction(this, 1);
        quickActionMenu.addActionItem(itemActionQuickRank);
        quickActionMenu.addActionItem(itemActionQuickTopSketches);
        quickActionMenu.addActionItem(itemActionQuickProfile);

        quickActionMenu.setOnActionItemClickListener(new LobbyActionItemClickListener(this));

        // Friend management
        ActionItem itemActionFriendsManage = new ActionItem(0, getString(R.string.buttonFriendsManage), getResources().getDrawable(R.drawable.button_friends));
        ActionItem itemActionFriendsRank = new ActionItem(1, getString(R.string.buttonRank), getResources().getDrawable(R.drawable.button_rank));
        ActionItem itemActionFriendsTopSketches = new ActionItem(2, getString(R.string.buttonTopSketchesShort), getResources().getDrawable(R.drawable.button_top_sketches));

        friendsQuickAction = new QuickAction(this, 1);
        friendsQuickAction.addActionItem(itemActionFriendsManage);
        friendsQuickAction.addActionItem(itemActionFriendsRank);
        friendsQuickAction.addActionItem(itemActionFriendsTopSketches);

        friendsQuickAction.setOnActionItemClickListener(new LobbyActionItemClickListener2(this));

        // Account menu item
        ActionItem itemActionAccountRegister = new ActionItem(0, getString(R.string.buttonAccountRegister), getResources().getDrawable(R.drawable.button_profile));
        // Shares action id 0 with the register item. The two items live in different quick
        // actions, so the listeners tell them apart by menu.
        ActionItem itemActionAccountProfile = new ActionItem(0, getString(R.string.buttonAccountProfile), getResources().getDrawable(R.drawable.button_profile));
        ActionItem itemActionAccountGallery = new ActionItem(1, getString(R.string.buttonAccountGallery), getResources().getDrawable(R.drawable.button_top_sketches));
        ActionItem itemActionAccountAchievements = new ActionItem(2, getString(R.string.buttonAccountAchievements), getResources().getDrawable(R.drawable.button_achievements));
        ActionItem itemActionAccountPremium = new ActionItem(3, getString(R.string.buttonAccountPremium), getResources().getDrawable(R.drawable.button_account_premium));

        // News, settings and about items
        ActionItem itemActionNews = new ActionItem(0, getString(R.string.news_title), getResources().getDrawable(R.drawable.button_news));
        ActionItem itemActionSettings = new ActionItem(1, getString(R.string.preferences_title), getResources().getDrawable(R.drawable.button_preferences));
        ActionItem itemActionAbout = new ActionItem(2, getString(R.string.about_title), getResources().getDrawable(R.drawable.button_about));


        // Account quick action with register item
        accountQuickAction = new QuickAction(this, 1);
        // Shown before registration, with only the register and achievements items.
        // accountMenuQuickAction is the full profile menu.
        accountQuickAction.addActionItem(itemActionAccountRegister);
        accountQuickAction.addActionItem(itemActionAccountAchievements);

        // Account quick action with profile items
        accountMenuQuickAction = new QuickAction(this, 1);
        accountMenuQuickAction.addActionItem(itemActionAccountProfile);
        accountMenuQuickAction.addActionItem(itemActionAccountAchievements);
        accountMenuQuickAction.addActionItem(itemActionAccountGallery);
        accountMenuQuickAction.addActionItem(itemActionAccountPremium);

        // Build menu for news, settings and about
        chatQuickAction = new QuickAction(this, 1);
        chatQuickAction.addActionItem(itemActionNews);
        chatQuickAction.addActionItem(itemActionSettings);
        chatQuickAction.addActionItem(itemActionAbout);

        // Quick action menu listeners
        accountQuickAction.setOnActionItemClickListener(new LobbyActionItemClickListener3(this));
        accountMenuQuickAction.setOnActionItemClickListener(new LobbyActionItemListener(this));
        chatQuickAction.setOnActionItemClickListener(new LobbyMenuItemClickListener(this));

        // Bring up the login screen if the network has been killed
        if (!PolarisNet.isRunning()) {
            // finish() does not stop onCreate, so the rest of setup still runs after this. The
            // login screen opens with autologin off to avoid an immediate reconnect loop.
            finish();

            Intent mainMenu = new Intent(this, LoginScreen.class);
            mainMenu.putExtra("noAutologin", true);
            startActivity(mainMenu);
        }

        // Adjust divider of the list view
        if (SessionManager.legacyLayout) {
            ((ListView) findViewById(R.id.conversationListView)).setDividerHeight(1);
        }

        // Request permissions to read and write files
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // A permission is requested only when no rationale is pending. Request codes 0 and 1
            // identify read and write in the result callback.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids are used by showDialog calls throughout, for example 8 for leave-lobby on
        // Back and 17 for the rules. Ids that take savedState read whatever it holds when the
        // dialog is first created. An unknown id returns null.
        switch (id) {
            case 0:
                return createAboutDialog();
            case 1:
                return createPreferencesDialog();
            case 2:
                return createProfileDialog2(null);
            case 3:
                return createNewsDialog();
            case 4:
                return createRankDialog();
            case 5:
                return createTopSketchesDialog2();
            case 6:
                return createProfileDialog(savedState);
            case 7:
                return createSketchDialog(savedState);
            case 8:
                return createLeaveLobbyDialog();
            case 9:
                return createFriendsDialog();
            case 10:
                return createSearchPlayerDialog();
            case 11:
                return createRankDialog2();
            case 12:
                return createFriendsTopSketchesDialog();
            case 13:
                return createMenuDialog();
            case 14:
                return createJoinDialog();
            case 15:
                return createChatroomInfoDialog();
            case 16:
                return createKickDialog(savedState);
            case 17:
                return createRulesDialog();
            case 18:
                return createTopSketchesDialog(savedState);
            case 19:
                return createProfileDialog2(savedState);
            case 20:
                return createPremiumDialog();
            case 21:
                return createPremiumDetailDialog(savedState);
            case 22:
                return createPremiumBuyDialog(savedState);
            case 23:
                return createEnterPasswordDialog(savedState);
            case 24:
                return createChangeMotdDialog(savedState);
            case 25:
                return createChangePasswordDialog(savedState);
            case 26:
                return createFullscreenImageDialog(savedState);
            case 27:
                return createGameDialog();
            case 28:
                return createChooseModeratorDialog();
            case 29:
                return createAchievementsDialog(savedState);
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        new TypedValue();
        getTheme();

        PorterDuffColorFilter semiTransparent = new PorterDuffColorFilter(
                getResources().getColor(R.color.colorActionButtons), PorterDuff.Mode.MULTIPLY);

        // Set the active item
        menu.getItem(selectedIndex).getIcon().setColorFilter(semiTransparent);

        // Reset the others
        for (int i = 0; i < 3; i++) {
            if (i != selectedIndex) {
                menu.getItem(i).getIcon().setColorFilter(null);
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clear large data associated with the views
        leaderboardList.setAdapter(null);
        newsAdapter = null;

        friendsListView.setAdapter(null);
        friendsAdapter = null;

        customRoomList.setAdapter(null);
        blockedAdapter = null;
        historyList.setAdapter(null);
        historyAdapter = null;

        conversationList.setAdapter(null);
        adapter = null;

        chatList.setAdapter(null);
        chatListView.setAdapter(null);
        chatAdapter = null;
        chatAdapter2 = null;

        clanListView.setAdapter(null);
        chatAdapter3 = null;

        pagerAdapter = null;
        avatarImage = null;

        avatarTask.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Handle when the back button is pressed
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            Audio.playVariation(R.raw.click);

            // Back never leaves directly. It always asks for confirmation through the leave-lobby
            // dialog.
            showDialog(8);
            return true;

        } else if (keyCode == android.view.KeyEvent.KEYCODE_MENU) {
            showDialog(13);
            return true;
        }

        // Pass on to super
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // The MENU key goes to onKeyDown, before the toolbar's action bar takes it for its overflow.
        if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_MENU)
            return event.getAction() != android.view.KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Audio.playVariation(R.raw.click);
        switch (itemId) {
            case R.id.action_hub:
                showTab(0);
                break;
            case R.id.action_chat:
                showTab(1);
                break;
            case R.id.action_play:
                showTab(2);
                break;
            case R.id.action_settings:
                showDialog(1);
                break;
            case R.id.action_news:
                showDialog(3);
                break;
            case R.id.action_about:
                showDialog(0);
                break;
            case android.R.id.home:
                // Opens the navigation drawer from the start edge.
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public boolean onPolarisNetEvent(int event, Object object, Object object2) {
        switch (event) {
            // Disconnected
            case 2:
                // Network reads are blocked before finishing so that no further events are handled
                // by this closing activity.
                setNetworkReadBlockEnabled(true);
                if (!isFinishing()) {
                    finish();
                }
                // The login screen is started only while the activity is still running, which
                // avoids launching it from the background.
                if (isActivityRunning()) {
                    Intent intent = new Intent(this, LoginScreen.class);
                    intent.putExtra("noAutologin", true);
                    startActivity(intent);
                }

                break;
            // Connected: send the login request
            case 3:
                // A connect or reconnect triggers a fresh login. The stored loginToken and the
                // current receive sequence are sent, so the server can resume the session.
                LoginQueryMessage message = new LoginQueryMessage((short) 257);
                try {
                    ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager.getActiveNetworkInfo();

                    // Both values stay 0 when there is no active network.
                    int network = 0;
                    int network_subtype = 0;
                    if (info != null) {
                        network = info.getType();
                        network_subtype = info.getSubtype();
                    }

                    message.putLoginBasic(
                            getPolarisNetProtocolVersion(), getPolarisNetServiceToken(), getPackageManager().getPackageInfo(getPackageName(), 0).versionCode,
                            PreferenceManager.getDefaultSharedPreferences(this).getString("loginToken", ""), DeviceIdHelper.getDeviceId(getBaseContext()),
                            Locale.getDefault().getLanguage().toLowerCase(), false, network, network_subtype,
                            PolarisNet.getRecvSequence());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // If the version lookup failed, the message is sent without its basic fields
                // filled in.
                PolarisNet.doLogin(message);

                break;
            // Network connection failed
            case 4:
                Toast.makeText(this, getText(R.string.networkConnectionFailed), Toast.LENGTH_LONG).show();

                break;
            // Login error
            case 6:
                Integer arg = (Integer) object;
                // Login error 1 while no login attempt is pending ends the session. During a
                // pending attempt it falls through to the code switch, where no case handles it.
                if (arg == 1) {
                    if (!LoginScreen.awaitingLogin) {
                        PolarisNet.disconnect();
                        setNetworkReadBlockEnabled(true);
                        if (!isFinishing()) {
                            finish();
                        }

                        Intent mainMenu = new Intent(this, LoginScreen.class);
                        mainMenu.putExtra("noAutologin", true);
                        startActivity(mainMenu);

                        break;
                    }
                }
                // Flag that we are not trying to login anymore
                LoginScreen.awaitingLogin = false;

                switch (arg) {
                    // Codes -1, -5, -2, -6 and -3 differ only in their message. Each disconnects,
                    // blocks reads, finishes and returns to login.
                    case -1:
                        Toast.makeText(this, getText(R.string.networkDisconnectedOutdated), Toast.LENGTH_LONG).show();

                        PolarisNet.disconnect();
                        setNetworkReadBlockEnabled(true);
                        if (!isFinishing()) {
                            finish();
                        }

                        Intent mainMenu = new Intent(this, LoginScreen.class);
                        mainMenu.putExtra("noAutologin", true);
                        startActivity(mainMenu);
                        break;
                    case -5:
                        Toast.makeText(this, getText(R.string.networkDisconnectedInternal), Toast.LENGTH_LONG).show();

                        PolarisNet.disconnect();
                        setNetworkReadBlockEnabled(true);
                        if (!isFinishing()) {
                            finish();
                        }

                        mainMenu = new Intent(this, LoginScreen.class);
                        mainMenu.putExtra("noAutologin", true);
                        startActivity(mainMenu);
                        break;
                    case -2:
                        Toast.makeText(this, getText(R.string.networkDisconnectedBanned), Toast.LENGTH_LONG).show();

                        PolarisNet.disconnect();
                        setNetworkReadBlockEnabled(true);
                        if (!isFinishing()) {
                            finish();
                        }

                        mainMenu = new Intent(this, LoginScreen.class);
                        mainMenu.putExtra("noAutologin", true);
                        startActivity(mainMenu);
                        break;
                    case -6:
                        Toast.makeText(this, getText(R.string.networkUsernamePasswordMismatch), Toast.LENGTH_LONG).show();

                        PolarisNet.disconnect();
                        setNetworkReadBlockEnabled(true);
                        if (!isFinishing()) {
                            finish();
                        }

                        mainMenu = new Intent(this, LoginScreen.class);
                        mainMenu.putExtra("noAutologin", true);
                        startActivity(mainMenu);
                        break;
                    case -3:
                        Toast.makeText(this, getText(R.string.networkDisconnectedMaintenance), Toast.LENGTH_LONG).show();

                        PolarisNet.disconnect();
                        setNetworkReadBlockEnabled(true);
                        if (!isFinishing()) {
                            finish();
                        }

                        mainMenu = new Intent(this, LoginScreen.class);
                        mainMenu.putExtra("noAutologin", true);
                        startActivity(mainMenu);
                        break;
                    case -7:
                        // -7 shows a message text supplied by the server in object2. Unlike the
                        // other codes, it neither blocks reads nor finishes this activity.
                        Toast.makeText(this, (String) object2, Toast.LENGTH_LONG).show();

                        PolarisNet.disconnect();
                        mainMenu = new Intent(this, LoginScreen.class);
                        mainMenu.putExtra("noAutologin", true);
                        startActivity(mainMenu);
                        break;
                }
                break;
            // Attribute changed
            case 50: {
                String attributeName = (String) object;

                // matches() takes a regex, and these names contain no metacharacters, so each test
                // acts as an exact match. Updates apply only while the balance dialog exists.
                if (attributeName.matches("currency") && balanceReady != null) {
                    try {
                        ((TextView) balanceRootView.findViewById(R.id.balance))
                                .setText(String.valueOf(PolarisNet.getAttributeValueInteger((String) object, 0)));
                    } catch (Exception e) {
                    }
                }

                // Handle premium attributes
                if (attributeName.matches("premiumSocial") && balanceReady != null) {
                    // Icons only ever switch to active here. A value other than 1 leaves the
                    // current icon in place.
                    if (PolarisNet.getAttributeValueInteger(attributeName, 0) == 1) {
                        try {
                            ((ImageView) balanceRootView.findViewById(R.id.premiumIcon1)).setImageResource(R.drawable.premium_social_active);
                        } catch (Exception ex) {
                        }
                    }
                }
                if (attributeName.matches("premiumArtistKit") && balanceReady != null) {
                    if (PolarisNet.getAttributeValueInteger(attributeName, 0) == 1) {
                        try {
                            ((ImageView) balanceRootView.findViewById(R.id.premiumIcon2)).setImageResource(R.drawable.premium_artist_active);
                        } catch (Exception ex) {
                        }
                    }
                }
                if (attributeName.matches("premiumArtExhibition") && balanceReady != null) {
                    if (PolarisNet.getAttributeValueInteger(attributeName, 0) == 1) {
                        try {
                            ((ImageView) balanceRootView.findViewById(R.id.premiumIcon3)).setImageResource(R.drawable.premium_art_exhibition_active);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            break;

            default:
                break;
        }

        // Signals that the events were handled
        return true;
    }

    /**
     * Synchronized so only one message updates the shared lists at a time. Every path returns
     * true, including unknown opcodes and failures.
     */
    @Override
    public synchronized boolean onPolarisNetMessage(GenericMessage message) {
        try {
            switch (message.getOpcode()) {
                case 597:
                    // The value is read only to consume it from the message.
                    message.getBoolean();
                    return true;
                case 5377: {
                    // chat message for a room
                    int recipient = message.getInt();
                    int playerId = message.getInt();
                    String playerName = message.getString();
                    int playerRevision = message.getInt();
                    int playerRank = message.getInt();
                    int playerReputation = message.getInt();
                    // Angle brackets are escaped before Html.fromHtml below. Markup typed by a
                    // player then shows as literal text, and fromHtml turns the entities back into
                    // the plain characters.
                    String messageString = message.getString().replace("<", "&lt;").replace(">", "&gt;");
                    boolean hasGallery = message.getBoolean();

                    // Messages from ignored players are dropped before anything is stored or
                    // highlighted.
                    boolean ignore = SessionManager.isIgnored(playerId);

                    if (ignore) {
                        return true;
                    }

                    try {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("recipient", recipient);
                        map.put("id", playerId);
                        map.put("name", playerName);
                        map.put("message", Html.fromHtml(messageString).toString());
                        map.put("revision", String.valueOf(playerRevision));
                        map.put("reputation", playerReputation);
                        map.put("rank", playerRank);
                        map.put("hasGallery", hasGallery);
                        RoomManager.addMessage(recipient, map);
                        // Rooms other than the selected one are only marked as having new
                        // messages.
                        if (recipient != chatCommands.getSelectedId(1)) {
                            chatCommands.setItemHighlighted(1, recipient, true);
                        }
                    } catch (Exception ee) {
                    }
                    refreshMessages();
                    return true;
                }
                case 5383: {
                    // global event stream
                    int numEvents = message.getInt();
                    // Captured before new rows arrive, so the list jumps to the top only when it
                    // is filled for the first time.
                    boolean wasEmpty = chatEvents.isEmpty();
                    for (int i = 0; i < numEvents; i++) {
                        try {
                            // The fields must be read in this exact order even when the event is
                            // skipped, or every later read in the message is misaligned.
                            int eventId = message.getInt();
                            String eventType = message.getString();
                            String firstDetail = message.getString();
                            String secondDetail = message.getString();
                            String englishText = message.getString();
                            String germanText = message.getString();
                            int minutesAgo = message.getInt();
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            int playerRank = message.getInt();
                            int playerReputation = message.getInt();
                            int playerPermissions = message.getInt();
                            boolean hasGallery = message.getBoolean();
                            // An event is added only if its id is greater than the id at the head
                            // of the list. Each accepted event becomes the new head, so within one
                            // batch only ids that rise strictly are kept; equal or lower ids are
                            // dropped as already seen.
                            if (chatEvents.isEmpty() || ((Integer) chatEvents.get(0).get("eventId")).intValue() < eventId) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("eventId", eventId);
                                map.put("eventType", eventType);
                                // The product is computed in int. It stays in range for minutesAgo
                                // up to 35791 (35791 × 60000 = 2147460000).
                                map.put("timestamp", System.currentTimeMillis() - minutesAgo * 60 * 1000);
                                map.put("id", playerId);
                                map.put("name", playerName);
                                // Empty defaults give unknown event types a row with no text.
                                map.put("text_en", "");
                                map.put("text_de", "");
                                if (eventType.matches("EVENT_RANKING")) {
                                    map.put("text_en", "<b>" + playerName + "</b> entered the <b>Top20</b>!");
                                    map.put("text_de", "<b>" + playerName + "</b> ist in die <b>Top20</b> aufgestiegen!");
                                } else if (eventType.matches("EVENT_AVATAR")) {
                                    map.put("text_en", "<b>" + playerName + "</b> uploaded a new avatar.");
                                    map.put("text_de", "<b>" + playerName + "</b> hat einen neuen Avatar hochgeladen.");
                                } else if (eventType.matches("EVENT_BANNED")) {
                                    map.put("text_en", "<b>" + playerName + "</b> was banned for inappropriate behaviour.");
                                    map.put("text_de", "<b>" + playerName + "</b> wurde wegen unangebrachten Verhaltens gebannt.");
                                } else if (eventType.matches("EVENT_WONROUND")) {
                                    map.put("text_en", "<b>" + playerName + "</b> won current round in <b>" + firstDetail + "</b>.");
                                    map.put("text_de", "<b>" + playerName + "</b> hat die aktuelle Runde in <b>" + firstDetail + "</b> gewonnen.");
                                } else if (eventType.matches("EVENT_TOP_SKETCH")) {
                                    // fall back to the other language if a word is missing
                                    if (germanText.length() < 3) {
                                        germanText = englishText;
                                    }
                                    if (englishText.length() < 3) {
                                        englishText = germanText;
                                    }
                                    // firstDetail and secondDetail must parse as int and float for
                                    // this type. If they don't, the catch below ends the batch.
                                    map.put("topsketch_id", Integer.parseInt(firstDetail));
                                    map.put("topsketch_score", Float.parseFloat(secondDetail));
                                    if (SessionManager.isEnglish()) {
                                        map.put("topsketch_word", englishText);
                                    } else {
                                        map.put("topsketch_word", germanText);
                                    }
                                    map.put("text_en", "New top sketch for \"<b>" + englishText + "</b>\" by <b>" + playerName + "</b>.");
                                    map.put("text_de", "Neuer Top Sketch f\u00fcr \"<b>" + germanText + "</b>\" von <b>" + playerName + "</b>.");
                                } else if (eventType.matches("STREAM_EVENT_ACHIEVEMENT")) {
                                    map.put("text_en", "<b>" + playerName + "</b> unlocked achievement <b>" + firstDetail + "</b>.");
                                    // The English text uses firstDetail and the German text uses
                                    // secondDetail, so each language has its own achievement name.
                                    // englishText carries the image URL here, not display text.
                                    map.put("text_de", "<b>" + playerName + "</b> hat Errungenschaft <b>" + secondDetail + "</b> freigeschaltet.");
                                    map.put("achievement_url", englishText);
                                }
                                map.put("revision", String.valueOf(playerRevision));
                                map.put("reputation", playerReputation);
                                map.put("rank", playerRank);
                                map.put("permissions", playerPermissions);
                                map.put("hasGallery", hasGallery);
                                chatEvents.add(0, map);
                            }
                            // Caps the stream at 100 rows and drops the oldest. Only one row is
                            // dropped per event, which is enough because at most one row is added
                            // per event.
                            if (chatEvents.size() > 100) {
                                chatEvents.remove(chatEvents.size() - 1);
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                            // After a failed read the position in the message is unknown, so the
                            // rest of the batch is abandoned.
                            break;
                        }
                    }
                    try {
                        chatAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    if (wasEmpty) {
                        chatList.setSelection(0);
                    }
                    return true;
                }
                case 5384: {
                    // friend event stream
                    int numEvents = message.getInt();
                    // Same rules as the global stream: it scrolls to the top only on the first
                    // fill, keeps only rising ids and holds at most 100 rows.
                    boolean wasEmpty = friendList.isEmpty();
                    for (int i = 0; i < numEvents; i++) {
                        try {
                            int eventId = message.getInt();
                            String eventType = message.getString();
                            String firstDetail = message.getString();
                            String secondDetail = message.getString();
                            String englishText = message.getString();
                            String germanText = message.getString();
                            int minutesAgo = message.getInt();
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            int playerRank = message.getInt();
                            int playerReputation = message.getInt();
                            int playerPermissions = message.getInt();
                            boolean hasGallery = message.getBoolean();
                            // Events are accepted only if their id is above the current head, as
                            // in the global stream.
                            if (friendList.isEmpty() || ((Integer) friendList.get(0).get("eventId")).intValue() < eventId) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("eventId", eventId);
                                map.put("eventType", eventType);
                                map.put("timestamp", System.currentTimeMillis() - minutesAgo * 60 * 1000);
                                map.put("id", playerId);
                                map.put("name", playerName);
                                map.put("text_en", "");
                                map.put("text_de", "");
                                if (eventType.matches("EVENT_RANKING")) {
                                    map.put("text_en", "<b>" + playerName + "</b> entered the <b>Top20</b>!");
                                    map.put("text_de", "<b>" + playerName + "</b> ist in die <b>Top20</b> aufgestiegen!");
                                } else if (eventType.matches("EVENT_AVATAR")) {
                                    map.put("text_en", "<b>" + playerName + "</b> uploaded a new avatar.");
                                    map.put("text_de", "<b>" + playerName + "</b> hat einen neuen Avatar hochgeladen.");
                                } else if (eventType.matches("EVENT_BANNED")) {
                                    map.put("text_en", "<b>" + playerName + "</b> was banned for inappropriate behaviour.");
                                    map.put("text_de", "<b>" + playerName + "</b> wurde wegen unangebrachten Verhaltens gebannt.");
                                } else if (eventType.matches("EVENT_WONROUND")) {
                                    map.put("text_en", "<b>" + playerName + "</b> won current round in <b>" + firstDetail + "</b>.");
                                    map.put("text_de", "<b>" + playerName + "</b> hat die aktuelle Runde in <b>" + firstDetail + "</b> gewonnen.");
                                } else if (eventType.matches("EVENT_TOP_SKETCH")) {
                                    // fall back to the other language if a word is missing
                                    if (germanText.length() < 3) {
                                        germanText = englishText;
                                    }
                                    if (englishText.length() < 3) {
                                        englishText = germanText;
                                    }
                                    map.put("topsketch_id", Integer.parseInt(firstDetail));
                                    map.put("topsketch_score", Float.parseFloat(secondDetail));
                                    if (SessionManager.isEnglish()) {
                                        map.put("topsketch_word", englishText);
                                    } else {
                                        map.put("topsketch_word", germanText);
                                    }
                                    map.put("text_en", "New top sketch for \"<b>" + englishText + "</b>\" by <b>" + playerName + "</b>.");
                                    map.put("text_de", "Neuer Top Sketch f\u00fcr \"<b>" + germanText + "</b>\" von <b>" + playerName + "</b>.");
                                } else if (eventType.matches("EVENT_FRIEND_ADDED")) {
                                    map.put("text_en", "<b>" + playerName + "</b> is now friends with <b>" + firstDetail + "</b>.");
                                    map.put("text_de", "<b>" + playerName + "</b> ist jetzt mit <b>" + firstDetail + "</b> befreundet.");
                                } else if (eventType.matches("STREAM_EVENT_ACHIEVEMENT")) {
                                    map.put("text_en", "<b>" + playerName + "</b> unlocked achievement <b>" + firstDetail + "</b>.");
                                    map.put("text_de", "<b>" + playerName + "</b> hat Errungenschaft <b>" + secondDetail + "</b> freigeschaltet.");
                                    map.put("achievement_url", englishText);
                                }
                                map.put("revision", String.valueOf(playerRevision));
                                map.put("reputation", playerReputation);
                                map.put("rank", playerRank);
                                map.put("permissions", playerPermissions);
                                map.put("hasGallery", hasGallery);
                                friendList.add(0, map);
                            }
                            if (friendList.size() > 100) {
                                friendList.remove(friendList.size() - 1);
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                            break;
                        }
                    }
                    try {
                        chatAdapter2.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    if (wasEmpty) {
                        chatListView.setSelection(0);
                    }
                    return true;
                }
                case 5385: {
                    // One refresh is enough. The loop stops at the first listed player who is in
                    // the selected chat room.
                    for (int id : SessionManager.readPlayerList(message)) {
                        if (RoomManager.hasPlayer(chatCommands.getSelectedId(1), id)) {
                            try {
                                newsAdapter.notifyDataSetChanged();
                            } catch (NullPointerException ne) {
                                ne.printStackTrace();
                            }
                            return true;
                        }
                    }
                    return true;
                }
                case 5392: {
                    int roomNumberToUpdate = message.getInt();
                    String name = message.getString();
                    int owner = message.getInt();
                    int mode = message.getInt();
                    int roomType = message.getInt();
                    int permissions = message.getInt();
                    String dictionaryName = message.getString();
                    String langCode = message.getString();
                    int maxPlayers = message.getInt();
                    int numPlayers = message.getInt();
                    int minutesRemaining = message.getInt();
                    BaseAdapter adapterToUpdate;
                    ArrayList<HashMap<String, Object>> dataToUpdate;
                    // Chooses the target list. Type 0 with permissions 0 goes to the official
                    // list, other types with permissions 0 go to the custom list, and any room with
                    // permissions goes to the private list.
                    if (roomType == 0 && permissions == 0) {
                        adapterToUpdate = friendsAdapter;
                        dataToUpdate = cachedPlayers;
                    } else if (permissions == 0) {
                        adapterToUpdate = blockedAdapter;
                        dataToUpdate = clanRows;
                    } else {
                        adapterToUpdate = historyAdapter;
                        dataToUpdate = chatMessageList;
                    }
                    long nowTime = System.currentTimeMillis();

                    boolean found = false;
                    // Updates the row in place when the room id is already listed. That keeps its
                    // position, and it also renews lastRefresh.
                    for (int i = 0; i < dataToUpdate.size(); ++i) {
                        if (((Integer) dataToUpdate.get(i).get("id")).intValue() == roomNumberToUpdate) {
                            dataToUpdate.get(i).put("id", roomNumberToUpdate);
                            dataToUpdate.get(i).put("name", name);
                            dataToUpdate.get(i).put("dictionaryName", dictionaryName);
                            dataToUpdate.get(i).put("langCode", langCode);
                            // Counts and minutes are stored as strings, while owner, mode, type
                            // and permissions stay Integer.
                            dataToUpdate.get(i).put("maxPlayers", Integer.toString(maxPlayers));
                            dataToUpdate.get(i).put("numPlayers", Integer.toString(numPlayers));
                            dataToUpdate.get(i).put("minutesRemaining", Integer.toString(minutesRemaining));
                            dataToUpdate.get(i).put("owner", owner);
                            dataToUpdate.get(i).put("mode", mode);
                            dataToUpdate.get(i).put("type", roomType);
                            dataToUpdate.get(i).put("permissions", permissions);
                            dataToUpdate.get(i).put("lastRefresh", nowTime);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", roomNumberToUpdate);
                        map.put("name", name);
                        map.put("maxPlayers", Integer.toString(maxPlayers));
                        map.put("numPlayers", Integer.toString(numPlayers));
                        map.put("dictionaryName", dictionaryName);
                        map.put("langCode", langCode);
                        map.put("minutesRemaining", Integer.toString(minutesRemaining));
                        map.put("owner", owner);
                        map.put("mode", mode);
                        map.put("type", roomType);
                        map.put("permissions", permissions);
                        map.put("lastRefresh", nowTime);
                        dataToUpdate.add(map);
                    }

                    // remove rooms that were not refreshed in time
                    boolean mChanged = false;
                    for (int i = 0; i < cachedPlayers.size(); ++i) {
                        if (nowTime - (Long) cachedPlayers.get(i).get("lastRefresh") >= 16000L) {
                            cachedPlayers.remove(i);
                            // Steps back so the element that moved into slot i is checked as well.
                            --i;
                            mChanged = true;
                        }
                    }
                    if (mChanged) {
                        try {
                            friendsAdapter.notifyDataSetChanged();
                        } catch (Exception ee) {
                        }
                    }

                    mChanged = false;
                    for (int i = 0; i < clanRows.size(); ++i) {
                        if (nowTime - (Long) clanRows.get(i).get("lastRefresh") >= 16000L) {
                            clanRows.remove(i);
                            --i;
                            mChanged = true;
                        }
                    }
                    if (mChanged) {
                        try {
                            blockedAdapter.notifyDataSetChanged();
                        } catch (Exception ee) {
                        }
                    }

                    mChanged = false;
                    for (int i = 0; i < chatMessageList.size(); ++i) {
                        if (nowTime - (Long) chatMessageList.get(i).get("lastRefresh") >= 16000L) {
                            chatMessageList.remove(i);
                            --i;
                            mChanged = true;
                        }
                    }
                    if (mChanged) {
                        try {
                            historyAdapter.notifyDataSetChanged();
                        } catch (Exception ee) {
                        }
                    }

                    // The target list is refreshed even when nothing expired, so the updated or
                    // added row shows.
                    try {
                        adapterToUpdate.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5394:
                    switch (message.getInt()) {
                        // Read blocking is turned on before leaving, presumably to hold further
                        // reads while the game screen takes over. The order is finish, then start
                        // GameScreen, then clear the rooms.
                        case 1: { // everything fine, join!
                            setNetworkReadBlockEnabled(true);
                            int size = message.getInt();
                            // A positive size still joins. The toast only reports that number
                            // alongside the requirement text.
                            if (size > 0) {
                                Toast.makeText(this, getText(com.obdelio.sketchit.R.string.joinRoomRequirementsNotMet1) + " " + size + " " + getText(com.obdelio.sketchit.R.string.joinRoomRequirementsNotMet2), Toast.LENGTH_LONG).show();
                            }
                            Intent gameIntent = new Intent(this, GameScreen.class);
                            finish();
                            gameIntent.putExtra("justJoined", true);
                            startActivity(gameIntent);
                            RoomManager.clearRooms();
                            return true;
                        }
                        case 0: // room full
                            Toast.makeText(this, getText(com.obdelio.sketchit.R.string.joinRoomFull), Toast.LENGTH_LONG).show();
                            return true;
                        case -1: // room does not exist
                            Toast.makeText(this, getText(com.obdelio.sketchit.R.string.joinRoomNotExisting), Toast.LENGTH_LONG).show();
                            return true;
                        case -2: // requirements not met
                            // The number in the toast is read from the message only in this case.
                            Toast.makeText(this, getText(com.obdelio.sketchit.R.string.joinRoomRequirementsNotMet1) + " " + message.getInt() + " " + getText(com.obdelio.sketchit.R.string.joinRoomRequirementsNotMet2), Toast.LENGTH_LONG).show();
                            return true;
                        case -3: // permissions not met
                            Toast.makeText(this, getText(com.obdelio.sketchit.R.string.joinRoomPermissionsNotMet), Toast.LENGTH_LONG).show();
                            return true;
                        default:
                            return true;
                    }
                case 5396:
                    handleRoomUpdate(message);
                    return true;
                case 5424: {
                    // system message, a leading '!' forces it to be shown
                    String systemMessage = message.getString();

                    int messageId;
                    // The target room id is optional. Without it the message goes to every room.
                    if (message.hasRemaining()) {
                        messageId = message.getInt();
                    } else {
                        messageId = -1;
                    }
                    // When system messages are turned off (they are on by default), only messages
                    // starting with '!' still come through. The '!' itself is removed before
                    // display.
                    if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_system_messages", true) && !systemMessage.startsWith("!")) {
                        return true;
                    }
                    String text = systemMessage.startsWith("!") ? systemMessage.substring(1) : systemMessage;

                    try {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Id 0 with an empty name marks a system row.
                        map.put("id", 0);
                        map.put("name", "");
                        map.put("message", text);
                        map.put("revision", "0");
                        map.put("reputation", 0);
                        map.put("rank", 0);
                        if (messageId >= 0)
                            RoomManager.addMessageToRoom(map, messageId);
                        else
                            RoomManager.broadcastMessage(map);
                    } catch (Exception ee) {
                    }
                    try {
                        refreshMessages();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5495: {
                    int achievementCategory = message.getInt();
                    int numRows = message.getInt();
                    // The list is rebuilt from scratch for each category.
                    achievementEntries.clear();
                    for (int i = 0; i < numRows; ++i) {
                        int playerId = message.getInt();
                        String playerName = message.getString();
                        int playerRevision = message.getInt();
                        float achievementProgress = message.getFloat();
                        int playerReputation = message.getInt();
                        int playerPermissions = message.getInt();
                        boolean hasGallery = message.getBoolean();
                        boolean isOnline = message.getBoolean();
                        boolean isFriend = message.getBoolean();

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", playerId);
                        map.put("name", playerName);
                        map.put("revision", String.valueOf(playerRevision));
                        map.put("reputation", playerReputation);
                        map.put("permissions", playerPermissions);
                        map.put("hasGallery", hasGallery);
                        map.put("achievement_progress", achievementProgress);
                        map.put("isOnline", isOnline);
                        map.put("isFriend", isFriend);
                        achievementEntries.add(map);
                    }
                    try {
                        achievementAdapter2.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    ((TextView) bannerView.findViewById(com.obdelio.sketchit.R.id.subheaderAchievements)).setText((achievementCategory * 100 + 1) + " - " + (achievementCategory + 1) * 100);
                    return true;
                }
                case 5497: {
                    int numRows = message.getInt();
                    // With no rows, only the hint is shown and the previous list stays in place.
                    if (numRows == 0) {
                        ((TextView) bannerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(com.obdelio.sketchit.R.string.notEnoughFriendsRanking);
                        ((TextView) bannerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setVisibility(View.VISIBLE);
                        ((TextView) bannerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setTypeface(SessionManager.getPurisaFont());
                        return true;
                    }
                    achievementEntries.clear();
                    for (int i = 0; i < numRows; ++i) {
                        int playerId = message.getInt();
                        String playerName = message.getString();
                        int playerRevision = message.getInt();
                        float achievementProgress = message.getFloat();
                        int playerReputation = message.getInt();
                        int playerPermissions = message.getInt();
                        boolean hasGallery = message.getBoolean();
                        boolean isOnline = message.getBoolean();
                        boolean isFriend = message.getBoolean();

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", playerId);
                        map.put("name", playerName);
                        map.put("revision", String.valueOf(playerRevision));
                        map.put("reputation", playerReputation);
                        map.put("permissions", playerPermissions);
                        map.put("hasGallery", hasGallery);
                        map.put("achievement_progress", achievementProgress);
                        map.put("isOnline", isOnline);
                        map.put("isFriend", isFriend);
                        achievementEntries.add(map);
                    }
                    try {
                        achievementAdapter2.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5504: {
                    int numRows = message.getInt();
                    playerEntries.clear();
                    // 99999 and 0 start the min and max search. With no rows the header reads
                    // "99999 - 0".
                    int minRank = 99999;
                    int maxRank = 0;
                    for (int i = 0; i < numRows; ++i) {
                        int playerId = message.getInt();
                        String playerName = message.getString();
                        int playerRevision = message.getInt();
                        int playerRank = message.getInt();
                        int playerReputation = message.getInt();
                        int playerPermissions = message.getInt();
                        boolean hasGallery = message.getBoolean();
                        boolean isOnline = message.getBoolean();
                        boolean isFriend = message.getBoolean();
                        if (minRank > playerRank) {
                            minRank = playerRank;
                        }
                        if (maxRank < playerRank) {
                            maxRank = playerRank;
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", playerId);
                        map.put("name", playerName);
                        map.put("revision", String.valueOf(playerRevision));
                        map.put("reputation", playerReputation);
                        map.put("permissions", playerPermissions);
                        map.put("hasGallery", hasGallery);
                        map.put("rank", playerRank);
                        map.put("isOnline", isOnline);
                        map.put("isFriend", isFriend);
                        playerEntries.add(map);
                    }
                    try {
                        pagerAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    ((TextView) bannerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(minRank + " - " + maxRank);
                    return true;
                }
                case 5506: {
                    int numRows = message.getInt();
                    if (numRows == 0) {
                        ((TextView) bannerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(com.obdelio.sketchit.R.string.notEnoughFriendsRanking);
                        ((TextView) bannerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setVisibility(View.VISIBLE);
                        ((TextView) bannerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setTypeface(SessionManager.getPurisaFont());
                        return true;
                    }
                    playerEntries.clear();
                    // Ranks here are counted locally from 1 in arrival order. The rank sent by the
                    // server is read and discarded, and isFriend is always false.
                    int rank = 1;
                    for (int i = 0; i < numRows; ++i) {
                        // A failed row is skipped, but the reads after it continue from wherever
                        // the failure left the position.
                        try {
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            message.getInt();
                            int playerReputation = message.getInt();
                            int playerPermissions = message.getInt();
                            boolean hasGallery = message.getBoolean();
                            boolean isOnline = message.getBoolean();
                            message.getBoolean();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", playerId);
                            map.put("name", playerName);
                            map.put("revision", String.valueOf(playerRevision));
                            map.put("reputation", playerReputation);
                            map.put("permissions", playerPermissions);
                            map.put("rank", rank);
                            map.put("hasGallery", hasGallery);
                            map.put("isOnline", isOnline);
                            map.put("isFriend", false);
                            playerEntries.add(map);
                            rank++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        pagerAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5510:
                    // player profile
                    try {
                        int playerId = message.getInt();
                        String playerName = message.getString();
                        // Two ints are read only to keep the read position aligned.
                        message.getInt();
                        message.getInt();
                        int ranking = message.getInt();
                        int reputation = message.getInt();
                        int achievementPercent = message.getInt();
                        int drawings = message.getInt();
                        int onlineMinutes = message.getInt();
                        int kicks = message.getInt();
                        int likes = message.getInt();
                        int topSketches = message.getInt();
                        int friends = message.getInt();
                        boolean hasGallery = message.getBoolean();
                        int lastOnlineMinutes = message.getInt();
                        String statusText = message.getString();
                        String roomName = message.getString();
                        int banMinutes = message.getInt();
                        boolean isTroll = message.getBoolean();
                        boolean isOnline = message.getBoolean();
                        boolean isFriend = message.getBoolean();
                        String friendStatus = message.getString();
                        // Records the profile shown, so replies for other players can be ignored
                        // later.
                        chatPanel.chatTargetId = playerId;
                        chatPanel.chatTargetName = playerName;

                        // Without a gallery, the "Gallery" tab is disabled here. Otherwise the
                        // gallery contents are requested.
                        if (!hasGallery) {
                            chatPanel.chatTabView.disableButton("Gallery");
                        } else {
                            GenericMessage galleryRequest = new LoginQueryMessage((short) 5938);
                            galleryRequest.putInt(playerId);
                            PolarisNet.sendPacket(galleryRequest);
                        }
                        // Opening another player's profile clears that player's unread count. For
                        // one's own or an ignored profile, the "Chat" tab is disabled instead.
                        if (playerId != PolarisMultiplayerActivity.playerId && !SessionManager.isIgnored(playerId)) {
                            SessionManager.acceptMatchingRequests(playerId, 0);
                            refreshConversations();
                        } else {
                            chatPanel.chatTabView.disableButton("Chat");
                        }
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reputation_value)).setText(String.valueOf(reputation));
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ranking_value)).setText(String.valueOf(ranking) + ".");
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.drawings_value)).setText(String.valueOf(drawings));
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.likes_value)).setText(String.valueOf(likes));
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.kicks_value)).setText(String.valueOf(kicks));
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.topsketches_value)).setText(String.valueOf(topSketches));
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.friends_value)).setText(String.valueOf(friends));
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.buttonShowAchievements)).setText(String.valueOf(achievementPercent) + "%");
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.buttonShowAchievements)).setVisibility(View.VISIBLE);
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.buttonShowAchievements)).setOnClickListener(new LobbyIdSendClick(this, playerId));
                        ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.GONE);
                        ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.GONE);
                        ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setVisibility(View.GONE);
                        // Reward levels 1 to 9 map to up to three stars, filling each star bronze,
                        // then silver, then gold. Any other level leaves all three hidden.
                        switch (SessionManager.getLevelBucket(reputation)) {
                            case 1:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_bronze_3);
                                break;
                            case 2:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_silver_3);
                                break;
                            case 3:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                break;
                            case 4:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_bronze_3);
                                break;
                            case 5:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_silver_3);
                                break;
                            case 6:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                break;
                            case 7:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_bronze_3);
                                break;
                            case 8:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_silver_3);
                                break;
                            case 9:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                break;
                            default:
                                break;
                        }
                        // online time in days, hours and minutes
                        int days = onlineMinutes / 1440;
                        int remainder = onlineMinutes % 1440;
                        int hours = remainder / 60;
                        int minutes = remainder % 60;
                        String onlineTime = "";
                        if (days > 0) {
                            onlineTime = days + "d ";
                        }
                        if (hours > 0 && days == 0) {
                            onlineTime = onlineTime + hours + "h ";
                        }
                        if (hours > 0 && days > 0) {
                            onlineTime = onlineTime + hours + "h";
                        }
                        String onlineTimeText = days == 0 ? onlineTime + minutes + "m" : onlineTime;
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.onlinetime_value)).setText(String.valueOf(onlineTimeText));
                        if (!isOnline) {
                            // A negative lastOnlineMinutes hides the last-online line entirely.
                            if (lastOnlineMinutes >= 0) {
                                int lastOnlineDays = lastOnlineMinutes / 1440;
                                // Shown in whole days, and anything over 7 days shows as ">7d".
                                // For example, 2000 minutes gives "1d".
                                if (lastOnlineDays > 7) {
                                    ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.lastonline_value)).setText(">7d");
                                } else {
                                    ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.lastonline_value)).setText(lastOnlineDays + "d");
                                }
                            } else {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.lastonline)).setVisibility(View.GONE);
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.lastonline_value)).setVisibility(View.GONE);
                            }
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.location)).setVisibility(View.GONE);
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.location_value)).setVisibility(View.GONE);
                        } else {
                            // An online player shows the room name in green if in a room,
                            // otherwise the status text in blue.
                            if (roomName.length() > 0) {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.location_value)).setText(roomName);
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.location_value)).setTextColor(Color.rgb(0, 150, 0));
                            } else {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.location_value)).setText(statusText);
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.location_value)).setTextColor(Color.BLUE);
                            }
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.lastonline)).setVisibility(View.GONE);
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.lastonline_value)).setVisibility(View.GONE);
                        }
                        // The ignore button is hidden by comparing names, while the ignore state
                        // is checked by id.
                        if (playerName.equals(PolarisMultiplayerActivity.playerName)) {
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ignorebutton)).setVisibility(View.GONE);
                        } else {
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ignorebutton)).setVisibility(View.VISIBLE);
                        }
                        if (SessionManager.isIgnored(playerId)) {
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ignorebutton)).setText(com.obdelio.sketchit.R.string.unignoreButton);
                        } else {
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ignorebutton)).setText(com.obdelio.sketchit.R.string.ignoreButton);
                        }
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ignorebutton)).setTypeface(SessionManager.getPurisaFont());
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isfriendhint)).setTypeface(SessionManager.getPurisaFont());
                        if (isFriend) {
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isfriendhint)).setVisibility(View.VISIBLE);
                        }
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.addfriendbutton)).setTypeface(SessionManager.getPurisaFont());
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.friendrequestpending)).setTypeface(SessionManager.getPurisaFont());
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.friendrequestblocked)).setTypeface(SessionManager.getPurisaFont());
                        // The string matches use regex full matches. Statuses
                        // "blocked_own_profile", "friend" and any other value show no friend
                        // control here.
                        if (friendStatus.matches("none")) {
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.addfriendbutton)).setVisibility(View.VISIBLE);
                        } else if (friendStatus.matches("none_blocked")) {
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.friendrequestblocked)).setVisibility(View.VISIBLE);
                        } else if (!friendStatus.matches("blocked_own_profile") && !friendStatus.matches("friend")) {
                            if (friendStatus.matches("pending_you")) {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.friendrequestpending)).setVisibility(View.VISIBLE);
                            } else if (friendStatus.matches("pending_other")) {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.friendrequestpending)).setVisibility(View.VISIBLE);
                            }
                        }
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ignorebutton)).setOnClickListener(new LobbyIgnoreButtonListener(this, playerId));
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.addfriendbutton)).setOnClickListener(new LobbyAddMessageClickListener(this, playerId));
                        // moderators may kick other players from the current chat room
                        if (chatPanel.chatVisible && (RoomManager.isModerator(chatCommands.getSelectedId(1), PolarisMultiplayerActivity.playerId) && (SessionManager.getPlayers().containsKey(playerId)
                                && (playerId != PolarisMultiplayerActivity.playerId && !RoomManager.isModerator(chatCommands.getSelectedId(1), playerId))))) {
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.chatkickbutton)).setVisibility(View.VISIBLE);
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.chatkickbutton)).setTypeface(SessionManager.getPurisaFont());
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.chatkickbutton)).setText(getString(com.obdelio.sketchit.R.string.kickButtonChat) + " \"" + RoomManager.getRoom(chatCommands.getSelectedId(1)).getName() + "\"");
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.chatkickbutton)).setOnClickListener(new LobbyRoomJoinClickListener(this, playerId, playerName));
                        }
                        if (banMinutes > 0) {
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setTypeface(SessionManager.getPurisaFont());
                            // Bans up to 240 minutes show their length. Longer bans show the
                            // permanent text. A ban takes precedence over the troll hint.
                            if (banMinutes <= 240) {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setText(getString(com.obdelio.sketchit.R.string.banHint_1) + " " + banMinutes + " " + getString(com.obdelio.sketchit.R.string.banHint_2));
                            } else {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setText(com.obdelio.sketchit.R.string.banHintPermanent);
                            }
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setVisibility(View.VISIBLE);
                        } else if (isTroll) {
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setTypeface(SessionManager.getPurisaFont());
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setText(com.obdelio.sketchit.R.string.trollHint);
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setVisibility(View.VISIBLE);
                        }
                        // After the profile is filled in, the follow-up data is requested. Gallery
                        // contents are requested only when a gallery exists.
                        GenericMessage historyRequest = new GenericMessage((short) 5717);
                        historyRequest.putInt(playerId);
                        PolarisNet.sendPacket(historyRequest);
                        GenericMessage friendsRequest = new GenericMessage((short) 5637);
                        friendsRequest.putInt(playerId);
                        PolarisNet.sendPacket(friendsRequest);
                        if (hasGallery) {
                            GenericMessage galleryRequest = new GenericMessage((short) 5728);
                            galleryRequest.putInt(playerId);
                            PolarisNet.sendPacket(galleryRequest);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                case 5512: {
                    String playerName = message.getString();
                    int achievementProgress = message.getInt();
                    int numItems = message.getInt();
                    ((TextView) achievementsView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(playerName + " " + getText(com.obdelio.sketchit.R.string.descriptionAchievements1) + " " + achievementProgress + "% " + getText(com.obdelio.sketchit.R.string.descriptionAchievements2));

                    achievementList.clear();

                    for (int i = 0; i < numItems; ++i) {
                        try {
                            int achievementId = message.getInt();
                            int maxLevel = message.getInt();
                            String achievementName = message.getString();
                            String achievementTitle = message.getString();
                            String achievementDescription = message.getString();
                            int level = message.getInt();
                            int progress = message.getInt();
                            int progressMax = message.getInt();

                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("achievementId", achievementId);
                            map.put("name", achievementName);
                            StringBuilder title = new StringBuilder().append(achievementTitle);
                            String levelSuffix;
                            // The level suffix is added only for achievements with more than one
                            // level once a level is reached, for example " - L2".
                            if (maxLevel > 1 && level > 0) {
                                levelSuffix = " - L" + level;
                            } else {
                                levelSuffix = "";
                            }
                            map.put("title", title.append(levelSuffix).toString());
                            map.put("description", achievementDescription);
                            // Level as a share of maxLevel. Level 2 of 3 gives 67.
                            map.put("image_percent", Math.round(100.0F / maxLevel * level));
                            // Progress toward the next level shows only while levels remain. For
                            // example, 40 of 80 gives 50.
                            if (maxLevel > 1 && level < maxLevel) {
                                map.put("hasProgress", true);
                                map.put("progress", (int) Math.round(100.0 / progressMax * progress));
                                map.put("complete", false);
                            } else {
                                map.put("hasProgress", false);
                                // Single-level achievements and finished ones are complete only
                                // when level equals maxLevel.
                                map.put("complete", level == maxLevel);
                            }
                            achievementList.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        achievementAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5521: {
                    int numItems = message.getInt();
                    avatarRows.clear();
                    for (int j = 0; j < numItems; ++j) {
                        try {
                            int sketchId = message.getInt();
                            // Cuts the score to one decimal, toward zero. For example, 4.37
                            // becomes 4.3.
                            float sketchScore = (int) (message.getFloat() * 10.0F) / 10.0F;
                            String sketchWord = message.getString();
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            int playerReputation = message.getInt();
                            int playerPermissions = message.getInt();
                            boolean playerHasGallery = message.getBoolean();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", sketchId);
                            map.put("word", sketchWord);
                            map.put("score", sketchScore);
                            map.put("playerId", playerId);
                            map.put("playerName", playerName);
                            map.put("playerRevision", playerRevision);
                            map.put("playerReputation", playerReputation);
                            map.put("playerPermissions", playerPermissions);
                            map.put("hasGallery", playerHasGallery);
                            avatarRows.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        avatarAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    return true;
                }
                case 5523: {
                    int numItems = message.getInt();

                    // With no items, only the hint is shown and the previous list stays in place.
                    if (numItems == 0) {
                        ((TextView) topSketchesView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(com.obdelio.sketchit.R.string.notEnoughFriendsTopSketches);
                        ((TextView) topSketchesView.findViewById(com.obdelio.sketchit.R.id.subheader)).setVisibility(View.VISIBLE);
                        ((TextView) topSketchesView.findViewById(com.obdelio.sketchit.R.id.subheader)).setTypeface(SessionManager.getPurisaFont());
                        return true;
                    }
                    avatarRows.clear();
                    for (int j = 0; j < numItems; ++j) {
                        try {
                            int sketchId = message.getInt();
                            float sketchScore = (int) (message.getFloat() * 10.0F) / 10.0F;
                            String sketchWord = message.getString();
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            int playerReputation = message.getInt();
                            int playerPermissions = message.getInt();
                            boolean playerHasGallery = message.getBoolean();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", sketchId);
                            map.put("word", sketchWord);
                            map.put("score", sketchScore);
                            map.put("playerId", playerId);
                            map.put("playerName", playerName);
                            map.put("playerRevision", playerRevision);
                            map.put("playerReputation", playerReputation);
                            map.put("playerPermissions", playerPermissions);
                            map.put("hasGallery", playerHasGallery);
                            avatarRows.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        avatarAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    return true;
                }
                case 5633: {
                    String friendRequestName = message.getString();
                    boolean success = message.getBoolean();
                    // The toast text is the third field. It is shown whether or not the request
                    // succeeded.
                    Toast.makeText(this, message.getString(), Toast.LENGTH_LONG).show();

                    if (success) {
                        try {
                            // Only a successful "add" hides the add-friend button.
                            if (friendRequestName.matches("add")) {
                                ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.addfriendbutton)).setVisibility(View.GONE);
                            }
                        } catch (Exception ee) {
                        }
                    }
                    return true;
                }
                case 5634: {
                    int count = message.getInt();

                    // The watched set is replaced, not merged.
                    SessionManager.clearWatchedIds();

                    for (int i = 0; i < count; ++i) {
                        SessionManager.addWatchedId(message.getInt());
                    }
                    return true;
                }
                case 5638: {
                    int listType = message.getInt();
                    int numItems = message.getInt();
                    // A negative listType is a friend list for aboutItems: it is cleared first,
                    // and each row carries a status short. Otherwise rows carry an isFriend flag
                    // and are appended to the panel's friend list without clearing.
                    if (listType < 0) {
                        aboutItems.clear();
                    }
                    for (int i = 0; i < numItems; ++i) {
                        try {
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            int playerRank = message.getInt();
                            int playerReputation = message.getInt();
                            message.getInt();
                            int playerPermissions = message.getInt();
                            boolean hasGallery = message.getBoolean();
                            boolean isOnline = message.getBoolean();
                            String friendStatus = "friend";
                            boolean isFriend;
                            if (listType < 0) {
                                short status = message.getShort();
                                // Status 2 becomes "pending_you" and 3 becomes "pending_other".
                                // Any other value keeps "friend".
                                if (status == 2) {
                                    friendStatus = "pending_you";
                                } else if (status == 3) {
                                    friendStatus = "pending_other";
                                }
                                isFriend = false;
                            } else {
                                isFriend = message.getBoolean();
                            }

                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", playerId);
                            map.put("name", playerName);
                            map.put("revision", String.valueOf(playerRevision));
                            map.put("reputation", playerReputation);
                            map.put("permissions", playerPermissions);
                            map.put("rank", playerRank);
                            map.put("hasGallery", hasGallery);
                            map.put("isOnline", isOnline);
                            if (listType < 0) {
                                map.put("friendStatus", friendStatus);
                            } else {
                                map.put("isFriend", isFriend);
                            }
                            if (listType >= 0) {
                                // Friend list rows always get rank 0, overwriting the received rank.
                                map.put("rank", 0);
                            }
                            if (listType < 0) {
                                aboutItems.add(map);
                            } else {
                                chatPanel.messageData.add(map);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (listType < 0) {
                        try {
                            aboutAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                        return true;
                    }
                    try {
                        chatPanel.adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    return true;
                }
                case 5649: {
                    // player search results
                    int numRows = message.getInt();
                    searchResultItems.clear();
                    for (int i = 0; i < numRows; ++i) {
                        try {
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            int playerRank = message.getInt();
                            int playerReputation = message.getInt();
                            message.getInt();
                            int playerPermissions = message.getInt();
                            boolean hasGallery = message.getBoolean();
                            boolean isOnline = message.getBoolean();
                            boolean isFriend = message.getBoolean();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", playerId);
                            map.put("name", playerName);
                            map.put("revision", String.valueOf(playerRevision));
                            map.put("reputation", playerReputation);
                            map.put("permissions", playerPermissions);
                            map.put("rank", playerRank);
                            map.put("hasGallery", hasGallery);
                            map.put("isOnline", isOnline);
                            map.put("isFriend", isFriend);
                            searchResultItems.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        searchAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    ((TextView) footerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setVisibility(View.VISIBLE);
                    // The result count is shown in English or German directly, not from resources.
                    // 50 or more rows is worded as "more than".
                    if (numRows >= 50) {
                        if (SessionManager.isEnglish()) {
                            ((TextView) footerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText("Search returned more than " + numRows + " results:");
                            return true;
                        }
                        ((TextView) footerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText("Suche hat mehr als " + numRows + " Treffer geliefert:");
                        return true;
                    }
                    if (numRows > 0) {
                        if (SessionManager.isEnglish()) {
                            ((TextView) footerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText("Search returned " + numRows + " results:");
                            return true;
                        }
                        ((TextView) footerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText("Suche hat " + numRows + " Treffer geliefert:");
                        return true;
                    }
                    if (numRows == 0) {
                        ((TextView) footerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(com.obdelio.sketchit.R.string.searchPlayerNoResult);
                        return true;
                    }
                    // -1 is the error case. Other negative values leave the header text unchanged.
                    if (numRows == -1) {
                        ((TextView) footerView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(com.obdelio.sketchit.R.string.searchPlayerError);
                    }
                    return true;
                }
                case 5712: {
                    // private message between two players
                    int fromPlayerId = message.getInt();
                    int toPlayerId = message.getInt();
                    String fromPlayerName = message.getString();
                    int fromPlayerRevision = message.getInt();
                    int fromPlayerRank = message.getInt();
                    int fromPlayerReputation = message.getInt();
                    boolean hasGallery = message.getBoolean();
                    String recipientName = "";
                    String messageString = message.getString().replace("<", "&lt;").replace(">", "&gt;");
                    // The recipient name is present only when sender and recipient differ.
                    if (fromPlayerId != toPlayerId) {
                        try {
                            recipientName = message.getString();
                        } catch (Exception ee) {
                        }
                    }

                    try {
                        // && binds tighter than ||, so this reads as (chatPanel != null && from
                        // matches) || to matches. Exceptions in this block are swallowed.
                        if (chatPanel != null && fromPlayerId == chatPanel.chatTargetId || toPlayerId == chatPanel.chatTargetId) {
                            chatPanel.addChatMessage(toPlayerId, System.currentTimeMillis(), Html.fromHtml(messageString).toString());
                        }
                        if (chatPanel != null && chatPanel.chatTargetId == toPlayerId) {
                            SessionManager.acceptMatchingRequests(toPlayerId, 0);
                            refreshConversations();
                        }
                    } catch (Exception ee) {
                    }

                    // Ignored senders still reach the open conversation above, but they are left
                    // out of the room chat.
                    if (SessionManager.isIgnored(fromPlayerId)) {
                        return true;
                    }

                    try {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("recipient", -1);
                        map.put("id", toPlayerId);
                        map.put("name", fromPlayerName);
                        // A message whose sender and recipient are the same plays the private chat
                        // sound. Others are prefixed with "[-> name]".
                        if (toPlayerId == fromPlayerId) {
                            map.put("message", Html.fromHtml(messageString).toString());
                            Audio.play(com.obdelio.sketchit.R.raw.privatechat);
                        } else {
                            map.put("message", Html.fromHtml("[-> " + recipientName + "] " + messageString).toString());
                        }
                        map.put("revision", String.valueOf(fromPlayerRevision));
                        map.put("reputation", fromPlayerReputation);
                        map.put("rank", fromPlayerRank);
                        map.put("hasGallery", hasGallery);
                        // Private messages are stored in the selected chat room with recipient -1.
                        RoomManager.addMessage(chatCommands.getSelectedId(1), map);
                    } catch (Exception ee) {
                    }
                    try {
                        refreshMessages();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5718: {
                    // chat history with a player
                    int chatId = message.getInt();
                    if (chatPanel != null) {
                        // History for a player other than the one being shown is discarded unread.
                        if (chatPanel.chatTargetId != chatId) {
                            return true;
                        }

                        int numMessages = message.getInt();
                        for (int i = 0; i < numMessages; ++i) {
                            int playerId = message.getInt();
                            int messageAge = message.getInt();
                            String messageString = message.getString().replace("<", "&lt;").replace(">", "&gt;");

                            // messageAge is subtracted from the current time in milliseconds as
                            // received.
                            chatPanel.addChatMessage(playerId, System.currentTimeMillis() - messageAge, Html.fromHtml(messageString).toString());
                        }
                    }
                    return true;
                }
                case 5744:
                case 5745:
                    SessionManager.handlePacket(message);
                    refreshConversations();
                    clanListView.setSelection(0);
                    return true;
                case 5761: {
                    // room created, join it
                    int roomId = message.getInt();
                    // -1 means creation failed. The create button is turned back on so the user
                    // can try again. Otherwise the new room is joined with an empty string.
                    if (roomId != -1) {
                        GenericMessage ngm = new GenericMessage((short) 5393);
                        ngm.putInt(roomId);
                        ngm.putString("");
                        PolarisNet.sendPacket(ngm);
                        return true;
                    }
                    try {
                        ((Button) createPlayerView.findViewById(com.obdelio.sketchit.R.id.createbutton)).setEnabled(true);
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5766: {
                    int roomCount = message.getInt();
                    dictionaryNames.clear();
                    for (int i = 0; i < roomCount; ++i) {
                        String roomName = message.getString();
                        String langCode = message.getString();
                        int usercount = message.getInt();
                        dictionaryNames.add(roomName + " [" + langCode + "] (" + usercount + ")");
                    }
                    dictionaryAdapter.notifyDataSetChanged();
                    return true;
                }
                case 5889: {
                    int roomId = message.getInt();
                    // The old entry is removed first, so a rejoin does not list the room twice.
                    chatCommands.removeItem(1, roomId);
                    boolean hasroominfo = message.getBoolean();
                    if (hasroominfo) {
                        boolean hasGallery = message.getBoolean();
                        String name = message.getString();
                        String dictionaryName = message.getString();
                        int revision = message.getInt();
                        int numplayers = message.getInt();
                        // -1 players means the detailed fields are absent from the message and
                        // must not be read.
                        if (numplayers != -1) {
                            RoomManager.addRoomDetailed(roomId, hasGallery, name, dictionaryName, revision, numplayers,
                                    message.getString(), message.getInt(), message.getInt(), message.getInt());
                            chatCommands.addItem(1, roomId, name, Integer.valueOf(0));
                            chatCommands.selectItemById(1, roomId);
                        } else {
                            RoomManager.addRoom(roomId, hasGallery, name, dictionaryName, revision, numplayers);
                            chatCommands.addItem(1, roomId, name, Integer.valueOf(0));
                            chatCommands.selectItemById(1, roomId);
                        }
                        try {
                            cardLoader.dismiss();
                            // Dialog 14 is removed so it is rebuilt next time. A failure to
                            // dismiss is ignored.
                            removeDialog(14);
                        } catch (Exception ee) {
                        }
                        return true;
                    }
                    Toast.makeText(this, com.obdelio.sketchit.R.string.joinChatRoomFailed, Toast.LENGTH_LONG).show();
                    return true;
                }
                case 5891: {
                    // chat room created, join it
                    int roomId = message.getInt();
                    // As with game rooms, -1 turns the create button back on, and any other id is
                    // joined right away.
                    if (roomId != -1) {
                        GenericMessage ngm = new GenericMessage((short) 5888);
                        ngm.putInt(roomId);
                        ngm.putString("");
                        PolarisNet.sendPacket(ngm);
                        return true;
                    }
                    try {
                        ((Button) createRoomView.findViewById(com.obdelio.sketchit.R.id.createbutton)).setEnabled(true);
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5893: {
                    int roomId = message.getInt();
                    String name = message.getString();
                    int numPlayers = message.getInt();
                    int numModerators = message.getInt();
                    int permissions = message.getInt();
                    boolean canUploadImages = message.getBoolean();
                    int owner = message.getInt();
                    String ownerName = message.getString();
                    try {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", roomId);
                        map.put("name", name);
                        map.put("numPlayers", numPlayers);
                        map.put("numModerators", numModerators);
                        map.put("owner", owner);
                        map.put("ownerName", ownerName);
                        map.put("permissions", permissions);
                        map.put("canUploadImages", canUploadImages);
                        chatRooms.add(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        chatRoomAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5895: {
                    int roomId = message.getInt();
                    int numPlayers = message.getInt();
                    // The player list is replaced in full by the received pairs.
                    RoomManager.clearPlayers(roomId);
                    for (int i = 0; i < numPlayers; ++i) {
                        RoomManager.updatePlayer(roomId, message.getInt(), message.getInt());
                    }
                    try {
                        if (roomId == chatCommands.getSelectedId(1)) {
                            newsAdapter.notifyDataSetChanged();
                        }
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    }
                    return true;
                }
                case 5896: {
                    int roomId = message.getInt();
                    // True means add or update a player from two ints. False means remove the
                    // player by id.
                    if (message.getBoolean()) {
                        RoomManager.updatePlayer(roomId, message.getInt(), message.getInt());
                    } else {
                        RoomManager.removePlayer(roomId, message.getInt());
                    }
                    try {
                        if (roomId == chatCommands.getSelectedId(1)) {
                            newsAdapter.notifyDataSetChanged();
                        }
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    }
                    return true;
                }
                case 5905: {
                    int roomId = message.getInt();
                    chatCommands.removeItem(1, roomId);
                    RoomManager.removeRoom(roomId);
                    return true;
                }
                case 5921:
                    RoomManager.setDescription(message.getInt(), message.getString());
                    return true;
                case 5925: {
                    message.getInt();
                    int size = message.getInt();
                    ((TextView) chatroomInfoView.findViewById(com.obdelio.sketchit.R.id.chatroomNumLocalModerators)).setText(getText(com.obdelio.sketchit.R.string.chatroomLocalModeratorCount) + " " + size);
                    avatarItems.clear();
                    for (int i = 0; i < size; ++i) {
                        try {
                            int id = message.getInt();
                            String name = message.getString();
                            int revision = message.getInt();
                            int rank = message.getInt();
                            int reputation = message.getInt();
                            int permissions = message.getInt();
                            boolean hasGallery = message.getBoolean();
                            boolean isOnline = message.getBoolean();
                            boolean isFriend = message.getBoolean();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", id);
                            map.put("name", name);
                            map.put("revision", String.valueOf(revision));
                            map.put("reputation", reputation);
                            map.put("permissions", permissions);
                            map.put("rank", rank);
                            map.put("hasGallery", hasGallery);
                            map.put("isOnline", isOnline);
                            map.put("isFriend", isFriend);
                            avatarItems.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        bannerHolder.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5937: {
                    int numItems = message.getInt();
                    // With zero items, the player header is not read and the current list is kept.
                    if (numItems == 0) {
                        return true;
                    }
                    int playerId = message.getInt();
                    String playerName = message.getString();
                    int playerRevision = message.getInt();
                    int playerReputation = message.getInt();
                    int playerPermissions = message.getInt();
                    postRows.clear();
                    for (int i = 0; i < numItems; ++i) {
                        try {
                            int sketchId = message.getInt();
                            float sketchScore = (int) (message.getFloat() * 10.0F) / 10.0F;
                            boolean locked = message.getBoolean();
                            String sketchWord = message.getString();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", sketchId);
                            map.put("word", sketchWord);
                            map.put("locked", locked);
                            map.put("score", sketchScore);
                            map.put("playerId", playerId);
                            map.put("playerName", playerName);
                            map.put("playerRevision", playerRevision);
                            map.put("playerReputation", playerReputation);
                            map.put("playerPermissions", playerPermissions);
                            postRows.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        sketchAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5939: {
                    int playerId = message.getInt();
                    // Gallery data for a player other than the current chat target is dropped.
                    if (playerId != chatPanel.chatTargetId) {
                        return true;
                    }
                    String playerName = message.getString();
                    int playerRevision = message.getInt();
                    int playerReputation = message.getInt();
                    int playerPermissions = message.getInt();
                    int numItems = message.getInt();
                    chatPanel.gridData.clear();
                    for (int i = 0; i < numItems; ++i) {
                        try {
                            int sketchId = message.getInt();
                            float sketchScore = (int) (message.getFloat() * 10.0F) / 10.0F;
                            String sketchWord = message.getString();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", sketchId);
                            map.put("word", sketchWord);
                            map.put("score", sketchScore);
                            map.put("playerId", playerId);
                            map.put("playerName", playerName);
                            map.put("playerRevision", playerRevision);
                            map.put("playerReputation", playerReputation);
                            map.put("playerPermissions", playerPermissions);
                            chatPanel.gridData.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        chatPanel.chatListView.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5952: {
                    // image posted to a room
                    int recipient = message.getInt();
                    int playerId = message.getInt();
                    String playerName = message.getString();
                    int playerRevision = message.getInt();
                    int playerRank = message.getInt();
                    int playerReputation = message.getInt();
                    String image = message.getString();

                    if (SessionManager.isIgnored(playerId)) {
                        return true;
                    }
                    try {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("recipient", recipient);
                        map.put("id", playerId);
                        map.put("name", playerName);
                        map.put("image", image);
                        map.put("revision", String.valueOf(playerRevision));
                        map.put("reputation", playerReputation);
                        map.put("rank", playerRank);
                        map.put("hasGallery", true);
                        RoomManager.addMessage(recipient, map);
                        if (recipient != chatCommands.getSelectedId(1)) {
                            chatCommands.setItemHighlighted(1, recipient, true);
                        }
                    } catch (Exception ee) {
                    }
                    try {
                        refreshMessages();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5986: {
                    // The int is only consumed. The three stored preference keys are then removed
                    // together in one commit.
                    message.getInt();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.remove("aa");
                    editor.remove("ab");
                    editor.remove("ac");
                    editor.commit();
                    return true;
                }
                // The five strings are read and discarded.
                case 5993: {
                    message.getString();
                    message.getString();
                    message.getString();
                    message.getString();
                    message.getString();
                    return true;
                }
                case 8192:
                    Toast.makeText(this, message.getString(), Toast.LENGTH_LONG).show();
                    return true;
                default:
                    return true;
            }
        } catch (Exception e) {
            // report the error to the server
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            GenericMessage report = new GenericMessage((short) 6144, 32000);
            report.putInt(Build.VERSION.SDK_INT);
            report.putString(SessionManager.getDeviceName());
            report.putString(writer.toString());
            PolarisNet.sendPacket(report);
        }
        return true;
    }
    @Override
    protected void onPrepareDialog(int id, Dialog d, Bundle b) {
        d.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        // The restored list visibility is skipped when sendButton is null, which happens if the
        // views are not built yet. Any exception during the swap is ignored, so the lists keep
        // their layout defaults.
        try {
            if (sendButton != null) {
                // chatVisible decides which of the two lists is on screen and sets the matching
                // toggle artwork on sendButton. The chat and the leaderboard are never both
                // visible.
                if (b.getBoolean("chatVisible")) {

                    conversationList.setVisibility(View.VISIBLE);
                    leaderboardList.setVisibility(View.GONE);
                    sendButton.setBackgroundResource(R.drawable.btn_switch_chat);
                } else {

                    conversationList.setVisibility(View.GONE);
                    leaderboardList.setVisibility(View.VISIBLE);
                    sendButton.setBackgroundResource(R.drawable.btn_switch_playerlist);
                }
            }
        } catch (Exception e) {
        }
        // Keys are checked first because a bundle from an earlier save may lack them. getInt would
        // otherwise return 0 and select item id 0.
        if (b.containsKey("tabManagerActiveHubTab"))
            chatCommands.selectItemById(0, b.getInt("tabManagerActiveHubTab"));
        if (b.containsKey("tabManagerActiveChatTab"))
            chatCommands.selectItemById(1, b.getInt("tabManagerActiveChatTab"));
        if (b.containsKey("tabManagerActiveGameTab"))
            chatCommands.selectItemById(2, b.getInt("tabManagerActiveGameTab"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // On returning to the lobby, network read blocking and the extended active timeout are
        // both switched off.
        setNetworkReadBlockEnabled(false);
        com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet.enableExtendedActiveTimeout(false);
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // Only GONE counts as hidden. VISIBLE or INVISIBLE both save chatVisible as true.
        if (conversationList.getVisibility() == View.GONE)
            b.putBoolean("chatVisible", false);
        else
            b.putBoolean("chatVisible", true);
        b.putInt("tabManagerActiveHubTab", chatCommands.getSelectedId(0));
        b.putInt("tabManagerActiveChatTab", chatCommands.getSelectedId(1));
        b.putInt("tabManagerActiveGameTab", chatCommands.getSelectedId(2));

        // Each overlay is closed inside its own try block, so a failure on one still lets the rest
        // be torn down.
        if (newsDialog != null) {
            try {
                newsDialog.dismiss();
                // Removing the managed dialog id makes showDialog build it fresh later, instead of
                // the framework trying to restore a dialog whose views are tied to this instance.
                removeDialog(3);
            } catch (Exception e) {
            }
        }
        if (rankDialog != null) {
            try {
                rankDialog.dismiss();
                removeDialog(4);
                // Some overlays share a field but span two dialog ids, so both ids are removed
                // here.
                removeDialog(11);
            } catch (Exception e) {
            }
        }
        if (cardLoader != null) {
            try {
                cardLoader.dismiss();
                removeDialog(14);
            } catch (Exception e) {
            }
        }
        if (badgeLoader != null) {
            try {
                badgeLoader.dismiss();
                removeDialog(27);
            } catch (Exception e) {
            }
        }
        if (flagLoader != null) {
            try {
                flagLoader.dismiss();
                removeDialog(16);
            } catch (Exception e) {
            }
        }
        if (chooseModeratorDialog != null) {
            try {
                chooseModeratorDialog.dismiss();
                removeDialog(28);
            } catch (Exception e) {
            }
        }
        if (avatarLoader != null) {
            try {
                avatarLoader.dismiss();
                removeDialog(15);
            } catch (Exception e) {
            }
        }
        if (footerLoader != null) {
            try {
                footerLoader.dismiss();
                removeDialog(10);
            } catch (Exception e) {
            }
        }
        if (topSketchesDialog != null) {
            try {
                topSketchesDialog.dismiss();
                removeDialog(5);
                removeDialog(12);
            } catch (Exception e) {
            }
        }
        if (shadowLoader != null) {
            try {
                shadowLoader.dismiss();
                removeDialog(18);
            } catch (Exception e) {
            }
        }
        if (friendsDialog != null) {
            try {
                friendsDialog.dismiss();
                removeDialog(9);
            } catch (Exception e) {
            }
        }
        if (achievementsDialog != null) {
            try {
                achievementsDialog.dismiss();
                removeDialog(29);
            } catch (Exception e) {
            }
        }
        if (confirmDialog != null) {
            try {
                confirmDialog.dismiss();
                removeDialog(2);
                removeDialog(19);
            } catch (Exception e) {
            }
        }
        if (balanceReady != null) {
            try {
                balanceReady.dismiss();
                removeDialog(20);
            } catch (Exception e) {
            }
        }
        // The chat panel is cleared rather than dismissed, and its managed dialog id 6 is dropped.
        if (chatPanel != null) {
            try {
                chatPanel.close();
                removeDialog(6);
            } catch (Exception e) {
            }
        }
        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
                removeDialog(7);
            } catch (Exception e) {
            }
        }
        if (fullscreenImageDialog != null) {
            try {
                fullscreenImageDialog.dismiss();
                removeDialog(26);
            } catch (Exception e) {
            }
        }
        // Of all the overlays, only the photo loader also nulls its field. It drops emptyView and
        // stops the pending avatar retry, so no packet goes out after the state is saved.
        if (photoLoader != null) {
            try {
                photoLoader.dismiss();
                photoLoader = null;
                emptyView = null;
                avatarTask.cancel();
            } catch (Exception e) {
            }
        }
        // These ids have no tracked field, so they are removed every time without a null check.
        // Removing an id that was never shown is harmless.
        removeDialog(23);
        removeDialog(24);
        removeDialog(25);
        removeDialog(21);
        removeDialog(22);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the preferences overlay. Each checkbox shows its stored boolean, and any toggle is
     * handled by the listener for that key. Most keys default to true; small fonts defaults to
     * false.
     */
    private Dialog createPreferencesDialog() {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View preferencesRootView = factory.inflate(R.layout.preferences_dialog, null);
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences1)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences2)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences3)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences4)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences5)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences6)).setTypeface(SessionManager.getPurisaFont());
        ((TextView) preferencesRootView.findViewById(R.id.preferences6hint)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences7)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences8)).setTypeface(SessionManager.getPurisaFont());
        // The display size is read only to pick the HD graphics default below.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        ((CheckBox) preferencesRootView.findViewById(R.id.preferences1)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_vibration", true));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences2)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_sfx", true));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences9)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_legacy_layout", true));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences3)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_system_messages", true));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences4)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_small_fonts", false));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences5)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_show_avatars", true));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences6)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_hd_graphics",
                SessionManager.hasEnoughMemory() && (display.getWidth() > 854 || display.getHeight() > 854)));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences7)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_hq_touchscreen", true));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences8)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_advanced_colorchooser", true));

        ((CheckBox) preferencesRootView.findViewById(R.id.preferences1)).setOnCheckedChangeListener(new LobbyVibrationToggleListener(this));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences2)).setOnCheckedChangeListener(new LobbySfxToggleListener(this));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences3)).setOnCheckedChangeListener(new LobbySystemMessagesToggleListener(this));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences4)).setOnCheckedChangeListener(new LobbySmallFontsToggleListener(this));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences5)).setOnCheckedChangeListener(new AvatarsToggleListener(this));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences9)).setOnCheckedChangeListener(new LegacyLayoutToggleListener(this));
        // On low-memory devices the HD checkbox is forced off and disabled before any listener is
        // attached, so setChecked(false) fires no toggle handler and the stored value is left
        // unchanged.
        if (SessionManager.hasEnoughMemory())
            ((CheckBox) preferencesRootView.findViewById(R.id.preferences6)).setOnCheckedChangeListener(new HdGraphicsToggleListener(this));
        else {
            ((CheckBox) preferencesRootView.findViewById(R.id.preferences6)).setEnabled(false);
            ((CheckBox) preferencesRootView.findViewById(R.id.preferences6)).setChecked(false);
        }
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences7)).setOnCheckedChangeListener(new HqTouchscreenCheckListener(this));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences8)).setOnCheckedChangeListener(new AdvancedColorChooserCheckListener(this));

        // The advanced colour chooser option only appears for accounts whose premiumArtistKit
        // attribute is 1.
        if (PolarisNet.getAttributeValueInteger("premiumArtistKit", 0) == 1)
            ((CheckBox) preferencesRootView.findViewById(R.id.preferences8)).setVisibility(View.VISIBLE);
        else
            ((CheckBox) preferencesRootView.findViewById(R.id.preferences8)).setVisibility(View.GONE);
        // The theme radio is pre-checked from SessionManager.theme before the listener is
        // attached, so the listener does not react to it. Values other than 0 and 1 leave no radio
        // checked.
        if (SessionManager.theme == 0)
            ((RadioGroup) preferencesRootView.findViewById(R.id.theme_group)).check(R.id.theme_light);
        else if (SessionManager.theme == 1)
            ((RadioGroup) preferencesRootView.findViewById(R.id.theme_group)).check(R.id.theme_dark);
        ((RadioGroup) preferencesRootView.findViewById(R.id.theme_group)).setOnCheckedChangeListener(new ThemeRadioListener(this));

        FullscreenDialog.Builder d = new LobbyPopupView2(this, this);
        d.setTitleResource(R.string.preferences_title);
        d.setIcon(R.drawable.icon_preferences);

        d.setCustomView(preferencesRootView);
        d.addButtonWithSubtitle(getString(R.string.preferencesGeneral), R.id.tab1, getString(R.string.preferencesGeneralShort));
        d.addButtonWithSubtitle(getString(R.string.preferencesGame), R.id.tab2, getString(R.string.preferencesGame));
        // The tab1 size is applied to the builder, and each tab container also gets a 400 px
        // minimum height so switching tabs does not change the dialog height.
        d.setHeightView(R.id.tab1, 400);
        d.setWidthView(R.id.tab1, 320);
        d.setOnCancelListener(new LobbyCancelListener3(this));
        FullscreenDialog dialog = d.create();
        ((LinearLayout) preferencesRootView.findViewById(R.id.tab1)).setMinimumHeight(400);
        ((LinearLayout) preferencesRootView.findViewById(R.id.tab2)).setMinimumHeight(400);
        ((LinearLayout) preferencesRootView.findViewById(R.id.tab3)).setMinimumHeight(400);

        return dialog;
    }

    /**
     * Builds the premium overlay showing the currency balance and the three premium items. It
     * stores the result in balanceReady so onSaveInstanceState can dismiss it under id 20.
     */
    private Dialog createPremiumDialog() {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // balanceRootView is kept in a field so other code can reach these views after the dialog
        // has been built.
        balanceRootView = factory.inflate(R.layout.premium_dialog, null);
        ((TextView) balanceRootView.findViewById(R.id.header1)).setTypeface(SessionManager.getPurisaBoldFont());
        ((TextView) balanceRootView.findViewById(R.id.header2)).setTypeface(SessionManager.getPurisaBoldFont());
        ((TextView) balanceRootView.findViewById(R.id.header3)).setTypeface(SessionManager.getPurisaBoldFont());

        ((TextView) balanceRootView.findViewById(R.id.balance)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.tapjoybutton)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.googlebutton)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.amazonbutton)).setTypeface(SessionManager.getPurisaFont());
        // Social
        ((TextView) balanceRootView.findViewById(R.id.premiumTitle1)).setTypeface(SessionManager.getPurisaFont());

        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton1)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton1)).setTextSize(13);

        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton1)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton1)).setTextSize(13);

        // Artist kit
        ((TextView) balanceRootView.findViewById(R.id.premiumTitle2)).setTypeface(SessionManager.getPurisaFont());

        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton2)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton2)).setTextSize(13);

        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton2)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton2)).setTextSize(13);
        // Art exhibition
        ((TextView) balanceRootView.findViewById(R.id.premiumTitle3)).setTypeface(SessionManager.getPurisaFont());

        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton3)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton3)).setTextSize(13);
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton3)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton3)).setTextSize(13);
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton1)).setText(String.valueOf(avatarSizes[0]));
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton2)).setText(String.valueOf(avatarSizes[1]));
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton3)).setText(String.valueOf(avatarSizes[2]));

        ((TextView) balanceRootView.findViewById(R.id.balance)).setText(String.valueOf(PolarisNet.getAttributeValueInteger("currency", 0)));
        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton1)).setOnClickListener(new LobbyCreateClickListener(this));
        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton2)).setOnClickListener(new LobbyTypeOneClickListener(this));
        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton3)).setOnClickListener(new LobbyTypeTwoClickListener(this));
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton1)).setOnClickListener(new LobbyCurrencyClickListener(this));
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton2)).setOnClickListener(new ArtistKitPurchaseListener(this));
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton3)).setOnClickListener(new ArtExhibitionPurchaseListener(this));
        ((Button) balanceRootView.findViewById(R.id.googlebutton)).setOnClickListener(new CoinPurchaseClickListener(this));
        // An icon is switched to its active artwork only when its attribute is exactly 1.
        // Otherwise the layout's default image stays.
        if (PolarisNet.getAttributeValueInteger("premiumSocial", 0) == 1)
            ((ImageView) balanceRootView.findViewById(R.id.premiumIcon1)).setImageResource(R.drawable.premium_social_active);
        if (PolarisNet.getAttributeValueInteger("premiumArtistKit", 0) == 1)
            ((ImageView) balanceRootView.findViewById(R.id.premiumIcon2)).setImageResource(R.drawable.premium_artist_active);
        if (PolarisNet.getAttributeValueInteger("premiumArtExhibition", 0) == 1)
            ((ImageView) balanceRootView.findViewById(R.id.premiumIcon3)).setImageResource(R.drawable.premium_art_exhibition_active);

        FullscreenDialog.Builder d = new LobbyPopupView(this, this);
        d.setIcon(R.drawable.button_account_premium);
        d.setTitleResource(R.string.premiumTitle);
        d.setCustomView(balanceRootView);
        d.setOnCancelListener(new LobbyDialogCancelListener(this));
        balanceReady = d.create();
        return balanceReady;
    }

    private Dialog createRankDialog() {

        LayoutInflater inflater = (LayoutInflater) LobbyScreen.this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        bannerView = inflater.inflate(R.layout.rank_dialog, null);

        ((TextView) bannerView.findViewById(
                R.id.subheader)).setTypeface(SessionManager.getPurisaFont());
        ((Button) bannerView.findViewById(
                R.id.prevButton)).setTypeface(SessionManager.getPurisaFont());
        ((Button) bannerView.findViewById(
                R.id.nextButton)).setTypeface(SessionManager.getPurisaFont());
        ((Button) bannerView.findViewById(R.id.prevButton)).setOnClickListener(
                new PreviousPageClickListener(LobbyScreen.this));
        ((Button) bannerView.findViewById(R.id.nextButton)).setOnClickListener(
                new LobbyIncrementListener(LobbyScreen.this));

        ((TextView) bannerView.findViewById(
                R.id.subheaderAchievements)).setTypeface(SessionManager.getPurisaFont());
        ((Button) bannerView.findViewById(
                R.id.prevButtonAchievements)).setTypeface(SessionManager.getPurisaFont());
        ((Button) bannerView.findViewById(
                R.id.nextButtonAchievements)).setTypeface(SessionManager.getPurisaFont());
        ((Button) bannerView.findViewById(
                R.id.prevButtonAchievements)).setOnClickListener(new LobbyDecrementListener(LobbyScreen.this));
        ((Button) bannerView.findViewById(
                R.id.nextButtonAchievements)).setOnClickListener(
                new LobbyIncrementClickListener(LobbyScreen.this));


        FullscreenDialog.Builder builder = new LobbyInnerView(LobbyScreen.this, LobbyScreen.this);
        builder.setIcon(R.drawable.icon_rank);
        builder.setTitleResource(R.string.titleRank);
        builder.setCustomView(bannerView);
        builder.setOnCancelListener(new LobbyPlayerListCancelListener(LobbyScreen.this));
        builder.addButtonWithSubtitle(getString(R.string.rankTabTopRank), R.id.tab1, "");

        builder.addButtonWithSubtitle(getString(R.string.rankTabAchievements), R.id.tab2, "");


        // Tab heights are fixed at 400 so switching between the rank and achievements tabs does
        // not resize the dialog.
        builder.setHeightView(R.id.tab1, 400);

        rankDialog = builder.create();

        // Lists start empty; entries arrive later and are shown through the adapters created here.
        playerEntries = new ArrayList<HashMap<String, Object>>();
        pagerAdapter = new RankListAdapter(playerEntries, LobbyScreen.this);
        hostList = 
                (ListView) bannerView.findViewById(R.id.playerListView);

        hostList.setAdapter(pagerAdapter);
        // Single choice mode keeps one player highlighted at a time.
        hostList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        hostList
                .setOnItemClickListener(new PlayerInfoClickListener2(LobbyScreen.this));

        pagerAdapter.notifyDataSetChanged();

        achievementEntries = new ArrayList<HashMap<String, Object>>();
        achievementAdapter2 = new RankListAdapter2(achievementEntries,
                LobbyScreen.this);
        achievementListView = 
                (ListView) bannerView
                        .findViewById(R.id.playerListViewAchievements);

        achievementListView.setAdapter(achievementAdapter2);
        achievementListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        achievementListView
                .setOnItemClickListener(new PlayerListClickListener2(LobbyScreen.this));

        achievementAdapter2.notifyDataSetChanged();

        ((LinearLayout) bannerView.findViewById(R.id.tab1))
                .setMinimumHeight(400);
        ((LinearLayout) bannerView.findViewById(R.id.tab2))
                .setMinimumHeight(400);

        return rankDialog;

    }

    private Dialog createRulesDialog() {

//Use different rules page for German users

        String url = "http://sketchgame.example/rules_sketchit_en.htm";

        if (SessionManager.isGerman()) {

            url = "http://sketchgame.example/rules_sketchit_de.htm";

        }

        View layout = View.inflate(this, R.layout.rules_dialog, null);

        WebView webview = (WebView) layout
                .findViewById(R.id.webview);

        // JavaScript stays off because the rules page is static content.
        webview.getSettings()
                .setJavaScriptEnabled(false);
        webview.loadUrl(url);

        FullscreenDialog.Builder builder = new LobbyScreenView2(LobbyScreen.this, LobbyScreen.this);
        builder.setIcon(R.drawable.icon_paragraph);
        builder.setTitle(getString(R.string.rulesTitle));
        builder.setCustomView(layout);
        builder.setOnCancelListener(new LobbyDialog17CancelListener(LobbyScreen.this));

        return builder.create();
    }

    private Dialog createSearchPlayerDialog() {

        LayoutInflater inflater = (LayoutInflater) LobbyScreen.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        footerView = inflater.inflate(R.layout.search_player_dialog, null);

        ((TextView) footerView.findViewById(R.id.subheader))
                .setTypeface(SessionManager.getPurisaFont());
        ((Button) footerView.findViewById(R.id.buttonPlayerSearch))
                .setTypeface(SessionManager.getPurisaFont());
        ((EditText) footerView.findViewById(
                R.id.playerNameEditText)).setTypeface(SessionManager.getPurisaFont());

        ((TextView) footerView.findViewById(R.id.subheader)).setVisibility(View.GONE);
        ((Button) footerView.findViewById(R.id.buttonPlayerSearch)).setOnClickListener(
                new PlayerNameSendListener(LobbyScreen.this));

        ((EditText) footerView.findViewById(R.id.playerNameEditText)).setOnKeyListener(
                new LobbyNameKeyListener(LobbyScreen.this));

        FullscreenDialog.Builder builder = new LobbyChatDialog(LobbyScreen.this, LobbyScreen.this);
        builder.setIcon(R.drawable.icon_profile);
        builder.setTitleResource(R.string.titlePlayerSearch);

        builder.setCustomView(footerView);

        builder.setOnCancelListener(new LobbySearchCancelListener(LobbyScreen.this));

        footerLoader = builder.create();

        searchResultItems = new ArrayList<HashMap<String, Object>>();
        searchAdapter = new RankListAdapter(searchResultItems, LobbyScreen.this);
        searchList = (ListView) footerView.findViewById(
                R.id.searchResultsListView);

        searchList.setAdapter(searchAdapter);
        searchList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        searchList
                .setOnItemClickListener(new LobbyPlayerItemClickListener(LobbyScreen.this));

        searchAdapter.notifyDataSetChanged();

        return footerLoader;
    }

    private Dialog createTopSketchesDialog2() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        topSketchesView = inflater.inflate(R.layout.top_sketches_dialog, null);

        FullscreenDialog.Builder builder = new LobbyScreenView(LobbyScreen.this, LobbyScreen.this);
        builder.setIcon(R.drawable.icon_top_sketches);
        builder.setTitleResource(R.string.titleTopSketches);
        builder.setCustomView(topSketchesView);
        builder.setOnCancelListener(new SketchesDialogCancelListener(LobbyScreen.this));
        // The top sketches dialog takes 90% of the screen height and its full width.
        builder.setHeight((int) (SessionManager.getScreenHeight() * 0.9));
        builder.setWidth(SessionManager.getScreenWidth());

        topSketchesDialog = builder.create();

//Initialize list adapter, and list view

        avatarRows = new ArrayList<HashMap<String, Object>>();
        avatarAdapter = new SketchesGridAdapter(avatarRows, LobbyScreen.this);
        avatarGrid = (GridView) topSketchesView.findViewById(
                R.id.sketchesListView);

        avatarGrid.setAdapter(avatarAdapter);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // densityDpi / 1.6 makes each column about 0.625 inch wide regardless of screen density,
        // e.g. 320 dpi gives 200 px columns and 160 dpi gives 100 px.
        avatarGrid.setColumnWidth((int) (dm.densityDpi / 1.6));
        avatarGrid.setOnItemClickListener(new PlayerItemClickListener(LobbyScreen.this));

        avatarAdapter.notifyDataSetChanged();

        return topSketchesDialog;

    }

    private void setupNotifications() {

        // The list is reused across calls and emptied here, so the adapter always starts blank
        // before refreshConversations fills it.
        if (cachedItems == null) {

            cachedItems = new ArrayList<HashMap<String, Object>>();

        }

        cachedItems.clear();

        chatAdapter3 = new LobbyListClickListener(LobbyScreen.this, cachedItems, LobbyScreen.this);

        clanListView =
                (ListView) findViewById(R.id.notificationsListView);

        clanListView.setAdapter(chatAdapter3);
        clanListView.setOnScrollListener(
                new ChatScrollListener(
                        LobbyScreen.this));
        chatAdapter3.notifyDataSetChanged();

        // Conversations load after the adapter is attached, so refreshed items show through it;
        // the selection then returns to the top.
        refreshConversations();
        clanListView.setSelection(0);

    }

    private void setupPlayerList() {

        // Passing -1 asks RoomManager for the player list of the lobby as a whole, not a single
        // room.
        newsAdapter = new PlayerListAdapter2(RoomManager.getPlayers(-1), LobbyScreen.this);
        leaderboardList =
                (ListView) findViewById(R.id.playerListView);

        leaderboardList.setAdapter(newsAdapter);
        leaderboardList
                .setOnItemClickListener(new LobbyPlayerKickListener(LobbyScreen.this, LobbyScreen.this));

        newsAdapter.notifyDataSetChanged();

    }

    private void setupStreamList() {

        // chatEvents is static, so chat history survives the activity being recreated and is
        // shared by every LobbyScreen instance.
        if (chatEvents == null) {

            chatEvents = new ArrayList<HashMap<String, Object>>();

        }

        chatAdapter = new StreamListAdapter(chatEvents, LobbyScreen.this);
        chatList = (ListView) findViewById(R.id.streamListView);

        chatList.setAdapter(chatAdapter);
        chatList.setOnScrollListener(
                new LobbyListScrollListener(
                        LobbyScreen.this));
        chatList
                .setOnItemClickListener(new LobbyPlayerClickListener3(LobbyScreen.this));

        chatAdapter.notifyDataSetChanged();

        chatList.setSelection(0);

    }

    private Dialog createAboutDialog() {

        // Shown in the title if the package's version cannot be read.
        String value = "?";

        try {

            value = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }

        View layout = View.inflate(this, R.layout.about_dialog, null);

//Initialize the text

        TextView text = (TextView) layout.findViewById(
                R.id.text10);
        // Needed so links in the about text can be tapped; without a movement method they show but
        // do nothing.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(R.string.about_text);

//Update typefaces on all the text subviews

        ((TextView) layout.findViewById(
                R.id.text1)).setTypeface(SessionManager.getPurisaFont());
        ((TextView) layout.findViewById(
                R.id.text2)).setTypeface(SessionManager.getPurisaFont());
        ((TextView) layout.findViewById(
                R.id.text3)).setTypeface(SessionManager.getPurisaFont());
        ((TextView) layout.findViewById(
                R.id.text4)).setTypeface(SessionManager.getPurisaFont());
        ((TextView) layout.findViewById(
                R.id.text5)).setTypeface(SessionManager.getPurisaFont());
        ((TextView) layout.findViewById(
                R.id.text6)).setTypeface(SessionManager.getPurisaFont());
        ((TextView) layout.findViewById(
                R.id.text7)).setTypeface(SessionManager.getPurisaFont());
        ((TextView) layout.findViewById(
                R.id.text8)).setTypeface(SessionManager.getPurisaFont());
        ((TextView) layout.findViewById(
                R.id.text9)).setTypeface(SessionManager.getPurisaFont());
        ((TextView) layout.findViewById(
                R.id.text10)).setTypeface(SessionManager.getPurisaFont());

//Create the dialog builder

        FullscreenDialog.Builder builder = new LobbyInfoPopupView(LobbyScreen.this, LobbyScreen.this);

        builder.setIcon(R.drawable.icon_about);

        builder.setTitle(getString(R.string.about_title) + " " + value);

        builder.setCustomView(layout);

        builder.setOnCancelListener(new DialogCancelListener(LobbyScreen.this));

        return builder.create();

    }

    private Dialog createChooseModeratorDialog() {

        LayoutInflater inflater = (LayoutInflater) LobbyScreen.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        chooseModeratorView = inflater.inflate(R.layout.chatroom_choose_local_moderator_dialog, null);

        ((TextView) chooseModeratorView.findViewById(R.id.dialogHint))
                .setTypeface(SessionManager.getPurisaFont());
        ((EditText) chooseModeratorView.findViewById(
                R.id.username)).setTypeface(SessionManager.getPurisaFont());

        ((Button) chooseModeratorView.findViewById(
                R.id.confirmbutton)).setTypeface(SessionManager.getPurisaFont());
        ((Button) chooseModeratorView.findViewById(R.id.cancelbutton))
                .setTypeface(SessionManager.getPurisaFont());

        FullscreenDialog.Builder builder = new LobbyPopupView3(LobbyScreen.this, LobbyScreen.this);

        // The room comes from the tab controller's room id for index 1, the same lookup the
        // chatroom info dialog uses, so both act on one room.
        RoomManager.Room room = RoomManager.getRoom(chatCommands.getSelectedId(1));

//Initialize callback

        ((Button) chooseModeratorView.findViewById(R.id.confirmbutton))
                .setOnClickListener(
                        new ConfirmUsernameClickListener(LobbyScreen.this, room));
        ((Button) chooseModeratorView.findViewById(R.id.cancelbutton))
                .setOnClickListener(new ClearDialogClickListener(LobbyScreen.this));

        builder.setIcon(R.drawable.icon_about);

        builder.setTitle(getString(
                R.string.addLocalModeratorTitle));

        builder.setCustomView(chooseModeratorView);

        builder.setOnCancelListener(new ClearDialogCancelListener(LobbyScreen.this));

        chooseModeratorDialog = builder.create();

        return chooseModeratorDialog;
    }

    private Dialog createChatroomInfoDialog() {

        RoomManager.Room room = RoomManager.getRoom(chatCommands.getSelectedId(1));

//Initialize the layout and text view

        LayoutInflater inflater = (LayoutInflater) LobbyScreen.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        chatroomInfoView = inflater.inflate(R.layout.chatroom_info_dialog, null);

        ((TextView) chatroomInfoView.findViewById(
                R.id.motd)).setTypeface(SessionManager.getPurisaFont());
        ((TextView) chatroomInfoView.findViewById(R.id.permissions))
                .setTypeface(SessionManager.getPurisaFont());
        ((TextView) chatroomInfoView.findViewById(
                R.id.permissions_value)).setTypeface(SessionManager.getPurisaFont());

        ((TextView) chatroomInfoView.findViewById(R.id.can_upload_images))
                .setTypeface(SessionManager.getPurisaFont());
        ((TextView) chatroomInfoView.findViewById(
                R.id.can_upload_images_value)).setTypeface(SessionManager.getPurisaFont());

        ((TextView) chatroomInfoView.findViewById(R.id.num_players))
                .setTypeface(SessionManager.getPurisaFont());
        ((TextView) chatroomInfoView.findViewById(
                R.id.num_players_value)).setTypeface(SessionManager.getPurisaFont());

        ((TextView) chatroomInfoView.findViewById(R.id.owner))
                .setTypeface(SessionManager.getPurisaFont());
        ((TextView) chatroomInfoView.findViewById(
                R.id.owner_value)).setTypeface(SessionManager.getPurisaFont());

        ((Button) chatroomInfoView.findViewById(R.id.leaveroombutton))
                .setTypeface(SessionManager.getPurisaFont());
        ((Button) chatroomInfoView.findViewById(
                R.id.changemotdbutton)).setTypeface(SessionManager.getPurisaFont());
        ((Button) chatroomInfoView.findViewById(R.id.changepasswordbutton))
                .setTypeface(SessionManager.getPurisaFont());

//Room owners can change the MOTD

        if (room.getOwnerId() == playerId) {

            ((Button) chatroomInfoView.findViewById(R.id.changemotdbutton)).setVisibility(View.VISIBLE);
            ((Button) chatroomInfoView.findViewById(R.id.changemotdbutton)).setOnClickListener(
                    new LobbyEntryClickListener(LobbyScreen.this, room));

            if (room.getType() == 1) {

                ((Button) chatroomInfoView.findViewById(R.id.changepasswordbutton)).setVisibility(
                        View.VISIBLE);
                ((Button) chatroomInfoView.findViewById(R.id.changepasswordbutton)).setOnClickListener(
                        new PlayerActionClickListener(LobbyScreen.this, room));

            }

        }

        ((TextView) chatroomInfoView.findViewById(R.id.motd))
                .setText(Html.fromHtml("<b><i>" + room.getDescription() + "</i></b>"), TextView.BufferType.SPANNABLE);

//Set permissions

        switch (room.getType()) {

            case 0:

                ((TextView) chatroomInfoView.findViewById(R.id.permissions_value))
                        .setText(R.string.chatroomPublic);
                break;

            case 1:

                ((TextView) chatroomInfoView.findViewById(R.id.permissions_value))
                        .setText(R.string.chatroomPrivatePassword);
                break;

            case 2:

                ((TextView) chatroomInfoView.findViewById(R.id.permissions_value))
                        .setText(R.string.chatroomPrivateFriends);
                break;

        }

//Set image upload permission

        if (room.isPublic()) {

            ((TextView) chatroomInfoView.findViewById(R.id.can_upload_images_value))
                    .setText(R.string.yes);

        } else {

            ((TextView) chatroomInfoView.findViewById(R.id.can_upload_images_value))
                    .setText(R.string.no);

        }

//Set player count

        ((TextView) chatroomInfoView.findViewById(R.id.num_players_value))
                .setText(String.valueOf(room.getPlayerCount()));

//Set owner

        if (room.getOwnerId() <= 0) {

            ((TextView) chatroomInfoView.findViewById(R.id.owner_value))
                    .setText(Html.fromHtml("<b>[SketchIt]</b>"), TextView.BufferType.SPANNABLE);

        } else {

            ((TextView) chatroomInfoView.findViewById(R.id.owner_value))
                    .setText(room.getOwnerName());
            ((TextView) chatroomInfoView.findViewById(R.id.owner_value))
                    .setText(
                            Html.fromHtml(
                                    "<u><b><font color='#3333bb'>"
                                            + TextUtils.htmlEncode(String.valueOf(room.getOwnerName()))
                                            + "</font></b></u>"),
                            TextView.BufferType.SPANNABLE);
            ((TextView) chatroomInfoView.findViewById(R.id.owner_value)).setOnClickListener(
                    new FriendInfoClickListener(LobbyScreen.this, room));

        }

//Leave room button

        ((Button) chatroomInfoView.findViewById(R.id.leaveroombutton))
                .setOnClickListener(new DialogConfirmClickListener(LobbyScreen.this, room));

        FullscreenDialog.Builder builder = new LobbyAlertDialog(LobbyScreen.this, LobbyScreen.this);

        builder.setIcon(R.drawable.icon_chatroom);
        builder.setTitle(room.getName() + " (" + room.getPlayerCount() + ")");

        builder.setCustomView(chatroomInfoView);

        builder.setOnCancelListener(new LobbyDialogCancelListener5(LobbyScreen.this));

        int permissions = PolarisNet.getAttributeValueInteger("permissions", 0);

//Room owners and players with permission level 2 or higher may add local moderators

        boolean canAddModerators = (room.getOwnerId() == playerId);

        if (permissions >= 2) {

            canAddModerators = true;

        }

        // The moderator tabs and the moderator list request appear for the room owner or any
        // player with a nonzero permissions attribute, while the add button needs owner or level 2
        // or more.
        if (room.getOwnerId() == playerId || PolarisNet.getAttributeValueInteger("permissions",
                0) > 0) {

            builder.addButtonWithSubtitle("General", R.id.tab1, "");

            builder.addButtonWithSubtitle("Local Moderators", R.id.tab2, "");

            // The chatroom tabs use 600 for height, taller than the rank dialog's 400, to fit the
            // moderator list.
            builder.setHeightView(R.id.tab1, 600);

            ((TextView) chatroomInfoView.findViewById(
                    R.id.chatroomNumLocalModerators)).setTypeface(SessionManager.getPurisaFont());
            ((Button) chatroomInfoView.findViewById(R.id.addlocalmoderatorbutton))
                    .setTypeface(SessionManager.getPurisaFont());

            ((Button) chatroomInfoView.findViewById(R.id.addlocalmoderatorbutton))
                    .setOnClickListener(new LobbyDialogListener(LobbyScreen.this));

            if (canAddModerators) {

                ((Button) chatroomInfoView.findViewById(R.id.addlocalmoderatorbutton)).setVisibility(
                        View.VISIBLE);

            } else {

                ((Button) chatroomInfoView.findViewById(R.id.addlocalmoderatorbutton)).setVisibility(
                        View.GONE);

            }

//Send local moderator request

            GenericMessage request = new GenericMessage((short) 5924);
            request.putInt(room.id);

            PolarisNet.sendPacket(request);

        }

        avatarLoader = builder.create();

        ((LinearLayout) chatroomInfoView.findViewById(R.id.tab1)).setMinimumHeight(600);
        ((LinearLayout) chatroomInfoView.findViewById(R.id.tab2)).setMinimumHeight(600);

        // A new empty list is created on every dialog build, so moderators from an earlier room
        // never carry over.
        avatarItems = new ArrayList<HashMap<String, Object>>();
        bannerHolder = new LobbyPlayerClickListener2(LobbyScreen.this, avatarItems, LobbyScreen.this, canAddModerators, room);
        // The list is looked up on the created dialog rather than on chatroomInfoView, so this
        // must run after builder.create() has attached the custom view.
        avatarListView = (ListView) avatarLoader.findViewById(
                R.id.localModeratorListView);

        avatarListView.setAdapter(bannerHolder);
        avatarListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        bannerHolder.notifyDataSetChanged();

        return avatarLoader;

    }

    /**
     * Builds the chat room dialog with a join tab and a create tab. Each call replaces
     * createRoomView, joinBuilder, cardLoader and the room list fields.
     */
    private Dialog createJoinDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        createRoomView = inflater.inflate(R.layout.chatroom_join_dialog, null);

        joinBuilder = new LobbyListView(this, this);
        joinBuilder.setIcon(R.drawable.icon_chatroom);
        joinBuilder.setTitle("");
        joinBuilder.setCustomView(createRoomView);
        joinBuilder.setOnCancelListener(new ChatroomDialog14CancelListener(this));
        joinBuilder.addButtonWithSubtitle(getString(R.string.join), R.id.tab1, getString(R.string.joinTitle));
        joinBuilder.addButtonWithSubtitle(getString(R.string.create) , R.id.tab2, getString(R.string.createTitle));
        // The join tab's content is hidden at a height of 400. The setMinimumHeight calls below
        // give both tab layouts the same 400 floor so switching tabs does not change the dialog's
        // size.
        joinBuilder.setHeightView(R.id.tab1, 400);
        ((LinearLayout)createRoomView.findViewById(R.id.tab1)).setMinimumHeight(400);
        ((LinearLayout)createRoomView.findViewById(R.id.tab2)).setMinimumHeight(400);
        cardLoader = joinBuilder.create();

        // The list and adapter are rebuilt each time this dialog is created. Code that fills
        // chatRooms must do so after this point, or it writes to a list the adapter no longer
        // shows.
        chatRooms = new ArrayList<HashMap<String, Object>>();
        chatRoomAdapter = new ChatRoomListAdapter(chatRooms, this);
        chatroomListView = (ListView) createRoomView.findViewById(R.id.chatroomListView);
        chatroomListView.setAdapter(chatRoomAdapter);
        chatroomListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        chatroomListView.setOnItemClickListener(new RoomItemClickListener(this));
        chatRoomAdapter.notifyDataSetChanged();

        // The room list is requested only after the adapter is attached, so a reply that arrives
        // quickly has a list to land in.
        GenericMessage gm = new GenericMessage((short) 5892);
        PolarisNet.sendPacket(gm);

        // The create tab's form is shown and wired only when the premiumSocial attribute is
        // exactly 1. Any other value, including the default 0 when the attribute is absent, shows
        // the hint instead and attaches no listeners to the form.
        if(PolarisNet.getAttributeValueInteger("premiumSocial", 0)==1) {
            ((TextView)createRoomView.findViewById(R.id.nosocialpremiumhint)).setVisibility(View.GONE);
            ((ScrollView)createRoomView.findViewById(R.id.createlayout)).setVisibility(View.VISIBLE);

            ((TextView)createRoomView.findViewById(R.id.tname)).setTypeface(SessionManager.getPurisaBoldFont());
            ((TextView)createRoomView.findViewById(R.id.tmotd)).setTypeface(SessionManager.getPurisaBoldFont());
            ((EditText)createRoomView.findViewById(R.id.name)).setTypeface(SessionManager.getPurisaFont());
            ((EditText)createRoomView.findViewById(R.id.motd)).setTypeface(SessionManager.getPurisaFont());
            ((TextView)createRoomView.findViewById(R.id.tpermissions)).setTypeface(SessionManager.getPurisaBoldFont());
            ((RadioButton)createRoomView.findViewById(R.id.permissionspublic)).setTypeface(SessionManager.getPurisaFont());
            ((RadioButton)createRoomView.findViewById(R.id.permissionsfriends)).setTypeface(SessionManager.getPurisaFont());
            ((RadioButton)createRoomView.findViewById(R.id.permissionspassword)).setTypeface(SessionManager.getPurisaFont());
            ((EditText)createRoomView.findViewById(R.id.password)).setTypeface(SessionManager.getPurisaFont());
            ((CheckBox)createRoomView.findViewById(R.id.imageupload)).setTypeface(SessionManager.getPurisaFont());
            ((Button)createRoomView.findViewById(R.id.createbutton)).setTypeface(SessionManager.getPurisaFont());

            ((EditText)createRoomView.findViewById(R.id.name)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("createchat_name", ""));
            ((EditText)createRoomView.findViewById(R.id.motd)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("createchat_motd", ""));
            ((EditText)createRoomView.findViewById(R.id.password)).setEnabled(false);
            ((EditText)createRoomView.findViewById(R.id.password)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("createchat_password", ""));
            // Stored permission values are 0 public, 1 password and 2 friends. Any other value
            // leaves every radio button unchecked and the password field disabled.
            int permission = PreferenceManager.getDefaultSharedPreferences(this).getInt("createchat_permissions", 0);
            switch(permission) {
                case 0:
                    ((RadioButton)createRoomView.findViewById(R.id.permissionspublic)).setChecked(true);
                    break;
                case 1:
                    ((RadioButton)createRoomView.findViewById(R.id.permissionspassword)).setChecked(true);
                    ((EditText)createRoomView.findViewById(R.id.password)).setEnabled(true);
                    break;
                case 2:
                    ((RadioButton)createRoomView.findViewById(R.id.permissionsfriends)).setChecked(true);
                    break;
            }
            ((CheckBox)createRoomView.findViewById(R.id.imageupload)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("createchat_imageupload", false));

            ((EditText)createRoomView.findViewById(R.id.name)).addTextChangedListener(new CreateNameWatcher(this));
            ((EditText)createRoomView.findViewById(R.id.motd)).addTextChangedListener(new CreateMotdWatcher(this));
            ((EditText)createRoomView.findViewById(R.id.password)).addTextChangedListener(new CreatePasswordWatcher(this));

            ((RadioButton)createRoomView.findViewById(R.id.permissionspublic)).setOnCheckedChangeListener(new LobbyChatPrivateToggle(this));
            ((RadioButton)createRoomView.findViewById(R.id.permissionspassword)).setOnCheckedChangeListener(new LobbyChatPublicToggle(this));
            ((RadioButton)createRoomView.findViewById(R.id.permissionsfriends)).setOnCheckedChangeListener(new CreateChatPermissionsListener(this));
            ((CheckBox)createRoomView.findViewById(R.id.imageupload)).setOnCheckedChangeListener(new ImageUploadToggleListener(this));
            ((Button)createRoomView.findViewById(R.id.createbutton)).setOnClickListener(new CreateChatClickListener(this));
        } else {
            ((TextView)createRoomView.findViewById(R.id.nosocialpremiumhint)).setTypeface(SessionManager.getPurisaFont());
            ((TextView)createRoomView.findViewById(R.id.nosocialpremiumhint)).setVisibility(View.VISIBLE);
            ((ScrollView)createRoomView.findViewById(R.id.createlayout)).setVisibility(View.GONE);
        }

        return cardLoader;
    }

    /**
     * Builds the friends dialog, with a new list and adapter each time, then loads its content.
     */
    private Dialog createFriendsDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        friendsDialogView = inflater.inflate(R.layout.profile_friends_dialog, null);

        FullscreenDialog.Builder builder = new LobbySearchDialog(this, this);
        builder.setIcon(R.drawable.icon_profile);
        builder.setTitleResource(R.string.titleProfileFriends);
        builder.setCustomView(friendsDialogView);
        builder.setOnCancelListener(new LobbyFriendListCancelListener(this));
        friendsDialog = builder.create();

        aboutItems = new ArrayList<HashMap<String, Object>>();
        aboutAdapter = new ProfileFriendsListAdapter(aboutItems, this);

        ((TextView)friendsDialogView.findViewById(R.id.subheader)).setTypeface(SessionManager.getPurisaFont());
        aboutListView = (ListView) friendsDialogView.findViewById(R.id.friendListView);
        aboutListView.setAdapter(aboutAdapter);
        aboutListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        aboutListView.setOnItemClickListener(new LobbyListItemClickListener(this));
        aboutListView.setOnItemLongClickListener(new FriendLongClickListener(this));
        aboutAdapter.notifyDataSetChanged();

        // Opening the friends dialog accepts the pending friend requests (type 1). This runs
        // after the adapter is attached, so the list can receive whatever follows from it.
        SessionManager.acceptRequestsOfType(1);

        // Runs last, once aboutItems and aboutAdapter exist, because the refresh may write into
        // them.
        refreshConversations();

        return friendsDialog;
    }

    /**
     * Builds the rank dialog with two tabs, each with its own list: players on tab1 and
     * achievements on tab2.
     */
    private Dialog createRankDialog2() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        bannerView = inflater.inflate(R.layout.rank_dialog, null);
        ((TextView) bannerView.findViewById(R.id.subheader)).setVisibility(View.GONE);
        ((Button) bannerView.findViewById(R.id.prevButton)).setVisibility(View.GONE);
        ((Button) bannerView.findViewById(R.id.nextButton)).setVisibility(View.GONE);
        ((TextView) bannerView.findViewById(R.id.subheaderAchievements)).setVisibility(View.GONE);
        ((Button) bannerView.findViewById(R.id.prevButtonAchievements)).setVisibility(View.GONE);
        ((Button) bannerView.findViewById(R.id.nextButtonAchievements)).setVisibility(View.GONE);

        FullscreenDialog.Builder builder = new LobbyOverlayView2(this, this);
        builder.setIcon(R.drawable.icon_rank);
        builder.setTitleResource(R.string.titleRankFriends);

        builder.setCustomView(bannerView);
        builder.setOnCancelListener(new PlayerListCancelListener(this));
        // Both tabs pass an empty help text, unlike the join dialog, whose tabs carry titles.
        builder.addButtonWithSubtitle(getString(R.string.rankTabTopRank), R.id.tab1, "");
        builder.addButtonWithSubtitle(getString(R.string.rankTabAchievements), R.id.tab2, "");
        builder.setHeightView(R.id.tab1, 400);
        rankDialog = builder.create();

        // Each creation replaces the lists and adapters, so entries from an earlier dialog are
        // dropped.
        playerEntries = new ArrayList<HashMap<String, Object>>();
        pagerAdapter = new RankListAdapter(playerEntries, this);

        hostList = (ListView) bannerView.findViewById(R.id.playerListView);
        hostList.setAdapter(pagerAdapter);
        hostList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        hostList.setOnItemClickListener(new PlayerItemClickListener2(this));
        pagerAdapter.notifyDataSetChanged();

        achievementEntries = new ArrayList<HashMap<String, Object>>();
        achievementAdapter2 = new RankListAdapter2(achievementEntries, this);

        achievementListView = (ListView) bannerView.findViewById(R.id.playerListViewAchievements);
        achievementListView.setAdapter(achievementAdapter2);
        achievementListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        achievementListView.setOnItemClickListener(new LobbyPlayerInviteListener(this));
        achievementAdapter2.notifyDataSetChanged();

        ((LinearLayout)bannerView.findViewById(R.id.tab1)).setMinimumHeight(400);
        ((LinearLayout)bannerView.findViewById(R.id.tab2)).setMinimumHeight(400);

        return rankDialog;
    }

    /**
     * Builds the top sketches dialog, sized to 90% of screen height and full screen width.
     */
    private Dialog createFriendsTopSketchesDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        topSketchesView = inflater.inflate(R.layout.top_sketches_dialog, null);

        FullscreenDialog.Builder builder = new LobbyOverlay(this, this);
        builder.setIcon(R.drawable.icon_top_sketches);
        builder.setTitleResource(R.string.titleTopSketchesFriends);
        builder.setCustomView(topSketchesView);
        builder.setOnCancelListener(new LobbySketchesDialogCancelListener(this));
        // The height is truncated to an int. For example, a 1920 px screen gives 1728.
        builder.setHeight((int)(SessionManager.getScreenHeight()*0.9));
        builder.setWidth(SessionManager.getScreenWidth());
        topSketchesDialog = builder.create();

        avatarRows = new ArrayList<HashMap<String, Object>>();
        avatarAdapter = new SketchesGridAdapter(avatarRows, this);

        avatarGrid = (GridView) topSketchesView.findViewById(R.id.sketchesListView);
        avatarGrid.setAdapter(avatarAdapter);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The column width scales with density. For example, 320 dpi / 1.6 gives 200 px and 480
        // dpi gives 300 px.
        avatarGrid.setColumnWidth((int) (dm.densityDpi/1.6));

        avatarGrid.setOnItemClickListener(new LobbySketchItemClickListener(this));
        avatarAdapter.notifyDataSetChanged();

        return topSketchesDialog;
    }

    /**
     * Builds the game creation dialog. The form is shown only when the premiumArtistKit attribute
     * is exactly 1.
     */
    private Dialog createGameDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        createPlayerView = inflater.inflate(R.layout.gameroom_create_dialog, null);

        gameCreateBuilder = new LobbyDialogView2(this, this);
        gameCreateBuilder.setIcon(R.drawable.icon_gameroom);
        gameCreateBuilder.setTitleResource(R.string.gameroomCreateTitle);
        gameCreateBuilder.setCustomView(createPlayerView);
        gameCreateBuilder.setOnCancelListener(new LobbyDialogCancelListener7(this));
        badgeLoader = gameCreateBuilder.create();

        // The spinner starts with a single placeholder entry. Code that fills in the real
        // names must replace this entry rather than append to it. The list is made before the
        // premium check, as the reply to 5765 fills it whether the form shows or not.
        dictionaryNames = new ArrayList<String>();
        dictionaryNames.add("Loading list...");
        dictionaryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                dictionaryNames);
        dictionaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // This packet is sent before the premium check, so it goes out even when the form stays
        // hidden.
        GenericMessage gm = new GenericMessage((short) 5765);
        PolarisNet.sendPacket(gm);

        if(PolarisNet.getAttributeValueInteger("premiumArtistKit", 0)==1) {
            ((TextView)createPlayerView.findViewById(R.id.noartistpremiumhint)).setVisibility(View.GONE);
            ((ScrollView)createPlayerView.findViewById(R.id.createlayout)).setVisibility(View.VISIBLE);

            ((TextView)createPlayerView.findViewById(R.id.tname)).setTypeface(SessionManager.getPurisaBoldFont());
            ((TextView)createPlayerView.findViewById(R.id.tmotd)).setTypeface(SessionManager.getPurisaBoldFont());
            ((EditText)createPlayerView.findViewById(R.id.name)).setTypeface(SessionManager.getPurisaFont());
            ((EditText)createPlayerView.findViewById(R.id.motd)).setTypeface(SessionManager.getPurisaFont());
            ((TextView)createPlayerView.findViewById(R.id.treputation)).setTypeface(SessionManager.getPurisaBoldFont());
            ((EditText)createPlayerView.findViewById(R.id.reputation)).setTypeface(SessionManager.getPurisaFont());
            ((TextView)createPlayerView.findViewById(R.id.tpermissions)).setTypeface(SessionManager.getPurisaBoldFont());
            ((RadioButton)createPlayerView.findViewById(R.id.permissionspublic)).setTypeface(SessionManager.getPurisaFont());
            ((RadioButton)createPlayerView.findViewById(R.id.permissionsfriends)).setTypeface(SessionManager.getPurisaFont());
            ((RadioButton)createPlayerView.findViewById(R.id.permissionspassword)).setTypeface(SessionManager.getPurisaFont());
            ((EditText)createPlayerView.findViewById(R.id.password)).setTypeface(SessionManager.getPurisaFont());
            ((TextView)createPlayerView.findViewById(R.id.tdictionary)).setTypeface(SessionManager.getPurisaBoldFont());
            ((TextView)createPlayerView.findViewById(R.id.tmaxplayers)).setTypeface(SessionManager.getPurisaBoldFont());
            ((EditText)createPlayerView.findViewById(R.id.maxplayers)).setTypeface(SessionManager.getPurisaFont());
            ((TextView)createPlayerView.findViewById(R.id.tmode)).setTypeface(SessionManager.getPurisaBoldFont());
            ((RadioButton)createPlayerView.findViewById(R.id.modenormal)).setTypeface(SessionManager.getPurisaFont());
            ((RadioButton)createPlayerView.findViewById(R.id.modespeed)).setTypeface(SessionManager.getPurisaFont());
            ((Spinner)createPlayerView.findViewById(R.id.dictionary)).setAdapter(dictionaryAdapter);
            ((Button)createPlayerView.findViewById(R.id.createbutton)).setTypeface(SessionManager.getPurisaFont());

            ((EditText)createPlayerView.findViewById(R.id.name)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("creategame_name", ""));
            ((EditText)createPlayerView.findViewById(R.id.motd)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("creategame_motd", ""));
            ((EditText)createPlayerView.findViewById(R.id.reputation)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("creategame_reputation", "0"));
            ((EditText)createPlayerView.findViewById(R.id.maxplayers)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("creategame_maxplayers", "6"));
            ((EditText)createPlayerView.findViewById(R.id.password)).setEnabled(false);
            ((EditText)createPlayerView.findViewById(R.id.password)).setText(PreferenceManager.getDefaultSharedPreferences(this).getString("creategame_password", ""));
            // The permission values follow the chat form: 0 public, 1 password and 2 friends. Any
            // other value leaves all three buttons unchecked.
            int permission = PreferenceManager.getDefaultSharedPreferences(this).getInt("creategame_permissions", 0);
            switch(permission) {
                case 0:
                    ((RadioButton)createPlayerView.findViewById(R.id.permissionspublic)).setChecked(true);
                    break;
                case 1:
                    ((RadioButton)createPlayerView.findViewById(R.id.permissionspassword)).setChecked(true);
                    ((EditText)createPlayerView.findViewById(R.id.password)).setEnabled(true);
                    break;
                case 2:
                    ((RadioButton)createPlayerView.findViewById(R.id.permissionsfriends)).setChecked(true);
                    break;
            }
            // Mode 0 checks normal and 1 checks speed. Any other stored value leaves both
            // unchecked.
            int type = PreferenceManager.getDefaultSharedPreferences(this).getInt("creategame_mode", 0);
            switch(type) {
                case 0:
                    ((RadioButton)createPlayerView.findViewById(R.id.modenormal)).setChecked(true);
                    break;
                case 1:
                    ((RadioButton)createPlayerView.findViewById(R.id.modespeed)).setChecked(true);
                    break;
            }

            ((EditText)createPlayerView.findViewById(R.id.name)).addTextChangedListener(new GameNameWatcher(this));
            ((EditText)createPlayerView.findViewById(R.id.reputation)).addTextChangedListener(new GameReputationWatcher(this));
            ((EditText)createPlayerView.findViewById(R.id.maxplayers)).addTextChangedListener(new GameMaxPlayersWatcher(this));
            ((EditText)createPlayerView.findViewById(R.id.motd)).addTextChangedListener(new GameMotdWatcher(this));
            ((EditText)createPlayerView.findViewById(R.id.password)).addTextChangedListener(new GamePasswordWatcher(this));
            ((Spinner)createPlayerView.findViewById(R.id.dictionary)).setOnItemSelectedListener(new LobbyDictionarySelectListener(this));
            ((RadioButton)createPlayerView.findViewById(R.id.permissionspublic)).setOnCheckedChangeListener(new LobbyGamePrivateToggle(this));
            ((RadioButton)createPlayerView.findViewById(R.id.permissionspassword)).setOnCheckedChangeListener(new LobbyGamePublicToggle(this));
            ((RadioButton)createPlayerView.findViewById(R.id.permissionsfriends)).setOnCheckedChangeListener(new CreateGamePermissionsListener(this));
            ((RadioButton)createPlayerView.findViewById(R.id.modenormal)).setOnCheckedChangeListener(new GameModeSoloListener(this));
            ((RadioButton)createPlayerView.findViewById(R.id.modespeed)).setOnCheckedChangeListener(new GameModeMultiListener(this));
            ((Button)createPlayerView.findViewById(R.id.createbutton)).setOnClickListener(new CreateGameClickListener(this));
        } else {
            ((TextView)createPlayerView.findViewById(R.id.noartistpremiumhint)).setTypeface(SessionManager.getPurisaFont());
            ((TextView)createPlayerView.findViewById(R.id.noartistpremiumhint)).setVisibility(View.VISIBLE);
            ((ScrollView)createPlayerView.findViewById(R.id.createlayout)).setVisibility(View.GONE);
        }

        return badgeLoader;
    }

          // --- Dialog builders ---
          private Dialog createMenuDialog() {
                    // The dialog view has no parent at inflate time, because it is attached later
                    // through the builder's custom view.
                    @SuppressLint("InflateParams") View view = View.inflate(this, R.layout.ics_menu_dialog, null);
                    ((TextView) view.findViewById(R.id.newsButton)).setTypeface(SessionManager.getPurisaFont());
                    ((TextView) view.findViewById(R.id.preferencesButton)).setTypeface(SessionManager.getPurisaFont());
                    ((TextView) view.findViewById(R.id.rateButton)).setTypeface(SessionManager.getPurisaFont());
                    ((TextView) view.findViewById(R.id.rulesButton)).setTypeface(SessionManager.getPurisaFont());
                    ((TextView) view.findViewById(R.id.aboutButton)).setTypeface(SessionManager.getPurisaFont());

                    ((Button) view.findViewById(R.id.newsButton)).setOnTouchListener(new LobbyButtonTouchListener(LobbyScreen.this));
                    ((Button) view.findViewById(R.id.newsButton)).setOnClickListener(new LobbyDialogThreeClickListener(LobbyScreen.this));
                    ((Button) view.findViewById(R.id.rulesButton)).setOnClickListener(new LobbyDialogSeventeenClickListener(LobbyScreen.this));
                    ((Button) view.findViewById(R.id.preferencesButton)).setOnTouchListener(new LobbyButtonTouchListener2(LobbyScreen.this));
                    ((Button) view.findViewById(R.id.preferencesButton)).setOnClickListener(new LobbyDialogOpenListener(LobbyScreen.this));
                    ((Button) view.findViewById(R.id.rateButton)).setOnTouchListener(new ButtonPressTintListener(LobbyScreen.this));
                    ((Button) view.findViewById(R.id.rateButton)).setOnClickListener(new MarketLinkClickListener(LobbyScreen.this));
                    ((Button) view.findViewById(R.id.aboutButton)).setOnTouchListener(new PressHighlightTouchListener(LobbyScreen.this));
                    ((Button) view.findViewById(R.id.aboutButton)).setOnClickListener(new LobbyPlayButtonClickListener(LobbyScreen.this));

                    // Each menu entry gets its own touch listener for press feedback and its own
                    // click listener. The rules button has only a click listener.
                    FullscreenDialog.Builder builder = new LobbyMenuView2(LobbyScreen.this, LobbyScreen.this);
                    builder.setIcon(R.drawable.icon_menu);
                    builder.setTitleResource(R.string.menu_title);
                    builder.setCustomView(view);
                    builder.setOnCancelListener(new LobbyDialog13CancelListener(LobbyScreen.this));
                    return builder.create();
          }

          private Dialog createLeaveLobbyDialog() {
                    @SuppressLint("InflateParams") View view = View.inflate(this, R.layout.confirm_leave_lobby_dialog, null);
                    ((TextView) view.findViewById(R.id.confirmleavemessage)).setTypeface(SessionManager.getPurisaFont());
                    ((Button) view.findViewById(R.id.confirmbutton)).setTypeface(SessionManager.getPurisaFont());
                    ((Button) view.findViewById(R.id.cancelbutton)).setTypeface(SessionManager.getPurisaFont());
                    // Confirm disconnects through DisconnectClickListener. Cancel and a back-press
                    // cancel both go to listeners that close this dialog.
                    FullscreenDialog.Builder builder = new LobbyDialogBuilder(LobbyScreen.this, LobbyScreen.this);
                    ((Button) view.findViewById(R.id.confirmbutton)).setOnClickListener(new DisconnectClickListener(LobbyScreen.this));
                    ((Button) view.findViewById(R.id.cancelbutton)).setOnClickListener(new LobbyCloseDialog8Click(LobbyScreen.this));
                    builder.setIcon(R.drawable.icon_about);
                    builder.setTitle(getString(R.string.leaveLobbyTitle));
                    builder.setCustomView(view);
                    builder.setOnCancelListener(new LobbyDismissDialog8Cancel(LobbyScreen.this));
                    return builder.create();
          }

          private Dialog createNewsDialog() {
                    // News loading starts before the dialog view is inflated. The view is then
                    // kept in newsView, and the dialog in newsDialog, for use after the dialog is
                    // built.
                    new NewsLoader(this, "http://newsfeed.example/sketchit_news.xml").start2();
                    newsView = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_dialog, null);
                    FullscreenDialog.Builder builder = new LobbyTagView(LobbyScreen.this, LobbyScreen.this);
                    builder.setIcon(R.drawable.icon_news);
                    builder.setTitleResource(R.string.titleNews);
                    builder.setCustomView(newsView);
                    builder.setOnCancelListener(new LobbyLoginDialogCancelListener(LobbyScreen.this));
                    newsDialog = builder.create();
                    return newsDialog;
          }


          // --- Chat / conversation management ---
          final void refreshConversations() {
                    // Any exception aborts the refresh silently. Rows added before the failure
                    // stay in cachedItems, and the adapter and indicator are left as they were.
                    try {
                              cachedItems.clear();
                              ArrayList<SessionManager.FriendRequest> requests = SessionManager.getRequests();
                              int count = requests.size();
                              // Requests are read from last to first, so cachedItems holds them in
                              // the reverse of the order SessionManager.getRequests returns them.
                              for (int i = count - 1; i >= 0; i--) {
                                        HashMap<String, Object> row = new HashMap<String, Object>();
                                        row.put("id", requests.get(i).requestId);
                                        row.put("type", requests.get(i).type);
                                        row.put("otherId", requests.get(i).playerId);
                                        row.put("isRead", requests.get(i).state);
                                        row.put("timestamp", requests.get(i).age);
                                        row.put("name", requests.get(i).playerName);
                                        row.put("revision", requests.get(i).playerRevision);
                                        row.put("rank", requests.get(i).playerRank);
                                        row.put("reputation", requests.get(i).playerReputation);
                                        row.put("permissions", requests.get(i).playerPermissions);
                                        row.put("hasGallery", requests.get(i).playerHasGallery);
                                        cachedItems.add(row);
                              }
                              chatAdapter3.notifyDataSetChanged();
                              int pending = SessionManager.countPendingRequests();
                              // The first page's indicator is on only when at least one request is
                              // pending. A count of zero clears it.
                              chatCommands.onPageUpdate(0, 0, pending != 0);
                              WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                              Display display = wm.getDefaultDisplay();
                              display.getWidth();
                              display.getHeight();
                    } catch (Exception ignore) {}
          }

          // --- Chat tab setup ---
          private void setupChatViews() {
                    // The conversation list is built from RoomManager.getMessages(-1).
                    adapter = new ChatListAdapter(RoomManager.getMessages(-1), this);
                    conversationList = (ListView) findViewById(R.id.conversationListView);
                    conversationList.setAdapter(adapter);
                    conversationList.setOnScrollListener(new LobbyScrollListener(LobbyScreen.this));
                    conversationList.setOnItemClickListener(new LobbyGameItemClickListener(LobbyScreen.this));
                    adapter.setImageClickListener(new LobbyTagClickListener(LobbyScreen.this));
                    chatInput = (EditText) findViewById(R.id.chatEditText);
                    chatInput.setOnEditorActionListener(new LobbySearchEditorActionListener(LobbyScreen.this));
                    createButton = (Button) findViewById(R.id.buttonSendChat);
                    createButton.setOnClickListener(new ChatSendClickListener2(LobbyScreen.this));
                    createButton.setOnTouchListener(new LobbyTouchHighlightListener(LobbyScreen.this));
                    infoChatButton = (Button) findViewById(R.id.buttonInfoChat);
                    infoChatButton.setOnClickListener(new LobbyDialogFifteenClickListener(LobbyScreen.this));
                    infoChatButton.setOnTouchListener(new LobbyViewTouchListener(LobbyScreen.this));
                    // The ids 0 and 1 identify the two entries, post photo and post sketch, for
                    // the quick action click listener.
                    ActionItem uploadSketch = new ActionItem(0, getString(R.string.buttonPostPhoto), getResources().getDrawable(R.drawable.button_upload_photo));
                    ActionItem createSketch = new ActionItem(1, getString(R.string.buttonPostSketch), getResources().getDrawable(R.drawable.button_top_sketches));
                    friendQuickAction = new QuickAction(this, 1);
                    friendQuickAction.addActionItem(uploadSketch);
                    friendQuickAction.addActionItem(createSketch);
                    friendQuickAction.setOnActionItemClickListener(new LobbyActionItemPickListener(LobbyScreen.this));
                    joinButton = (Button) findViewById(R.id.buttonPost);
                    joinButton.setOnClickListener(new LobbyPopupButtonListener(LobbyScreen.this));
                    joinButton.setOnTouchListener(new BackgroundTintTouchListener(LobbyScreen.this));
                    // Failures while wiring the switch chat button are ignored, so the remaining
                    // chat setup still runs if that button cannot be set up.
                    try {
                              sendButton = (Button) findViewById(R.id.buttonSwitchChat);
                              sendButton.setBackgroundResource(R.drawable.btn_switch_chat);
                              sendButton.setOnClickListener(new ToggleChatListClickListener(LobbyScreen.this));
                              sendButton.setOnTouchListener(new BackgroundHighlightTouchListener(LobbyScreen.this));
                    } catch (Exception ignore) {}
                    // All chat controls start invisible, not gone, so they keep their layout space
                    // until the chat view is shown.
                    conversationList.setVisibility(View.INVISIBLE);
                    findViewById(R.id.chatEditText).setVisibility(View.INVISIBLE);
                    findViewById(R.id.buttonSendChat).setVisibility(View.INVISIBLE);
                    try { findViewById(R.id.buttonSwitchChat).setVisibility(View.INVISIBLE); } catch (Exception ignore) {}
                    findViewById(R.id.buttonInfoChat).setVisibility(View.INVISIBLE);
          }

          // ==================== Chat list ====================

          private void setupFriendStream() {
                    // The list is reused if it already exists, so the friend stream keeps its rows
                    // across recreation. The view is then scrolled back to the top.
                    if (friendList == null) friendList = new ArrayList<HashMap<String, Object>>();
                    chatAdapter2 = new StreamListAdapter(friendList, this);
                    chatListView = (ListView) findViewById(R.id.friendStreamListView);
                    chatListView.setAdapter(chatAdapter2);
                    chatListView.setOnScrollListener(new LobbyScrollListener2(LobbyScreen.this));
                    chatListView.setOnItemClickListener(new LobbyItemClickListener2(LobbyScreen.this));
                    chatAdapter2.notifyDataSetChanged();
                    chatListView.setSelection(0);
          }

          // ==================== Room list tabs ====================

          private void setupRoomLists() {
                    friendsListView = (ListView) findViewById(R.id.officialGameRoomListView);
                    // Each room list gets its own static backing list and its own adapter. Single
                    // choice mode allows at most one highlighted room per list.
                    if (cachedPlayers == null) cachedPlayers = new ArrayList<HashMap<String, Object>>();
                    friendsAdapter = new LobbyRoomClickListener(this, cachedPlayers, this);
                    friendsListView.setAdapter(friendsAdapter);
                    friendsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    friendsAdapter.notifyDataSetChanged();
                    customRoomList = (ListView) findViewById(R.id.customGameRoomListView);
                    if (clanRows == null) clanRows = new ArrayList<HashMap<String, Object>>();
                    blockedAdapter = new RoomClickListener(LobbyScreen.this, clanRows, this);
                    customRoomList.setAdapter(blockedAdapter);
                    customRoomList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    blockedAdapter.notifyDataSetChanged();
                    historyList = (ListView) findViewById(R.id.privateGameRoomListView);
                    if (chatMessageList == null) chatMessageList = new ArrayList<HashMap<String, Object>>();
                    historyAdapter = new LobbyRoomClickListener2(LobbyScreen.this, chatMessageList, this);
                    historyList.setAdapter(historyAdapter);
                    historyList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    historyAdapter.notifyDataSetChanged();
          }

          // ==================== Navigation ====================

          private void showTab(int tabIndex) {
                    // Only indices 0, 1 and 2 change which layout is visible, and exactly one of
                    // the three is visible afterwards. Any other value still updates
                    // selectedIndex, the page and the title, but leaves the layouts as they were.
                    selectedIndex = tabIndex;
                    switch (selectedIndex) {
                    case 0:
                              chatroomLayout.setVisibility(View.VISIBLE);
                              chatLayout.setVisibility(View.GONE);
                              bodyLayout.setVisibility(View.GONE);
                              break;
                    case 1:
                              chatroomLayout.setVisibility(View.GONE);
                              chatLayout.setVisibility(View.VISIBLE);
                              bodyLayout.setVisibility(View.GONE);
                              break;
                    case 2:
                              chatroomLayout.setVisibility(View.GONE);
                              chatLayout.setVisibility(View.GONE);
                              bodyLayout.setVisibility(View.VISIBLE);
                              break;
                    }
                    // The options menu is rebuilt because its items depend on the selected tab.
                    invalidateOptionsMenu();
                    chatCommands.setCurrentPage(selectedIndex);
                    actionBar.setTitle(chatCommands.getTitle());
          }

          @SuppressLint("NewApi")
          private static void markInitialized() throws NoClassDefFoundError {
                    // Only sets chatVisible; nothing else is initialized here.
                    chatVisible = true;
          }

          // --- Secondary dialog builders ---
          private Dialog createTopSketchesDialog(Bundle savedInstanceState) {
                    shadowView = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.personal_top_sketches_dialog, null);
                    FullscreenDialog.Builder builder = new LobbyScreenDialogBuilder(LobbyScreen.this, LobbyScreen.this);
                    builder.setIcon(R.drawable.icon_top_sketches);
                    builder.setTitleResource(R.string.titlePersonalTopSketches);
                    builder.setCustomView(shadowView);
                    builder.setOnCancelListener(new LobbySketchesCancelListener(LobbyScreen.this));
                    // The dialog takes 90% of the screen height, truncated to an int. For example,
                    // a height of 1920 gives 1728. It spans the full width.
                    builder.setHeight((int) ((double) SessionManager.getScreenHeight() * 0.9));
                    builder.setWidth(SessionManager.getScreenWidth());
                    shadowLoader = builder.create();
                    //For sketchPicker
                    postRows = new ArrayList<HashMap<String, Object>>();
                    sketchAdapter = new SketchesGridAdapter(postRows, this);
                    postGrid = (GridView) shadowView.findViewById(R.id.sketchesListView);
                    postGrid.setAdapter(sketchAdapter);
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Column width follows screen density. For example, 480 dpi / 1.6 gives 300
                    // px, and 160 dpi gives 100 px.
                    postGrid.setColumnWidth((int) (((metrics.densityDpi) / 1.6)));
                    // The saved instance state passed in here is handed to the item click
                    // listener. A later click therefore sees the state from when the dialog was
                    // created.
                    postGrid.setOnItemClickListener(new LobbyItemClickListener3(LobbyScreen.this, savedInstanceState));
                    sketchAdapter.notifyDataSetChanged();
                    return shadowLoader;
          }

          // ==================== Initialization ====================

          // --- Icon bitmap loading ---
          private void loadButtonIcons() {
                    //Hub button bitmap
                    Bitmap tempBitmap = SessionManager.loadBitmap(R.drawable.button_hub);
                    // A density of zero is Bitmap.DENSITY_NONE, so the icon is drawn at its pixel
                    // size and not rescaled for the screen density. The hub, notification, chat
                    // and play icons below follow the same pattern.
                    tempBitmap.setDensity(0);
                    background = new BitmapDrawable(tempBitmap);
                    // The same bitmap backs both drawables, so the plain and tinted versions share
                    // pixel memory. Only the second drawable gets the color filter.
                    footerBackground = new BitmapDrawable(tempBitmap);
                    // A MULTIPLY filter with opaque red keeps each pixel's red channel and zeroes
                    // green and blue. This gives a red-tinted copy of the icon without making a
                    // second bitmap.
                    footerBackground.setColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY);
                    //Notification bitmap
                    tempBitmap = SessionManager.loadBitmap(R.drawable.button_hub_notification);
                    tempBitmap.setDensity(0);
                    awayIcon = new BitmapDrawable(tempBitmap);
                    backgroundDrawable = new BitmapDrawable(tempBitmap);
                    backgroundDrawable.setColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY);
                    //ChatButton bitmap
                    tempBitmap = SessionManager.loadBitmap(R.drawable.button_chat);
                    tempBitmap.setDensity(0);
                    chatIcon = new BitmapDrawable(tempBitmap);
                    chatIconRed = new BitmapDrawable(tempBitmap);
                    chatIconRed.setColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY);
                    //Play button bitmap
                    tempBitmap = SessionManager.loadBitmap(R.drawable.button_play);
                    tempBitmap.setDensity(0);
                    achievementsIcon = new BitmapDrawable(tempBitmap);
                    adminIcon = new BitmapDrawable(tempBitmap);
                    adminIcon.setColorFilter(0xffff0000, PorterDuff.Mode.MULTIPLY);
          }

          protected void setupLayout() {
                    this.setContentView(R.layout.activity_lobby);
                    rootLayout = (ViewGroup) this.findViewById(R.id.container);
                    chatroomLayout = (LinearLayout) this.findViewById(R.id.layoutHub);
                    chatLayout = (LinearLayout) this.findViewById(R.id.layoutChat);
                    bodyLayout = (LinearLayout) this.findViewById(R.id.layoutPlay);
                    Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
                    this.setSupportActionBar(toolbar);
                    actionBar = this.getSupportActionBar();
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle("Hub");
                    toolbar.getNavigationIcon().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
                    drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
                    NavigationView navigationView = (NavigationView) this.findViewById(R.id.navigation_view);
                    View headerView = navigationView.getHeaderView(0);
                    ((TextView) headerView.findViewById(R.id.headerPlayerName)).setText(PolarisMultiplayerActivity.playerName);
                    try {
                              // The avatar URL includes the avatar revision, so a new revision
                              // gives a new URL and bypasses the cached image. The last argument
                              // is 60 * 60 * 1000 = 3,600,000 ms, a one-hour cache lifetime. Any
                              // failure here is ignored, and the header keeps the default avatar
                              // drawable.
                              UrlImageViewHelper.setUrlDrawable(this.getBaseContext(), (ImageView) headerView.findViewById(R.id.headerAvatar), "http://" + SessionManager.primaryHost + "/avatar.php?name=" + PolarisMultiplayerActivity.playerName + "&rev=" + PolarisNet.getAttributeValue("avatarRevision"), R.drawable.avatar, 60 * (60 * 1000));
                    } catch (Exception ex) {}
                    navigationView.setNavigationItemSelectedListener(new NavigationItemListener(LobbyScreen.this));
                    // selectedIndex is static, so it survives recreation of this activity and
                    // restores the last tab. The value -1 means no tab was chosen yet, which falls
                    // back to tab 0.
                    int i = selectedIndex;
                    if (i == -1) {
                              i = 0;
                    }
                    // selectedIndex stays -1 while isDisplayChanged runs and the layouts are
                    // switched. It is set to the chosen tab only at the end, so anything reading
                    // it in between sees no selection.
                    selectedIndex = -1;
                    isDisplayChanged(i);
                    // This mirrors showTab but does not call it. It also hides the soft keyboard
                    // for tabs 0 and 2, where the chat input is not on screen. Tab 1 leaves the
                    // keyboard as it is.
                    switch (i) {
                    case 0:
                              chatroomLayout.setVisibility(View.VISIBLE);
                              chatLayout.setVisibility(View.GONE);
                              bodyLayout.setVisibility(View.GONE);
                              ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.findViewById(R.id.chatEditText).getWindowToken(), 0);
                              break;
                    case 1:
                              chatroomLayout.setVisibility(View.GONE);
                              chatLayout.setVisibility(View.VISIBLE);
                              bodyLayout.setVisibility(View.GONE);
                              break;
                    case 2:
                              chatroomLayout.setVisibility(View.GONE);
                              chatLayout.setVisibility(View.GONE);
                              bodyLayout.setVisibility(View.VISIBLE);
                              ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.findViewById(R.id.chatEditText).getWindowToken(), 0);
                              break;
                    }
                    selectedIndex = i;
          }
			
	/* create a nice looking profile menu */
	private Dialog createProfileDialog(Bundle bundle) {
		// Permissions are looked up by name only when the caller did not supply them; the value is
		// stored as a string because it is parsed back to an int below.
		if (!bundle.containsKey("permissions")) bundle.putString("permissions", "" + SessionManager.getPermissionsByName(bundle.getString("name")));
		LayoutInflater inflater;
		// Each call replaces chatPanel, so only the most recently built profile dialog is
		// reachable through this field.
		chatPanel = new ChatPanel();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		chatPanel.chatRootView = inflater.inflate(R.layout.other_player_profile_dialog, null);
		// The "allowKick" key only has to be present; its value is never read.
		if (bundle.containsKey("allowKick"))
			chatPanel.chatVisible = true;
		else chatPanel.chatVisible = false;
    	// The back link is shown only when a previous profile name exists, and clicking it reopens
    	// with this same bundle.
    	if (bundle.getString("lastname") != null) {
    		((TextView)chatPanel.chatRootView.findViewById(R.id.backLink)).setVisibility(View.VISIBLE);
    		((TextView)chatPanel.chatRootView.findViewById(R.id.backLink)).setTypeface(SessionManager.getPurisaFont());
    		((TextView)chatPanel.chatRootView.findViewById(R.id.backLink)).setText(Html.fromHtml("<u>" + getString(R.string.profile_backlink) + " <b>" + bundle.getString("lastname") + "</b></u>"), TextView.BufferType.SPANNABLE);
    		((TextView)chatPanel.chatRootView.findViewById(R.id.backLink)).setOnClickListener(new LobbyRestoreClickListener(LobbyScreen.this, bundle));
    	} else
    		((TextView)chatPanel.chatRootView.findViewById(R.id.backLink)).setVisibility(View.GONE);
		((TextView)chatPanel.chatRootView.findViewById(R.id.reputation)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.reputation_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.grade)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.ranking)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.ranking_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.friends)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.friends_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.drawings)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.drawings_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.topsketches)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.topsketches_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.likes)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.likes_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.kicks)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.kicks_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.onlinetime)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.onlinetime_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.lastonline)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.lastonline_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.location)).setTypeface(SessionManager.getPurisaFont());
		((TextView)chatPanel.chatRootView.findViewById(R.id.location_value)).setTypeface(SessionManager.getPurisaFont());
		((Button)chatPanel.chatRootView.findViewById(R.id.buttonShowAchievements)).setTypeface(SessionManager.getPurisaFont());
		((Button)chatPanel.chatRootView.findViewById(R.id.buttonShowAchievements)).setVisibility(View.GONE);
		// retrieve the avatar
		UrlImageViewHelper.setUrlDrawable(
    			(ImageView)chatPanel.chatRootView.findViewById(R.id.avatar), "http://" + SessionManager.primaryHost + "/avatar.php?name=" + bundle.getString("name") + "&rev=" + bundle.getString("revision"),
    			R.drawable.avatar);
		// set visibility
		((Button)chatPanel.chatRootView.findViewById(R.id.ignorebutton)).setVisibility(View.GONE);
		// create friend list
		chatPanel.messageData = new ArrayList<HashMap<String, Object>>();
		chatPanel.adapter = new RankListAdapter(chatPanel.messageData, this);
		chatPanel.messageList = ((ListView)chatPanel.chatRootView.findViewById(R.id.friendListView));
		chatPanel.messageList.setAdapter(chatPanel.adapter);
		chatPanel.messageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		chatPanel.messageList.setOnItemClickListener(new LobbyItemRestoreClickListener(this, bundle));
		chatPanel.adapter.notifyDataSetChanged();
		// create sketches grid
		chatPanel.gridData = new ArrayList<HashMap<String, Object>>();
		chatPanel.chatListView = new SketchesGridAdapter(chatPanel.gridData, this);
		chatPanel.playerGrid = ((GridView)chatPanel.chatRootView.findViewById(R.id.sketchesListView));
		chatPanel.playerGrid.setAdapter(chatPanel.chatListView);	
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Column width follows screen density; e.g. 320 dpi gives 200 px, 160 dpi gives 100 px.
		chatPanel.playerGrid.setColumnWidth((int)(metrics.densityDpi/1.6));
		chatPanel.playerGrid.setOnItemClickListener(new LobbyItemClickListener(this));
		chatPanel.chatListView.notifyDataSetChanged();		
		// create chat list
		chatPanel.chatData = new ArrayList<HashMap<String, Object>>();
		chatPanel.chatAdapter = new PrivateChatAdapter(chatPanel.chatData, this);
		chatPanel.playerList = ((ListView)chatPanel.chatRootView.findViewById(R.id.conversationListView));
		chatPanel.playerList.setAdapter(chatPanel.chatAdapter);
		chatPanel.playerList.setOnScrollListener(new TranscriptScrollListener(this));		
		// create input source
		chatPanel.chatInput = (EditText)chatPanel.chatRootView.findViewById(R.id.chatEditText);
		chatPanel.chatInput.setOnKeyListener(new ChatEnterKeyListener(this));
		chatPanel.sendButton = (Button)chatPanel.chatRootView.findViewById(R.id.buttonSendChat);
		chatPanel.sendButton.setOnClickListener(new SearchClickListener(this));
		chatPanel.sendButton.setOnTouchListener(new TintTouchListener(this));
		chatPanel.chatAdapter.notifyDataSetChanged();
		// assign purisa font
		chatPanel.sendButton.setTypeface(SessionManager.getPurisaFont());
		chatPanel.chatInput.setTypeface(SessionManager.getPurisaFont());	
		// create profile dialog
		chatPanel.chatTabView = new LobbyScreenPanel(this, this);
		chatPanel.chatTabView.setIcon(R.drawable.icon_profile);
		chatPanel.chatTabView.setTitle(bundle.getString("name"));
        chatPanel.chatTabView.setCustomView(chatPanel.chatRootView);
        // set up the correct tabs and icons
        switch (Integer.parseInt(bundle.getString("permissions"))) {
        case 1:
	        chatPanel.chatTabView.addButtonWithSubtitle("Profile", R.id.tab1, "Moderator");
	        break;
        case 2:
	        chatPanel.chatTabView.addButtonWithSubtitle("Profile", R.id.tab1, "Admin");
	        break;
        case 3:
	        chatPanel.chatTabView.addButtonWithSubtitle("Profile", R.id.tab1, "Supermod.");
	        break;
        default:
        	// Room roles are only checked when a chatroom id is present; owner takes priority over
        	// local moderator, and neither gives a plain tab.
        	if (bundle.containsKey("chatroomId")) {
        		if (RoomManager.isOwner(bundle.getInt("chatroomId"), SessionManager.findPlayerIdByName(bundle.getString("name"))))
        			chatPanel.chatTabView.addButtonWithSubtitle("Profile", R.id.tab1, "Owner");
        		else if (RoomManager.isModerator(bundle.getInt("chatroomId"), SessionManager.findPlayerIdByName(bundle.getString("name"))))
        			chatPanel.chatTabView.addButtonWithSubtitle("Profile", R.id.tab1, "Local Mod.");
        		else chatPanel.chatTabView.addButton("Profile", R.id.tab1);
        	} else chatPanel.chatTabView.addButton("Profile", R.id.tab1);
        }
        chatPanel.chatTabView.addButtonWithSubtitle("Friends", R.id.tab2, "Friends");
        chatPanel.chatTabView.addButtonWithSubtitle("Gallery", R.id.tab3, "Gallery");
        chatPanel.chatTabView.addButtonWithSubtitle("Chat", R.id.tab4, "Chat");
        // The minimum height is set on the panel before build and again on each tab layout after
        // build, so all four tabs reach at least 400 px.
        chatPanel.chatTabView.setHeightView(R.id.tab1, 400);
        chatPanel.chatTabView.setOnCancelListener(new LobbyBrowseCancelListener(this));
        // build() must run after every tab is added; the tab layouts are resized only after the
        // dialog exists.
        chatPanel.chatDialog = chatPanel.chatTabView.create();
        ((LinearLayout)chatPanel.chatRootView.findViewById(R.id.tab1)).setMinimumHeight(400);
        ((LinearLayout)chatPanel.chatRootView.findViewById(R.id.tab2)).setMinimumHeight(400);
        ((LinearLayout)chatPanel.chatRootView.findViewById(R.id.tab3)).setMinimumHeight(400);
        ((LinearLayout)chatPanel.chatRootView.findViewById(R.id.tab4)).setMinimumHeight(400);
        // return the dialog
		return chatPanel.chatDialog;
	}
	
	/* whether the given index differs from the selected one */
	private boolean isDisplayChanged(int tabIndex) {
		// Returns false only for the currently selected index; any other index, including -1 when
		// nothing is selected, counts as a change.
		if (selectedIndex == tabIndex) return false;
        WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display mDpy = mWm.getDefaultDisplay();
        // Width and height are read, but their values are discarded and do not affect the result.
        mDpy.getWidth();
        mDpy.getHeight();
        return true;
	}
	
	/* create change password dialog */
	private Dialog createChangePasswordDialog(Bundle args) {
		final View view = View.inflate(this, R.layout.change_room_password_dialog, null);
		// assign fonts
		((EditText)view.findViewById(R.id.password)).setTypeface(SessionManager.getPurisaFont());
		((Button)view.findViewById(R.id.confirmbutton)).setTypeface(SessionManager.getPurisaFont());
		((Button)view.findViewById(R.id.cancelbutton)).setTypeface(SessionManager.getPurisaFont());
		// create dialog
		FullscreenDialog.Builder builder = new LobbyBrowseDialog(LobbyScreen.this, this);
		((Button)view.findViewById(R.id.confirmbutton)).setOnClickListener(new PasswordConfirmClickListener(this, args, view));
		((Button)view.findViewById(R.id.cancelbutton)).setOnClickListener(new LobbyDialogCloseClickListener(this));
		String fullname = args.getString("name");
		// Names longer than 6 chars become the first 5 plus "...", e.g. "SketchRoom" (10) gives
		// "Sketc..."; a 6-char name stays whole. A null name throws here.
		String name = (fullname.length() > 6 ? fullname.substring(0, 5) + "..." : fullname);
		builder.setIcon(R.drawable.icon_chatroom);
		builder.setTitle(getString(R.string.titleChatroomChangePassword) + " " + name);
		builder.setCustomView(view);
		builder.setOnCancelListener(new LobbyCloseDialogCancelListener(this));
		return builder.create();		
	}
	
	/* create change motd dialog */
	private Dialog createChangeMotdDialog(Bundle args) {
		final View view = View.inflate(this, R.layout.change_room_motd_dialog, null);
		// assign fonts
		((EditText)view.findViewById(R.id.motd)).setTypeface(SessionManager.getPurisaFont());
		((EditText)view.findViewById(R.id.motd)).setText(args.getString("motd"));
		((Button)view.findViewById(R.id.confirmbutton)).setTypeface(SessionManager.getPurisaFont());
		((Button)view.findViewById(R.id.cancelbutton)).setTypeface(SessionManager.getPurisaFont());
		// create dialog
		FullscreenDialog.Builder builder = new LobbyInfoDialog(LobbyScreen.this, this);
		((Button)view.findViewById(R.id.confirmbutton)).setOnClickListener(new SendMotdClickListener(this, args, view));
		((Button)view.findViewById(R.id.cancelbutton)).setOnClickListener(new DismissDialogClickListener(this));
		String fullname = args.getString("name");
		// Same truncation as the password dialog: over 6 chars keeps 5 and appends "...", so a
		// 7-char name shows as 8 chars.
		String name = (fullname.length() > 6 ? fullname.substring(0, 5) + "..." : fullname);
		builder.setIcon(R.drawable.icon_chatroom);
		builder.setTitle(getString(R.string.titleChatroomChangeMotd) + " " + name);
		builder.setCustomView(view);
		builder.setOnCancelListener(new LobbyDismissDialog24Cancel(this));
		return builder.create();		
	}
	
	/* create password entry dialog */
	private Dialog createEnterPasswordDialog(Bundle bundle) {
		final View view = View.inflate(this, R.layout.enter_room_password_dialog, null);
		// assign fonts
		((EditText)view.findViewById(R.id.password)).setTypeface(SessionManager.getPurisaFont());
		((Button)view.findViewById(R.id.confirmbutton)).setTypeface(SessionManager.getPurisaFont());
		((Button)view.findViewById(R.id.cancelbutton)).setTypeface(SessionManager.getPurisaFont());
		// create dialog
		FullscreenDialog.Builder builder = new LoginNewsPopupView(LobbyScreen.this, this);
		((Button)view.findViewById(R.id.confirmbutton)).setOnClickListener(new JoinPasswordListener(this, bundle, view));
		((Button)view.findViewById(R.id.cancelbutton)).setOnClickListener(new CloseDialogClickListener(this));		
		String fullname = bundle.getString("name");
		// Same 6/5 truncation rule; "bundle" must carry "name" or length() throws.
		String name = (fullname.length() > 6 ? fullname.substring(0, 5) + "..." : fullname);
		if (!bundle.containsKey("game_room"))
			builder.setIcon(R.drawable.icon_chatroom);
		else builder.setIcon(R.drawable.icon_gameroom);
		builder.setTitle(getString(R.string.titleRoomPassword) + " " + name);
		builder.setCustomView(view);
		builder.setOnCancelListener(new LobbyJoinCancelListener(this));
		return builder.create();
	}
	
	/* applies the images and colours of the header widgets on this screen */
	public void applyHeaderIcons() {
		// Returns early on layouts without the header strip, so the same call is harmless on any
		// screen.
		if (findViewById(R.id.headeri01) == null) return;
		// Any failure while tinting stops the remaining headers silently; headers already done
		// keep their images.
		try {
		applyRotatingImage(R.id.headeri01, R.drawable.h_s, Color.RED);
		applyRotatingImage(R.id.headeri02, R.drawable.h_k, Color.rgb(50, 255, 50));
		applyRotatingImage(R.id.headeri03, R.drawable.h_e, Color.rgb(231, 141, 0));
		applyRotatingImage(R.id.headeri04, R.drawable.h_t, Color.BLUE);
		applyRotatingImage(R.id.headeri05, R.drawable.h_c, Color.MAGENTA);
		applyRotatingImage(R.id.headeri06, R.drawable.h_h, Color.rgb(50, 255, 50));
		applyRotatingImage(R.id.headeri07, R.drawable.h_i, Color.RED);
		applyRotatingImage(R.id.headeri08, R.drawable.h_t, Color.BLUE);
		} catch(Exception ex) { }
	}
	
	/* shows a dialog while stashing the arguments */
	void showDialogWithArgs(int dialogId, Bundle bundle) {
		// The bundle must be stored before showDialog, since dialog creation reads savedState for
		// its arguments.
		savedState = bundle;
		// savedState keeps this bundle until the next call replaces it.
		showDialog(dialogId);
	}

	@Override
	public void onNewsLoaded(String someData, String[][] news) {
		// A null result leaves the news slots exactly as they were, including any shown by an
		// earlier call.
		if (news == null)
			return;

		// number of news items shown so far
		int shown = 0;
		try {
			// The loop relies on a row whose language field is the empty-string constant
			// (reference comparison) or on running off the array end; the resulting exception is
			// swallowed below, so a row count with no terminator still ends the loop normally.
			for (int i = 0; news[i][0] != ""; i++) {
				// check language preference
				if ( (news[i][0].equalsIgnoreCase("en") && !SessionManager.isEnglish()) || (news[i][0].equalsIgnoreCase("de") && !SessionManager.isGerman()) ) continue;
				
				// Only five slots exist; once shown reaches 5 no case matches, but shown keeps
				// counting and further matching rows are read and skipped.
				switch (shown) {
				case 0:
					((LinearLayout) newsView.findViewById(R.id.NewsItem01)).setVisibility(View.VISIBLE);
					((TextView) newsView.findViewById(R.id.NewsHeader01)).setText(news[i][1]);
					((TextView) newsView.findViewById(R.id.NewsDate01)).setText(news[i][2]);
					((TextView) newsView.findViewById(R.id.NewsText01)).setTypeface(SessionManager.getPurisaFont());
					((TextView) newsView.findViewById(R.id.NewsText01)).setMovementMethod(LinkMovementMethod.getInstance());
					((TextView) newsView.findViewById(R.id.NewsText01)).setText(new SpannableString(news[i][3]));
					// Linkify runs after setText, because it adds spans to the text already set;
					// the LinkMovementMethod set above is what makes those spans clickable.
					Linkify.addLinks((TextView) newsView.findViewById(R.id.NewsText01), Linkify.ALL);
					((TextView) newsView.findViewById(R.id.NewsHeader01)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
					((TextView) newsView.findViewById(R.id.NewsDate01)).setTypeface(SessionManager.getPurisaFont());
					break;
				case 1:
					((LinearLayout) newsView.findViewById(R.id.NewsItem02)).setVisibility(View.VISIBLE);
					((TextView) newsView.findViewById(R.id.NewsHeader02)).setText(news[i][1]);
					((TextView) newsView.findViewById(R.id.NewsDate02)).setText(news[i][2]);
					((TextView) newsView.findViewById(R.id.NewsText02)).setTypeface(SessionManager.getPurisaFont());
					((TextView) newsView.findViewById(R.id.NewsText02)).setMovementMethod(LinkMovementMethod.getInstance());
					((TextView) newsView.findViewById(R.id.NewsText02)).setText(new SpannableString(news[i][3]));
					Linkify.addLinks((TextView) newsView.findViewById(R.id.NewsText02), Linkify.ALL);
					((TextView) newsView.findViewById(R.id.NewsHeader02)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
					((TextView) newsView.findViewById(R.id.NewsDate02)).setTypeface(SessionManager.getPurisaFont());
					break;
				case 2:
					((LinearLayout) newsView.findViewById(R.id.NewsItem03)).setVisibility(View.VISIBLE);
					((TextView) newsView.findViewById(R.id.NewsHeader03)).setText(news[i][1]);
					((TextView) newsView.findViewById(R.id.NewsDate03)).setText(news[i][2]);
					((TextView) newsView.findViewById(R.id.NewsText03)).setTypeface(SessionManager.getPurisaFont());
					((TextView) newsView.findViewById(R.id.NewsText03)).setMovementMethod(LinkMovementMethod.getInstance());
					((TextView) newsView.findViewById(R.id.NewsText03)).setText(new SpannableString(news[i][3]));
					Linkify.addLinks((TextView) newsView.findViewById(R.id.NewsText03), Linkify.ALL);
					((TextView) newsView.findViewById(R.id.NewsHeader03)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
					((TextView) newsView.findViewById(R.id.NewsDate03)).setTypeface(SessionManager.getPurisaFont());
					break;
				case 3:
					((LinearLayout) newsView.findViewById(R.id.NewsItem04)).setVisibility(View.VISIBLE);
					((TextView) newsView.findViewById(R.id.NewsHeader04)).setText(news[i][1]);
					((TextView) newsView.findViewById(R.id.NewsDate04)).setText(news[i][2]);
					((TextView) newsView.findViewById(R.id.NewsText04)).setTypeface(SessionManager.getPurisaFont());
					((TextView) newsView.findViewById(R.id.NewsText04)).setMovementMethod(LinkMovementMethod.getInstance());
					((TextView) newsView.findViewById(R.id.NewsText04)).setText(new SpannableString(news[i][3]));
					Linkify.addLinks((TextView) newsView.findViewById(R.id.NewsText04), Linkify.ALL);
					((TextView) newsView.findViewById(R.id.NewsHeader04)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
					((TextView) newsView.findViewById(R.id.NewsDate04)).setTypeface(SessionManager.getPurisaFont());
					break;
				case 4:
					((LinearLayout) newsView.findViewById(R.id.NewsItem05)).setVisibility(View.VISIBLE);
					((TextView) newsView.findViewById(R.id.NewsHeader05)).setText(news[i][1]);
					((TextView) newsView.findViewById(R.id.NewsDate05)).setText(news[i][2]);
					((TextView) newsView.findViewById(R.id.NewsText05)).setTypeface(SessionManager.getPurisaFont());
					((TextView) newsView.findViewById(R.id.NewsText05)).setMovementMethod(LinkMovementMethod.getInstance());
					((TextView) newsView.findViewById(R.id.NewsText05)).setText(new SpannableString(news[i][3]));
					Linkify.addLinks((TextView) newsView.findViewById(R.id.NewsText05), Linkify.ALL);
					((TextView) newsView.findViewById(R.id.NewsHeader05)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
					((TextView) newsView.findViewById(R.id.NewsDate05)).setTypeface(SessionManager.getPurisaFont());
					break;
				}
				// Counted only after a row passes the language filter, so slot numbers stay
				// contiguous even when rows are skipped.
				shown++;
			}
		} catch (Exception e) {
		}

		// Every slot the loop did not fill is hidden here, so slots left visible from an earlier
		// call disappear when fewer items arrive; with shown = 2, items 03 to 05 go GONE.
		try {
			if (shown < 1) {
				((LinearLayout) newsView.findViewById(R.id.NewsItem01)).setVisibility(View.GONE);
			}
			if (shown < 2) {
				((LinearLayout) newsView.findViewById(R.id.NewsItem02)).setVisibility(View.GONE);
			}
			if (shown < 3) {
				((LinearLayout) newsView.findViewById(R.id.NewsItem03)).setVisibility(View.GONE);
			}
			if (shown < 4) {
				((LinearLayout) newsView.findViewById(R.id.NewsItem04)).setVisibility(View.GONE);
			}
			if (shown < 5) {
				((LinearLayout) newsView.findViewById(R.id.NewsItem05)).setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Refreshes the chat list after its data changes; any exception is swallowed, so a missing
	 * adapter or list makes this a no-op.
	 */
	final void refreshMessages() {
		try {
			adapter.notifyDataSetChanged();

			// With autoScroll false the list is refreshed but its transcript mode and scroll
			// position are left untouched.
			if (autoScroll) {
				// While the chat is visible and no dialog is up, transcript mode is turned off and
				// the scroll is posted to run after the list lays out the new rows; otherwise
				// ALWAYS_SCROLL lets the list catch up by itself once it is shown again.
				if (chatLayout.getVisibility() == View.VISIBLE && !dialogsShown) {
					if (conversationList.getTranscriptMode() != ListView.TRANSCRIPT_MODE_DISABLED) {
						conversationList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					}
					// scheduled rather than run immediately
					conversationList.post(new ScrollToBottomTask(this));
				} else {
					if (conversationList.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
						conversationList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	private Dialog createPremiumBuyDialog(Bundle args) {

		View checkoutLayout = View.inflate(LobbyScreen.this, R.layout.premium_buy_dialog, null);
		((TextView) checkoutLayout.findViewById(R.id.confirmationText)).setTypeface(SessionManager.getPurisaFont());
		((TextView) checkoutLayout.findViewById(R.id.confirmbutton)).setTypeface(SessionManager.getPurisaFont());
		((TextView) checkoutLayout.findViewById(R.id.cancelbutton)).setTypeface(SessionManager.getPurisaFont());

		// The "type" argument selects the premium item: 0 social, 1 artist, 2 art exhibition. Any
		// other value leaves the layout's default icon and, below, no title.
		switch (args.getInt("type")) {
		case 1:
			((ImageView) checkoutLayout.findViewById(R.id.iconlarge)).setImageResource(R.drawable.premium_artist);
			break;
		case 2:
			((ImageView) checkoutLayout.findViewById(R.id.iconlarge)).setImageResource(R.drawable.premium_art_exhibition);
			break;
		case 0:
			((ImageView) checkoutLayout.findViewById(R.id.iconlarge)).setImageResource(R.drawable.premium_social);
			break;
		}

		((TextView) checkoutLayout.findViewById(R.id.confirmationText)).setText(Html.fromHtml(this.getString(R.string.premiumBuyConfirmation)), TextView.BufferType.SPANNABLE);

		FullscreenDialog.Builder checkoutBuilder = new LobbyPanelDialog(LobbyScreen.this, this);

		// title of the dialog
		checkoutBuilder.setIcon(R.drawable.icon_about);
		switch (args.getInt("type")) {
		case 1:
			checkoutBuilder.setTitleResource(R.string.premiumArtist);
			break;
		case 2:
			checkoutBuilder.setTitleResource(R.string.premiumArtExhibition);
			break;
		case 0:
			checkoutBuilder.setTitleResource(R.string.premiumSocial);
			break;
		}

		checkoutBuilder.setCustomView(checkoutLayout); // A custom view is set using this method
		// Cancelling and the cancel button use separate listeners; the confirm listener receives
		// the same args, so it sees the same "type".
		checkoutBuilder.setOnCancelListener(new LobbyDialogCancelListener3(this));

		((Button) checkoutLayout.findViewById(R.id.confirmbutton)).setOnClickListener(new LobbySendTypeClickListener(this, args));

		((Button) checkoutLayout.findViewById(R.id.cancelbutton)).setOnClickListener(new LobbyCancelDialogClickListener(this));
		// Return the checkout dialog
		return checkoutBuilder.create();
	}

	/**
	 * Builds the read-only detail dialog for a premium item, using the same "type" values as
	 * createPremiumBuyDialog but with no confirm button.
	 */
	private Dialog createPremiumDetailDialog(Bundle args) {

		View detailLayout = View.inflate(LobbyScreen.this, R.layout.premium_detail_dialog, null);
		((TextView) detailLayout.findViewById(R.id.detailText)).setTypeface(SessionManager.getPurisaFont());

		switch (args.getInt("type")) {
		case 1:
			((TextView) detailLayout.findViewById(R.id.detailText)).setText(Html.fromHtml(this.getString(R.string.premiumArtistDetails)), TextView.BufferType.SPANNABLE);
			((ImageView) detailLayout.findViewById(R.id.iconlarge)).setImageResource(R.drawable.premium_artist);
			break;
		case 2:
			((TextView) detailLayout.findViewById(R.id.detailText)).setText(Html.fromHtml(this.getString(R.string.premiumArtExhibitionDetails)), TextView.BufferType.SPANNABLE);
			((ImageView) detailLayout.findViewById(R.id.iconlarge)).setImageResource(R.drawable.premium_art_exhibition);
			break;
		case 0:
			((TextView) detailLayout.findViewById(R.id.detailText)).setText(Html.fromHtml(this.getString(R.string.premiumSocialDetails)), TextView.BufferType.SPANNABLE);
			((ImageView) detailLayout.findViewById(R.id.iconlarge)).setImageResource(R.drawable.premium_social);
			break;
		}

		FullscreenDialog.Builder detailBuilder = new LobbyInfoView(LobbyScreen.this, this);

		// title of the dialog
		detailBuilder.setIcon(R.drawable.icon_about);
		switch (args.getInt("type")) {
		case 1:
			detailBuilder.setTitleResource(R.string.premiumArtist);
			break;
		case 2:
			detailBuilder.setTitleResource(R.string.premiumArtExhibition);
			break;
		case 0:
			detailBuilder.setTitleResource(R.string.premiumSocial);
			break;
		}

		detailBuilder.setCustomView(detailLayout); // A custom view is set using this method
		detailBuilder.setOnCancelListener(new LobbyDialogCancelListener2(this));

		// Return the detail dialog
		return detailBuilder.create();
	}


    /**
     * Builds the full-screen dialog for one sketch from its Bundle. The Bundle must hold "id",
     * "playerName" and "playerReputation". "score", "word", "manage" and "locked" are optional and
     * change what is shown. The built dialog is also kept in alertDialog, and its layout in
     * sketchDialogView.
     */
    private Dialog createSketchDialog(final Bundle sketchAttributes) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sketchDialogView = inflater.inflate(R.layout.sketch_fullscreen_dialog, null);

        ImageView sketchImage = (ImageView)sketchDialogView.findViewById(R.id.sketch);

        UrlImageViewHelper.setUrlDrawable(sketchImage, "http://" + SessionManager.primaryHost + "/sketch.php?id=" + sketchAttributes.getInt("id"), 0);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // This computed size is not applied anywhere below. The dialog's width and height come
        // from the builder calls near the end of the method.
        int width = (int)(wm.getDefaultDisplay().getWidth() * 0.8);
        float pw = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 800, getResources().getDisplayMetrics());
        float size = Math.min(width , pw);

        ((TextView)sketchDialogView.findViewById(R.id.playername)).setTypeface(SessionManager.getPurisaFont());
        ((TextView)sketchDialogView.findViewById(R.id.playername_value)).setTypeface(SessionManager.getPurisaFont());

        ((TextView)sketchDialogView.findViewById(R.id.sketchlikes)).setTypeface(SessionManager.getPurisaFont());
        ((TextView)sketchDialogView.findViewById(R.id.sketchlikes_value)).setTypeface(SessionManager.getPurisaFont());

        // The player name is placed in HTML without escaping, so markup characters in the name are
        // interpreted rather than shown as written.
        Spanned playerName = Html.fromHtml("<u>" + sketchAttributes.getString("playerName") + "</u>");

        ((TextView)sketchDialogView.findViewById(R.id.playername_value)).setText(playerName);
        ((TextView) sketchDialogView.findViewById(R.id.playername_value)).setOnClickListener(new LobbyPlayerClickListener(this, sketchAttributes));

        // Without a score the stars and score labels are hidden. INVISIBLE on the labels keeps
        // their layout space, while GONE on the stars removes theirs.
        if(sketchAttributes.containsKey("score")) {
            ((TextView)sketchDialogView.findViewById(R.id.sketchlikes_value)).setText("" + sketchAttributes.getFloat("score"));
        }else {
            ((ImageView)sketchDialogView.findViewById(R.id.star1)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star2)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star3)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star4)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star5)).setVisibility(View.GONE);
            ((TextView)sketchDialogView.findViewById(R.id.sketchlikes)).setVisibility(View.INVISIBLE);
            ((TextView)sketchDialogView.findViewById(R.id.sketchlikes_value)).setVisibility(View.INVISIBLE);
        }

        ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.GONE);
        ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.GONE);
        ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setVisibility(View.GONE);
        ((ImageView)sketchDialogView.findViewById(R.id.star1)).setImageResource(R.drawable.rate_star_off);
        ((ImageView)sketchDialogView.findViewById(R.id.star2)).setImageResource(R.drawable.rate_star_off);
        ((ImageView)sketchDialogView.findViewById(R.id.star3)).setImageResource(R.drawable.rate_star_off);
        ((ImageView)sketchDialogView.findViewById(R.id.star4)).setImageResource(R.drawable.rate_star_off);
        ((ImageView)sketchDialogView.findViewById(R.id.star5)).setImageResource(R.drawable.rate_star_off);

        // each star covers two score points: half above the lower one, full above the upper one
        if(sketchAttributes.getFloat("score") > 0)((ImageView)sketchDialogView.findViewById(R.id.star1)).setImageResource(R.drawable.rate_star_half);
        // Every threshold is a strict greater-than, so a whole-number score stops one step short:
        // a score of exactly 3 gives star1 full and star2 half, and only a score above 9 fills
        // star5. A missing "score" key reads as 0 from the Bundle, leaving all five stars off.
        if(sketchAttributes.getFloat("score") > 1)((ImageView)sketchDialogView.findViewById(R.id.star1)).setImageResource(R.drawable.rate_star_on);
        if(sketchAttributes.getFloat("score") > 2)((ImageView)sketchDialogView.findViewById(R.id.star2)).setImageResource(R.drawable.rate_star_half);
        if(sketchAttributes.getFloat("score") > 3)((ImageView)sketchDialogView.findViewById(R.id.star2)).setImageResource(R.drawable.rate_star_on);
        if(sketchAttributes.getFloat("score") > 4)((ImageView)sketchDialogView.findViewById(R.id.star3)).setImageResource(R.drawable.rate_star_half);
        if(sketchAttributes.getFloat("score") > 5)((ImageView)sketchDialogView.findViewById(R.id.star3)).setImageResource(R.drawable.rate_star_on);
        if(sketchAttributes.getFloat("score") > 6)((ImageView)sketchDialogView.findViewById(R.id.star4)).setImageResource(R.drawable.rate_star_half);
        if(sketchAttributes.getFloat("score") > 7)((ImageView)sketchDialogView.findViewById(R.id.star4)).setImageResource(R.drawable.rate_star_on);
        if(sketchAttributes.getFloat("score") > 8)((ImageView)sketchDialogView.findViewById(R.id.star5)).setImageResource(R.drawable.rate_star_half);
        if(sketchAttributes.getFloat("score") > 9)((ImageView)sketchDialogView.findViewById(R.id.star5)).setImageResource(R.drawable.rate_star_on);

        // Rewards fill from reward1 outward in bronze, silver, then gold. For example, bucket 5
        // gives a gold reward1 and a silver reward2. Bucket 0, or any value outside 0 to 9, leaves
        // all three rewards hidden.
        switch(SessionManager.getLevelBucket(sketchAttributes.getInt("playerReputation"))){
            case 0: break;
            case 1:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_bronze_3);
                break;
            case 2:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_silver_3);
                break;
            case 3:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                break;
            case 4:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_bronze_3);
                break;
            case 5:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_silver_3);
                break;
            case 6:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
                break;
            case 7:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_bronze_3);
                break;
            case 8:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_silver_3);
                break;
            case 9:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_gold_3);
                break;

        }

        // Manage mode runs after the rating and reward setup, and its GONE/INVISIBLE calls
        // override what was set above. Moving this block earlier would let those settings show
        // through again.
        if (sketchAttributes.containsKey("manage")) {
            ((ImageView)sketchDialogView.findViewById(R.id.star1)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star2)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star3)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star4)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star5)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setVisibility(View.GONE);

            ((TextView)sketchDialogView.findViewById(R.id.sketchlikes)).setVisibility(View.INVISIBLE);
            ((TextView)sketchDialogView.findViewById(R.id.sketchlikes_value)).setVisibility(View.INVISIBLE);
            ((TextView)sketchDialogView.findViewById(R.id.playername)).setVisibility(View.INVISIBLE);
            ((TextView)sketchDialogView.findViewById(R.id.playername_value)).setVisibility(View.INVISIBLE);

            ((TextView)sketchDialogView.findViewById(R.id.managelockhint)).setTypeface(SessionManager.getPurisaFont());
            ((TextView)sketchDialogView.findViewById(R.id.managesketchlikes_value)).setTypeface(SessionManager.getPurisaFont());
            ((Button)sketchDialogView.findViewById(R.id.locksketchbutton)).setTypeface(SessionManager.getPurisaFont());
            ((Button)sketchDialogView.findViewById(R.id.unlocksketchbutton)).setTypeface(SessionManager.getPurisaFont());

            ((Button)sketchDialogView.findViewById(R.id.deletesketchbutton)).setTypeface(SessionManager.getPurisaFont());

            ((TextView)sketchDialogView.findViewById(R.id.managelockhint)).setVisibility(View.VISIBLE);
            ((RelativeLayout)sketchDialogView.findViewById(R.id.managelikeslayout)).setVisibility(View.VISIBLE);

            // A sketch counts as locked only when "locked" is present and true, so only one of the
            // lock and unlock buttons is made visible.
            if (sketchAttributes.containsKey("locked") && sketchAttributes.getBoolean("locked")) {
                ((Button)sketchDialogView.findViewById(R.id.unlocksketchbutton)).setVisibility(View.VISIBLE);

            } else {
                ((Button)sketchDialogView.findViewById(R.id.locksketchbutton)).setVisibility(View.VISIBLE);
            }

            ((Button)sketchDialogView.findViewById(R.id.deletesketchbutton)).setVisibility(View.VISIBLE);

            ((ImageView)sketchDialogView.findViewById(R.id.managestar1)).setImageResource(R.drawable.rate_star_off);
            ((ImageView)sketchDialogView.findViewById(R.id.managestar2)).setImageResource(R.drawable.rate_star_off);
            ((ImageView)sketchDialogView.findViewById(R.id.managestar3)).setImageResource(R.drawable.rate_star_off);
            ((ImageView)sketchDialogView.findViewById(R.id.managestar4)).setImageResource(R.drawable.rate_star_off);
            ((ImageView)sketchDialogView.findViewById(R.id.managestar5)).setImageResource(R.drawable.rate_star_off);

            // Same strict half/full thresholds as the main stars, applied to the manage-mode row.
            if(sketchAttributes.getFloat("score") > 0)((ImageView)sketchDialogView.findViewById(R.id.managestar1)).setImageResource(R.drawable.rate_star_half);
            if(sketchAttributes.getFloat("score") > 1)((ImageView)sketchDialogView.findViewById(R.id.managestar1)).setImageResource(R.drawable.rate_star_on);
            if(sketchAttributes.getFloat("score") > 2)((ImageView)sketchDialogView.findViewById(R.id.managestar2)).setImageResource(R.drawable.rate_star_half);
            if(sketchAttributes.getFloat("score") > 3)((ImageView)sketchDialogView.findViewById(R.id.managestar2)).setImageResource(R.drawable.rate_star_on);
            if(sketchAttributes.getFloat("score") > 4)((ImageView)sketchDialogView.findViewById(R.id.managestar3)).setImageResource(R.drawable.rate_star_half);
            if(sketchAttributes.getFloat("score") > 5)((ImageView)sketchDialogView.findViewById(R.id.managestar3)).setImageResource(R.drawable.rate_star_on);
            if(sketchAttributes.getFloat("score") > 6)((ImageView)sketchDialogView.findViewById(R.id.managestar4)).setImageResource(R.drawable.rate_star_half);
            if(sketchAttributes.getFloat("score") > 7)((ImageView)sketchDialogView.findViewById(R.id.managestar4)).setImageResource(R.drawable.rate_star_on);
            if(sketchAttributes.getFloat("score") > 8)((ImageView)sketchDialogView.findViewById(R.id.managestar5)).setImageResource(R.drawable.rate_star_half);
            if(sketchAttributes.getFloat("score") > 9)((ImageView)sketchDialogView.findViewById(R.id.managestar5)).setImageResource(R.drawable.rate_star_on);

            if(sketchAttributes.containsKey("score"))((TextView)sketchDialogView.findViewById(R.id.managesketchlikes_value)).setText("" + sketchAttributes.getFloat("score"));

            ((Button)sketchDialogView.findViewById(R.id.locksketchbutton)).setOnClickListener(new LockSketchClickListener(this, sketchAttributes));
            ((Button)sketchDialogView.findViewById(R.id.unlocksketchbutton)).setOnClickListener(new LockSketchClickListener2(this, sketchAttributes));
            ((Button)sketchDialogView.findViewById(R.id.deletesketchbutton)).setOnClickListener(new LobbyDeleteItemClickListener(this, sketchAttributes));
        }
        FullscreenDialog.Builder builder = new LobbyChoiceDialog(this, this);
        builder.setSaveListener(new DownloadImageClickListener(this, sketchAttributes));
        builder.setShareListener(new LobbySketchShareClick(this, sketchAttributes));
        builder.setIcon(R.drawable.icon_sketch);
        if (sketchAttributes.containsKey("word")) {
            builder.setTitle(sketchAttributes.getString("word"));
        } else {
            builder.setTitleResource(R.string.sketchFullscreenTitle);
        }
        builder.setCustomView(sketchDialogView);
        builder.setOnCancelListener(new LobbyDismissDialog7Cancel(this));
        // The height is capped at 90% of the screen height, and the width at the full screen
        // width, so on small screens the DPI-based sizes shrink to fit.
        builder.setHeight((int)Math.min(SessionManager.getXdpi()*2 + 200, SessionManager.getScreenHeight() * 0.9));
        builder.setWidth((int)Math.min(SessionManager.getXdpi()*3, SessionManager.getScreenWidth()));
        alertDialog = builder.create();
        return alertDialog;
    }


    void sendChatMessage2(String source) {
        try {
            // Empty input sends nothing and leaves the field untouched; a null source throws here
            // and is caught below, which only prints the stack trace.
            if (source.length() <= 0) {
                return;
            }

            // Text longer than 255 characters is cut to its first 255 and not rejected, so the
            // player's message is sent truncated without notice.
            String content = source.length() > 255 ? source.substring(0, 255) : source;

            // The largest message leaves room for 255 characters of any width in UTF-8.
            GenericMessage message = new GenericMessage((short) 5376, GenericMessage.MAX_MESSAGE_LENGTH);
            // The chat target id is sent negated; keep the sign flip, because what the receiver
            // expects depends on it.
            message.putInt(-chatPanel.chatTargetId);
            message.putString(content);

            PolarisNet.sendPacket(message);

            // The input is cleared only after sendPacket returns; if building or sending throws,
            // the typed text stays in the box so the player can retry.
            chatPanel.chatInput.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	private Dialog createKickDialog(Bundle args) {

		// inflating xml
		LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		errorView = factory.inflate(R.layout.confirm_kick_chat_dialog, null);

		// set font and text
		((TextView)errorView.findViewById(R.id.confirmkickmessage)).setTypeface(SessionManager.getPurisaFont());
		((Button)errorView.findViewById(R.id.kick1hourbutton)).setTypeface(SessionManager.getPurisaFont());
		((Button)errorView.findViewById(R.id.kick24hourbutton)).setTypeface(SessionManager.getPurisaFont());
		// The ban prompt and title are built here in English or German rather than from string
		// resources.
		if (SessionManager.isEnglish())
			((TextView)errorView.findViewById(R.id.confirmkickmessage)).setText("Duration for ban of "+args.getString("name")+" from \""+args.getString("roomName")+"\"?");
		else
			((TextView)errorView.findViewById(R.id.confirmkickmessage)).setText("Dauer des Banns von "+args.getString("name")+" aus \""+args.getString("roomName")+"\"?");

		// create dialog boilerplate
		FullscreenDialog.Builder builder = new LobbyOverlayView(this, this);

		// add action listeners
		((Button)errorView.findViewById(R.id.kick1hourbutton)).setOnClickListener(new LobbyAcceptClickListener(this, args));
		((Button)errorView.findViewById(R.id.kick24hourbutton)).setOnClickListener(new LobbyDeclineClickListener(this, args));

		// setup view
		builder.setIcon(R.drawable.icon_about);
		if (SessionManager.isEnglish())
			builder.setTitle("Kick "+args.getString("name"));
		else
			builder.setTitle(args.getString("name")+" kicken");
		builder.setCustomView(errorView);

		// add cancel listener
		builder.setOnCancelListener(new LobbyDialogCancelListener6(this));

		// finish dialog
		flagLoader = (FullscreenDialog)builder.create();
		return flagLoader;
	}
	@Override
	public void onKeyboardHidden() {
		try {
			((TabManager)findViewById(R.id.chatTabManager)).setVisibility(LinearLayout.VISIBLE);
			((LinearLayout)findViewById(R.id.header)).setVisibility(LinearLayout.VISIBLE);
			((LinearLayout)findViewById(R.id.subheader)).setVisibility(LinearLayout.VISIBLE);
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	private Dialog createProfileDialog2(Bundle args) {

		// inflating xml
		LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		profileView = factory.inflate(R.layout.profile_dialog, null);
		profileView.findViewById(R.id.profilelayout).setVisibility(LinearLayout.VISIBLE);
		
		// set font and text
		((TextView)profileView.findViewById(R.id.reputation)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.reputation_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.grade)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.ranking)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.ranking_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.drawings)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.drawings_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.topsketches)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.topsketches_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.likes)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.likes_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.kicks)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.kicks_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.onlinetime)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileView.findViewById(R.id.onlinetime_value)).setTypeface(SessionManager.getPurisaFont());
		((Button)profileView.findViewById(R.id.uploadbutton)).setTypeface(SessionManager.getPurisaFont());
		
		// load avatar
		if (args != null && args.containsKey("overrideAvatarRevision")) {
			// An explicit avatar revision in the arguments overrides the stored one; changing rev
			// makes the URL differ, so a freshly uploaded avatar is fetched rather than reused.
			UrlImageViewHelper.setUrlDrawable(((ImageView)profileView.findViewById(R.id.avatar)), "http://"+SessionManager.primaryHost+"/avatar.php?name="+playerName+"&rev="+args.getInt("overrideAvatarRevision"), R.drawable.avatar);
		} else {
			UrlImageViewHelper.setUrlDrawable(((ImageView)profileView.findViewById(R.id.avatar)), "http://"+SessionManager.primaryHost+"/avatar.php?name="+playerName+"&rev="+PolarisNet.getAttributeValue("avatarRevision"), R.drawable.avatar);
		}

		// get stats
		int playerRank = PolarisNet.getAttributeValueInteger("playerRank", 99999);
		int reputation = (int)PolarisNet.getAttributeValueDouble("reputation", 1000);
		int numDrawings = PolarisNet.getAttributeValueInteger("numDrawings", 0);
		int onlineTime = PolarisNet.getAttributeValueInteger("onlineTime", 0);
		int numKicks = PolarisNet.getAttributeValueInteger("numKicks", 0);
		int numLikes = PolarisNet.getAttributeValueInteger("numLikes", 0);
		int numTopSketches = PolarisNet.getAttributeValueInteger("numTopSketches", 0);
		// A failure while filling in stats is logged and the dialog is still built, possibly with
		// some fields unset.
		try {
			
			// update stats
			((TextView)profileView.findViewById(R.id.reputation_value)).setText(String.valueOf(reputation));
			((TextView)profileView.findViewById(R.id.ranking_value)).setText(String.valueOf(playerRank)+".");
			((TextView)profileView.findViewById(R.id.drawings_value)).setText(String.valueOf(numDrawings));
			((TextView)profileView.findViewById(R.id.topsketches_value)).setText(String.valueOf(numTopSketches));
			((TextView)profileView.findViewById(R.id.likes_value)).setText(String.valueOf(numLikes));
			((TextView)profileView.findViewById(R.id.kicks_value)).setText(String.valueOf(numKicks));

			// set awards
			((ImageView)profileView.findViewById(R.id.reward1)).setVisibility(View.GONE);
			((ImageView)profileView.findViewById(R.id.reward2)).setVisibility(View.GONE);
			((ImageView)profileView.findViewById(R.id.reward3)).setVisibility(View.GONE);
			// Buckets 1 to 9 show one to three stars, each bucket raising one star from bronze to
			// silver to gold before adding the next; any other bucket leaves all three hidden.
			switch (SessionManager.getLevelBucket(reputation)) {
			default:break;
			case 1:
				((ImageView)profileView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_bronze_3);
			break;
			case 2:
				((ImageView)profileView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_silver_3);
			break;
			case 3:
				((ImageView)profileView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
			break;
			case 4:
				((ImageView)profileView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
				((ImageView)profileView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_bronze_3);
			break;
			case 5:
				((ImageView)profileView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
				((ImageView)profileView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_silver_3);
			break;
			case 6:
				((ImageView)profileView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
				((ImageView)profileView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
			break;
			case 7:
				((ImageView)profileView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
				((ImageView)profileView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
				((ImageView)profileView.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_bronze_3);
			break;
			case 8:
				((ImageView)profileView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
				((ImageView)profileView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
				((ImageView)profileView.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_silver_3);
			break;
			case 9:
				((ImageView)profileView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
				((ImageView)profileView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
				((ImageView)profileView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
				((ImageView)profileView.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_gold_3);
			break;
			}

			// format online time
			String onlineTimeStr = "";
			// onlineTime is in minutes: 1500 gives days = 1, hours = 1, minutes = 0, shown as "1d
			// 1h"; 59 gives "59m" and 0 gives "0m".
			int days = onlineTime / 60 / 24;
			int hours = (onlineTime / 60) % 24;
			int minutes = onlineTime % 60;
			if (days > 0)
				onlineTimeStr += days+"d ";
			// Hours get a trailing space only when no days are shown, so that minutes can follow;
			// with days present the next branch appends hours without a space and minutes are
			// dropped.
			if (hours > 0 && days == 0)
				onlineTimeStr += hours+"h ";

			// if we're over 1 day, don't show minutes
			if (hours > 0 && days > 0)
				onlineTimeStr += hours+"h";
			
			// show minutes if we're still less than 1 day
			if (days == 0)
				onlineTimeStr += minutes+"m";

			// set text
			((TextView)profileView.findViewById(R.id.onlinetime_value)).setText(String.valueOf(onlineTimeStr));
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// setup upload button
		((Button)profileView.findViewById(R.id.uploadbutton)).setOnClickListener(new UploadClickListener(this));
		
		// create dialog boilerplate
		FullscreenDialog.Builder builder = new LobbyDialogView(this, this);

		// setup view
		builder.setIcon(R.drawable.icon_profile);
		builder.setTitle(PolarisMultiplayerActivity.playerName);
		builder.setCustomView(profileView);

		// add cancel action
		builder.setOnCancelListener(new LobbyCancelListener(this));

		// build dialog
		confirmDialog = builder.create();
		return confirmDialog;
	}
	private Dialog createFullscreenImageDialog(Bundle args) {

		// inflating xml
		LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fullscreenImageView = factory.inflate(R.layout.image_fullscreen_dialog, null);
		
		// load image
		UrlImageViewHelper.setUrlDrawable(((ImageView)fullscreenImageView.findViewById(R.id.image)), "http://"+SessionManager.primaryHost+"/image.php?name="+args.getString("image"), R.drawable.image_frame);
		
		// create dialog boilerplate
		FullscreenDialog.Builder builder = new LobbyPanel(this, this);

		// setup view
		builder.setIcon(R.drawable.icon_sketch);
		builder.setTitleResource(R.string.imageFullscreenTitle);
		builder.setCustomView(fullscreenImageView);

		// add cancel action
		builder.setOnCancelListener(new LobbyDialogCancelListener4(this));
		
		// add download click listener
		builder.setSaveListener(new LobbyImageDownloadClickListener(this,args));
		
		// add share click listener
		builder.setShareListener(new LobbyShareImageClickListener(this,args));
		
		// build dialog
		fullscreenImageDialog = builder.create();
		return fullscreenImageDialog;
	}
	public String getRealPathFromUri(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    // Resolves a content URI to a file path through the media store; this expects the cursor
	    // to hold at least one row.
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	private void applyRotatingImage(int iv, int image, int color) {
		// base scale from the display width and orientation
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Portrait divides by 2.4 and landscape by 3.5, so the same screen width yields a larger
		// widget when upright. 1306 is the reference width the image scale is taken against.
		float screenRatio = (display.getWidth() < display.getHeight()) ? 2.4f : 3.5f;
		float scale = ((float)display.getWidth() / 1306.0f) / screenRatio;
		
		// scale the widget to at most .15 of the vertical height
		float height = 257.0f * scale;
		// Shrinks in 5% steps until the 257-pixel-high image fits within 15% of the display
		// height; for example a scaled height of 200 on a 1000-pixel display takes five steps (200
		// × 0.95^5 ≈ 155, then ≈ 147).
		while (height / display.getHeight() > .15f) {
			scale *= .95;
			height = 257.0f * scale;
		}
		
		// shrink further on Amazon devices in portrait
		if (Build.MANUFACTURER.matches("Amazon")) {
			if (display.getHeight() > display.getWidth())
				scale *= .9;
		}
		
		// scale the image
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate((float)0);
		Bitmap bitmap = SessionManager.loadBitmap(image);
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		((ImageView)findViewById(iv)).setImageBitmap(rotatedBitmap);
		((ImageView)findViewById(iv)).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		
		// expand view bounds to accomodate rotated image
		ImageView imageView = (ImageView)findViewById(iv);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = rotatedBitmap.getWidth();
		// The extra 10% height leaves room for the image as it swings, since the animation pivots
		// near the top edge.
		params.height = (int)((float)rotatedBitmap.getHeight() * 1.1f);
		imageView.setLayoutParams(params);
		
		// build a wiggle animation
		float pitch = (float)(7 + Math.random() * 3.0);
		// Each widget gets a random swing of 7 to 10 degrees and a random period of 2.5 to 3
		// seconds, so several widgets do not move in step; it pivots on the horizontal centre, 10
		// pixels from the top.
		RotateAnimation rotate = new RotateAnimation(0-pitch/2.0f, pitch, rotatedBitmap.getWidth()/2, 10);
		rotate.setInterpolator(new AccelerateDecelerateInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(Animation.REVERSE);
		rotate.setDuration((long)(2500 + Math.random() * 500.0));
		
	}
	private Dialog createAchievementsDialog(Bundle args) {
		LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		achievementsView = factory.inflate(R.layout.achievements_dialog, null);

		//setup dialog boilerplate
		FullscreenDialog.Builder builder = new LobbyInfoDialog2(this, this);

		//setup view
		builder.setIcon(R.drawable.icon_achievements);
		builder.setTitle(getText(R.string.titleAchievements)+" "+args.getString("name"));
		builder.setCustomView(achievementsView);

		//add cancel action
		builder.setOnCancelListener(new AchievementsDialogCancelListener(this));

		// The achievement list starts empty and is bound to the list view; entries added to
		// achievementList later appear once the adapter is notified.
		achievementsDialog = (FullscreenDialog)builder.create();

		achievementList = new ArrayList<HashMap<String, Object>>();

		achievementAdapter = new AchievementsAdapter(achievementList, this);

		((TextView)(achievementsView.findViewById(R.id.subheader))).setTypeface(SessionManager.getPurisaFont());

		achievementsListView = (ListView)achievementsView.findViewById(R.id.achievementsListView);

		achievementsListView.setAdapter(achievementAdapter);

		// Single choice mode allows at most one achievement row to be selected at a time.
		achievementsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		achievementAdapter.notifyDataSetChanged();

		return achievementsDialog;

	}
	void sendChatMessage(String text) {
		
		// don't bother with empty strings
		if (text.length() <= 0)
			return;
		
		// cap input at 255 characters
		if (text.length() > 255)
			text = text.substring(0,255);
		
		// add to chat
		GenericMessage msgSendChat = new GenericMessage((short)5376, GenericMessage.MAX_MESSAGE_LENGTH);
		int whisperTarget = SessionManager.findPlayerIdInText(text, 0);
		// A leading "/w " with no player id found in the text still marks the message as a
		// whisper, using a large negative sentinel so the later "whisperTarget < 0" checks treat
		// it as one.
		if (whisperTarget == 0 && (text.startsWith("/w ") || text.startsWith(" /w ")))
			whisperTarget = -1000000000;
		// Only whisper targets (negative values) have the "/w" prefix stripped before sending;
		// plain chat goes out unchanged.
		String outgoingText = whisperTarget < 0 ? SessionManager.stripWhisperPrefix(text) : text;
		
		// default whisper to whomever the player is conversing with
		if (whisperTarget == 0 && chatCommands.getSelectedId(1) != Integer.MIN_VALUE)
			whisperTarget = chatCommands.getSelectedId(1);
		
		msgSendChat.putInt(whisperTarget);
		msgSendChat.putString(outgoingText);
		PolarisNet.sendPacket(msgSendChat);
		
		// auto accept requests
		if (whisperTarget < 0) {
			// Whisper targets are carried as negated ids, so negating again gives the positive id
			// used to match pending requests.
			SessionManager.acceptMatchingRequests(-whisperTarget, 0);
			refreshConversations();
		}
		
		// clear and requeue
		if (whisperTarget < 0) {
			// After a whisper the input is refilled with "/w <name> " so the next message goes to
			// the same player; setText then append leaves the cursor at the end.
			chatInput.setText("");
			chatInput.append("/w "+SessionManager.getWhisperTargetName(text)+" ");
		} else { 
			chatInput.setText("");
		}
	}

	/**
	 * The soft keyboard is visible.
	 * The tab bar and headers are hidden and the chat list is kept scrolled to the bottom.
	 */
	@Override
	public void onKeyboardShown()
	{
		try {
			TabManager tabman = findViewById(R.id.chatTabManager);
			tabman.setVisibility(View.GONE);
			LinearLayout header = findViewById(R.id.header);
			header.setVisibility(View.GONE);
			LinearLayout subheader = findViewById(R.id.subheader);
			subheader.setVisibility(View.GONE);
			// Transcript mode is only set when it differs, keeping the list pinned to the newest
			// message while typing.
			if (autoScroll) { // Keep the list scrolled to the bottom
				if (conversationList.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) conversationList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	private void handleRoomUpdate(GenericMessage msg)
	{
		// Fields are read strictly in wire order; every getInt/getString, including the unused
		// ones, advances the cursor, so removing or reordering a read shifts every later field.
		int roomid = msg.getInt(); // Room ID
		// Switching rooms closes the old dialog and clears emptyView so the block below rebuilds
		// it for the new room.
		if (roomid != currentRoomId) // Are we in a different game?
		{
			if (photoLoader != null) // Do we have an open dialog?
			{
				try {
					photoLoader.dismiss(); // Yes, close it
					photoLoader = null;
					emptyView = null; // Force rebuild
					avatarTask.cancel(); // Cancel image watchdog
				} catch (Exception e) { } // Exception while closing dialog, just continue
			}
		}
		// Stored before the rebuild so the retry handler queries the room now shown.
		currentRoomId = roomid; // Store in our global variable
		String roomname = msg.getString(); // Room name
		int ownerId = msg.getInt(); // The owners' ID
		String ownerName = msg.getString(); // The owners' name
		int ownerrev = msg.getInt(); // Owners' revision
		int ownerrank = msg.getInt(); // Owners' rank icon
		int mode = msg.getInt(); // Game mode
		msg.getInt(); // Not used here
		int privacy = msg.getInt(); // Private? (0-3)
		float multi = msg.getFloat(); // Multiplier
		msg.getString(); // Not used here
		String lang = msg.getString(); // Language
		int maxPlayers = msg.getInt(); // Player limit
		int curPlayers = msg.getInt(); // Player count
		int remainingMinutes = msg.getInt(); // Remaining time in minutes, -1 if none
		// The server sends milliseconds; integer division drops the remainder, so 59999 shows as
		// 59s.
		int timeLimit = msg.getInt() / 1000; // Drawing time left, sent in milliseconds
		HashMap<String, Integer> playerList = new HashMap<String, Integer>(); // Player list <name, score>
		HashMap<String, Integer> idList = new HashMap<String, Integer>(); // Player list <name, id>
		HashMap<String, Integer> revList = new HashMap<String, Integer>(); // Revision list <name, revision>
		HashMap<String, Integer> rankList = new HashMap<String, Integer>(); // Rank list <name, rank icon>
		String pname = "";
		int prev = 0;
		int prank = 0;
		int pscore = 0;
		int greq = msg.getInt(); // ID of the drawing player
		// curPlayers also drives the "x/y" label and the empty-room text, so a short player block
		// still shows the announced count.
		for (int i = 0; i < curPlayers; i++)
		{
			try {
				int id = msg.getInt(); // The player ID
				String name = msg.getString(); // The players' name
				int rev = msg.getInt(); // The players' revision
				int rank = msg.getInt(); // Player's rank
				int score = msg.getInt(); // The players' score
				// Maps are keyed by name, so two players with the same name collapse into one row
				// holding the last one's values.
				playerList.put(name, score); // Put all information into our maps
				idList.put(name, id);
				revList.put(name, rev);
				rankList.put(name, rank);
				if (greq == id) { // The drawing player, shown in the drawing player bar
					pname = name;
					prev = rev;
					prank = rank;
					pscore = score;
				}
			}
			catch(Exception ex) { break; } // Stop reading on malformed player data
		}
		// Comparing this with currentSlot decides whether the live image is fetched again.
		int imageid = msg.getInt(); // Current slot of the live image
		boolean shouldChange = true; // Should we load the image?
		// Private rooms and Free Doodle never get the Live tab, the drawing bar or live image
		// loading.
		if (privacy > 0) shouldChange = false; // Private -> No images
		if (mode == 2) shouldChange = false; // Free doodle -> No images
		// The dialog is built once per room; room-level labels (privacy, mode, owner, title, icon,
		// tab sizes) are only set here and not refreshed by later updates for the same room.
		if (emptyView == null) // Check whether we need to (re)build the dialog...
		{
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); // New inflater
			View dialogView = inflater.inflate(R.layout.game_playerlist_dialog, null); // Inflate the view layout
			// Apply the custom font
			((TextView)dialogView.findViewById(R.id.permissions)).setTypeface(SessionManager.getPurisaFont());
			((TextView)dialogView.findViewById(R.id.permissions_value)).setTypeface(SessionManager.getPurisaFont());
			((TextView)dialogView.findViewById(R.id.mode)).setTypeface(SessionManager.getPurisaFont());
			((TextView)dialogView.findViewById(R.id.mode_value)).setTypeface(SessionManager.getPurisaFont());
			((TextView)dialogView.findViewById(R.id.reputation)).setTypeface(SessionManager.getPurisaFont());
			((TextView)dialogView.findViewById(R.id.reputation_value)).setTypeface(SessionManager.getPurisaFont());
			((TextView)dialogView.findViewById(R.id.num_players)).setTypeface(SessionManager.getPurisaFont());
			((TextView)dialogView.findViewById(R.id.num_players_value)).setTypeface(SessionManager.getPurisaFont());
			((TextView)dialogView.findViewById(R.id.owner)).setTypeface(SessionManager.getPurisaFont());
			((TextView)dialogView.findViewById(R.id.owner_value)).setTypeface(SessionManager.getPurisaFont());
			((TextView)dialogView.findViewById(R.id.text1)).setTypeface(SessionManager.getPurisaFont());
			((TextView)dialogView.findViewById(R.id.text2)).setTypeface(SessionManager.getPurisaFont());
			((TextView)dialogView.findViewById(R.id.text3)).setTypeface(SessionManager.getPurisaFont());
			switch(privacy) {
				case 0:
					((TextView)dialogView.findViewById(R.id.permissions_value)).setText(R.string.gameroomPublic);
					break;
				case 1:
					((TextView)dialogView.findViewById(R.id.permissions_value)).setText(R.string.gameroomPrivatePassword);
					break;
				case 2:
					((TextView)dialogView.findViewById(R.id.permissions_value)).setText(R.string.gameroomPrivateFriends);
					break;
				case 3:
					((TextView)dialogView.findViewById(R.id.permissions_value)).setText(R.string.gameroomModerators);
					break;
			}
			switch(mode) {
				case 0:
					((TextView)dialogView.findViewById(R.id.mode_value)).setText("Normal");
					break;
				case 1:
					((TextView)dialogView.findViewById(R.id.mode_value)).setText("Speed");
					break;
				case 2:
					((TextView)dialogView.findViewById(R.id.mode_value)).setText("Free Doodle");
					break;
			}
			((TextView)dialogView.findViewById(R.id.reputation_value)).setText(multi + "x");

			// Owner name
			if (ownerId <= 0) ((TextView)dialogView.findViewById(R.id.owner_value)).setText(Html.fromHtml("<b>[SketchIt]</b>"), BufferType.SPANNABLE);
			else
			{
				((TextView)dialogView.findViewById(R.id.owner_value)).setText(ownerName);
				((TextView)dialogView.findViewById(R.id.owner_value)).setText(Html.fromHtml("<u><b><color='#3333bb'>" + TextUtils.htmlEncode(ownerName) + "</color></b></u>"), BufferType.SPANNABLE);
				((TextView)dialogView.findViewById(R.id.owner_value)).setOnClickListener(new LobbyInviteClickListener(LobbyScreen.this, ownerName, ownerrev, ownerrank));
			}
			FullscreenDialog.Builder builder = new LobbyMenuView(LobbyScreen.this, LobbyScreen.this);
			builder.setTitle(roomname);
			// matches() takes a regular expression; these literals have no metacharacters, so each
			// is an exact whole-string match. Unknown codes fall back to the default icon.
			if(lang.matches("en")){builder.setIcon(R.drawable.en);} else
				if(lang.matches("de")){builder.setIcon(R.drawable.de);} else
					if(lang.matches("ru")){builder.setIcon(R.drawable.ru);} else
						if(lang.matches("es")){builder.setIcon(R.drawable.es);} else
							if(lang.matches("it")){builder.setIcon(R.drawable.it);} else
								if(lang.matches("fr")){builder.setIcon(R.drawable.fr);} else
									if(lang.matches("hu")){builder.setIcon(R.drawable.hu);} else
										if(lang.matches("dut")){builder.setIcon(R.drawable.dut);} else
											if(lang.matches("se")){builder.setIcon(R.drawable.se);} else
												if(lang.matches("fil")){builder.setIcon(R.drawable.fil);} else
													if(lang.matches("ar")){builder.setIcon(R.drawable.ar);} else
														if(lang.matches("vie")){builder.setIcon(R.drawable.vie);} else
															if(lang.matches("cro")){builder.setIcon(R.drawable.cro);} else
																if(lang.matches("mal")){builder.setIcon(R.drawable.mal);} else
																	if(lang.matches("heb")){builder.setIcon(R.drawable.heb);} else
																		if(lang.matches("tr")){builder.setIcon(R.drawable.tr);} else
																			builder.setIcon(R.drawable.deflang);

			builder.setCustomView(dialogView);
			builder.addButtonWithSubtitle("Status", R.id.tab1, "Status");
			if (shouldChange) builder.addButtonWithSubtitle("Live", R.id.tab2, "Live");
			// Get the display of our device, in order to calculate the height of our window
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Thresholds use the raw display pixels, whichever side is longer or shorter, so the
			// result is the same in portrait and landscape. Example: 480x800 gives min 480, which
			// is under 600, so 400x320.
			if (Math.max(display.getWidth(), display.getHeight()) <= 320) // Is the largest side of our display smaller or equal to 320 pixels?
			{
				// Yes
				builder.setHeightView(R.id.tab1, 320); // Set the menu height to 320px
			}
			else
			{
				// No, take the smallest side into account
				if (Math.min(display.getWidth(), display.getHeight()) >= 700 && SessionManager.isTablet())
				{
					// Big screen
					builder.setHeightView(R.id.tab1, 600); // Set the menu height to 600px
					builder.setWidthView(R.id.tab1, 480);
				}
				else
				{
					if (Math.min(display.getWidth(), display.getHeight()) >= 600 && SessionManager.isTablet()) {
						builder.setHeightView(R.id.tab1, 500); // Set the menu height to 500px
						builder.setWidthView(R.id.tab1, 400);
					} // Probably tablet
					else
					{
						// Nope, small or medium screen -> 400px
						builder.setHeightView(R.id.tab1, 400); // Set the menu height to 400px
						builder.setWidthView(R.id.tab1, 320);
					}
				}
			}
			builder.setOnCancelListener(new LobbyCancelListener2(LobbyScreen.this)); // Set a cancel listener
			photoLoader = builder.show(); // Show the dialog
			avatarImage = (ImageView)dialogView.findViewById(R.id.liveview); // Save a reference to the live view image
			// The live image URL is derived from the room name, so it stays fixed while the dialog
			// lives.
			liveImageKey = SessionManager.md5(roomname); // Key of the live image
			emptyView = dialogView;
		}
		if (remainingMinutes == -1) ((TextView)emptyView.findViewById(R.id.subtitletext)).setVisibility(View.GONE);
		else
		{
			((TextView)emptyView.findViewById(R.id.subtitletext)).setText(getString(R.string.remainingTimeMinutes) + " " + remainingMinutes + " " + getString(R.string.minutesLong));
			((TextView)emptyView.findViewById(R.id.subtitletext)).setTypeface(SessionManager.getPurisaFont());
		}
		((TextView)emptyView.findViewById(R.id.num_players_value)).setText(curPlayers + "/" + maxPlayers);
		LinearLayout scrollContent = (LinearLayout)emptyView.findViewById(R.id.content_view);
		// Each update repopulates the player rows, so old rows are removed first.
		scrollContent.removeAllViews(); // Prevent duplications, remove all different views
		if (curPlayers == 0)
		{
			TextView emptyText = new TextView(this);
			emptyText.setText(R.string.emptyRoomText);
			emptyText.setTypeface(SessionManager.getPurisaFont());
			emptyText.setTextColor(Color.rgb(51,51,51));
			scrollContent.addView(emptyText);
		}
		else
		{
			try
			{
				for (Map.Entry<String, Integer> entry 	: 	playerList.entrySet())
				{
					RelativeLayout prl = new RelativeLayout(this);
					prl.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					TextView name = new TextView(this);
					name.setTypeface(SessionManager.getPurisaFont());
					name.setTextColor(Color.BLACK);
					// The drawing player is marked in bold; idList holds every name in playerList,
					// so get() does not return null here.
					if (greq != idList.get(entry.getKey())) {
						name.setText(Html.fromHtml("<u><color='#3333bb'>" + TextUtils.htmlEncode(entry.getKey()) + "</color></u>"), BufferType.SPANNABLE);
					}else{
						name.setText(Html.fromHtml("<u><b><color='#3333bb'>" + TextUtils.htmlEncode(entry.getKey()) + "</color></b></u>"), BufferType.SPANNABLE);
					}
					RelativeLayout.LayoutParams nlp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					name.setGravity(Gravity.LEFT);
					name.setLayoutParams(nlp);
					name.setTag(R.id.aboutButton, entry.getKey());
					name.setTag(R.id.about_view, revList.get(entry.getKey())+"");
					name.setTag(R.id.abouticonlarge, rankList.get(entry.getKey())+"");
					name.setOnClickListener(new LobbyTagClickListener2(LobbyScreen.this));
					prl.addView(name);
					TextView score = new TextView(this);
					score.setText(entry.getValue() + " " + getString(R.string.pointsText));
					score.setTypeface(SessionManager.getPurisaFont());
					score.setTextColor(Color.BLACK);
					RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					score.setGravity(Gravity.RIGHT);
					score.setLayoutParams(slp);
					if(mode == 2){score.setVisibility(View.INVISIBLE);} //hide points in Free Doodle mode
					prl.addView(score);
					scrollContent.addView(prl);
				}
			}
			catch(Exception ex) { ex.printStackTrace(); } // Any error while rebuilding the player list is ok
		}
		if (shouldChange) // Do we want to show the image?
		{ // Yes
			if (pname.length() > 0) // Is someone drawing?
			{
				emptyView.findViewById(R.id.drawing_player_layout).setVisibility(View.VISIBLE); // Make the "Drawing player" bar visible

				if (prev == 0) UrlImageViewHelper.setUrlDrawable((ImageView)emptyView.findViewById(R.id.icon), "http://" + SessionManager.primaryHost + "/avatar.php?name=dummy&rev=0&thumb", R.drawable.avatar_thumb);
				else UrlImageViewHelper.setUrlDrawable((ImageView)emptyView.findViewById(R.id.icon), "http://" + SessionManager.primaryHost + "/avatar.php?name=" + pname + "&rev=" + prev + "&thumb", R.drawable.avatar_thumb); // And set the corresponding avatar
				((TextView)emptyView.findViewById(R.id.text1)).setText(pname); // Player's name
				((TextView)emptyView.findViewById(R.id.text2)).setText(timeLimit + "s"); // Drawing time left
				((TextView)emptyView.findViewById(R.id.text3)).setText("" + pscore); // Player's score
				((ImageView)emptyView.findViewById(R.id.icon)).setOnClickListener(new ItemInfoClickListener(LobbyScreen.this, pname, prev, prank));
				((TextView)emptyView.findViewById(R.id.text1)).setOnClickListener(new ItemDetailClickListener(LobbyScreen.this, pname, prev, prank));
			}
			else emptyView.findViewById(R.id.drawing_player_layout).setVisibility(View.INVISIBLE); // Hide the bar
			// A new slot means a new live image; the random query value keeps a cached copy from
			// being reused.
			if(imageid == currentSlot) {} else {
				try {
					UrlImageViewHelper.setUrlDrawable(avatarImage, "http://" + SessionManager.backupHost + "/sketchit_live/" + liveImageKey + ".jpg?hash=" + Math.random());
				} catch (Exception e) { e.printStackTrace(); }
			}
			// Updated even when no fetch happened, so the next update compares against this slot.
			currentSlot = imageid;
		}
		// Every room update restarts the watchdog; the next info query is sent only after the live
		// image has finished loading.
		avatarTask.scheduleRetry(2500);
	}

	/**
	 * Fields go out in the order the server reads them; joinPending marks that a reply is awaited.
	 */
	protected void sendRoomSettings(RoomSettings dialog) {
		GenericMessage msg = new LoginQueryMessage((short) 5985);
		msg.putString(dialog.getName());
		msg.putString(dialog.getPassword());
		msg.putString(dialog.getDescription());
		msg.putString(dialog.getJoinName());
		msg.putString(dialog.getCategory());
		msg.putInt(dialog.getMode());
		msg.putLong(dialog.getTimestamp());
		msg.putString(dialog.getToken());
		PolarisNet.sendPacket(msg);
		joinPending = true;
	}

	class ChatPanel {
		ArrayList<HashMap<String, Object>>
				chatData,
				messageData,
				gridData;
		int chatTargetId;
		String chatTargetName;
		EditText chatInput;
		Button sendButton;
		ListView playerList, messageList;
		GridView playerGrid;
		PrivateChatAdapter chatAdapter;
		RankListAdapter adapter;
		SketchesGridAdapter chatListView;
		FullscreenDialog.Builder chatTabView = null;
		View chatRootView = null;
		Dialog chatDialog = null;
		boolean chatVisible = false;

		/**
		 * Each step depends on the previous ones succeeding; any exception silently stops the
		 * remaining cleanup.
		 */
		public void close()
		{
			try {
				chatDialog.dismiss();
				messageList.setAdapter(null);
				adapter = null;
				messageData.clear();
				messageData = null;
				playerList.setAdapter(null);
				chatAdapter = null;
				chatData.clear();
				chatDialog = null;
				chatTargetId = -1;
			} catch(Exception e) { }
		}
		public void addChatMessage(int id, long timestamp, String text)
		{
			// Only messages from the chat partner or from ourselves are shown
			if (id != chatTargetId && id != playerId) return;
			try {
				HashMap<String, Object> chatWrapper = new HashMap<String, Object>();
				chatWrapper.put("name", (id == chatTargetId) ? chatTargetName : playerName);
				// 0 marks a message from the partner, 1 one from this player.
				chatWrapper.put("recipient", (id == chatTargetId) ? 0 : 1); // 1 for outgoing
				chatWrapper.put("message", text);
				chatWrapper.put("timestamp", timestamp);
				chatData.add(chatWrapper);
				chatAdapter.notifyDataSetChanged();
			} catch(Exception e) {}
		}

	}
}
