package com.obdelio.sketchit;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.obdelio.engine.helper.UrlImageViewHelper;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.QuickAction;
import java.util.ArrayList;
import java.util.HashMap;

public class LobbyScreen extends PolarisMultiplayerActivity implements NewsLoader.NewsCallback, KeyboardDetectorDrawerLayout.KeyboardListener {

    private static ArrayList<HashMap<String, Object>> chatEvents;
    private static ArrayList<HashMap<String, Object>> cachedPlayers;
    static int selectedIndex = -1;
    private ListView streamList;
    StreamListAdapter streamAdapter;
    private ListView chatStreamList;
    StreamListAdapter chatStreamAdapter;
    private ListView notificationsList;
    NotificationListAdapter notificationsAdapter;
    ListView localModeratorList;
    private ArrayList<HashMap<String, Object>> notificationItems;
    LocalModeratorListAdapter localModeratorAdapter;
    ArrayList<HashMap<String, Object>> localModeratorItems;
    private ListView searchResultsList;
    RankListAdapter searchAdapter;
    ArrayList<HashMap<String, Object>> searchResultItems;
    private GridView sketchesGrid;
    SketchesGridAdapter sketchesAdapter;
    ArrayList<HashMap<String, Object>> sketchItems;
    ListView playerList;
    PlayerListAdapter2 playerListAdapter;
    private ListView profileFriendsList;
    ProfileFriendsListAdapter profileFriendsAdapter;
    ArrayList<HashMap<String, Object>> profileFriendsItems;
    //Drawables
    private BitmapDrawable background;
    private ListView profileAchievementsList;
    AchievementsAdapter profileAchievementsAdapter;
    private BitmapDrawable achievementsIcon;
    private BitmapDrawable adminIcon;
    private ListView rankList;
    private BitmapDrawable chatIcon;
    RankListAdapter rankAdapter;
    private BitmapDrawable chatIconRed;
    ArrayList<HashMap<String, Object>> rankItems;
    private ViewGroup rootLayout;
    //LINEAR LAYOUTS
    LinearLayout chatLayout;
    private ListView achievementListView;
    LobbyScreen.ChatPanel chatPanel;
    LinearLayout chatroomLayout;
    RankListAdapter2 achievementAdapter2;
    LinearLayout bodyLayout;
    private ArrayList<HashMap<String, Object>> achievementEntries;
    TabPagerController tabController;
    QuickAction quickActionMenu;
    private boolean dialogsShown = false;
    View rankView = null;
    FullscreenDialog rankDialog = null;
    private View chatroomInfoView = null;
    FullscreenDialog chatroomInfoDialog = null;
    View chooseModeratorView = null;
    FullscreenDialog chooseModeratorDialog = null;
    View searchPlayerView = null;
    FullscreenDialog searchPlayerDialog = null;
    View topSketchesView = null;
    FullscreenDialog topSketchesDialog = null;
    View achievementsView = null;
    FullscreenDialog achievementsDialog = null;
    private View profileView = null;
    private String pendingMessage = "";
    View sketchDialogView = null;
    Dialog currentDialog = null;

    private Dialog createRankDialog() {

        LayoutInflater inflater = (LayoutInflater) LobbyScreen.this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        rankView = inflater.inflate(R.layout.rank_dialog, null);

        ((TextView) rankView.findViewById(
                R.id.subheader)).setTypeface(SessionManager.getPurisaFont());
        ((Button) rankView.findViewById(
                R.id.prevButton)).setTypeface(SessionManager.getPurisaFont());
        ((Button) rankView.findViewById(
                R.id.nextButton)).setTypeface(SessionManager.getPurisaFont());
        ((Button) rankView.findViewById(R.id.prevButton)).setOnClickListener(
                new PreviousPageClickListener(LobbyScreen.this));
        ((Button) rankView.findViewById(R.id.nextButton)).setOnClickListener(
                new LobbyIncrementListener(LobbyScreen.this));

        ((TextView) rankView.findViewById(
                R.id.subheaderAchievements)).setTypeface(SessionManager.getPurisaFont());
        ((Button) rankView.findViewById(
                R.id.prevButtonAchievements)).setTypeface(SessionManager.getPurisaFont());
        ((Button) rankView.findViewById(
                R.id.nextButtonAchievements)).setTypeface(SessionManager.getPurisaFont());
        ((Button) rankView.findViewById(
                R.id.prevButtonAchievements)).setOnClickListener(new LobbyDecrementListener(LobbyScreen.this));
        ((Button) rankView.findViewById(
                R.id.nextButtonAchievements)).setOnClickListener(
                new LobbyIncrementClickListener(LobbyScreen.this));


        FullscreenDialog.Builder builder = new LobbyInnerView(LobbyScreen.this, LobbyScreen.this);
        builder.setIcon(R.drawable.icon_rank);
        builder.setTitleResource(R.string.titleRank);
        builder.setCustomView(rankView);
        builder.setOnCancelListener(new LobbyPlayerListCancelListener(LobbyScreen.this));
        builder.addButtonWithSubtitle(getString(R.string.rankTabTopRank), R.id.tab1, "");

        builder.addButtonWithSubtitle(getString(R.string.rankTabAchievements), R.id.tab2, "");


        // Tab heights are fixed at 400 so switching between the rank and achievements tabs does
        // not resize the dialog.
        builder.setHeightView(R.id.tab1, 400);

        rankDialog = builder.create();

        // Lists start empty; entries arrive later and are shown through the adapters created here.
        rankItems = new ArrayList<HashMap<String, Object>>();
        rankAdapter = new RankListAdapter(rankItems, LobbyScreen.this);
        rankList = 
                (ListView) rankView.findViewById(R.id.playerListView);

        rankList.setAdapter(rankAdapter);
        // Single choice mode keeps one player highlighted at a time.
        rankList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        rankList
                .setOnItemClickListener(new PlayerInfoClickListener2(LobbyScreen.this));

        rankAdapter.notifyDataSetChanged();

        achievementEntries = new ArrayList<HashMap<String, Object>>();
        achievementAdapter2 = new RankListAdapter2(achievementEntries,
                LobbyScreen.this);
        achievementListView = 
                (ListView) rankView
                        .findViewById(R.id.playerListViewAchievements);

        achievementListView.setAdapter(achievementAdapter2);
        achievementListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        achievementListView
                .setOnItemClickListener(new PlayerListClickListener2(LobbyScreen.this));

        achievementAdapter2.notifyDataSetChanged();

        ((LinearLayout) rankView.findViewById(R.id.tab1))
                .setMinimumHeight(400);
        ((LinearLayout) rankView.findViewById(R.id.tab2))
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

        searchPlayerView = inflater.inflate(R.layout.search_player_dialog, null);

        ((TextView) searchPlayerView.findViewById(R.id.subheader))
                .setTypeface(SessionManager.getPurisaFont());
        ((Button) searchPlayerView.findViewById(R.id.buttonPlayerSearch))
                .setTypeface(SessionManager.getPurisaFont());
        ((EditText) searchPlayerView.findViewById(
                R.id.playerNameEditText)).setTypeface(SessionManager.getPurisaFont());

        ((TextView) searchPlayerView.findViewById(R.id.subheader)).setVisibility(View.GONE);
        ((Button) searchPlayerView.findViewById(R.id.buttonPlayerSearch)).setOnClickListener(
                new PlayerNameSendListener(LobbyScreen.this));

        ((EditText) searchPlayerView.findViewById(R.id.playerNameEditText)).setOnKeyListener(
                new LobbyNameKeyListener(LobbyScreen.this));

        FullscreenDialog.Builder builder = new LobbyChatDialog(LobbyScreen.this, LobbyScreen.this);
        builder.setIcon(R.drawable.icon_profile);
        builder.setTitleResource(R.string.titlePlayerSearch);

        builder.setCustomView(searchPlayerView);

        builder.setOnCancelListener(new LobbySearchCancelListener(LobbyScreen.this));

        searchPlayerDialog = builder.create();

        searchResultItems = new ArrayList<HashMap<String, Object>>();
        searchAdapter = new RankListAdapter(searchResultItems, LobbyScreen.this);
        searchResultsList = (ListView) searchPlayerView.findViewById(
                R.id.searchResultsListView);

        searchResultsList.setAdapter(searchAdapter);
        searchResultsList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        searchResultsList
                .setOnItemClickListener(new LobbyPlayerItemClickListener(LobbyScreen.this));

        searchAdapter.notifyDataSetChanged();

        return searchPlayerDialog;
    }

    private Dialog createTopSketchesDialog() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        topSketchesView = inflater.inflate(R.layout.top_sketches_dialog, null);

        FullscreenDialog.Builder builder = new TopSketchesBuilder(LobbyScreen.this, LobbyScreen.this);
        builder.setIcon(R.drawable.icon_top_sketches);
        builder.setTitleResource(R.string.titleTopSketches);
        builder.setCustomView(topSketchesView);
        builder.setOnCancelListener(new SketchesDialogCancelListener(LobbyScreen.this));
        // The top sketches dialog takes 90% of the screen height and its full width.
        builder.setHeight((int) (SessionManager.getScreenHeight() * 0.9));
        builder.setWidth(SessionManager.getScreenWidth());

        topSketchesDialog = builder.create();

//Initialize list adapter, and list view

        sketchItems = new ArrayList<HashMap<String, Object>>();
        sketchesAdapter = new SketchesGridAdapter(sketchItems, LobbyScreen.this);
        sketchesGrid = (GridView) topSketchesView.findViewById(
                R.id.sketchesListView);

        sketchesGrid.setAdapter(sketchesAdapter);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // densityDpi / 1.6 makes each column about 0.625 inch wide regardless of screen density,
        // e.g. 320 dpi gives 200 px columns and 160 dpi gives 100 px.
        sketchesGrid.setColumnWidth((int) (dm.densityDpi / 1.6));
        sketchesGrid.setOnItemClickListener(new PlayerItemClickListener(LobbyScreen.this));

        sketchesAdapter.notifyDataSetChanged();

        return topSketchesDialog;

    }

    private void setupNotifications() {

        // The list is reused across calls and emptied here, so the adapter always starts blank
        // before refreshConversations fills it.
        if (notificationItems == null) {

            notificationItems = new ArrayList<HashMap<String, Object>>();

        }

        notificationItems.clear();

        notificationsAdapter = new LobbyListClickListener(LobbyScreen.this, notificationItems, LobbyScreen.this);

        notificationsList =
                (ListView) findViewById(R.id.notificationsListView);

        notificationsList.setAdapter(notificationsAdapter);
        notificationsList.setOnScrollListener(
                new ChatScrollListener(
                        LobbyScreen.this));
        notificationsAdapter.notifyDataSetChanged();

        // Conversations load after the adapter is attached, so refreshed items show through it;
        // the selection then returns to the top.
        refreshConversations();
        notificationsList.setSelection(0);

    }

    private void setupPlayerList() {

        // Passing -1 asks RoomManager for the player list of the lobby as a whole, not a single
        // room.
        playerListAdapter = new PlayerListAdapter2(RoomManager.getPlayers(-1), LobbyScreen.this);
        playerList =
                (ListView) findViewById(R.id.playerListView);

        playerList.setAdapter(playerListAdapter);
        playerList
                .setOnItemClickListener(new LobbyPlayerKickListener(LobbyScreen.this, LobbyScreen.this));

        playerListAdapter.notifyDataSetChanged();

    }

    private void setupStreamList() {

        // chatEvents is static, so chat history survives the activity being recreated and is
        // shared by every LobbyScreen instance.
        if (chatEvents == null) {

            chatEvents = new ArrayList<HashMap<String, Object>>();

        }

        streamAdapter = new StreamListAdapter(chatEvents, LobbyScreen.this);
        streamList = (ListView) findViewById(R.id.streamListView);

        streamList.setAdapter(streamAdapter);
        streamList.setOnScrollListener(
                new LobbyListScrollListener(
                        LobbyScreen.this));
        streamList
                .setOnItemClickListener(new LobbyPlayerClickListener3(LobbyScreen.this));

        streamAdapter.notifyDataSetChanged();

        streamList.setSelection(0);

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
        RoomManager.Room room = RoomManager.getRoom(tabController.getRoomId(1));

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

        RoomManager.Room room = RoomManager.getRoom(tabController.getRoomId(1));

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

        if (room.canUploadImages()) {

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

        chatroomInfoDialog = builder.create();

        ((LinearLayout) chatroomInfoView.findViewById(R.id.tab1)).setMinimumHeight(600);
        ((LinearLayout) chatroomInfoView.findViewById(R.id.tab2)).setMinimumHeight(600);

        // A new empty list is created on every dialog build, so moderators from an earlier room
        // never carry over.
        localModeratorItems = new ArrayList<HashMap<String, Object>>();
        localModeratorAdapter = new LobbyPlayerClickListener2(LobbyScreen.this, localModeratorItems, LobbyScreen.this, canAddModerators, room);
        // The list is looked up on the created dialog rather than on chatroomInfoView, so this
        // must run after builder.create() has attached the custom view.
        localModeratorList = (ListView) chatroomInfoDialog.findViewById(
                R.id.localModeratorListView);

        localModeratorList.setAdapter(localModeratorAdapter);
        localModeratorList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        localModeratorAdapter.notifyDataSetChanged();

        return chatroomInfoDialog;

    }

    // Sends the room packet once the avatar image has finished loading, retrying until then
    public class PendingImageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Any exception here is swallowed, so a failure while checking or sending ends this
            // attempt without a further retry being scheduled.
            try {

                // The room packet is sent only once the avatar image is no longer pending, so the
                // request goes out after the image view has settled.
                if (!UrlImageViewHelper.isImageViewPending(avatarImage)) {

                    GenericMessage packet = new GenericMessage((short) 5395);
                    packet.putInt(currentRoomId);
                    PolarisNet.sendPacket(packet);

                } else {

                    // The avatar image is still loading, so the room packet is held back and
                    // checked again after 250 ms; this repeats until loading finishes or
                    // cancelRetry is called.
                    scheduleRetry(250);

                }

            } catch (Exception e) {}

        }

        private void scheduleRetry(int delay) {

            // Any earlier pending retry is dropped first, so at most one retry message is ever
            // queued no matter how often a retry is scheduled.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);

        }

        /**
         * Removes the queued retry so no room packet is sent for it; call this when the packet is
         * no longer wanted.
         */
        public void cancelRetry() {

            removeMessages(0);

        }

    }

}
