package com.obdelio.sketchit;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.obdelio.engine.helper.UrlImageViewHelper;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import java.util.ArrayList;
import java.util.HashMap;

public class LobbyScreen extends PolarisMultiplayerActivity implements NewsLoader.NewsCallback, KeyboardDetectorDrawerLayout.KeyboardListener {

	private static ArrayList<HashMap<String, Object>> cachedListItems;
	private static ArrayList<HashMap<String, Object>> cachedListEntries;
	static int selectedIndex = -1;

	// Dialogs
	private View errorView = null;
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
	
	
	private BitmapDrawable background;
	private BitmapDrawable footerBackground;
	private ListView achievementsListView;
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
	
	
	View fullscreenImageView = null;
	private Dialog fullscreenImageDialog = null;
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

    public class PendingImageHandler extends Handler {
    	
    	
		@Override
        public void handleMessage(Message msg) {
			try {
				
				// see if image view is pending
				if (!UrlImageViewHelper.isImageViewPending(avatarImage)) {
					
					// image loaded, so send the room id
					GenericMessage msgJoinChat = new GenericMessage((short)5395);
					// Message 5395 carries only the room id to join.
					msgJoinChat.putInt(currentRoomId);
					PolarisNet.sendPacket(msgJoinChat);
					return;
				}
				
				// schedule another check
				scheduleRetry(250);

			} catch (Exception e) {
			}
		}
		
		// schedule a retry
		private void scheduleRetry(int delay) {
			// Removing any queued message first keeps at most one retry pending, however often a
			// retry is scheduled.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay);
		}
		
		// remove pending load
		public void cancelRetry() {
			removeMessages(0);
		}
    }
	
	
	// Dialogs
	FullscreenDialog flagLoader = null;
	static final int[] avatarSizes = {60,70,70};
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
	
	
	private View profileView = null;
	Dialog confirmDialog = null;
	private View balanceRootView = null;
	
	
	// Dialogs
	FullscreenDialog balanceReady = null;
	View achievementsView = null;
	FullscreenDialog achievementsDialog = null;
	ArrayList<HashMap<String, Object>> achievementList;
	AchievementsAdapter achievementAdapter;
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
	
	TabPagerController chatCommands;
	private void sendChatMessage(String text) {
		
		// don't bother with empty strings
		if (text.length() <= 0)
			return;
		
		// cap input at 255 characters
		if (text.length() > 255)
			text = text.substring(0,255);
		
		// add to chat
		GenericMessage msgSendChat = new GenericMessage((short)5376, 96*4);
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


	private static boolean chatVisible = false;
	EditText chatInput;
	
}
