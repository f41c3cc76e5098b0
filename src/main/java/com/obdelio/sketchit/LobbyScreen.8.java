package com.obdelio.sketchit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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

/** SketchIt lobby screen */
public class LobbyScreen extends PolarisMultiplayerActivity implements NewsCallback, KeyboardDetectorDrawerLayout.KeyboardListener {

	/**
	 * Avatar sizes in pixels, one entry per size slot.
	 */
	static final int[] avatarSizes = { 60, 70, 70 };
	
	/** selected index */
	static int selectedIndex = -1;

	LinearLayout bodyLayout;
	
	/** handler to fetch pending imageview images */
	PendingImageHandler pendingImageHandler = new PendingImageHandler();

	/** chat panel layout */
	ChatPanel chatPanel;
	
	/**
	 * These lists are static, so their contents outlive any single LobbyScreen instance.
	 */
	private static ArrayList<HashMap<String, Object>> cachedPlayers;
	private static ArrayList<HashMap<String, Object>> clanRows;
	private static ArrayList<HashMap<String, Object>> friendList;
	private static ArrayList<HashMap<String, Object>> chatMessageList;
	private static ArrayList<HashMap<String, Object>> chatEvents;
	
	/** quick action to use for usernames */
	QuickAction quickActionMenu;

	/** saved state */
	private Bundle savedState = null;
	
	/**
	 * Static, so chat visibility is shared across instances of this screen.
	 */
	private static boolean chatVisible;
	
	private BitmapDrawable nearmeOn;
	private BitmapDrawable nearmeOff;
	private BitmapDrawable publicOn;
	private BitmapDrawable publicOff;
	private BitmapDrawable gangOn;
	private BitmapDrawable gangOff;
	private BitmapDrawable onMenuA;
	
	/* pending image handler */
    public class PendingImageHandler extends Handler {
    	/* handle a message */
        @Override
        public void handleMessage(Message msg) {
            try {
                // once the image is no longer pending, send the request packet
                if (!UrlImageViewHelper.isImageViewPending(LobbyScreen.this.avatarImage)) {            	
        			// Request packet is built with opcode 5395 and carries the current room id as
        			// its only int.
        			GenericMessage profileReq = new GenericMessage((short) 5395);
        			profileReq.putInt(LobbyScreen.this.currentRoomId);
        			PolarisNet.sendPacket(profileReq);
                // otherwise, post a delayed message again
                } else {
                	// Retries have no limit; only cancelRetry or a finished avatar load stops the
                	// loop.
                	scheduleRetry(250);
                }
            } catch (Exception e) {
            }
        }
        /* set delay of pending image handler */
        private void scheduleRetry(int msDelay) {
            // only one pending message is kept
            removeMessages(0);
            // removeMessages(0) above drops any earlier retry, so at most one "what 0" message is
            // ever queued.
            sendMessageDelayed(obtainMessage(0), msDelay);
        }
        /* jump out of the handler */
        public void cancelRetry() {
            // Drops the queued retry; a handleMessage already running still finishes.
            removeMessages(0);
        }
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
		chatPanel.friendList = new ArrayList<HashMap<String, Object>>();
		chatPanel.messageAdapter = new PlayerListAdapter(chatPanel.friendList, this);
		chatPanel.messageList = ((ListView)chatPanel.chatRootView.findViewById(R.id.friendListView));
		chatPanel.messageList.setAdapter(chatPanel.messageAdapter);
		chatPanel.messageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		chatPanel.messageList.setOnItemClickListener(new LobbyItemRestoreClickListener(this, bundle));
		chatPanel.messageAdapter.notifyDataSetChanged();
		// create sketches grid
		chatPanel.gridData = new ArrayList<HashMap<String, Object>>();
		chatPanel.gridAdapter = new PlayerGridAdapter(chatPanel.gridData, this);
		chatPanel.playerGrid = ((GridView)chatPanel.chatRootView.findViewById(R.id.sketchesListView));
		chatPanel.playerGrid.setAdapter(chatPanel.gridAdapter);	
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Column width follows screen density; e.g. 320 dpi gives 200 px, 160 dpi gives 100 px.
		chatPanel.playerGrid.setColumnWidth((int)(metrics.densityDpi/1.6));
		chatPanel.playerGrid.setOnItemClickListener(new LobbyItemClickListener(this));
		chatPanel.gridAdapter.notifyDataSetChanged();		
		// create chat list
		chatPanel.chatData = new ArrayList<HashMap<String, Object>>();
		chatPanel.chatAdapter = new ChatAdapter(chatPanel.chatData, this);
		chatPanel.playerList = ((ListView)chatPanel.chatRootView.findViewById(R.id.conversationListView));
		chatPanel.playerList.setAdapter(chatPanel.chatAdapter);
		chatPanel.playerList.setOnScrollListener(new TranscriptScrollListener(this));		
		// create input source
		chatPanel.messageInput = (EditText)chatPanel.chatRootView.findViewById(R.id.chatEditText);
		chatPanel.messageInput.setOnKeyListener(new ChatEnterKeyListener(this));
		chatPanel.sendButton = (Button)chatPanel.chatRootView.findViewById(R.id.buttonSendChat);
		chatPanel.sendButton.setOnClickListener(new SearchClickListener(this));
		chatPanel.sendButton.setOnTouchListener(new TintTouchListener(this));
		chatPanel.chatAdapter.notifyDataSetChanged();
		// assign purisa font
		chatPanel.sendButton.setTypeface(SessionManager.getPurisaFont());
		chatPanel.messageInput.setTypeface(SessionManager.getPurisaFont());	
		// create profile dialog
		chatPanel.chatTabView = new LobbyScreenPanel(this, this);
		chatPanel.chatTabView.setIcon(R.drawable.icon_profile);
		chatPanel.chatTabView.setTitle(bundle.getString("name"));
        chatPanel.chatTabView.setCustomView(chatPanel.chatRootView);
        // set up the correct tabs and icons
        switch (Integer.parseInt(bundle.getString("permissions"))) {
        case 1:
	        chatPanel.chatTabView.addTab("Profile", R.id.tab1, "Moderator");
	        break;
        case 2:
	        chatPanel.chatTabView.addTab("Profile", R.id.tab1, "Admin");
	        break;
        case 3:
	        chatPanel.chatTabView.addTab("Profile", R.id.tab1, "Supermod.");
	        break;
        default:
        	// Room roles are only checked when a chatroom id is present; owner takes priority over
        	// local moderator, and neither gives a plain tab.
        	if (bundle.containsKey("chatroomId")) {
        		if (RoomManager.isOwner(bundle.getInt("chatroomId"), SessionManager.findPlayerIdByName(bundle.getString("name"))))
        			chatPanel.chatTabView.addTab("Profile", R.id.tab1, "Owner");
        		else if (RoomManager.isModerator(bundle.getInt("chatroomId"), SessionManager.findPlayerIdByName(bundle.getString("name"))))
        			chatPanel.chatTabView.addTab("Profile", R.id.tab1, "Local Mod.");
        		else chatPanel.chatTabView.addTab("Profile", R.id.tab1);
        	} else chatPanel.chatTabView.addTab("Profile", R.id.tab1);
        }
        chatPanel.chatTabView.addTab("Friends", R.id.tab2, "Friends");
        chatPanel.chatTabView.addTab("Gallery", R.id.tab3, "Gallery");
        chatPanel.chatTabView.addTab("Chat", R.id.tab4, "Chat");
        // The minimum height is set on the panel before build and again on each tab layout after
        // build, so all four tabs reach at least 400 px.
        chatPanel.chatTabView.setTabMinHeight(R.id.tab1, 400);
        chatPanel.chatTabView.setCloseListener(new LobbyBrowseCancelListener(this));
        // build() must run after every tab is added; the tab layouts are resized only after the
        // dialog exists.
        chatPanel.chatDialog = chatPanel.chatTabView.build();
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
		if (!bundle.containsKey("gameroom"))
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
	private void showDialogWithArgs(int dialogId, Bundle bundle) {
		// The bundle must be stored before showDialog, since dialog creation reads savedState for
		// its arguments.
		savedState = bundle;
		// savedState keeps this bundle until the next call replaces it.
		showDialog(dialogId);
	}
	  
}
