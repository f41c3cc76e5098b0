package com.obdelio.sketchit;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import lib.data.model.RoomSettings;
import com.obdelio.engine.helper.UrlImageViewHelper;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.QuickAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LobbyScreen extends PolarisMultiplayerActivity implements NewsCallback, KeyboardDetectorDrawerLayout.KeyboardListener{
	private static ArrayList<HashMap<String, Object>> friendsList;
	private static ArrayList<HashMap<String, Object>> chatMessageList;
	private static ArrayList<HashMap<String, Object>> allMessageList;
	private BitmapDrawable adImage;
	private BitmapDrawable footerBackground;
	static final int[] avatarSizes = {60, 70, 70};
	ListView conversationList;
	LinearLayout bodyLayout;
	QuickAction quickActionMenu;
	boolean autoScroll = true;
	PendingImageHandler pendingImageHandler = new PendingImageHandler(); // Polls the game info once the live image is no longer loading

	public class PendingImageHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// Polling waits while a live image download is still running, so requests do not
				// pile up.
				if (!UrlImageViewHelper.isImageViewPending(avatarImage)) // Is our downloader still pending?
				{ // No, we can send the query here
					// The reply is handled as a room update, which schedules this handler again,
					// forming a loop until cancelRetry.
					GenericMessage gmsg = new GenericMessage((short) 5395); // Request the game info package
					gmsg.putInt(currentRoomId); // Room id of the open game
					PolarisNet.sendPacket(gmsg);
				}
				else // Yes, retry later
					scheduleRetry(250);
			}
			catch (Exception e)
			{ } // Handle this exception quietly
		}
		private void scheduleRetry(int delay)
		{
			// Only one pending retry message is kept; scheduling again replaces the previous one.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay); // Schedule the next image watchdog
		}
		public void cancelRetry()
		{
			removeMessages(0);
		}
	}

	// Game info dialog state
	private int currentRoomId = 0;
	View emptyView = null; // Our dialog's content view, stored in order to (re)build later
	private FullscreenDialog currentDialog = null; // Reference to the currently open game dialog
	private int currentSlot = Integer.MIN_VALUE; // Currently loaded slot
	ImageView avatarImage = null; // Reference to the live view image
	private String liveImageKey = ""; // Key of the live image
	boolean joinPending = false;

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
			if (currentDialog != null) // Do we have an open dialog?
			{
				try {
					currentDialog.dismiss(); // Yes, close it
					currentDialog = null;
					emptyView = null; // Force rebuild
					pendingImageHandler.cancelRetry(); // Cancel image watchdog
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
			builder.setSaveListener(new LobbyCancelListener2(LobbyScreen.this)); // Set a cancel listener
			currentDialog = builder.show(); // Show the dialog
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
		pendingImageHandler.scheduleRetry(2500);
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
		EditText messageInput;
		Button sendButton;
		ListView playerList, messageList;
		GridView playerGrid;
		PrivateChatAdapter chatAdapter;
		RankListAdapter messageAdapter;
		SketchesGridAdapter gridAdapter;
		FullscreenDialog.Builder chatTabView = null;
		View chatRootView = null;
		Dialog chatDialog = null;
		boolean chatVisible = false;

		/**
		 * Each step depends on the previous ones succeeding; any exception silently stops the
		 * remaining cleanup.
		 */
		public void clearChat()
		{
			try {
				chatDialog.dismiss();
				messageList.setAdapter(null);
				messageAdapter = null;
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
