package com.obdelio.sketchit;

import android.app.Dialog;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.obdelio.engine.helper.UrlImageViewHelper;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.QuickAction;
import external.callback.core.listener.CompletionListener;
import external.callback.core.listener.ConnectionListener;
import external.callback.core.listener.ResultListener;
import external.service.binding.api.SessionHolder;
import java.util.ArrayList;
import java.util.HashMap;

public class LobbyScreen extends PolarisMultiplayerActivity implements NewsLoader.NewsCallback, KeyboardDetectorDrawerLayout.KeyboardListener {

    /**
     * This is static, so it outlives a single instance of this screen and is shared by every
     * instance.
     */
    private static ArrayList<HashMap<String, Object>> sharedEntries;

    SessionHolder connectionSession;
    private boolean chatDirty = false;

    DrawerLayout drawerLayout;
    ActionBar actionBar;

    LinearLayout menuLayout;
    LinearLayout contentLayout;

    ChatRoomListAdapter chatRoomAdapter;
    ArrayList<HashMap<String, Object>> chatRooms;
    private ListView chatroomListView;

    ProfileFriendsListAdapter aboutAdapter;
    ArrayList<HashMap<String, Object>> aboutItems;
    private ListView aboutListView;

    private BitmapDrawable background;

    TabPagerController chatCommands;
    QuickAction quickActionMenu;
    private BitmapDrawable achievementsIcon;
    private BitmapDrawable chatIconRed;
    View bannerView = null;
    FullscreenDialog rankDialog = null;
    View createRoomView = null;
    FullscreenDialog joinDialog = null;
    private FullscreenDialog.Builder joinBuilder = null;
    private FullscreenDialog.Builder gameCreateBuilder = null;

    ArrayList<HashMap<String, Object>> playerEntries;
    PlayerListAdapter pagerAdapter;
    private ListView hostList;

    private ArrayList<HashMap<String, Object>> achievementEntries;
    RankListAdapter2 achievementAdapter2;
    private ListView achievementListView;

    View popupView = null;
    private Dialog activeDialog = null;
    boolean keyboardShown = false;

    ServiceConnection lobbyServiceConnection = new BinderServiceConnection(this);
    ConnectionListener connectionListener = new LobbyConnectionListener(this);
    ResultListener resultListener = new LobbyResultListener(this);
    CompletionListener completionListener = new LobbyCompletionListener(this);

    // Waits until the avatar image is no longer pending, then sends the request for the current room.
    public class PendingImageHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            // Any exception here ends this pass without a retry. Nothing is sent and nothing is
            // rescheduled.
            try {
                if(!UrlImageViewHelper.isImageViewPending(avatarImage)) {
                    // The packet carries only the current room id, read when the message is
                    // handled rather than when it was scheduled, so a room change during the wait
                    // sends the newer id.
                    GenericMessage gm = new GenericMessage((short) 5395);
                    gm.putInt(currentRoomId);
                    PolarisNet.sendPacket(gm);
                } else {
                    // While the avatar image is still pending, this retries every 250 ms and sends
                    // nothing; the request goes out only on a pass where the image is no longer
                    // pending.
                    scheduleRetry(250);
                }
            } catch (Exception e) {
            }
        }
        private void scheduleRetry(int delay) {
            // Removing any queued message 0 before posting keeps at most one retry pending, so
            // repeated calls push the next check back rather than stacking checks.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }
        /**
         * Clears a pending retry. Once removed, no request is sent until something posts message 0
         * again.
         */
        public void cancelRetry() {
            this.removeMessages(0);
        }
    }

    /**
     * Builds the chat room dialog with a join tab and a create tab. Each call replaces
     * createRoomView, joinBuilder, joinDialog and the room list fields.
     */
    private Dialog createJoinDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        createRoomView = inflater.inflate(R.layout.chatroom_join_dialog, null);

        joinBuilder = new ChatroomDialogBuilder(this, this);
        joinBuilder.setIcon(R.drawable.icon_chatroom);
        joinBuilder.setMessage("");
        joinBuilder.setContentView(createRoomView);
        joinBuilder.setDialogTabClickListener(new ChatroomDialog14CancelListener(this));
        joinBuilder.addTabWithHelpPopup(getString(R.string.join), R.id.tab1, getString(R.string.joinTitle));
        joinBuilder.addTabWithHelpPopup(getString(R.string.create) , R.id.tab2, getString(R.string.createTitle));
        // The join tab's content is hidden at a height of 400. The setMinimumHeight calls below
        // give both tab layouts the same 400 floor so switching tabs does not change the dialog's
        // size.
        joinBuilder.hideContentForThisTab(R.id.tab1, 400);
        ((LinearLayout)createRoomView.findViewById(R.id.tab1)).setMinimumHeight(400);
        ((LinearLayout)createRoomView.findViewById(R.id.tab2)).setMinimumHeight(400);
        joinDialog = joinBuilder.create();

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

        return joinDialog;
    }

    View friendsDialogView = null;
    FullscreenDialog friendsDialog = null;

    /**
     * Builds the friends dialog, with a new list and adapter each time, then loads its content.
     */
    private Dialog createFriendsDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        friendsDialogView = inflater.inflate(R.layout.profile_friends_dialog, null);

        FullscreenDialog.Builder builder = new FriendsDialogBuilder(this, this);
        builder.setIcon(R.drawable.icon_profile);
        builder.setMessageHeader(R.string.titleProfileFriends);
        builder.setContentView(friendsDialogView);
        builder.setDialogTabClickListener(new LobbyFriendListCancelListener(this));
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

        // The argument 1 is passed to SessionManager.acceptRequestsForPlayer unchanged. This runs
        // after the adapter is attached, so the list can receive whatever follows from it.
        SessionManager.acceptRequestsForPlayer(1);

        // Runs last, once aboutItems and aboutAdapter exist, because the refresh may write into
        // them.
        refreshConversations();

        return friendsDialog;
    }

    /**
     * Builds the rank dialog with two tabs, each with its own list: players on tab1 and
     * achievements on tab2.
     */
    private Dialog createRankDialog() {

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
        builder.setMessageHeader(R.string.titleRankFriends);

        builder.setContentView(bannerView);
        builder.setDialogTabClickListener(new PlayerListCancelListener(this));
        // Both tabs pass an empty help text, unlike the join dialog, whose tabs carry titles.
        builder.addTabWithHelpPopup(getString(R.string.rankTabTopRank), R.id.tab1, "");
        builder.addTabWithHelpPopup(getString(R.string.rankTabAchievements), R.id.tab2, "");
        builder.hideContentForThisTab(R.id.tab1, 400);
        rankDialog = builder.create();

        // Each creation replaces the lists and adapters, so entries from an earlier dialog are
        // dropped.
        playerEntries = new ArrayList<HashMap<String, Object>>();
        pagerAdapter = new PlayerListAdapter(playerEntries, this);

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

        achievementListView.setOnItemClickListener(new QuickActionItemClickListener2(this));
        achievementAdapter2.notifyDataSetChanged();

        ((LinearLayout)bannerView.findViewById(R.id.tab1)).setMinimumHeight(400);
        ((LinearLayout)bannerView.findViewById(R.id.tab2)).setMinimumHeight(400);

        return rankDialog;
    }

    View topSketchesView = null;
    FullscreenDialog topSketchesDialog = null;
    ArrayList<HashMap<String, Object>> avatarRows;
    PlayerGridAdapter avatarAdapter;
    private GridView avatarGrid;

    /**
     * Builds the top sketches dialog, sized to 90% of screen height and full screen width.
     */
    private Dialog createTopSketchesDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        topSketchesView = inflater.inflate(R.layout.top_sketches_dialog, null);

        FullscreenDialog.Builder builder = new LobbyOverlay(this, this);
        builder.setIcon(R.drawable.icon_top_sketches);
        builder.setMessageHeader(R.string.titleTopSketchesFriends);
        builder.setContentView(topSketchesView);
        builder.setDialogTabClickListener(new LobbySketchesDialogCancelListener(this));
        // The height is truncated to an int. For example, a 1920 px screen gives 1728.
        builder.setContentHeight((int)(SessionManager.getScreenHeight()*0.9));
        builder.setContentWidth(SessionManager.getScreenWidth());
        topSketchesDialog = builder.create();

        avatarRows = new ArrayList<HashMap<String, Object>>();
        avatarAdapter = new PlayerGridAdapter(avatarRows, this);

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

    View createPlayerView = null;
    FullscreenDialog gameCreateDialog = null;

    ArrayList<String> dictionaryNames;
    private DictionaryAdapter dictionaryAdapter;

    /**
     * Builds the game creation dialog. The form is shown only when the premiumArtistKit attribute
     * is exactly 1.
     */
    private Dialog createGameDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        createPlayerView = inflater.inflate(R.layout.gameroom_create_dialog, null);

        gameCreateBuilder = new LobbyDialogView2(this, this);
        gameCreateBuilder.setIcon(R.drawable.icon_gameroom);
        gameCreateBuilder.setMessageHeader(R.string.gameroomCreateTitle);
        gameCreateBuilder.setContentView(createPlayerView);
        gameCreateBuilder.setDialogTabClickListener(new LobbyDialogCancelListener7(this));
        gameCreateDialog = gameCreateBuilder.create();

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
            // The spinner starts with a single placeholder entry. Code that fills in the real
            // names must replace this entry rather than append to it.
            dictionaryNames = new ArrayList<String>();
            dictionaryNames.add("Loading list...");
            dictionaryAdapter = new DictionaryAdapter(this, android.R.layout.simple_spinner_item,
                    dictionaryNames);
            dictionaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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

        return gameCreateDialog;
    }

}
