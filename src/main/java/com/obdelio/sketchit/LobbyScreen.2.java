package com.obdelio.sketchit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.obdelio.engine.helper.CheckNewsHelper;
import com.obdelio.engine.helper.DeviceIdHelper;
import com.obdelio.engine.helper.UrlImageViewHelper;
import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.ActionItem;
import com.obdelio.engine.quickactions.QuickAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Lobby activity holding the Hub, Chat and Play pages. It owns the network event handling for the
 * logged-in session and sends the player back to LoginScreen with autologin off whenever the
 * session ends.
 */
public class LobbyScreen extends PolarisMultiplayerActivity implements NewsLoader.NewsCallback, KeyboardDetectorDrawerLayout.KeyboardListener {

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
        public void cancelRetry() {
            removeMessages(0);
        }
    }

    private ViewGroup rootLayout;
    LinearLayout chatroomLayout, chatLayout, bodyLayout;
    ActionBar actionBar;
    private QuickAction friendsQuickAction, accountQuickAction, accountMenuQuickAction, chatQuickAction;
    QuickAction popupQuickAction;
    DrawerLayout drawerLayout;
    PolarisViewPager pagerAdapter;
    private ListView friendsListView;
    RoomListAdapter friendsAdapter;
    FriendStreamAdapter chatAdapter;
    ListView conversationList;
    ListView leaderboardList;
    PlayerListAdapter2 newsAdapter;
    private ListView chatListView;
    FriendStreamAdapter chatAdapter2;
    ConversationAdapter adapter;
    private ListView customRoomList;
    RoomListAdapter blockedAdapter;
    private ArrayList<HashMap<String, Object>> cachedItems;
    private ListView clanListView;
    HubAdapter chatAdapter3;
    /**
     * Static, so the value outlives this activity instance and decides whether the thread policy
     * is relaxed on the next onCreate.
     */
    private static boolean chatVisible;
    private ListView historyList;
    RoomListAdapter historyAdapter;
    private ListView chatList;
    private boolean dialogsShown = false;
    private BitmapDrawable background, footerBackground, chatIcon, chatIconRed, adminIcon, achievementsIcon, awayIcon, backgroundDrawable;
    PendingImageHandler pendingImageHandler = new PendingImageHandler();
    ImageView avatarImage = null;
    int playerRankLevel = 0;
    private View balanceRootView = null;
    FullscreenDialog balanceReady = null;


    /**
     * These lists are static and survive activity recreation. They are reset only when the intent
     * carries "justJoined".
     */
    private static ArrayList<HashMap<String, Object>> clanRows;
    private static ArrayList<HashMap<String, Object>> friendList;
    private static ArrayList<HashMap<String, Object>> cachedPlayers;
    private static ArrayList<HashMap<String, Object>> chatMessageList;
    private static ArrayList<HashMap<String, Object>> chatEvents;
    /**
     * Page index shared across instances. It starts at -1, and onCreateOptionsMenu indexes menu
     * items with it, so it must hold 0 to 2 before the options menu is built.
     */
    static int selectedIndex = -1;
    TabPagerController chatCommands;
    QuickAction quickActionMenu;
    private Bundle savedState = null;

    /**
     * Three entries, one per pager page (Hub, Chat, Play).
     */
    static final int[] avatarSizes = new int[]{60, 70, 70};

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
        actionBar.a(chatCommands.getTitle());
        setupChatViews();


        // One Chat tab per known room, keyed by room id.
        for (Map.Entry<Integer, RoomManager.Room> entry : RoomManager.getRooms().entrySet()) {
            chatCommands.addItem(1, entry.getKey(), entry.getValue().getName(), null);
        }

        // Handle the selected room
        if (RoomManager.getRooms().entrySet().size() > 0) {
            // Selects the first room tab by position. With no rooms, an id that no room can have
            // is selected instead, which leaves only the fixed "+" item.
            chatCommands.setSelectedIndex(1, 0);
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
                return createSettingsDialog();
            case 2:
                return createProfileDialog2(null);
            case 3:
                return createNewsDialog();
            case 4:
                return createRankDialog();
            case 5:
                return createTopSketchesDialog2();
            case 6:
                return createSketchDialog(savedState);
            case 7:
                return createProfileDialog(savedState);
            case 8:
                return createLeaveLobbyDialog();
            case 9:
                return createFriendsDialog();
            case 10:
                return createSearchPlayerDialog();
            case 11:
                return createRankDialog2();
            case 12:
                return createGameDialog();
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
                return createMessageDialog();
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

        pendingImageHandler.cancelRetry();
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
                drawerLayout.e(GravityCompat.START);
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

}
