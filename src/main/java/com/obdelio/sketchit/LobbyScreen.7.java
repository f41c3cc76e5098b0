package com.obdelio.sketchit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.obdelio.engine.helper.UrlImageViewHelper;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.ActionItem;
import com.obdelio.engine.quickactions.QuickAction;
import java.util.ArrayList;
import java.util.HashMap;

public class LobbyScreen extends PolarisMultiplayerActivity implements NewsLoader.NewsCallback, KeyboardDetectorDrawerLayout.KeyboardListener {

          // --- Data & selection state ---
          private static ArrayList<HashMap<String, Object>> cachedPlayers;
          /**
           * These lists are static, so their contents outlive any single LobbyScreen instance. The
           * setup methods create them only when they are still null, and otherwise reuse the
           * existing rows.
           */
          private static ArrayList<HashMap<String, Object>> clanRows;
          private static ArrayList<HashMap<String, Object>> chatMessageList;
          private static ArrayList<HashMap<String, Object>> friendList;
          private static ArrayList<HashMap<String, Object>> chatEvents;

          private boolean dialogsShown = false;
          private View newsView;
          Dialog newsDialog;
          View shadowView;
          FullscreenDialog shadowLoader;
          private Bundle savedState;

          static final int avatarSizes[] = {60, 70, 70};
          static int selectedIndex = -1;
          private static boolean chatVisible;

          // --- Chat views ---
          private ListView chatListView;
          ListView conversationList;
          EditText chatInput;
          private Button createButton;
          private Button joinButton;
          private Button infoChatButton;
          Button sendButton;
          ConversationAdapter adapter;
          FriendStreamAdapter chatAdapter2;
          HubAdapter chatAdapter3;

          // --- Lobby grids / lists ---
          PlayerGridAdapter sketchAdapter;
          ArrayList<HashMap<String,Object>> postRows;
          private GridView postGrid;
          private ListView friendsListView;
          RoomListAdapter friendsAdapter;
          private ListView customRoomList;
          RoomListAdapter blockedAdapter;
          private ListView historyList;
          RoomListAdapter historyAdapter;

          // --- Shared bitmaps / drawables ---
          private ArrayList<HashMap<String, Object>> cachedItems;
          private BitmapDrawable background;
          private BitmapDrawable footerBackground;
          private BitmapDrawable awayIcon;
          private BitmapDrawable backgroundDrawable;
          private BitmapDrawable achievementsIcon;
          private BitmapDrawable adminIcon;
          private BitmapDrawable chatIcon;
          private BitmapDrawable chatIconRed;

          // --- Layout containers ---
          private ViewGroup rootLayout;
          LinearLayout chatroomLayout;
          LinearLayout chatLayout;
          LinearLayout bodyLayout;
          TabPagerController chatCommands;

          // --- Quick actions & nav ---
          QuickAction quickActionMenu;
          QuickAction friendQuickAction;
          DrawerLayout drawerLayout;
          ActionBar actionBar;
          private QuickAction accountQuickAction;
          private QuickAction accountMenuQuickAction;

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
                    new NewsLoader(this, "http://newsfeed.example/sketchit_news.xml").load();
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
                                        row.put("type", requests.get(i).sketchId);
                                        row.put("otherId", requests.get(i).playerId);
                                        row.put("isRead", requests.get(i).state);
                                        row.put("timestamp", requests.get(i).ageMillis);
                                        row.put("name", requests.get(i).playerName);
                                        row.put("revision", requests.get(i).rank);
                                        row.put("rank", requests.get(i).reputation);
                                        row.put("reputation", requests.get(i).permissions);
                                        row.put("permissions", requests.get(i).revision);
                                        row.put("hasGallery", requests.get(i).hasGallery);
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
                    adapter = new ConversationAdapter(RoomManager.getMessages(-1), this);
                    conversationList = (ListView) findViewById(R.id.conversationListView);
                    conversationList.setAdapter(adapter);
                    conversationList.setOnScrollListener(new LobbyScrollListener(LobbyScreen.this));
                    conversationList.setOnItemClickListener(new LobbyGameItemClickListener(LobbyScreen.this));
                    adapter.setTagClickListener(new LobbyTagClickListener(LobbyScreen.this));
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
                    chatAdapter2 = new FriendStreamAdapter(friendList, this);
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
                    actionBar.a(chatCommands.getTitle());
          }

          // Sends the room info request once the avatar image is no longer loading, else retries later
          public class PendingImageHandler extends Handler {
                    /**
                     * Removing queued messages first keeps at most one retry message with what ==
                     * 0 in the queue. Repeated calls then restart the delay instead of stacking
                     * sends.
                     */
                    private void scheduleRetry(int delay) {
                              removeMessages(0);
                              sendMessageDelayed(obtainMessage(0), delay);
                    }

                    @Override
                    public void handleMessage(Message msg) {
                              try {
                                        // The room info packet is sent only once the avatar image
                                        // view has finished loading. Until then it is retried
                                        // every 250 ms. Exceptions stop the retry loop without
                                        // resending.
                                        if (!UrlImageViewHelper.isImageViewPending(avatarImage)) {
                                                  GenericMessage out = new GenericMessage((short) 5395);
                                                  out.putInt(currentRoomId);
                                                  PolarisNet.sendPacket(out);
                                        } else {
                                                  scheduleRetry(250);
                                        }
                              } catch (Exception ignore) {}
                    }

                    /**
                     * Drops any queued retry so no packet is sent after this call, unless
                     * handleMessage is triggered again.
                     */
                    public void cancelRetry() { removeMessages(0); }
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
                    sketchAdapter = new PlayerGridAdapter(postRows, this);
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
                    actionBar.b(R.drawable.ic_menu);
                    actionBar.d(true);
                    actionBar.a("Hub");
                    toolbar.p().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
                    drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
                    NavigationView navigationView = (NavigationView) this.findViewById(R.id.navigation_view);
                    View headerView = navigationView.a(0);
                    ((TextView) headerView.findViewById(R.id.headerPlayerName)).setText(PolarisMultiplayerActivity.playerName);
                    try {
                              // The avatar URL includes the avatar revision, so a new revision
                              // gives a new URL and bypasses the cached image. The last argument
                              // is 60 * 60 * 1000 = 3,600,000 ms, a one-hour cache lifetime. Any
                              // failure here is ignored, and the header keeps the default avatar
                              // drawable.
                              UrlImageViewHelper.setUrlDrawable(this.getBaseContext(), (ImageView) headerView.findViewById(R.id.headerAvatar), "http://" + SessionManager.primaryHost + "/avatar.php?name=" + PolarisMultiplayerActivity.playerName + "&rev=" + PolarisNet.getAttributeValue("avatarRevision"), R.drawable.avatar, 60 * (60 * 1000));
                    } catch (Exception ex) {}
                    navigationView.a(new LobbyActionItemPickListener2(LobbyScreen.this));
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
}
