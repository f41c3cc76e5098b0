/*
 * Runs the in-room screen of a multiplayer drawing and guessing client. It picks a layout for the
 * screen size and orientation, wires the drawing toolbar, chat and player lists, and reacts to
 * network events and incoming messages. onPolarisNetMessage switches on each message's opcode,
 * reads the payload fields in a fixed order, and updates the titles, the chat and draw panels, the
 * draw area, the shared lists and any open dialogs. Chat messages, the player list, the titles and
 * the countdown live in static fields, so they survive when the activity is recreated. Two
 * main-thread Handler loops run alongside: CountdownHandler drives the timer in the right title,
 * and LikeHandler hides the like banner and switches into free-doodle mode once a turn flag is set
 * and the drawing queue has drained.
 */
package com.obdelio.sketchit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelio.engine.helper.DeviceIdHelper;
import com.obdelio.engine.helper.UrlImageViewHelper;
import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.ActionItem;
import com.obdelio.engine.quickactions.QuickAction;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GameScreen extends PolarisMultiplayerActivity implements ColorPickerDialog.ColorSelectListener, KeyboardDetectorLinearLayout.KeyboardListener, ScreenCallback
{		
	/**
	 * Set by message 5417 and read and cleared by LikeHandler. It is static and package-visible,
	 * so the flag outlives a single activity instance.
	 */
	static boolean turnStarted = false;
	/**
	 * Remaining countdown time in milliseconds. CountdownHandler decrements it, and a value of 0
	 * stops the tick loop. It is static, so a countdown running when the activity is recreated
	 * carries on in the new instance.
	 */
	private static long countdownMillis = 0;
	/**
	 * Text shown before the seconds in the right title, for example "Starting..." giving
	 * "Starting... 14s".
	 */
	private static String countdownLabel = "";
	/**
	 * Wall-clock time of the last countdown tick. The next tick subtracts the elapsed time since
	 * this moment, capped at one second.
	 */
	private static long lastTickTime = 0;
	
	/**
	 * Backing list shared by both chat adapters. Each entry is a map with keys such as id, name,
	 * message, revision, reputation and rank. It is static and rebuilt only when setupChatList is
	 * called with reset true.
	 */
	private static ArrayList<HashMap<String, Object>> chatMessages = null;
	/**
	 * Rows of the player list, replaced in full by message 5410. It is static, so it persists
	 * across recreation when onSaveInstanceState asks for it to be kept.
	 */
	private static ArrayList<HashMap<String, Object>> playerList = null;
	

	/**
	 * Adapter for the main chat list. It is rebuilt in setupChatList and nulled in onDestroy, so
	 * callers wrap notifyDataSetChanged in try blocks.
	 */
	ChatMessageAdapter chatAdapter;	
	/**
	 * Second adapter over the same chatMessages list, shown as an overlay while the local player
	 * is drawing.
	 */
	private GameChatAdapter overlayChatAdapter;
	ListView playerListView;
	PlayerListAdapter playerAdapter;
	/**
	 * Left title shows room name, player count and optional distance; right title shows the
	 * countdown or state text.
	 */
	private TextView titleLeftView, titleRightView;
	/**
	 * Static copies of the two title texts. setupTitleBar writes them back into fresh views after
	 * the activity is recreated.
	 */
	private static String leftTitle = "", rightTitle = "";
	/**
	 * State of the currently built profile dialog. It stays null until createProfileDialog runs,
	 * and several message handlers write into it inside try blocks for that reason.
	 */
	ProfileState profileState;
	/**
	 * Popup menus built in setupToolbarMenus. Every branch that hides the draw panel dismisses
	 * them, so no menu stays open over the chat.
	 */
	QuickAction brushMenu, sizeMenu;
	DrawAreaView drawArea;	
	/**
	 * Colour dialogs dismissed whenever the draw panel is hidden. Each dismissal sits in its own
	 * try block because either may be null or not showing.
	 */
	ColorPickerDialog wordDialog;
	ColorPickerDialog2 secondaryDialog;
	ListView chatListView;
	private ListView overlayChatList;
	EditText chatEditText;
	/**
	 * Room details read from message 5408 and carried through onSaveInstanceState and
	 * onRestoreInstanceState.
	 */
	String roomName = "", dictionaryName = "", langCode = "";	
	/**
	 * distance below 0 means the left title leaves out the distance part. numActors and maxActors
	 * form the "3/8" part of the title.
	 */
	int maxActors = 0, numActors = 0, distance = -1;
	/**
	 * Saved and restored under the key "state".
	 */
	int roomState = 0;	
	private boolean showAds = false;
	/**
	 * True when the player id in message 5408 equals the local player id. It is reset to false at
	 * the start of onCreate.
	 */
	boolean isSelfArtist = false;
	/**
	 * Tracks the soft keyboard reported through the keyboard listener. adjustChatLayoutSize uses
	 * it to shrink the chat panel in portrait.
	 */
	private boolean keyboardVisible = false;
	/**
	 * While true, incoming chat lines are not appended to chatMessages, although the adapters are
	 * still notified. LikeHandler sets it, and a fresh join clears it.
	 */
	boolean isFreeDoodleMode = false;
	/**
	 * The word shown to the local player while drawing. Message 5473 reuses it when only the hint
	 * changes.
	 */
	private String  currentTurnWord = "";
	private Button sendChatButton = null;
	Button switchChatButton = null;
	View achievementsView = null;
	FullscreenDialog achievementsDialog = null;
	/**
	 * Created during field initialisation, so it binds to the looper of the thread constructing
	 * the activity, the main thread. Its ticks can therefore touch views directly.
	 */
	private CountdownHandler countdownHandler = new CountdownHandler();	
	View fullscreenSketchView = null;
	private Dialog sketchDialog = null;
	
	/**
	 * One-second polling loop for the like banner and the free-doodle switch. onCreate starts it
	 * and onDestroy stops it.
	 */
	private LikeHandler likeHandler = new LikeHandler();
	/**
	 * Time at which the like banner was shown. 0 means no banner is pending hiding.
	 */
	private long likeTimestamp = 0;
		
	private View kickDialogView = null;	
	FullscreenDialog kickDialog = null;

	/**
	 * Rows for the achievements dialog. It is created in createAchievementsDialog and filled by
	 * message 5512.
	 */
	ArrayList<HashMap<String, Object>> achievementsList;
	AchievementsAdapter achievementsAdapter;	
	private ListView achievementsListView;
	
	/**
	 * Arguments for the next dialog to be created. showDialogWithArgs sets them right before
	 * showDialog, and onCreateDialog passes them to the creators for ids 5, 29, 20 and 21.
	 */
	private Bundle pendingDialogArgs = null;	

	/**
	 * Wraps the base context with the Calligraphy wrapper so that views inflated by this activity
	 * can get its font handling.
	 */
	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
    /**
     * Builds the screen in a fixed order: layout, fonts, text scaling, lists, chat buttons, chat
     * sizing, draw area, toolbar menus, keyboard listener and title bar, then starts both handler
     * loops. drawArea has to be looked up before setupToolbarMenus, because that method reads
     * drawArea.isScaleMode().
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	// Cleared here; it only becomes true again when message 5408 names the local player.
    	isSelfArtist = false;
    	
    	Audio.updateVolumeControl(this);
    	
		// Constructed only for its side effects; the instance is not kept.
		new SessionManager(getApplicationContext());
    	
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    {
	        getWindow().setFlags(0x1000000, 0x1000000);
	    }
    	   	
    	// Four layouts are chosen from small-screen and orientation. The code below looks up the
    	// same ids in all of them, so each layout must define those views or the casts and calls
    	// fail.
    	if (SessionManager.isSmallScreen())
    	{
    		if (SessionManager.isPortrait())
    		{
    			setContentView(R.layout.hvga_game_dialog);
    		}
    		else
    		{
    			setContentView(R.layout.hvga_land_game_dialog);
    		}
    	}
    	else
    	{
    		if (SessionManager.isPortrait())
    		{
    			setContentView(R.layout.game_dialog);
    		}
    		else
    		{
    			setContentView(R.layout.land_game_dialog);
    		}
    	}    	   	   	

		((EditText)findViewById(R.id.chatEditText)).setTypeface(SessionManager.getPurisaFont());
    	((Button)findViewById(R.id.brushbutton)).setTypeface(SessionManager.getPurisaFont());
    	((Button)findViewById(R.id.colorbutton)).setTypeface(SessionManager.getPurisaFont());
    	((Button)findViewById(R.id.sizebutton)).setTypeface(SessionManager.getPurisaFont());
    	((Button)findViewById(R.id.clearbutton)).setTypeface(SessionManager.getPurisaFont());
    	((Button)findViewById(R.id.hintbutton)).setTypeface(SessionManager.getPurisaFont());
    	((Button)findViewById(R.id.skipbutton)).setTypeface(SessionManager.getPurisaFont());
    	((Button)findViewById(R.id.savebutton)).setTypeface(SessionManager.getPurisaFont());
    	((Button)findViewById(R.id.sharebutton)).setTypeface(SessionManager.getPurisaFont());    	    	
		((TextView)findViewById(R.id.wordhintOverlay)).setTypeface(SessionManager.getPurisaFont());
		((TextView)findViewById(R.id.wordhintOverlay)).setVisibility(View.GONE);

    	((TextView)findViewById(R.id.textLike)).setTypeface(SessionManager.getPurisaFont());    	
		((ImageView)findViewById(R.id.buttonLike)).setOnClickListener(new LikeButtonClickListener(this));
		((ImageView)findViewById(R.id.buttonDislike)).setOnClickListener(new GameDislikeClickListener(this));
    	
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// On displays whose longer side is at most 320 px, the toolbar labels shrink to 75%.
		// getTextSize returns pixels, so passing COMPLEX_UNIT_PX keeps the unit unchanged; for
		// example 16 px becomes 12 px.
		if (Math.max(display.getWidth(), display.getHeight()) <= 320)
		{			
			((Button)findViewById(R.id.brushbutton)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.75f*((Button)findViewById(R.id.brushbutton)).getTextSize());
	    	((Button)findViewById(R.id.colorbutton)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.75f*((Button)findViewById(R.id.colorbutton)).getTextSize());
	    	((Button)findViewById(R.id.sizebutton)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.75f*((Button)findViewById(R.id.sizebutton)).getTextSize());
	    	((Button)findViewById(R.id.clearbutton)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.75f*((Button)findViewById(R.id.clearbutton)).getTextSize());
	    	((Button)findViewById(R.id.hintbutton)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.75f*((Button)findViewById(R.id.hintbutton)).getTextSize());
	    	((Button)findViewById(R.id.skipbutton)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.75f*((Button)findViewById(R.id.skipbutton)).getTextSize());
	    	((Button)findViewById(R.id.savebutton)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.75f*((Button)findViewById(R.id.savebutton)).getTextSize());
	    	((Button)findViewById(R.id.sharebutton)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					0.75f*((Button)findViewById(R.id.sharebutton)).getTextSize());
		}
		
		// The flag is written only by onSaveInstanceState. When it is present, the static chat and
		// player lists are reused; on a fresh start they are replaced with empty lists.
		if ((savedInstanceState != null) && (savedInstanceState.getBoolean("keepChatLogAndPlayerList")))
		{
			setupChatList(false);
			setupPlayerList(false);
		}
		else
		{
			setupChatList(true);
			setupPlayerList(true);			
		}
		
    	// Not every layout has this button; the empty catch absorbs the failure when findViewById
    	// returns null.
    	try
    	{
    		((Button)findViewById(R.id.buttonSendChat)).setBackgroundResource(R.drawable.btn_send);
    	}
    	catch (Exception ex)
    	{    		
    	}    	
    	
    	// The switch button exists only in some layouts. When it is missing, switchChatButton
    	// stays null, which onRestoreInstanceState checks before toggling the lists.
    	try
    	{
			switchChatButton = (Button)findViewById(R.id.buttonSwitchChat);
			switchChatButton.setBackgroundResource(R.drawable.btn_switch_chat);
			switchChatButton.setOnClickListener(new GameChatToggleListener(this));
    	}
    	catch (Exception ex)
    	{    		
    	}    	
    	
    	// Must come after setContentView. keyboardVisible is still false here, so the chat gets
    	// its keyboard-hidden size.
    	adjustChatLayoutSize();    	    	    	    	
    	    	
		// Needed before setupToolbarMenus, which reads the draw area's scale mode to choose the
		// zoom icon.
		drawArea = ((DrawAreaView)findViewById(R.id.drawingAreaView));
    	
    	// Menus
    	setupToolbarMenus();
    	   		   		      	
    	// The keyboard listener is registered only on portrait non-tablets. A layout whose root is
    	// not a KeyboardDetectorLinearLayout throws here, and the catch only logs it.
    	try
    	{
	    	if (!SessionManager.isTablet())
	    	{
	    		if (SessionManager.isPortrait())
	    		{
			        ((KeyboardDetectorLinearLayout)findViewById(R.id.layout_root)).addKeyboardListener(this);
		    	}
	    	}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	setupTitleBar();
    	
    	// Calls handleMessage directly once. If the static countdownMillis is still positive from
    	// an earlier instance, the tick loop resumes with the old label.
    	countdownHandler.runCountdown();
    	// Starts LikeHandler's loop, which reschedules itself every second until onDestroy removes
    	// its messages.
    	likeHandler.runLikeCheck();    	
    	
    	// Without a running network connection the activity finishes and opens the login screen
    	// with auto-login off. The method has no return here, so the remaining steps still run.
    	if (!PolarisNet.isRunning())
    	{
    		finish();
	    	Intent intent = new Intent(this, LoginScreen.class);
	    	intent.putExtra("noAutologin", true);
	    	startActivity(intent);
    	}
    	
    	// The extra is removed after use, so a later recreation that sees the same intent does not
    	// wipe the drawing again.
    	if (getIntent().getBooleanExtra("justJoined", false))
    	{
    		getIntent().removeExtra("justJoined");
    		drawArea.clearAll();	     	
	        isFreeDoodleMode = false;
    	}
    }
    
    /**
     * Maps dialog ids to their creators and returns null for unknown ids. Ids 5, 29, 20 and 21
     * read pendingDialogArgs, so they must be opened through showDialogWithArgs. showDialog calls
     * this method only while no cached dialog exists for the id.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {    	
        switch (id)
        {
        	case 0:
        		return createAboutDialog();
        	case 6:
        		return createLeaveRoomDialog();        	
        	case 11:
        		return createMenuDialog();
        	case 17:
        		return createRulesDialog();
        	case 1:
        	    return createPreferencesDialog();
        	case 7:
        		return createClearConfirmDialog();
        	case 8:
        		return createSkipWordDialog();
        	case 5:
        		return createProfileDialog(pendingDialogArgs);
        	case 29:
        		return createAchievementsDialog(pendingDialogArgs);
        	case 20:
        		return createSketchFullscreenDialog(pendingDialogArgs);        		
        	case 21:
        		return createKickDialog(pendingDialogArgs);
        }
        return null;
    }
    
    /**
     * Detaches the adapters from their lists, dismisses the popup menus and stops both handler
     * loops. Both handlers only ever post messages with what 0, so removeMessages(0) ends each
     * loop.
     */
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        
        // Dropping adapters releases the references the views hold to the lists and to this
        // activity.
        playerListView.setAdapter(null);
        playerAdapter = null;
        chatListView.setAdapter(null);
        chatAdapter = null;
        overlayChatList.setAdapter(null);
        overlayChatAdapter = null;
        brushMenu.dismiss();
        sizeMenu.dismiss();
        System.gc(); 
        
        countdownHandler.removeMessages(0);
        likeHandler.removeMessages(0);
    }              
    
    /**
     * Back opens the leave-room confirmation, dialog 6, instead of closing the screen; Menu opens
     * dialog 11. Both play a click sound and consume the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		Audio.playVariation(R.raw.click);    		
    		showDialog(6);    		
    		return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_MENU)
    	{
    		Audio.playVariation(R.raw.click);
    		showDialog(11);
    		return true;
    	}

    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public void onPause()
    {
	    super.onPause();
	}
    
    /**
     * Handles connection-level events by type. Every type returns true.
     */
    @Override
	public boolean onPolarisNetEvent(int msgType, Object arg1, Object arg2)
    {
    	switch (msgType)
    	{
		// Type 3 builds a login query, opcode 257, that includes the active network's type and
		// subtype, and passes it to PolarisNet.doLogin.
		case 3:
		{
			LoginQueryMessage loginMessage = new LoginQueryMessage((short) 257);
			try
			{
				NetworkInfo activeNetworkInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				int type;
				int subtype;
				// With no active network both type and subtype are sent as 0.
				if (activeNetworkInfo != null)
				{
					type = activeNetworkInfo.getType();
					subtype = activeNetworkInfo.getSubtype();
				}
				else
				{
					type = 0;
					subtype = 0;
				}
				// Fields are written in this order: protocol version, service token, app
				// versionCode, stored loginToken (empty by default), device id, lower-case
				// language code, false, network type, subtype, receive sequence.
				loginMessage.putLoginBasic(getPolarisNetProtocolVersion(), getPolarisNetServiceToken(),
						getPackageManager().getPackageInfo(getPackageName(), 0).versionCode,
						PreferenceManager.getDefaultSharedPreferences(this).getString("loginToken", ""),
						DeviceIdHelper.getDeviceId(getBaseContext()),
						Locale.getDefault().getLanguage().toLowerCase(), false, type, subtype,
						PolarisNet.getRecvSequence());
			}
			catch (PackageManager.NameNotFoundException ex)
			{
				ex.printStackTrace();
			}
			PolarisNet.doLogin(loginMessage);			
			break;
		}
			
		case 4:
			Toast.makeText(this, getText(R.string.networkConnectionFailed), Toast.LENGTH_LONG).show();
			break;
			
		// Type 2 blocks network reads, finishes this screen, resets the panels and opens the login
		// screen only if the activity is still running.
		case 2:
			// Paired with setNetworkReadBlockEnabled(false) in onResume, so reads resume when a
			// screen comes back to the foreground.
			setNetworkReadBlockEnabled(true);
			if (!isFinishing()) finish();
			((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.GONE);
			((Button)findViewById(R.id.zoombutton)).setVisibility(View.GONE);
			((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
			((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);
			brushMenu.dismiss();
			sizeMenu.dismiss();

			if (isActivityRunning())
			{
		    	Intent intent = new Intent(this, LoginScreen.class);
		    	intent.putExtra("noAutologin", true);
		    	startActivity(intent);
			}			
			break;

		// Type 6 carries an Integer result code in arg1, and for code -7 a text in arg2.
		case 6:
		{
			int result = ((Integer)arg1).intValue();

			// Code 1 while LoginScreen is not waiting for a login sends the user back to the login
			// screen after disconnecting. Every other code clears awaitingLogin first and is
			// handled by the switch below.
			if ((result == 1) && (!LoginScreen.awaitingLogin))
			{
				PolarisNet.disconnect();
				setNetworkReadBlockEnabled(true);
				if (!isFinishing()) finish();
				((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.GONE);
				((Button)findViewById(R.id.zoombutton)).setVisibility(View.GONE);
				((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
				((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);
				brushMenu.dismiss();
				sizeMenu.dismiss();
		    	Intent intent = new Intent(this, LoginScreen.class);
		    	intent.putExtra("noAutologin", true);
		    	startActivity(intent);
			}
			else
			{
				LoginScreen.awaitingLogin = false;
			
				// Codes 1 and 2 return to the lobby. Codes -1, -2, -3, -5 and -6 show their own
				// string, disconnect and open the login screen. Code -7 shows the text from arg2.
				// Any other code does nothing further.
				switch (result)
				{
				case 1:
				case 2:
					finish();
										
					((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.GONE);
					((Button)findViewById(R.id.zoombutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);
					brushMenu.dismiss();
					sizeMenu.dismiss();
			    	// Stops the looping tick sound, which CountdownHandler may have started in the
			    	// last ten seconds.
			    	Audio.stop(R.raw.tick);

					setNetworkReadBlockEnabled(true);
					startActivity(new Intent(this, LobbyScreen.class));					

					// Cleared so that LikeHandler does not switch a closing screen into
					// free-doodle mode.
					turnStarted = false;
					drawArea.setDrawMode(false);
					break;
				case -1:
				{
					Toast.makeText(this, getText(R.string.networkDisconnectedOutdated), Toast.LENGTH_LONG).show();
					PolarisNet.disconnect();
					setNetworkReadBlockEnabled(true);
					if (!isFinishing()) finish();
					((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.GONE);
					((Button)findViewById(R.id.zoombutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);
					brushMenu.dismiss();
					sizeMenu.dismiss();
			    	Intent intent = new Intent(this, LoginScreen.class);
			    	intent.putExtra("noAutologin", true);
			    	startActivity(intent);
					break;
				}
				case -2:
				{
					Toast.makeText(this, getText(R.string.networkDisconnectedBanned), Toast.LENGTH_LONG).show();
					PolarisNet.disconnect();
					setNetworkReadBlockEnabled(true);
					if (!isFinishing()) finish();
					((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.GONE);
					((Button)findViewById(R.id.zoombutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);
					brushMenu.dismiss();
					sizeMenu.dismiss();
			    	Intent intent = new Intent(this, LoginScreen.class);
			    	intent.putExtra("noAutologin", true);
			    	startActivity(intent);
					break;
				}
				case -3:
				{
					Toast.makeText(this, getText(R.string.networkDisconnectedMaintenance), Toast.LENGTH_LONG).show();
					PolarisNet.disconnect();
					setNetworkReadBlockEnabled(true);
					if (!isFinishing()) finish();
					((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.GONE);
					((Button)findViewById(R.id.zoombutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);
					brushMenu.dismiss();
					sizeMenu.dismiss();
			    	Intent intent = new Intent(this, LoginScreen.class);
			    	intent.putExtra("noAutologin", true);
			    	startActivity(intent);
					break;
				}
				case -5:
				{
					Toast.makeText(this, getText(R.string.networkDisconnectedInternal), Toast.LENGTH_LONG).show();
					PolarisNet.disconnect();
					setNetworkReadBlockEnabled(true);
					if (!isFinishing()) finish();
					((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.GONE);
					((Button)findViewById(R.id.zoombutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);
					brushMenu.dismiss();
					sizeMenu.dismiss();
			    	Intent intent = new Intent(this, LoginScreen.class);
			    	intent.putExtra("noAutologin", true);
			    	startActivity(intent);
					break;
				}
				case -6:
				{
					Toast.makeText(this, getText(R.string.networkUsernamePasswordMismatch), Toast.LENGTH_LONG).show();
					PolarisNet.disconnect();
					setNetworkReadBlockEnabled(true);
					if (!isFinishing()) finish();
					((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.GONE);
					((Button)findViewById(R.id.zoombutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);
					brushMenu.dismiss();
					sizeMenu.dismiss();
			    	Intent intent = new Intent(this, LoginScreen.class);
			    	intent.putExtra("noAutologin", true);
			    	startActivity(intent);
					break;
				}
				// Unlike the other error codes, this path neither finishes the activity nor blocks
				// network reads before starting the login screen.
				case -7:
				{
					Toast.makeText(this, (String)arg2, Toast.LENGTH_LONG).show();
					PolarisNet.disconnect();
					Intent intent = new Intent(this, LoginScreen.class);
					intent.putExtra("noAutologin", true);
					startActivity(intent);
					break;
				}
				}
			}
			break;
		}
    	}
		
		return true;
    }        
    
    /**
     * Dispatches each message by opcode. Fields must be read in the exact order and count the
     * sender wrote them, so discarded reads such as a bare msg.getInt() keep the read position
     * aligned. Any exception escaping the switch is reported to the server by the catch block at
     * the end. The method is synchronized, so only one message is processed at a time on this
     * instance.
     */
    @Override
    public synchronized boolean onPolarisNetMessage(GenericMessage msg)
    {
		try
		{
			switch (msg.getOpcode())
			{
			// The payload is handed whole to SessionManager.readPlayerList.
			case 5385:
				SessionManager.readPlayerList(msg);
				break;
    			
			// Payload order: room name, a player id, three ignored ints, dictionary, language
			// code, max players, current players, distance. For example "Lobby", 3 of 8 players
			// and distance 120 give the title "Lobby  3/8  120m"; a negative distance gives "Lobby
			// 3/8".
			case 5408:
			{
				roomName = msg.getString();
				int playerId = msg.getInt();
				// These three ints are read only to move past them.
				msg.getInt();
				msg.getInt();
				msg.getInt();
				dictionaryName = msg.getString();
				langCode = msg.getString();				
				maxActors = msg.getInt();
				numActors = msg.getInt();
				
				// The player id is compared with the local id to set isSelfArtist.
				if (playerId == PolarisMultiplayerActivity.playerId) isSelfArtist = true; else isSelfArtist = false;
				
				distance = msg.getInt();
				if (distance >= 0)
				{
					setLeftTitle(roomName
							+ "  " + numActors + "/" + maxActors
							+ "  " + distance + "m");
				}
				else
				{
					setLeftTitle(roomName
							+ "  " + numActors + "/" + maxActors);
				}
							
				break;
			}
											
			// Opcode 5413 shows "Waiting...", stops the countdown, shows the chat panel, hides the
			// draw tools and overlays, clears the drawing and closes any colour dialog.
			case 5413:
				setRightTitle("Waiting...");
	    		// cancelCountdown also zeroes countdownMillis, so a pending tick does nothing.
	    		countdownHandler.cancelCountdown();
				((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.GONE);
				((Button)findViewById(R.id.zoombutton)).setVisibility(View.GONE);
				((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
				((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);
				brushMenu.dismiss();
				sizeMenu.dismiss();
				drawArea.setDrawMode(false);
				
				// The overlay chat is only shown while the local player is drawing.
				overlayChatList.setVisibility(View.GONE);
				((TextView)findViewById(R.id.wordhintOverlay)).setVisibility(View.GONE);
				drawArea.clearAll();
				try
				{
					wordDialog.dismiss();
				}
				catch (Exception ex)
				{
				}
				try
				{
					secondaryDialog.dismiss();
				}
				catch (Exception ex)
				{
				}
				break;
			// Opcode 5414 carries a duration in seconds, converted to milliseconds for the
			// countdown. For example 15 gives 15000 ms; the title first reads "Starting... 15",
			// and the handler then rewrites it as "Starting... 14s" and so on. The panel reset
			// matches opcode 5413.
			case 5414:
			{
				int duration = msg.getInt();
				setRightTitle("Starting... " + duration);
	    		countdownHandler.startCountdown(1000*duration, "Starting...");
				((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.GONE);
				((Button)findViewById(R.id.zoombutton)).setVisibility(View.GONE);
				((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
				((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);
				brushMenu.dismiss();
				sizeMenu.dismiss();
				drawArea.setDrawMode(false);
				
				overlayChatList.setVisibility(View.GONE);
				((TextView)findViewById(R.id.wordhintOverlay)).setVisibility(View.GONE);
				drawArea.clearAll();
				try
				{
					wordDialog.dismiss();
				}
				catch (Exception ex)
				{
				}
				try
				{
					secondaryDialog.dismiss();
				}
				catch (Exception ex)
				{
				}
				break;
			}
			// Opcode 5415 starts a turn. Its first boolean selects the layout: true reads the
			// drawer's fields and opens the draw panel; false reads the guesser's fields and keeps
			// the chat. Any tick sound from the previous countdown is stopped first.
			case 5415:
				Audio.stop(R.raw.tick);				
				if (msg.getBoolean())
				{
					int duration = msg.getInt();
					String artistWord = msg.getString();
					// Two ints between the word and the hint are skipped.
					msg.getInt();
					msg.getInt();
					final String hint = msg.getString();
					// In the drawing branch the countdown label is the local player's name.
					setRightTitle(PolarisMultiplayerActivity.playerName + " " + duration);
		    		countdownHandler.startCountdown(1000*duration, PolarisMultiplayerActivity.playerName + " ");
					((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.VISIBLE);
					((Button)findViewById(R.id.zoombutton)).setVisibility(View.VISIBLE);
					((Button)findViewById(R.id.zoombutton)).setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(R.drawable.button_zoomin), null, null);
					((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);
					drawArea.setDrawMode(true);
					drawArea.setScaleMode(false);
					// Resets the brush to tool 0, size 1 and colour rgb(0, 0, 0). updateToolIcons
					// receives the same values so the toolbar icons match the brush.
					drawArea.setBrush(0, 1, 0, 0, 0);
					updateToolIcons(0, 1, 0, 0, 0);

					// The overlay chat replaces the hidden chat panel, so the drawer can still see
					// guesses.
					overlayChatList.setVisibility(View.VISIBLE);
					drawArea.clearAll();
					// Hides the soft keyboard, which would otherwise cover the drawing area.
					InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);
					((TextView)findViewById(R.id.wordhintOverlay)).setVisibility(View.VISIBLE);					
					currentTurnWord = artistWord;
					updateWordHint(currentTurnWord, hint);
	        		if (PreferenceManager.getDefaultSharedPreferences(GameScreen.this).getBoolean("preferences_vibration", true))
	        		{
	        			// The pattern alternates pause and vibrate durations starting with a
	        			// pause: wait 200 ms, vibrate 200 ms, wait 200 ms, vibrate 200 ms. The -1
	        			// repeat index plays it once.
	        			final long[] patternArray = {200, 200, 200, 200};
	        			try
	        			{
	        				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(patternArray, -1);	        			
	        			}
	        			catch (SecurityException ex)
	        			{
	        				ex.printStackTrace();
	        			}
	        			catch (Exception ex)
	        			{
	        				ex.printStackTrace();
	        			}
	        		}
	        				    	
					Audio.playVolume(R.raw.nextturn, 0.7f);
					// Moves the banner start 4 s earlier. LikeHandler hides the banner once more
					// than 10000 ms have passed since likeTimestamp, so a banner shown at time t
					// now disappears at about t+6 s. From 0 it becomes -4000, which the next check
					// treats as expired and resets to 0 after hiding the layout.
					likeTimestamp = likeTimestamp - 4000;
				}
				else
				{
					// The guesser's payload is duration, label text and hint, with no skipped ints
					// in between.
					int duration = msg.getInt();
					String guesserWord = msg.getString();
					String hint = msg.getString();
					// The received text becomes the countdown label, for example "_ _ _ _" giving
					// "_ _ _ _ 45s" after the first tick.
					setRightTitle(guesserWord + " " + duration);
		    		countdownHandler.startCountdown(1000*duration, guesserWord + " ");
					((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.GONE);
					((Button)findViewById(R.id.zoombutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
					((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);
					brushMenu.dismiss();
					sizeMenu.dismiss();
					drawArea.setDrawMode(false);
					
					overlayChatList.setVisibility(View.GONE);
					drawArea.clearAll();
					try
					{
						wordDialog.dismiss();
					}
					catch (Exception ex)
					{
						
					}
					try
					{
						secondaryDialog.dismiss();
					}
					catch (Exception ex)
					{
						
					}				
					((TextView)findViewById(R.id.wordhintOverlay)).setVisibility(View.VISIBLE);
					// An empty word means updateWordHint can only show the hint for a guesser.
					updateWordHint("", hint);	
	        		if (PreferenceManager.getDefaultSharedPreferences(GameScreen.this).getBoolean("preferences_vibration", true))
	        		{
	        			try
	        			{
	        				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);	        			
	        			}
	        			catch (SecurityException ex)
	        			{
	        				ex.printStackTrace();
	        			}
	        			catch (Exception ex)
	        			{
	        				ex.printStackTrace();
	        			}
	        		}					
					// The guesser's turn sound plays at 0.5 volume, below the drawer's 0.7.
					Audio.playVolume(R.raw.nextturn, 0.5f);
				}
				
				break;
				
			// Opcode 5457 is queued on the draw area. LikeHandler waits for
			// drawArea.isQueueEmpty() before switching to free-doodle mode, so it depends on this
			// queue draining.
			case 5457:
				drawArea.queueMessage(msg);
				break;
				
			// Opcode 5429 restarts the countdown with a new duration and label. The tick sound is
			// stopped only when more than 10 s remain, because CountdownHandler starts it again
			// when the display reaches 10 s.
			case 5429:
			{
				int duration = msg.getInt();
				String word = msg.getString();
				setRightTitle(word + " " + duration);
	    		countdownHandler.startCountdown(1000*duration, word + " ");
	    		if (duration > 10)
	    		{
	    			Audio.stop(R.raw.tick);
	    		}
				break;
			}
			
			// Opcode 5416 hides both the chat and draw panels, unlike 5413, which shows the chat.
			// It also blanks the right title and stops the countdown.
			case 5416:
				setRightTitle("");
				countdownHandler.cancelCountdown();
				((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.GONE);
				((Button)findViewById(R.id.zoombutton)).setVisibility(View.GONE);
				((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);
				((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
				brushMenu.dismiss();
				sizeMenu.dismiss();				
				drawArea.setDrawMode(false);
				
				overlayChatList.setVisibility(View.GONE);				
				((TextView)findViewById(R.id.wordhintOverlay)).setVisibility(View.GONE);
				drawArea.clearAll();
				try
				{
					wordDialog.dismiss();
				}
				catch (Exception ex)
				{
				}
				try
				{
					secondaryDialog.dismiss();
				}
				catch (Exception ex)
				{
				}
				break;
				
			// Only raises the flag. LikeHandler acts on it at its next one-second check, once the
			// drawing queue is empty.
			case 5417:
				turnStarted = true;
				break;
				
			// Opcode 5424 carries one line of system text for the chat.
			case 5424:
			{				
				String chatMessage = msg.getString();
			
		    	// The line is shown if the system-messages preference is on, which is the default,
		    	// or if it starts with "!". The "!" forces display regardless of the preference
		    	// and is stripped before display.
		    	if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_system_messages", true)
		    		|| (chatMessage.startsWith("!")))
		    	{
					if (chatMessage.startsWith("!"))
					{
						chatMessage = chatMessage.substring(1);
					}

					try
					{
						HashMap<String, Object> hashMap = new HashMap<String, Object>();

						hashMap.put("id", 0);
						hashMap.put("name", "");
						// Stored as HTML with a navy font tag, under id 0 and an empty name.
						hashMap.put("message", "<font color='navy'>" + chatMessage + "</font>");
						hashMap.put("revision", "0");
						hashMap.put("reputation", 0);
						hashMap.put("rank", 0);

						// In free-doodle mode the line is dropped, but both adapters are still
						// notified below.
						if (!isFreeDoodleMode) chatMessages.add(hashMap);
					}
					catch (Exception ex)
					{
					    	
					}
					// Both adapters share chatMessages, so each is notified separately. The try
					// blocks cover adapters already nulled by onDestroy.
					try
					{
						chatAdapter.notifyDataSetChanged();
					}
					catch (Exception ex)
					{
					    	
					}
					try
					{
						overlayChatAdapter.notifyDataSetChanged();
					}
					catch (Exception ex)
					{
					    	
					}
		    	}				
				break;
			}
			
			// Opcode 5430 gives a 600 ms vibration and its own sound, opcode 5431 a 100 ms
			// vibration and another sound. Both vibrations follow the vibration preference, which
			// defaults to on.
			case 5430:
        		if (PreferenceManager.getDefaultSharedPreferences(GameScreen.this).getBoolean("preferences_vibration", true))
        		{
        			try
        			{
        				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(600);	        			
        			}
        			catch (SecurityException ex)
        			{
        				ex.printStackTrace();
        			}
        			catch (Exception ex)
        			{
        				ex.printStackTrace();
        			}
        		}        		
		    	Audio.play(R.raw.you_correct);
				break;
				
			case 5431:
        		if (PreferenceManager.getDefaultSharedPreferences(GameScreen.this).getBoolean("preferences_vibration", true))
        		{
        			try
        			{
        				((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);	        			
        			}
        			catch (SecurityException ex)
        			{
        				ex.printStackTrace();
        			}
        			catch (Exception ex)
        			{
        				ex.printStackTrace();
        			}
        		}        		
		    	Audio.play(R.raw.other_correct);
				break;
				
			// Opcode 5440 updates only the distance and rebuilds the left title with the same
			// format as opcode 5408.
			case 5440:
				distance = msg.getInt();
				if (distance >= 0)
				{
					setLeftTitle(roomName
							+ "  " + numActors + "/" + maxActors
							+ "  " + distance + "m");
				}
				else
				{
					setLeftTitle(roomName
							+ "  " + numActors + "/" + maxActors);
				}
				break;
				
			// Opcode 5409 updates only the current player count, for example "Lobby  4/8" after a
			// join.
			case 5409:
				numActors = msg.getInt();
				
				if (distance >= 0)
				{
					setLeftTitle(roomName
							+ "  " + numActors + "/" + maxActors
							+ "  " + distance + "m");
				}
				else
				{
					setLeftTitle(roomName
							+ "  " + numActors + "/" + maxActors);
				}
				break;
				
			// A leading boolean is read and discarded before the toast text.
			case 5446:
				msg.getBoolean();
				Toast.makeText(this, msg.getString(), Toast.LENGTH_LONG).show();
				break;
				
			// Opcode 5462 is ignored unless the local draw area is editable. It replaces
			// currentTurnWord and shows it with an empty hint, so the word appears without
			// underline markup.
			case 5462:
				if (!drawArea.isEditable()) break;
				currentTurnWord = msg.getString();
				msg.getInt();
				updateWordHint(currentTurnWord, "");
				break;
				
			// Opcode 5473 updates the hint. An editable draw area shows the current word marked by
			// the hint; otherwise only the hint is shown.
			case 5473:
			{
				String hint = msg.getString();
				if (!drawArea.isEditable())
				{
					updateWordHint("", hint);
				}
				else
				{
					updateWordHint(currentTurnWord, hint);
				}
				break;
			}
			
			// Opcode 5410 replaces the whole player list. Each entry is read as id, name,
			// revision, one ignored int, reputation, gallery flag and score. Score and revision
			// are stored as Strings, the other fields as they were read.
			case 5410:
			{
				playerList.clear();
				
				// Entry count from the payload; 0 leaves the list empty.
				int temp = msg.getInt();									
				for (int i = 0; i < temp; i++)
				{
					try
					{
						int playerId = msg.getInt();
						String playerName = msg.getString();
						int revision = msg.getInt();
						msg.getInt();
						int reputation = msg.getInt();
						boolean hasGallery = msg.getBoolean();								
						int score = msg.getInt();
						
						HashMap<String, Object> hashMap = new HashMap<String, Object>();

						hashMap.put("id", playerId);
						hashMap.put("name", playerName);
						hashMap.put("score",  Integer.toString(score));
						hashMap.put("revision", String.valueOf(revision));
						hashMap.put("reputation", reputation);
						hashMap.put("hasGallery", hasGallery);
						
						playerList.add(hashMap);
					}
					catch (Exception ex)
					{
							    	
					}				
				}
							
				try
				{
					playerAdapter.notifyDataSetChanged();
				}
				catch (Exception ex)
				{
			    	
				}
				
				break;
			}
			
			// Opcode 5377 is a public chat line: recipient id, sender id, name, revision, rank,
			// reputation, text and gallery flag, read in that order.
			case 5377:
			{
				int recipientId = msg.getInt();							
				int playerId = msg.getInt();
				String playerName = msg.getString();
				int revision = msg.getInt();
				int rank = msg.getInt();
				int reputation = msg.getInt();
				String chatMessage = msg.getString();
		    	// Angle brackets are escaped before Html.fromHtml(...).toString(). Entities still
		    	// decode but tags no longer apply, so the user's text shows literally. For example
		    	// "a<b>c" becomes "a&lt;b&gt;c" and is displayed as "a<b>c".
		    	chatMessage = chatMessage.replace("<", "&lt;");
		    	chatMessage = chatMessage.replace(">", "&gt;");
				boolean hasGallery = msg.getBoolean();

				// Every field has already been read, so dropping a line from an ignored sender
				// leaves nothing unread.
				if (SessionManager.isIgnored(playerId)) break;

				try
				{
					HashMap<String, Object> hashMap = new HashMap<String, Object>();

					hashMap.put("recipient", recipientId);
					hashMap.put("id", playerId);
					hashMap.put("name", playerName);
					hashMap.put("message", Html.fromHtml(chatMessage).toString());
					hashMap.put("revision", String.valueOf(revision));
					hashMap.put("reputation", reputation);
					hashMap.put("rank", rank);
					hashMap.put("hasGallery", hasGallery);

					if (!isFreeDoodleMode) chatMessages.add(hashMap);
				}
				catch (Exception ex)
				{
			    	
				}
				try
				{
					chatAdapter.notifyDataSetChanged();
				}
				catch (Exception ex)
				{
			    	
				}
				try
				{
					overlayChatAdapter.notifyDataSetChanged();
				}
				catch (Exception ex)
				{
			    	
				}
				break;
			}
			
			// Opcode 5477 shows the like banner for a player's sketch: "Name's sketch" in English,
			// "Names Sketch" otherwise.
			case 5477:
			{				
				String playerName = msg.getString();
				
				if (SessionManager.isEnglish())
				{
					((TextView)findViewById(R.id.textLike)).setText(playerName + "'s sketch");
				}
				else
				{
					((TextView)findViewById(R.id.textLike)).setText(playerName + "s Sketch");
				}
				((RelativeLayout)findViewById(R.id.likeImageLayout)).setVisibility(View.VISIBLE);
				// LikeHandler hides the banner once more than 10 s have passed since this moment.
				likeTimestamp = System.currentTimeMillis();
				
				break;
			}
			
			// Opcode 5633 reports a friend action: action name, success flag and a message shown
			// as a toast.
			case 5633:
			{
				String action = msg.getString();
				boolean success = msg.getBoolean();
				Toast.makeText(this, msg.getString(), Toast.LENGTH_LONG).show();
				try
				{
					// String.matches compares the whole string against the pattern, so only
					// exactly "add" matches. The try catches the case where no profile dialog
					// exists.
					if (success && action.matches("add"))
					{
						((Button)profileState.view.findViewById(R.id.addfriendbutton)).setVisibility(View.GONE);
					}
				}
				catch (Exception ex)
				{
				}
				break;
			}
			
			// Opcode 5634 replaces the watched ids with the count of ints that follows.
			case 5634:
			{
				int temp = msg.getInt();
				SessionManager.clearWatchedIds();
				for (int i = 0; i < temp; i++)
				{
					SessionManager.addWatchedId(msg.getInt());
				}
				break;
			}
			
			// Opcode 5712 is a private message. It is read as remote id, player id, remote name,
			// revision, rank, reputation, one ignored boolean and text; a recipient name follows
			// only when the two ids differ.
			case 5712:
			{
				int remoteId = msg.getInt();
				int playerId = msg.getInt();
				String remoteName = msg.getString();
				int revision = msg.getInt();
				int rank = msg.getInt();
				int reputation = msg.getInt();
				// This boolean is read only to move past it.
				msg.getBoolean();
				String message = msg.getString();		
				String recipient = "";
				message = message.replace("<", "&lt;");
				message = message.replace(">", "&gt;");
		    	
				// The trailing recipient name exists only when the two ids differ, and a failed
				// read leaves recipient empty.
				if (remoteId != playerId)
				{
					try
					{
						recipient = msg.getString();
					}
					catch (Exception ex)
					{
		        		
					}
				}
				
				// The profile chat gets the message when either id matches the open profile. A
				// sender matching the profile also calls acceptMatchingRequests. The try block
				// keeps failures here from stopping the main-chat entry below.
				try
				{
					if (((profileState != null) && (remoteId == profileState.playerId))
							|| (playerId == profileState.playerId))		
					{
						profileState.addProfileMessage(playerId, System.currentTimeMillis(),
								Html.fromHtml(message).toString());
					}
						
					if ((profileState != null) && (profileState.playerId == playerId))
					{
						SessionManager.acceptMatchingRequests(playerId, 0);
					}
				}
				catch (Exception ex)
				{
					
				}
	
				// The ignore check uses remoteId and runs after the profile update, so a profile
				// dialog still receives the message.
				if (SessionManager.isIgnored(remoteId)) break;
				
				try
				{
					HashMap<String, Object> hashMap = new HashMap<String, Object>();

					hashMap.put("recipient", -1);
					hashMap.put("id", playerId);
					hashMap.put("name", remoteName);
					// When the two ids match, the text is stored as is and the private-chat sound
					// plays. Otherwise it is prefixed "[-> recipient] ", for example "[-> Ann]
					// hi".
					if (playerId == remoteId)
					{
						hashMap.put("message", Html.fromHtml(message).toString());
		        		Audio.play(R.raw.privatechat);
					}
					else hashMap.put("message", Html.fromHtml("[-> " + recipient + "] " + message).toString());
					hashMap.put("revision", String.valueOf(revision));
					hashMap.put("reputation", reputation);
					hashMap.put("rank", rank);						
	
					if (!isFreeDoodleMode) chatMessages.add(hashMap);
				}
				catch (Exception ex)
				{
			    	
				}
				try
				{
					chatAdapter.notifyDataSetChanged();
				}
				catch (Exception ex)
				{
			    	
				}
				try
				{
					overlayChatAdapter.notifyDataSetChanged();
				}
				catch (Exception ex)
				{
			    	
				}
				break;
			}
			
			// Opcode 5718 delivers stored profile messages, but only when they belong to the open
			// profile. Each entry is sender id, age and text, escaped like live chat.
			case 5718:
			{
				int profileId = msg.getInt();
				if ((profileState != null) && (profileState.playerId == profileId))
				{
					int temp = msg.getInt();
					for (int i = 0; i < temp; i++)
					{
						int senderId = msg.getInt();
						int age = msg.getInt();
						String message = msg.getString();
						message = message.replace("<", "&lt;");
						message = message.replace(">", "&gt;");
						// The timestamp is the current time minus the age, so the age is treated
						// as milliseconds; an age of 60000 dates the message one minute back.
						profileState.addProfileMessage(senderId, System.currentTimeMillis() - age,
								Html.fromHtml(message).toString());
					}
				}
				break;
			}
			
			// Both opcodes are handed whole to SessionManager.handlePacket.
			case 5744:
			case 5745:
				SessionManager.handlePacket(msg);
				break;
				
			// Opcode 5895 rebuilds one entry's player set: RoomManager.clearPlayers, then the
			// count of int pairs that follows.
			case 5895:
			{
				int entryId = msg.getInt();
				int temp = msg.getInt();
				RoomManager.clearPlayers(entryId);
				for (int i = 0; i < temp; i++)
				{
					// Java evaluates arguments left to right, so the two msg.getInt() calls are
					// read in payload order.
					RoomManager.updatePlayer(entryId, msg.getInt(), msg.getInt());
				}
				break;
			}
			
			// Opcode 5896 changes one player of an entry: a true flag updates it with two ints,
			// false removes it by one int.
			case 5896:
			{
				int entryId = msg.getInt();
				if (msg.getBoolean())
				{
					RoomManager.updatePlayer(entryId, msg.getInt(), msg.getInt());
				}
				else
				{
					RoomManager.removePlayer(entryId, msg.getInt());
				}
				break;
			}
			
			// The ad flag is toggled by opcodes 6000 and 6001 and carried through saved state.
			case 6000:
				showAds = true;
				break;
				
			case 6001:
				showAds = false;
				break;
				
			case 8192:
				Toast.makeText(this, msg.getString(), Toast.LENGTH_LONG).show();
				break;
				
			// Opcode 5638 fills the open profile's friend list. Each row is id, name, revision,
			// ignored int, reputation, ignored int, permissions, gallery flag, online flag and
			// then a friend flag.
			case 5638:
			{				
				try
				{
					int friendListId = msg.getInt();								
		
					// A list id of 0 or below ends processing here.
					if (friendListId <= 0) break;
					
					int temp = msg.getInt();	

					Log.i("LobbyScreen", "Sv_RequestFriendList " + friendListId + " " + temp);
										
					for (int i = 0; i < temp; i++)
					{
						try
						{
							int playerId = msg.getInt();
							String playerName = msg.getString();
							int revision = msg.getInt();
							msg.getInt();
							int reputation = msg.getInt();
							msg.getInt();
							int permissions = msg.getInt();
							boolean hasGallery = msg.getBoolean();
							boolean isOnline = msg.getBoolean();
							boolean isFriend = false;
							
							if (friendListId < 0)
							{				
								if (msg.getShort() == 2)
								{								
								}
							}
							else
							{
								isFriend = msg.getBoolean();
							}
							
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
		
							hashMap.put("id", playerId);
							hashMap.put("name", playerName);
							hashMap.put("revision", String.valueOf(revision));
							hashMap.put("reputation", reputation);
							hashMap.put("permissions", permissions);
							hashMap.put("rank", 0);
							hashMap.put("hasGallery", hasGallery);
							hashMap.put("isOnline", isOnline);
							hashMap.put("isFriend", isFriend);
		
							// Rows are appended to profileState.friends without clearing it first.
							// A missing profile throws, and the outer catch absorbs it.
							profileState.friends.add(hashMap);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}					
					}
					
					profileState.friendsAdapter.notifyDataSetChanged();
				}
				catch (Exception ex)
				{
				
				}
				break;
			}
			
			// Opcode 5939 fills the open profile's sketch grid. The header is player id, name,
			// revision, reputation, rank and count; each sketch is id, float score and word.
			case 5939:
			{
				try
				{
					int playerId = msg.getInt();								
		
					// Replies for a player other than the open profile are ignored, because the
					// player id is checked before anything else is read.
					if (playerId != profileState.playerId) break;
					
					String playerName = msg.getString();
					int playerRevision = msg.getInt();														
					int playerReputation = msg.getInt();
					int playerRank = msg.getInt();									
					int temp = msg.getInt();
					
					profileState.sketches.clear();
										
					for (int i = 0; i < temp; i++)
					{
						try
						{
							int id = msg.getInt();
							float score = msg.getFloat();
							// Truncates the score to one decimal: 7.86 becomes (int)78.6 = 78,
							// then 7.8.
							score = (int)(score * 10);
							score = score / 10;
							String word = msg.getString();
													
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
		
							hashMap.put("id", id);
							hashMap.put("word", word);
																	
							hashMap.put("score", score);							
							hashMap.put("playerId", playerId);
							hashMap.put("playerName", playerName);
							hashMap.put("playerRevision", playerRevision);
							hashMap.put("playerReputation", playerReputation);
							hashMap.put("playerPermissions", playerRank);
							
							profileState.sketches.add(hashMap);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}					
					}
							
					profileState.sketchesAdapter.notifyDataSetChanged();
				}
				catch (Exception ex)
				{
				
				}
				break;
			}
			
			// Opcode 5512 fills the achievements dialog: player name, completion percent, count,
			// then per achievement id, max level, name, title, description, level, progress and
			// progress max. If the dialog view does not exist yet, the outer try absorbs the
			// failure.
			case 5512:
			{
				try
				{
					String playerName = msg.getString();
					int completePercent = msg.getInt();
					int temp = msg.getInt();
					
					((TextView)achievementsView.findViewById(R.id.subheader)).setText(playerName + " "
							+ getText(R.string.descriptionAchievements1) + " " + completePercent + "% "
							+ getText(R.string.descriptionAchievements2));
					
					achievementsList.clear();
					
					for (int i = 0; i < temp; i++)
					{
						try
						{
							int achievementId = msg.getInt();
							int maxLevel = msg.getInt();
							String name = msg.getString();
							String title = msg.getString();
							String description = msg.getString();
							int level = msg.getInt();
							int progress = msg.getInt();
							int progressMax = msg.getInt();
							
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							
							hashMap.put("achievementId", achievementId);
							hashMap.put("name", name);
							// Multi-level achievements with at least one level get a level suffix,
							// for example "Painter - L2".
							hashMap.put("title", title + ((maxLevel > 1) && (level > 0) ? " - L" + level : ""));
							hashMap.put("description", description);
							// Share of levels reached, rounded: max level 3 and level 2 give
							// 100/3*2 = 66.67, rounded to 67.
							hashMap.put("image_percent", Math.round(100.0f / maxLevel * level));
							
							// A progress value is shown only for multi-level achievements that are
							// not yet maxed; 25 of 40 gives 62.5, rounded to 63. Single-level or
							// maxed achievements are complete exactly when level equals max level.
							if ((maxLevel > 1) && (level < maxLevel))
							{
								hashMap.put("hasProgress", true);
								hashMap.put("progress", (int)Math.round(100.0 / progressMax * progress));
								hashMap.put("complete", false);
							}
							else
							{
								hashMap.put("hasProgress", false);
								hashMap.put("complete", level == maxLevel);
							}
							
							achievementsList.add(hashMap);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
					
					achievementsAdapter.notifyDataSetChanged();
				}
				catch (Exception ex)
				{
					
				}
				break;
			}
				
			// Opcode 5510 fills the open profile dialog. It reads a fixed list of stats, flags and
			// strings, updates every field in the view, then requests more data with opcodes 5717,
			// 5637 and, when a gallery exists, 5728. Both nested catch blocks log and return true.
			case 5510:
			{
				try
				{
					int playerId = msg.getInt();
				 	String playerName = msg.getString();
		            msg.getInt();
		            msg.getInt();
		            int rank = msg.getInt();
		            int reputation = msg.getInt();
		            int profileCompletePercent = msg.getInt();
		            		            
					int profileDrawings = msg.getInt();
					int profileOnlineTime = msg.getInt();
					int profileKicks = msg.getInt();
					int profileLikes = msg.getInt();
					int profileTopSketch = msg.getInt();
					int profileFriendsList = msg.getInt();
								
					boolean hasGallery = msg.getBoolean();
					int profileLastOnline = msg.getInt();
					String profileLocationCountry = msg.getString();
					String profileLocationCity = msg.getString();
					int minReputation = msg.getInt();
					boolean isTroll = msg.getBoolean();
					boolean profileIsVisible = msg.getBoolean();
					boolean profileInFriendsList = msg.getBoolean();
					String profileExists = msg.getString();
						
					profileState.playerId = playerId;
					profileState.playerName = playerName;
					
					try
					{
			            // Without a gallery, the "Gallery" tab button is disabled by its label.
			            // With one, a 5938 request is sent for it. The label must match the one
			            // added in createProfileDialog.
			            if (!hasGallery)
			            {
			            	((FullscreenDialog)profileState.dialog).builder.disableButton("Gallery");
			            }
			            else
			            {
			            	GenericMessage packet = new LoginQueryMessage((short) 5938);
							packet.putInt(playerId);
							PolarisNet.sendPacket(packet);
			            }
						
						// The local player's own profile disables the "Chat" tab; for anyone else
						// acceptMatchingRequests is called.
						if (playerId == PolarisMultiplayerActivity.playerId)
						{
							profileState.builder.disableButton("Chat");
						}
						else
						{
							SessionManager.acceptMatchingRequests(playerId, 0);
						}
						
						((TextView)profileState.view.findViewById(R.id.reputation_value)).setText(String.valueOf(reputation));
						((TextView)profileState.view.findViewById(R.id.ranking_value)).setText(String.valueOf(rank) + ".");
						((TextView)profileState.view.findViewById(R.id.drawings_value)).setText(String.valueOf(profileDrawings));
						((TextView)profileState.view.findViewById(R.id.likes_value)).setText(String.valueOf(profileLikes));
			        	((TextView)profileState.view.findViewById(R.id.kicks_value)).setText(String.valueOf(profileKicks));						
						((TextView)profileState.view.findViewById(R.id.topsketches_value)).setText(String.valueOf(profileTopSketch));
						((TextView)profileState.view.findViewById(R.id.friends_value)).setText(String.valueOf(profileFriendsList));
						
						((Button)profileState.view.findViewById(R.id.buttonShowAchievements)).setText(String.valueOf(profileCompletePercent) + "%");
						((Button)profileState.view.findViewById(R.id.buttonShowAchievements)).setVisibility(View.VISIBLE);
						((Button)profileState.view.findViewById(R.id.buttonShowAchievements)).setOnClickListener(new GameReportClickListener(this, playerId));

						((ImageView)profileState.view.findViewById(R.id.reward1)).setVisibility(View.GONE);
						((ImageView)profileState.view.findViewById(R.id.reward2)).setVisibility(View.GONE);
						((ImageView)profileState.view.findViewById(R.id.reward3)).setVisibility(View.GONE);
						
			            // Reward stars follow the level bucket. Buckets 1 to 3 show one bronze,
			            // silver or gold star. Buckets 4 to 6 show gold plus a second bronze,
			            // silver or gold. Buckets 7 to 9 show two golds plus a third bronze,
			            // silver or gold. Any other bucket leaves all three hidden.
			            switch (SessionManager.getLevelBucket(reputation))
			            {
			            case 1:
							((ImageView)profileState.view.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_bronze_3);
			            	break;
			            case 2:
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_silver_3);
			            	break;
			            case 3:
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
			            	break;
			            case 4:
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
			            	((ImageView)profileState.view.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_bronze_3);
			            	break;
			            case 5:
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
			            	((ImageView)profileState.view.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_silver_3);
			            	break;
			            case 6:
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
			            	((ImageView)profileState.view.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
			            	break;
			            case 7:
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
			            	((ImageView)profileState.view.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
			            	((ImageView)profileState.view.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_bronze_3);
			            	break;
			            case 8:
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
			            	((ImageView)profileState.view.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
			            	((ImageView)profileState.view.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_silver_3);
			            	break;
			            case 9:
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
			            	((ImageView)profileState.view.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
			            	((ImageView)profileState.view.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
			            	((ImageView)profileState.view.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_gold_3);
			            	break;
			            }
			            			            
			            // online time is given in minutes
			    		int days = profileOnlineTime/(60*24);
			    		// Splits the minutes into days, hours and minutes. 1565 gives 1 day with
			    		// 125 left over, so 2 hours and 5 minutes, shown as "1d 2h"; 95 gives "1h
			    		// 35m". Minutes are shown only when days is 0, and a whole day count with
			    		// 0 hours shows just "1d ".
			    		int hours = profileOnlineTime%(60*24);					    		
			    		int minutes = hours%60;
			    		hours = hours/60; 
			    		
			    		String text = "";
			    		if (days > 0) text = days + "d ";
			    		if ((hours > 0) && (days == 0)) text = text + hours + "h ";
			    		if ((hours > 0) && (days > 0)) text = text + hours + "h";
			    		if (days == 0) text = text + minutes + "m";			    		
			    			        				
						((TextView)profileState.view.findViewById(R.id.onlinetime_value)).setText(String.valueOf(text));
						
						// For a hidden profile, last-online is shown in whole days from the
						// minutes value and the location row is hidden. 10000 minutes is 166
						// hours, so "6d"; more than 7 days shows ">7d"; a negative value hides the
						// row.
						if (!profileIsVisible)
						{
							if (profileLastOnline >= 0)
							{
				        		hours = profileLastOnline/60;
				        		days = hours/24;									
				        		
				        		if (days > 7)
				        		{
									((TextView)profileState.view.findViewById(R.id.lastonline_value)).setText(">7d");
				        		}
				        		else
				        		{
									((TextView)profileState.view.findViewById(R.id.lastonline_value)).setText(days + "d");
				        		}
							}
							else
							{
								((TextView)profileState.view.findViewById(R.id.lastonline)).setVisibility(View.GONE);
								((TextView)profileState.view.findViewById(R.id.lastonline_value)).setVisibility(View.GONE);
							}
							
							((TextView)profileState.view.findViewById(R.id.location)).setVisibility(View.GONE);
							((TextView)profileState.view.findViewById(R.id.location_value)).setVisibility(View.GONE);
						}
						else
						{
							// For a visible profile, the location is the city in green, or the
							// country in blue when the city is empty, and the last-online row is
							// hidden.
							if (profileLocationCity.length() > 0)
							{
								((TextView)profileState.view.findViewById(R.id.location_value)).setText(profileLocationCity);
								((TextView)profileState.view.findViewById(R.id.location_value)).setTextColor(Color.rgb(0, 150, 0));
							}
							else
							{
								((TextView)profileState.view.findViewById(R.id.location_value)).setText(profileLocationCountry);
								((TextView)profileState.view.findViewById(R.id.location_value)).setTextColor(Color.BLUE);
							}
							((TextView)profileState.view.findViewById(R.id.lastonline)).setVisibility(View.GONE);
							((TextView)profileState.view.findViewById(R.id.lastonline_value)).setVisibility(View.GONE);
						}
						
						// The profile's name is compared as plain text with the local player's name.
						if (playerName.equals(PolarisMultiplayerActivity.playerName))
						{
							((Button)profileState.view.findViewById(R.id.kickbutton)).setVisibility(View.GONE);
						}
						else
						{
							((Button)profileState.view.findViewById(R.id.kickbutton)).setVisibility(View.VISIBLE);
						}
						
						// The same own-name test hides the ignore button.
						if (playerName.equals(PolarisMultiplayerActivity.playerName))
						{
							((Button)profileState.view.findViewById(R.id.ignorebutton)).setVisibility(View.GONE);
						}
						else
						{
							((Button)profileState.view.findViewById(R.id.ignorebutton)).setVisibility(View.VISIBLE);
						}
												
						// The ignore button's label reflects SessionManager's current ignore state
						// for this id.
						if (SessionManager.isIgnored(playerId))
						{
							((Button)profileState.view.findViewById(R.id.ignorebutton)).setText(R.string.unignoreButton);
						}
						else
						{
							((Button)profileState.view.findViewById(R.id.ignorebutton)).setText(R.string.ignoreButton);
						}
						
						((Button)profileState.view.findViewById(R.id.ignorebutton)).setTypeface(SessionManager.getPurisaFont());
						((TextView)profileState.view.findViewById(R.id.isfriendhint)).setTypeface(SessionManager.getPurisaFont());
						
						// The friend hint is only ever made visible here, never hidden; the dialog
						// is rebuilt for each profile.
						if (profileInFriendsList)
						{
							((TextView)profileState.view.findViewById(R.id.isfriendhint)).setVisibility(View.VISIBLE);
						}						
						
						((Button)profileState.view.findViewById(R.id.addfriendbutton)).setTypeface(SessionManager.getPurisaFont());
						((TextView)profileState.view.findViewById(R.id.friendrequestpending)).setTypeface(SessionManager.getPurisaFont());
						((TextView)profileState.view.findViewById(R.id.friendrequestblocked)).setTypeface(SessionManager.getPurisaFont());
						
						// The relation string is matched exactly. "none" shows the add-friend
						// button, "none_blocked" the blocked text, and both pending values the
						// pending text. "blocked_own_profile", "friend" and unknown values change
						// nothing.
						if (profileExists.matches("none"))
						{
							((Button)profileState.view.findViewById(R.id.addfriendbutton)).setVisibility(View.VISIBLE);
						}							
						else if (profileExists.matches("none_blocked"))
						{
							((TextView)profileState.view.findViewById(R.id.friendrequestblocked)).setVisibility(View.VISIBLE);
						}
						else if (profileExists.matches("blocked_own_profile"))
						{
						}
						else if (profileExists.matches("friend"))
						{
						}
						else if (profileExists.matches("pending_you"))
						{							
							((TextView)profileState.view.findViewById(R.id.friendrequestpending)).setVisibility(View.VISIBLE);
						}
						else if (profileExists.matches("pending_other"))
						{
							((TextView)profileState.view.findViewById(R.id.friendrequestpending)).setVisibility(View.VISIBLE);
						}
						
						((Button)profileState.view.findViewById(R.id.ignorebutton)).setOnClickListener(new GameIgnoreButtonListener(this, playerId));						
						((Button)profileState.view.findViewById(R.id.addfriendbutton)).setOnClickListener(new GameAddMessageClickListener(this, playerId));
						
						// A positive minReputation shows a ban hint: values up to 100 include the
						// number, larger ones show the permanent text. If it is not positive, the
						// troll flag alone can show the troll hint.
						if (minReputation > 0)
						{
							((TextView)profileState.view.findViewById(R.id.isbannedhint)).setTypeface(SessionManager.getPurisaFont());
							
							if (minReputation <= 100)
							{
								((TextView)profileState.view.findViewById(R.id.isbannedhint)).setText(getString(R.string.banHint_1) + " "
										+ minReputation + " " + getString(R.string.banHint_2));
							}
							else
							{
								((TextView)profileState.view.findViewById(R.id.isbannedhint)).setText(R.string.banHintPermanent);
							}
							((TextView)profileState.view.findViewById(R.id.isbannedhint)).setVisibility(View.VISIBLE);
						}
						else if (isTroll)
						{
							((TextView)profileState.view.findViewById(R.id.isbannedhint)).setTypeface(SessionManager.getPurisaFont());
							((TextView)profileState.view.findViewById(R.id.isbannedhint)).setText(R.string.trollHint);
							((TextView)profileState.view.findViewById(R.id.isbannedhint)).setVisibility(View.VISIBLE);
						}
						
						// Follow-up requests each carry only the player id. The replies, such as
						// 5718 for stored messages, arrive through this same method.
						GenericMessage packet = new GenericMessage((short) 5717);
						packet.putInt(playerId);
						PolarisNet.sendPacket(packet);
						
						packet = new GenericMessage((short) 5637);
						packet.putInt(playerId);
						PolarisNet.sendPacket(packet);

						if (hasGallery)
						{
							packet = new GenericMessage((short) 5728);
							packet.putInt(playerId);
							PolarisNet.sendPacket(packet);					
						}
						
						// Returns early instead of breaking; the result is the same true as the
						// end of the method.
						return true;
					}				
					catch (Exception ex)
					{						
						ex.printStackTrace();
					}
					return true;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					return true;
				}
			}
			
			}
		}
		catch (Exception ex)
		{
			// report the failure to the server
			StringWriter stringWriter = new StringWriter();
			// The stack trace is written into a string and sent in one packet with opcode 6144 and
			// capacity 32000. The packet holds the SDK level, the device name and the trace text.
			PrintWriter printWriter = new PrintWriter(stringWriter);
			ex.getMessage();
			ex.printStackTrace(printWriter);

			GenericMessage packet = new GenericMessage((short) 6144, 32000);

			packet.putInt(Build.VERSION.SDK_INT);
			packet.putString(SessionManager.getDeviceName());
			packet.putString(stringWriter.toString());

			PolarisNet.sendPacket(packet);
		}
		return true;		
	}				   
    
    /**
     * Runs before every showing of any dialog, so each can be dismissed by touching outside it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
    {
    	dialog.setCanceledOnTouchOutside(true);
    }
    
    /**
     * Runs after onCreate, so the saved visibilities override the defaults onCreate set up. Keys
     * read here must match those written in onSaveInstanceState.
     */
    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(savedInstanceState.getInt("layoutChat"));
		((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(savedInstanceState.getInt("layoutDraw"));			
				
     	// Only raises showAds; a saved false leaves the current value.
     	if (savedInstanceState.getBoolean("showAds")) showAds = true;
		
		// The zoom icon and centre-button default follow the restored scale mode. The saved
		// centre-button visibility below is applied afterwards and takes precedence.
		drawArea.setScaleMode(savedInstanceState.getBoolean("zoommode"));		
		if (drawArea.isScaleMode())
		{
			((Button)findViewById(R.id.zoombutton)).setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.button_zoomout), null, null);
			((Button)findViewById(R.id.centerbutton)).setVisibility(View.VISIBLE);
		}
		else
		{
			((Button)findViewById(R.id.zoombutton)).setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.button_zoomin), null, null);
			((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
		}
				
		((Button)findViewById(R.id.undobutton)).setVisibility(savedInstanceState.getInt("undobutton"));
		((Button)findViewById(R.id.centerbutton)).setVisibility(savedInstanceState.getInt("centerbutton"));
		
		((Button)findViewById(R.id.zoombutton)).setVisibility(savedInstanceState.getInt("zoombutton"));
		// The overlay chat's saved key is "mConversationViewOverlay".
		overlayChatList.setVisibility(savedInstanceState.getInt("mConversationViewOverlay"));
		
		isFreeDoodleMode = savedInstanceState.getBoolean("isFreeDoodleMode");			
		
		((Button)findViewById(R.id.hintbutton)).setVisibility(savedInstanceState.getInt("hintbutton"));
		((Button)findViewById(R.id.skipbutton)).setVisibility(savedInstanceState.getInt("skipbutton"));
		((Button)findViewById(R.id.savebutton)).setVisibility(savedInstanceState.getInt("savebutton"));
		((Button)findViewById(R.id.sharebutton)).setVisibility(savedInstanceState.getInt("sharebutton"));
		((TextView)findViewById(R.id.titleBarRight)).setVisibility(savedInstanceState.getInt("titleBarRight"));
		((TextView)findViewById(R.id.wordhintOverlay)).setVisibility(savedInstanceState.getInt("wordhintOverlay"));
		((TextView)findViewById(R.id.wordhintOverlay)).setText(savedInstanceState.getCharSequence("wordhintOverlayText"));		
		
		// onSaveInstanceState always writes this key, so it is present when the bundle came from
		// there.
		currentTurnWord = savedInstanceState.getCharSequence("currentTurnWord").toString();
		
		// The toolbar icons are rebuilt from the draw area's own tool, size and colour rather than
		// from the bundle.
		updateToolIcons(drawArea.getTool(), drawArea.getSize(), drawArea.getRed(), drawArea.getGreen(), drawArea.getBlue());
		
		// Room data comes back from the bundle, so the title data matches what was saved; the
		// visible title text itself comes from the static leftTitle.
		roomName = savedInstanceState.getString("roomName");
		dictionaryName = savedInstanceState.getString("dictionaryName");
		langCode = savedInstanceState.getString("langCode");
		maxActors = savedInstanceState.getInt("maxActors");
		numActors = savedInstanceState.getInt("numActors");				
		roomState = savedInstanceState.getInt("state");

		try
		{
			// The chat and player lists are swapped only when the switch button exists in this
			// layout.
			if (switchChatButton != null)
			{
		    	if (savedInstanceState.getBoolean("chatVisible"))
		    	{
		    		chatListView.setVisibility(View.VISIBLE);
		    		playerListView.setVisibility(View.GONE);
		        	switchChatButton.setBackgroundResource(R.drawable.btn_switch_chat);
		    	}
		    	else
		    	{
		    		chatListView.setVisibility(View.GONE);
		    		playerListView.setVisibility(View.VISIBLE);
		    		switchChatButton.setBackgroundResource(R.drawable.btn_switch_playerlist);
		    	}
			}
		}
		catch (Exception ex)
		{			
		}
	}
	
    /**
     * Resumes network reads, which are blocked whenever the screen finishes on a disconnect or
     * leaves the room.
     */
    @Override
	public void onResume()
    {
	    super.onResume();
	    
	    setNetworkReadBlockEnabled(false);
	}

    /**
     * Records panel and button visibilities as ints, together with flags, the word hint and room
     * data. It sets keepChatLogAndPlayerList so onCreate keeps the static lists. Finally it
     * dismisses and removes the argument-driven dialogs, so none is restored with stale arguments.
     */
    @Override
	public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	
		// View.getVisibility returns VISIBLE, INVISIBLE or GONE, and onRestoreInstanceState passes
		// these values straight back to setVisibility.
		outState.putInt("layoutChat", ((LinearLayout)findViewById(R.id.layoutChat)).getVisibility());
		outState.putInt("layoutDraw", ((LinearLayout)findViewById(R.id.layoutDraw)).getVisibility());
		
		outState.putInt("undobutton", ((Button)findViewById(R.id.undobutton)).getVisibility());
		outState.putInt("centerbutton", ((Button)findViewById(R.id.centerbutton)).getVisibility());

		outState.putInt("zoombutton", ((Button)findViewById(R.id.zoombutton)).getVisibility());
		outState.putInt("mConversationViewOverlay", overlayChatList.getVisibility());				
		outState.putInt("hintbutton", ((Button)findViewById(R.id.hintbutton)).getVisibility());		
		outState.putInt("skipbutton", ((Button)findViewById(R.id.skipbutton)).getVisibility());				
		outState.putInt("savebutton", ((Button)findViewById(R.id.savebutton)).getVisibility());
		outState.putInt("sharebutton", ((Button)findViewById(R.id.sharebutton)).getVisibility());
		outState.putInt("titleBarRight", ((TextView)findViewById(R.id.titleBarRight)).getVisibility());
		outState.putBoolean("isFreeDoodleMode", isFreeDoodleMode);
		outState.putBoolean("zoommode", drawArea.isScaleMode());
		outState.putBoolean("showAds", showAds);
		
		// Reads back the values just written.
		isFreeDoodleMode = outState.getBoolean("isFreeDoodleMode");						
		
		((Button)findViewById(R.id.hintbutton)).setVisibility(outState.getInt("hintbutton"));
		((Button)findViewById(R.id.skipbutton)).setVisibility(outState.getInt("skipbutton"));				
		((Button)findViewById(R.id.savebutton)).setVisibility(outState.getInt("savebutton"));		
		((Button)findViewById(R.id.sharebutton)).setVisibility(outState.getInt("sharebutton"));
		((TextView)findViewById(R.id.titleBarRight)).setVisibility(outState.getInt("titleBarRight"));		
		// The hint text is saved as a CharSequence, so restoring it keeps its bold and underline
		// spans.
		outState.putInt("wordhintOverlay", ((TextView)findViewById(R.id.wordhintOverlay)).getVisibility());
		outState.putCharSequence("wordhintOverlayText", ((TextView)findViewById(R.id.wordhintOverlay)).getText());
		
		outState.putCharSequence("currentTurnWord", currentTurnWord);
				
		outState.putString("roomName", roomName);
		outState.putString("dictionaryName", dictionaryName);
		outState.putString("langCode", langCode);
		outState.putInt("maxActors", maxActors);
		outState.putInt("numActors", numActors);				
		outState.putInt("state", roomState);
		
    	// A chat list that is not GONE counts as visible, including INVISIBLE.
    	if (chatListView.getVisibility() == View.GONE)
    	{
        	outState.putBoolean("chatVisible", false);
    	}
    	else
    	{
	    	outState.putBoolean("chatVisible", true);
    	}
    	
	    // Tells onCreate to reuse the static chat and player lists instead of creating empty ones.
	    outState.putBoolean("keepChatLogAndPlayerList", true);

	    // removeDialog drops the cached dialog, so the next showDialog for that id calls
	    // onCreateDialog again with fresh arguments. resetProfile first dismisses the dialog and
	    // detaches its lists.
	    try
	    {
	    	if (profileState != null)
	    	{
	    		profileState.resetProfile();
	    		removeDialog(5);
	    	}
	    }
	    catch (Exception ex)
	    {
	    }
	    
	    // The same dismiss and remove pattern for the achievements, sketch and kick dialogs. Each
	    // is in its own try so one failure does not skip the others.
	    try
	    {
	    	if (achievementsDialog != null)
	    	{
	    		achievementsDialog.dismiss();
	    		removeDialog(29);
	    	}
	    }
	    catch (Exception ex)
	    {
	    }
	    
	    try
	    {
	    	if (sketchDialog != null)
	    	{
	    		sketchDialog.dismiss();
	    		removeDialog(20);
	    	}
	    }
	    catch (Exception ex)
	    {
	    }	    
	    
	    try
	    {
	    	if (kickDialog != null)
	    	{
	    		kickDialog.dismiss();
	    		removeDialog(21);
	    	}
	    }
	    catch (Exception ex)
	    {
	    }
    }
    
	@Override
	protected void onStop()
	{
		super.onStop();		
	}
	
	/**
	 * Sets the chat panel's size in pixels from the longer display side and the orientation: width
	 * in landscape, height in portrait, with a smaller height while the keyboard is up. The
	 * branches are tested top to bottom and the first match wins.
	 */
	private void adjustChatLayoutSize()
	{
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Displays up to 320 px: width 140 in landscape, height 60 or 120 in portrait depending on
		// the keyboard.
		if (Math.max(display.getWidth(), display.getHeight()) <= 320)
		{
			ViewGroup.LayoutParams layoutParams =
				((LinearLayout)findViewById(R.id.layoutChat)).getLayoutParams();
			
			if (SessionManager.isLandscape())
			{
				layoutParams.width = 140;
			}
			else
			{
				if (keyboardVisible)
				{
					layoutParams.height = 60;
				}
				else
				{
					layoutParams.height = 120;
				}
			}
			
			((LinearLayout)findViewById(R.id.layoutChat)).setLayoutParams(layoutParams);
		}
		else if (Math.max(display.getWidth(), display.getHeight()) <= 480 &&
				SessionManager.isPortrait())
		{
			// Portrait up to 480 px: height 90 with the keyboard, 160 without.
			ViewGroup.LayoutParams layoutParams =
				((LinearLayout)findViewById(R.id.layoutChat)).getLayoutParams();
			
			if (keyboardVisible)
			{
				layoutParams.height = 90;
			}
			else
			{
				layoutParams.height = 160;
			}
			
			((LinearLayout)findViewById(R.id.layoutChat)).setLayoutParams(layoutParams);			
		}
		else if (Math.max(display.getWidth(), display.getHeight()) <= 480 &&
				SessionManager.isLandscape())
		{
			// Landscape up to 480 px: width 200.
			ViewGroup.LayoutParams layoutParams =
				((LinearLayout)findViewById(R.id.layoutChat)).getLayoutParams();
			
			layoutParams.width = 200;
			
			((LinearLayout)findViewById(R.id.layoutChat)).setLayoutParams(layoutParams);			
		}
		else if (Math.max(display.getWidth(), display.getHeight()) <= 854 &&
				SessionManager.isLandscape())
		{
			// Landscape up to 854 px: width 300.
			ViewGroup.LayoutParams layoutParams =
			((LinearLayout)findViewById(R.id.layoutChat)).getLayoutParams();
			
			layoutParams.width = 300;
			
			((LinearLayout)findViewById(R.id.layoutChat)).setLayoutParams(layoutParams);
		}
		else if (Math.max(display.getWidth(), display.getHeight()) <= 854 &&
				SessionManager.isPortrait())
		{
			// Portrait up to 854 px: height 175 with the keyboard, 300 without.
			ViewGroup.LayoutParams layoutParams =
			((LinearLayout)findViewById(R.id.layoutChat)).getLayoutParams();
			
			if (keyboardVisible)
			{
				layoutParams.height = 175;
			}
			else
			{
				layoutParams.height = 300;
			}
			
			((LinearLayout)findViewById(R.id.layoutChat)).setLayoutParams(layoutParams);
		}
		else if (Math.max(display.getWidth(), display.getHeight()) <= 1000 &&
				SessionManager.isPortrait())
		{
			// Portrait up to 1000 px: height 200 or 325. There is no landscape branch for this
			// range, so a 1000 by 600 landscape display falls through to the scaled case with
			// factor 1.0, giving width 440.
			ViewGroup.LayoutParams layoutParams =
			((LinearLayout)findViewById(R.id.layoutChat)).getLayoutParams();
			
			if (keyboardVisible)
			{
				layoutParams.height = 200;
			}
			else
			{
				layoutParams.height = 325;
			}
			
			((LinearLayout)findViewById(R.id.layoutChat)).setLayoutParams(layoutParams);
		}		
		else if (Math.min(display.getWidth(), display.getHeight()) <= 720 &&
				(Math.max(display.getWidth(), display.getHeight()) > 1000) &&
				SessionManager.isLandscape())
		{
			((LinearLayout)findViewById(R.id.layoutChat)).getLayoutParams().width = 440;
		}
		else if (Math.min(display.getWidth(), display.getHeight()) <= 720 &&
				(Math.max(display.getWidth(), display.getHeight()) > 1000) &&
				SessionManager.isPortrait())
		{
			// Portrait with a shorter side of at most 720 and a longer side above 1000 px: height
			// 240 or 350.
			ViewGroup.LayoutParams layoutParams =
				((LinearLayout)findViewById(R.id.layoutChat)).getLayoutParams();
			
			if (keyboardVisible)
			{
				layoutParams.height = 240;
			}
			else
			{
				layoutParams.height = 350;
			}
			
			((LinearLayout)findViewById(R.id.layoutChat)).setLayoutParams(layoutParams);				
		}
		else		
		{
			// All larger displays scale from 1000 px. A 1920 px longer side gives factor 1.92, so
			// width 844 in landscape, or height 460 with the keyboard and 672 without in portrait.
			float factor = Math.max(display.getWidth(), display.getHeight())/(float)1000;
			
			ViewGroup.LayoutParams layoutParams =
				((LinearLayout)findViewById(R.id.layoutChat)).getLayoutParams();
			
			if (SessionManager.isLandscape())
			{
				layoutParams.width = (int)(factor*440);				
			}
			else
			{
				if (keyboardVisible)
				{
					layoutParams.height = (int)(factor*240);
				}
				else
				{
					layoutParams.height = (int)(factor*350);
				}				
			}
			
			((LinearLayout)findViewById(R.id.layoutChat)).setLayoutParams(layoutParams);
		}		
	}
	
	/**
	 * Builds the brush and size popup menus and attaches click listeners to every toolbar button.
	 */
	private void setupToolbarMenus()
	{
		// Starts the toolbar icons at tool 0, size 1 and black, matching the brush set when the
		// local player's drawing turn begins.
		updateToolIcons(0, 1, 0, 0, 0);

		ActionItem actionItem0 = new ActionItem(0, getString(R.string.buttonBrushPencil),
				getResources().getDrawable(R.drawable.button_brush_pencil));
		ActionItem actionItem1 = new ActionItem(1, getString(R.string.buttonBrushEraser),
				getResources().getDrawable(R.drawable.button_brush_eraser));
		ActionItem actionItem2 = new ActionItem(2, getString(R.string.buttonBrushSimple),
				getResources().getDrawable(R.drawable.button_brush_simple));
		ActionItem actionItem3 = new ActionItem(3, getString(R.string.buttonBrushSketch),
				getResources().getDrawable(R.drawable.button_brush_sketch));
		ActionItem actionItem4 = new ActionItem(4, getString(R.string.buttonBrushFur),
				getResources().getDrawable(R.drawable.button_brush_fur));
		ActionItem actionItem5 = new ActionItem(5, getString(R.string.buttonBrushWeb),
				getResources().getDrawable(R.drawable.button_brush_web));
		ActionItem actionItem6 = new ActionItem(6, getString(R.string.buttonBrushFuturistic),
				getResources().getDrawable(R.drawable.button_brush_futuristic));
		
		// Pencil, eraser, simple and sketch, item ids 0 to 3, are always added. Ids 4 to 6 are
		// added only with the premiumArtistKit attribute.
		brushMenu = new QuickAction(this, 1);
		brushMenu.addActionItem(actionItem0, 10);
		brushMenu.addActionItem(actionItem1, 10);
		brushMenu.addActionItem(actionItem2, 10);
		brushMenu.addActionItem(actionItem3, 10);
		
		// getAttributeValueInteger defaults to 0 here, so without the attribute the extra brushes
		// stay out of the menu.
		if (PolarisNet.getAttributeValueInteger("premiumArtistKit", 0) == 1)
		{
			brushMenu.addActionItem(actionItem4, 10);
			brushMenu.addActionItem(actionItem5, 10);
			brushMenu.addActionItem(actionItem6, 10);
		}
		
		// Item ids equal the tool numbers that updateToolIcons switches on.
		brushMenu.setOnActionItemClickListener(new QuickActionItemClickListener2(this));

		// Size items 0 to 5 correspond to the size cases in updateToolIcons.
		ActionItem sizeItem0 = new ActionItem(0, getString(R.string.buttonSize0), getResources()
				.getDrawable(R.drawable.button_size_0));
		ActionItem sizeItem1 = new ActionItem(1, getString(R.string.buttonSize1), getResources()
				.getDrawable(R.drawable.button_size_1));
		ActionItem sizeItem2 = new ActionItem(2, getString(R.string.buttonSize2), getResources()
				.getDrawable(R.drawable.button_size_2));
		ActionItem sizeItem3 = new ActionItem(3, getString(R.string.buttonSize3), getResources()
				.getDrawable(R.drawable.button_size_3));
		ActionItem sizeItem4 = new ActionItem(4, getString(R.string.buttonSize4), getResources()
				.getDrawable(R.drawable.button_size_4));
		ActionItem sizeItem5 = new ActionItem(5, getString(R.string.buttonSize5), getResources()
				.getDrawable(R.drawable.button_size_5));
		
		sizeMenu = new QuickAction(this, 1);
		sizeMenu.addActionItem(sizeItem0, 10);
		sizeMenu.addActionItem(sizeItem1, 10);
		sizeMenu.addActionItem(sizeItem2, 10);
		sizeMenu.addActionItem(sizeItem3, 10);
		sizeMenu.addActionItem(sizeItem4, 10);
		sizeMenu.addActionItem(sizeItem5, 10);
		sizeMenu.setOnActionItemClickListener(new QuickActionItemClickListener(this));

		((Button)findViewById(R.id.brushbutton)).setOnClickListener(new GameMenuClickListener(this));
		((Button)findViewById(R.id.sizebutton)).setOnClickListener(new GameChatButtonClickListener(this));
		((Button)findViewById(R.id.clearbutton)).setOnClickListener(new UndoClickListener(this));
		((Button)findViewById(R.id.hintbutton)).setOnClickListener(new SendPacketClickListener(this));
		((Button)findViewById(R.id.skipbutton)).setOnClickListener(new GameScreenUndoClickListener(this));
		
		((Button)findViewById(R.id.colorbutton)).setOnClickListener(new GameScreenColorClickListener(this));    	
    	
    	((Button)findViewById(R.id.savebutton)).setOnClickListener(new PlayerNameClickListener(this));
    	((Button)findViewById(R.id.sharebutton)).setOnClickListener(new ShareImageClickListener(this));
    	
    	((Button)findViewById(R.id.zoombutton)).setOnClickListener(new ZoomToggleClickListener(this));
    	((Button)findViewById(R.id.centerbutton)).setOnClickListener(new GameActionClickListener(this));
    	
		// The zoom icon shows zoom-out and the centre button appears while the draw area is in
		// scale mode; otherwise zoom-in with no centre button.
		if (drawArea.isScaleMode())
		{
			((Button)findViewById(R.id.zoombutton)).setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.button_zoomout), null, null);
			((Button)findViewById(R.id.centerbutton)).setVisibility(View.VISIBLE);
		}
		else
		{
			((Button)findViewById(R.id.zoombutton)).setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.button_zoomin), null, null);
			((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
		}    	
    	
    	((Button)findViewById(R.id.undobutton)).setOnClickListener(new GuardedClickListener(this));    	    	
	}
	
	/**
	 * Looks up the title views and restores the static title texts, so a recreated activity shows
	 * the previous titles at once.
	 */
	private void setupTitleBar()
	{
    	titleLeftView = (TextView)findViewById(R.id.titleBarLeft);
		titleRightView = (TextView)findViewById(R.id.titleBarRight);

		titleLeftView.setTypeface(SessionManager.getPurisaFont());
		titleRightView.setTypeface(SessionManager.getPurisaFont());
	     
		titleLeftView.setText(leftTitle);
		titleRightView.setText(rightTitle);
	}
	
	// -- Dialog Creation -------------------------------------------------
	
	private Dialog createAboutDialog()
    {
    	// Uses the package's versionName in the title, or "?" if the package lookup fails.
    	String version;
    	try
    	{
    		version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    	}
    	catch (PackageManager.NameNotFoundException ex)
    	{
    		ex.printStackTrace();
    		version = "?";
    	}
   	
    	// LinkMovementMethod makes links inside the about text respond to taps.
    	View view = View.inflate(this, R.layout.about_dialog, null);    	
    	
    	((TextView)view.findViewById(R.id.text10)).setMovementMethod(LinkMovementMethod.getInstance());
    	((TextView)view.findViewById(R.id.text10)).setText(R.string.about_text);

    	((TextView)view.findViewById(R.id.text1)).setTypeface(SessionManager.getPurisaFont());
    	((TextView)view.findViewById(R.id.text2)).setTypeface(SessionManager.getPurisaFont());
    	((TextView)view.findViewById(R.id.text3)).setTypeface(SessionManager.getPurisaFont());
    	((TextView)view.findViewById(R.id.text4)).setTypeface(SessionManager.getPurisaFont());
    	((TextView)view.findViewById(R.id.text5)).setTypeface(SessionManager.getPurisaFont());
    	((TextView)view.findViewById(R.id.text6)).setTypeface(SessionManager.getPurisaFont());
    	((TextView)view.findViewById(R.id.text7)).setTypeface(SessionManager.getPurisaFont());
    	((TextView)view.findViewById(R.id.text8)).setTypeface(SessionManager.getPurisaFont());
    	((TextView)view.findViewById(R.id.text9)).setTypeface(SessionManager.getPurisaFont());
    	((TextView)view.findViewById(R.id.text10)).setTypeface(SessionManager.getPurisaFont());
    	
		// Every creator follows the same pattern: inflate a view, set fonts and listeners, then
		// configure a FullscreenDialog.Builder subclass with icon, title, view and cancel
		// listener.
		FullscreenDialog.Builder builder = new GameScreenView(this, this);
		builder.setIcon(R.drawable.icon_about);
		builder.setTitle(getString(R.string.about_title) + " " + version);
		builder.setCustomView(view);
		builder.setOnCancelListener(new GameDialogCancelListener2(this));		
		return builder.create();
    }	
    
    /**
     * Confirmation dialog for clearing the drawing. It reuses the generic confirmation layout with
     * its own message.
     */
    private Dialog createClearConfirmDialog()
    {
    	View view = View.inflate(this, R.layout.confirmation_dialog, null);
    	((TextView)view.findViewById(R.id.confirmmessage)).setText(R.string.clearScreenMessage);
    	((TextView)view.findViewById(R.id.confirmmessage)).setTypeface(SessionManager.getPurisaFont());
    	((Button)view.findViewById(R.id.confirmbutton)).setTypeface(SessionManager.getPurisaFont());
    	((Button)view.findViewById(R.id.cancelbutton)).setTypeface(SessionManager.getPurisaFont());
    	
		FullscreenDialog.Builder builder = new GameFullscreenDialogBuilder(this, this);
		((Button)view.findViewById(R.id.confirmbutton)).setOnClickListener(new UndoButtonClickListener(this));
		((Button)view.findViewById(R.id.cancelbutton)).setOnClickListener(new GameScreenCloseDialogClick(this));
		
		builder.setIcon(R.drawable.icon_about);
		builder.setTitle(getString(R.string.clearScreenTitle));
		builder.setCustomView(view);						
		builder.setOnCancelListener(new GameScreenDismissDialog7Cancel(this));		
		return builder.create();
    }				
    
    /**
     * Builds the options menu; the news entry is disabled and greyed out.
     */
    private Dialog createMenuDialog()
    {
    	View view = View.inflate(this, R.layout.ics_menu_dialog, null);    	    			
    	
    	((TextView)view.findViewById(R.id.newsButton)).setTypeface(SessionManager.getPurisaFont());
    	((TextView)view.findViewById(R.id.preferencesButton)).setTypeface(SessionManager.getPurisaFont());
    	((TextView)view.findViewById(R.id.rateButton)).setTypeface(SessionManager.getPurisaFont());
    	((TextView)view.findViewById(R.id.aboutButton)).setTypeface(SessionManager.getPurisaFont());
    	((TextView)view.findViewById(R.id.rulesButton)).setTypeface(SessionManager.getPurisaFont());
    	
    	((Button)view.findViewById(R.id.newsButton)).setEnabled(false);
    	((Button)view.findViewById(R.id.newsButton)).setTextColor(Color.LTGRAY);
    	
		((Button)view.findViewById(R.id.preferencesButton)).setOnTouchListener(new ColorFilterTouchListener(this));
		((Button)view.findViewById(R.id.preferencesButton)).setOnClickListener(new GameMenuClickListener2(this));
		((Button)view.findViewById(R.id.rulesButton)).setOnClickListener(new GameScreenDialogClickListener(this));
		((Button)view.findViewById(R.id.rateButton)).setOnTouchListener(new GameScreenPressFeedbackTouchListener(this));
		((Button)view.findViewById(R.id.rateButton)).setOnClickListener(new RateAppClickListener(this));
		((Button)view.findViewById(R.id.aboutButton)).setOnTouchListener(new GameScreenPressFeedbackTouchHandler(this));
		((Button)view.findViewById(R.id.aboutButton)).setOnClickListener(new GameScreenShowDialogClickListener(this));		
		
		FullscreenDialog.Builder builder = new GameScreenPopupView(this, this);						
		builder.setIcon(R.drawable.icon_menu);
		builder.setTitleResource(R.string.menu_title);
		builder.setCustomView(view);
		builder.setOnCancelListener(new GameDialogCancelListener(this));
		return builder.create();
    }
    
    /**
     * Confirmation shown when Back is pressed. onKeyDown opens it as dialog 6.
     */
    private Dialog createLeaveRoomDialog()
    {
    	View view = View.inflate(this, R.layout.confirm_leave_room_dialog, null);
    	((TextView)view.findViewById(R.id.confirmleavemessage)).setTypeface(SessionManager.getPurisaFont());
    	((Button)view.findViewById(R.id.confirmbutton)).setTypeface(SessionManager.getPurisaFont());
    	((Button)view.findViewById(R.id.cancelbutton)).setTypeface(SessionManager.getPurisaFont());
    	
		FullscreenDialog.Builder builder = new GameScreenDialog(this, this);
		((Button)view.findViewById(R.id.confirmbutton)).setOnClickListener(new LeaveGameClickListener(this));
		((Button)view.findViewById(R.id.cancelbutton)).setOnClickListener(new GameDialogCloseClickListener(this));
		
		builder.setIcon(R.drawable.icon_about);
		builder.setTitle(getString(R.string.leaveRoomTitle));
		builder.setCustomView(view);						
		builder.setOnCancelListener(new GameDialogCancelListener3(this));		
		return builder.create();
    }    
    /**
     * Builds the two-tab preferences dialog. Each checkbox is initialised from its stored
     * preference and its own listener handles changes.
     */
    private Dialog createPreferencesDialog()
    {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.preferences_dialog, null);
		
        ((CheckBox)view.findViewById(R.id.preferences1)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)view.findViewById(R.id.preferences2)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)view.findViewById(R.id.preferences3)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)view.findViewById(R.id.preferences4)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)view.findViewById(R.id.preferences5)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)view.findViewById(R.id.preferences6)).setTypeface(SessionManager.getPurisaFont());
		((TextView)view.findViewById(R.id.preferences6hint)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)view.findViewById(R.id.preferences7)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)view.findViewById(R.id.preferences8)).setTypeface(SessionManager.getPurisaFont());
		
	    // Used for the default of the HD option: true only with enough memory and a display side
	    // above 854 px.
	    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		((CheckBox)view.findViewById(R.id.preferences1)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_vibration", true));
		((CheckBox)view.findViewById(R.id.preferences2)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_sfx", true));
		((CheckBox)view.findViewById(R.id.preferences3)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_system_messages", true));
		((CheckBox)view.findViewById(R.id.preferences4)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_small_fonts", false));
		((CheckBox)view.findViewById(R.id.preferences5)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_show_avatars", true));
		((CheckBox)view.findViewById(R.id.preferences6)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_hd_graphics", SessionManager.hasEnoughMemory() && ((display.getWidth() > 854 || display.getHeight() > 854))));
		((CheckBox)view.findViewById(R.id.preferences7)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_hq_touchscreen", true));
		((CheckBox)view.findViewById(R.id.preferences8)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_advanced_colorchooser", true));
		
		((CheckBox)view.findViewById(R.id.preferences1)).setOnCheckedChangeListener(new VibrationToggleListener(this));
		((CheckBox)view.findViewById(R.id.preferences2)).setOnCheckedChangeListener(new SfxToggleListener(this));
		((CheckBox)view.findViewById(R.id.preferences3)).setOnCheckedChangeListener(new SystemMessagesCheckListener(this));
		((CheckBox)view.findViewById(R.id.preferences4)).setOnCheckedChangeListener(new SmallFontsCheckListener(this));
		((CheckBox)view.findViewById(R.id.preferences5)).setOnCheckedChangeListener(new ShowAvatarsListener(this));
		
		// The HD checkbox is not editable here. With enough memory a hint appears; otherwise it is
		// also forced unchecked.
		if (SessionManager.hasEnoughMemory())
		{
			((CheckBox)view.findViewById(R.id.preferences6)).setEnabled(false);
			((TextView)view.findViewById(R.id.preferences6hint)).setVisibility(View.VISIBLE);
		}
		else
		{
			((CheckBox)view.findViewById(R.id.preferences6)).setEnabled(false);
			((CheckBox)view.findViewById(R.id.preferences6)).setChecked(false);
		}
		((CheckBox)view.findViewById(R.id.preferences7)).setOnCheckedChangeListener(new HqTouchscreenListener(this));
		((CheckBox)view.findViewById(R.id.preferences8)).setOnCheckedChangeListener(new GameSettingsCheckedListener(this));
		
		// The advanced colour chooser option is shown only with the premiumArtistKit attribute.
		if (PolarisNet.getAttributeValueInteger("premiumArtistKit", 0) == 1)
		{
			((CheckBox)view.findViewById(R.id.preferences8)).setVisibility(View.VISIBLE);
		}
		else
		{
			((CheckBox)view.findViewById(R.id.preferences8)).setVisibility(View.GONE);
		}
		
		FullscreenDialog.Builder builder = new GameScreenView2(this, this);
        builder.setTitleResource(R.string.preferences_title);
        builder.setIcon(R.drawable.icon_preferences);
        builder.setCustomView(view);
        builder.addButtonWithSubtitle(getString(R.string.preferencesGeneral), R.id.tab1, getString(R.string.preferencesGeneralShort));
        builder.addButtonWithSubtitle(getString(R.string.preferencesGame), R.id.tab2, getString(R.string.preferencesGame));
        // The first tab is sized 320 by 400, and both tabs get a minimum height of 400 after
        // create().
        builder.setHeightView(R.id.tab1, 400);
        builder.setWidthView(R.id.tab1, 320);        
        builder.setOnCancelListener(new GameDialog1CancelListener(this));
        Dialog dialog = builder.create();
    	
    	((LinearLayout)view.findViewById(R.id.tab1)).setMinimumHeight(400);
    	((LinearLayout)view.findViewById(R.id.tab2)).setMinimumHeight(400);        	
        
        return dialog;    	    	
    }        
    
    /**
     * Loads the rules page in a WebView, choosing the German or English page from
     * SessionManager.isGerman() and keeping JavaScript off.
     */
    private Dialog createRulesDialog()
    {
    	String rules_url;
    	
    	if (SessionManager.isGerman())
    	{
    		rules_url = "http://rules.example/rules_sketchit_de.htm";
    	}
    	else
    	{
    		rules_url = "http://rules.example/rules_sketchit_en.htm";
    	}

    	View view = View.inflate(this, R.layout.rules_dialog, null);
		WebView wv = (WebView)view.findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(false);
		wv.loadUrl(rules_url);
    	
		FullscreenDialog.Builder builder = new GameInfoPopupView(this, this);
		
		builder.setIcon(R.drawable.icon_paragraph);
		builder.setTitle(getString(R.string.rulesTitle));
		builder.setCustomView(view);
		builder.setOnCancelListener(new DismissCancelListener(this));
		
		return builder.create();
    }
    
    /**
     * Confirmation dialog for skipping the word; same layout and pattern as the clear dialog.
     */
    private Dialog createSkipWordDialog()
    {
    	View view = View.inflate(this, R.layout.confirmation_dialog, null);
    	((TextView)view.findViewById(R.id.confirmmessage)).setText(R.string.skipWordMessage);
    	((TextView)view.findViewById(R.id.confirmmessage)).setTypeface(SessionManager.getPurisaFont());
    	((Button)view.findViewById(R.id.confirmbutton)).setTypeface(SessionManager.getPurisaFont());
    	((Button)view.findViewById(R.id.cancelbutton)).setTypeface(SessionManager.getPurisaFont());
    	
		FullscreenDialog.Builder builder = new GameScreenOverlay(this, this);
		((Button)view.findViewById(R.id.confirmbutton)).setOnClickListener(new GameScreenUndoClick(this));            		
		((Button)view.findViewById(R.id.cancelbutton)).setOnClickListener(new GameDialogCloseListener(this));
		
		builder.setIcon(R.drawable.icon_about);
		builder.setTitle(getString(R.string.skipWordTitle));            		
		builder.setCustomView(view);						
		builder.setOnCancelListener(new GameDialogCancelListener4(this));
		
		return builder.create();
    }
    
    // -- End Dialog Creation -------------------------------------------------           
    
	private void setLeftTitle(String title)
	{
		// Also stores the text statically so setupTitleBar can restore it after recreation.
		titleLeftView.setText(title);
		leftTitle = title;
	}
	
	private void setRightTitle(String title)
	{
		titleRightView.setText(title);
		rightTitle = title;
	}    
	
	/**
	 * Sends a private chat line to the open profile's player. The target is encoded as the negated
	 * player id, so player 42 is sent as -42. Empty text is ignored, and any failure, such as no
	 * open profile, is only logged.
	 */
	void sendProfileChat(String message)
	{
		try
		{
			if (message.length() <= 0) return;

			if (message.length() > 255)
			{
				// Both message senders cut text to 255 chars; the largest message holds them in
				// UTF-8 together with the id.
				message = message.substring(0, 255);
			}

			GenericMessage packet = new GenericMessage((short) 5376, GenericMessage.MAX_MESSAGE_LENGTH);

			packet.putInt(-profileState.playerId);
			packet.putString(message);

	        PolarisNet.sendPacket(packet);
	        // The input is cleared only after the packet has been handed to PolarisNet.
	        profileState.chatEditText.setText("");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}					
	}

	/**
	 * Sends a chat line with opcode 5376. A negative id selects the whisper path: the prefix is
	 * stripped, acceptMatchingRequests is called for the positive id, and afterwards the input is
	 * refilled with "/w name " so the next line goes to the same target.
	 */
	void sendChatText(String message)
	{
		if (message.length() <= 0) return;

		if (message.length() > 255)
		{
			message = message.substring(0, 255);
		}

		GenericMessage packet = new GenericMessage((short) 5376, GenericMessage.MAX_MESSAGE_LENGTH);
		// Finds a player id in the text starting at position 0; 0 means none was found.
		int playerId = SessionManager.findPlayerIdInText(message, 0);
		
		// A "/w " prefix without a resolvable player still gets a negative id, so it takes the
		// whisper path below.
		if ((playerId == 0)
				&& (message.startsWith("/w ") || message.startsWith(" /w ")))
		{
			playerId = -1000000000;
		}

		if (playerId < 0) SessionManager.acceptMatchingRequests(-playerId, 0);
		
		String text = message;
		// Only whispers are stripped; ordinary text is sent exactly as typed, apart from the
		// length cut.
		if (playerId < 0) text = SessionManager.stripWhisperPrefix(message);

		packet.putInt(playerId);
		packet.putString(text);

        PolarisNet.sendPacket(packet);
        if (playerId < 0)
        {
        	chatEditText.setText("");
        	chatEditText.append("/w " + SessionManager.getWhisperTargetName(message) + " ");
        }
        else
        {
        	chatEditText.setText("");
        }
	}
	
	/**
	 * Builds the fullscreen view of one sketch from the arguments id, playerName,
	 * playerReputation, and optionally score and word. The image is loaded from
	 * SessionManager.primaryHost using the id.
	 */
	private Dialog createSketchFullscreenDialog(Bundle args)
	{
		fullscreenSketchView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sketch_fullscreen_dialog, null);
		
		UrlImageViewHelper.setUrlDrawable((ImageView)fullscreenSketchView.findViewById(R.id.sketch),
				"http://" + SessionManager.primaryHost + "/sketch.php?id=" + args.getInt("id"), 0);
		
		// Dynamisches Setzen der ImageView-Größe auf 80% der Bildschirm-Breite
		int sketchWidth = (int)(((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 0.8);
		ImageView tempView = ((ImageView)fullscreenSketchView.findViewById(R.id.sketch));
		ViewGroup.LayoutParams newLP = tempView.getLayoutParams();
		newLP.height = sketchWidth;
		tempView.setLayoutParams(newLP);
		tempView = ((ImageView)fullscreenSketchView.findViewById(R.id.sketchbg));
		newLP = tempView.getLayoutParams();
		newLP.height = sketchWidth;
		tempView.setLayoutParams(newLP);

		((TextView)fullscreenSketchView.findViewById(R.id.playername)).setTypeface(SessionManager.getPurisaFont());
		((TextView)fullscreenSketchView.findViewById(R.id.playername_value)).setTypeface(SessionManager.getPurisaFont());
		
		((TextView)fullscreenSketchView.findViewById(R.id.sketchlikes)).setTypeface(SessionManager.getPurisaFont());
		((TextView)fullscreenSketchView.findViewById(R.id.sketchlikes_value)).setTypeface(SessionManager.getPurisaFont());
		
		// The player name is underlined because it is clickable and opens that player's profile.
		Spanned text = Html.fromHtml("<u>" + args.getString("playerName") + "</u>");
		((TextView)fullscreenSketchView.findViewById(R.id.playername_value)).setText(text);
		((TextView)fullscreenSketchView.findViewById(R.id.playername_value)).setOnClickListener(new PlayerInfoClickListener(this, args));

		// Without a score the stars and the likes text are hidden. getFloat then returns 0, so the
		// star updates below leave every star off.
		if (args.containsKey("score"))
		{
			((TextView)fullscreenSketchView.findViewById(R.id.sketchlikes_value)).setText("" + args.getFloat("score"));
		}
		else
		{
			((ImageView)fullscreenSketchView.findViewById(R.id.star1)).setVisibility(View.GONE);
			((ImageView)fullscreenSketchView.findViewById(R.id.star2)).setVisibility(View.GONE);
			((ImageView)fullscreenSketchView.findViewById(R.id.star3)).setVisibility(View.GONE);
			((ImageView)fullscreenSketchView.findViewById(R.id.star4)).setVisibility(View.GONE);
			((ImageView)fullscreenSketchView.findViewById(R.id.star5)).setVisibility(View.GONE);
			((TextView)fullscreenSketchView.findViewById(R.id.sketchlikes)).setVisibility(View.INVISIBLE);
			((TextView)fullscreenSketchView.findViewById(R.id.sketchlikes_value)).setVisibility(View.INVISIBLE);
		}
		
		((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setVisibility(View.GONE);
		((ImageView)fullscreenSketchView.findViewById(R.id.reward2)).setVisibility(View.GONE);
		((ImageView)fullscreenSketchView.findViewById(R.id.reward3)).setVisibility(View.GONE);
		
		((ImageView)fullscreenSketchView.findViewById(R.id.star1)).setImageResource(R.drawable.rate_star_off);
		((ImageView)fullscreenSketchView.findViewById(R.id.star2)).setImageResource(R.drawable.rate_star_off);
		((ImageView)fullscreenSketchView.findViewById(R.id.star3)).setImageResource(R.drawable.rate_star_off);
		((ImageView)fullscreenSketchView.findViewById(R.id.star4)).setImageResource(R.drawable.rate_star_off);
		((ImageView)fullscreenSketchView.findViewById(R.id.star5)).setImageResource(R.drawable.rate_star_off);
		// The score out of 10 fills five stars in half steps: above 0 star 1 is half, above 1 it
		// is full, and so on. A score of 6.5 gives three full stars and a half fourth.
		if (args.getFloat("score") > 0) ((ImageView)fullscreenSketchView.findViewById(R.id.star1)).setImageResource(R.drawable.rate_star_half);
		if (args.getFloat("score") > 1) ((ImageView)fullscreenSketchView.findViewById(R.id.star1)).setImageResource(R.drawable.rate_star_on);
		if (args.getFloat("score") > 2) ((ImageView)fullscreenSketchView.findViewById(R.id.star2)).setImageResource(R.drawable.rate_star_half);
		if (args.getFloat("score") > 3) ((ImageView)fullscreenSketchView.findViewById(R.id.star2)).setImageResource(R.drawable.rate_star_on);
		if (args.getFloat("score") > 4) ((ImageView)fullscreenSketchView.findViewById(R.id.star3)).setImageResource(R.drawable.rate_star_half);
		if (args.getFloat("score") > 5) ((ImageView)fullscreenSketchView.findViewById(R.id.star3)).setImageResource(R.drawable.rate_star_on);
		if (args.getFloat("score") > 6) ((ImageView)fullscreenSketchView.findViewById(R.id.star4)).setImageResource(R.drawable.rate_star_half);
		if (args.getFloat("score") > 7) ((ImageView)fullscreenSketchView.findViewById(R.id.star4)).setImageResource(R.drawable.rate_star_on);
		if (args.getFloat("score") > 8) ((ImageView)fullscreenSketchView.findViewById(R.id.star5)).setImageResource(R.drawable.rate_star_half);
		if (args.getFloat("score") > 9) ((ImageView)fullscreenSketchView.findViewById(R.id.star5)).setImageResource(R.drawable.rate_star_on);
		
        // The reward stars follow the player's level bucket with the same mapping as the profile
        // dialog.
        switch (SessionManager.getLevelBucket(args.getInt("playerReputation")))
        {
        case 1:
			((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_bronze_3);
        	break;
        case 2:
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_silver_3);
        	break;
        case 3:
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
        	break;
        case 4:
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_bronze_3);
        	break;
        case 5:
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_silver_3);
        	break;
        case 6:
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
        	break;
        case 7:
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_bronze_3);
        	break;
        case 8:
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_silver_3);
        	break;
        case 9:
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
        	((ImageView)fullscreenSketchView.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_gold_3);
        	break;        	
        }		
		
		// Save and share listeners receive the same args, so they act on the sketch shown.
		FullscreenDialog.Builder builder = new GameScreenPanel(this, this);
		builder.setSaveListener(new GameScreenSaveImageClick(this, args));

		builder.setShareListener(new GameScreenShareClick(this, args));

		builder.setIcon(R.drawable.icon_sketch);
		
		if (args.containsKey("word"))
		{
			builder.setTitle(args.getString("word"));
		}
		else
		{
			builder.setTitleResource(R.string.sketchFullscreenTitle);
		}
		builder.setCustomView(fullscreenSketchView);						
		builder.setOnCancelListener(new GameScreenDismissDialog20Cancel(this));
		// Height is the smaller of twice xdpi plus 200 and 90% of the screen height. With xdpi 320
		// and a 1280 px tall screen that is min(840, 1152) = 840.
		builder.setHeight((int)Math.min(SessionManager.getXdpi()*2 + 200, 0.9 * SessionManager.getScreenHeight()));
		// Width is the smaller of three times xdpi and the screen width: xdpi 320 on a 720 px wide
		// screen gives min(960, 720) = 720.
		builder.setWidth((int)Math.min(SessionManager.getXdpi()*3, SessionManager.getScreenWidth()));
		
		// Kept so onSaveInstanceState can dismiss it.
		sketchDialog = builder.create();
		
		return sketchDialog;
	}
	
	/**
	 * Binds the player ListView to the static playerList. reset true, or a list not yet created,
	 * starts an empty one; otherwise existing rows survive recreation.
	 */
	private void setupPlayerList(boolean reset)
	{
        if (reset || (playerList == null))
        {
        	playerList = new ArrayList<HashMap<String, Object>>();
        }
		
	    // A new adapter is made for every activity instance, so it refers to the current activity
	    // rather than a destroyed one.
	    playerAdapter = new PlayerListAdapter(playerList, this);
	    playerListView = (ListView)findViewById(R.id.playerListView);
	    playerListView.setAdapter(playerAdapter);
	    playerListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	    playerListView.setOnItemClickListener(new PlayerProfileItemClickListener(this));
	    
	    playerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Binds the main and overlay chat lists and the input controls. Both adapters wrap the same
	 * static chatMessages list, so every change to it needs a notify on each adapter.
	 */
	private void setupChatList(boolean reset)
	{
		if ((chatMessages == null) || (reset))
		{
			chatMessages = new ArrayList<HashMap<String,Object>>();
		}

		chatAdapter = new ChatMessageAdapter(chatMessages, this);
	    
		chatListView = (ListView)findViewById(R.id.conversationListView);
		chatListView.setAdapter(chatAdapter);
		chatListView.setOnScrollListener(new TranscriptScrollListener2(this));
		chatListView.setOnItemClickListener(new PlayerListItemClickListener(this));
		
		chatEditText = (EditText)findViewById(R.id.chatEditText);
		chatEditText.setOnKeyListener(new GameChatKeyListener(this));

    	try
    	{
    		sendChatButton = (Button)findViewById(R.id.buttonSendChat);
    		sendChatButton.setOnClickListener(new SubmitTextClickListener(this));
    	}
    	catch (Exception ex)
    	{    		
    	}    	
    				
	    overlayChatAdapter = new GameChatAdapter(chatMessages, this);
	    
		overlayChatList = (ListView)findViewById(R.id.conversationListViewOverlay);
		overlayChatList.setAdapter(overlayChatAdapter);
		overlayChatList.setOnTouchListener(new UndoButtonTouchListener(this));
		// Taps on overlay rows do nothing; only the main chat list handles item clicks.
		overlayChatList.setOnItemClickListener(null);
	    
		chatAdapter.notifyDataSetChanged();
		overlayChatAdapter.notifyDataSetChanged();
	}		
	
	/**
	 * Changes only the colour and keeps the current tool and size. The change is applied only
	 * while the draw area is editable; any failure is swallowed.
	 */
	@Override
	public void onColorSelected(int color)
	{
		try
		{
			if (drawArea.isEditable())
			{	
        		drawArea.setBrush(drawArea.getTool(), drawArea.getSize(),
    				Color.red(color), Color.green(color), Color.blue(color));
			
        		// update brush buttons
        		updateToolIcons(drawArea.getTool(), drawArea.getSize(),
    				Color.red(color), Color.green(color), Color.blue(color));
			}
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * Holds the views and lists of the single profile dialog that can exist at a time. Message
	 * handlers for 5510, 5638, 5939, 5718, 5712 and 5633 write into it, and playerId decides
	 * whether a reply still belongs to it.
	 */
	class ProfileState
	{
		ListView friendListView;
	    RankListAdapter friendsAdapter;
	    ArrayList<HashMap<String, Object>> friends;
	    
	    GridView sketchesGrid;
	    SketchesGridAdapter sketchesAdapter;
	    ArrayList<HashMap<String, Object>> sketches;
	    
	    ListView conversationListView;
	    EditText chatEditText;
	    Button sendButton;	    
	    PrivateChatAdapter chatAdapter;
	    ArrayList<HashMap<String, Object>> chatMessages;
	    
	    /**
	     * The builder is kept so message 5510 can disable the "Gallery" or "Chat" tab after the
	     * dialog is created.
	     */
	    FullscreenDialog.Builder builder = null;
	    View view = null;
	    Dialog dialog = null;
	    /**
	     * Id of the shown profile; -1 after resetProfile, so late replies no longer match.
	     */
	    int playerId;
	    String playerName;
	    
	    /**
	     * Dismisses the dialog, detaches its lists and resets playerId. Everything runs in one
	     * try, so a failure at any step, such as a null dialog, skips the rest.
	     */
	    public void resetProfile()
	    {
	    	try
	    	{
	    		dialog.dismiss();

	    		friendListView.setAdapter(null);
	    		friendsAdapter = null;
	    		friends.clear();
	    		friends = null;	    		
	    		
	    		conversationListView.setAdapter(null);
	    		chatAdapter = null;
	    		chatMessages.clear();
	    		
	    		dialog = null;
	    		playerId = -1;	    		
	    	}
	    	catch (Exception ex)
	    	{
	    	}
	    }
	    
	    /**
	     * Adds a line to the profile chat only if it comes from the profile's player or from the
	     * local player. recipient is 0 for the other player and 1 for the local player, and name
	     * follows the same choice.
	     */
	    public void addProfileMessage(int playerId, long time, String message)
	    {
	    	if ((playerId != this.playerId) && (playerId != PolarisMultiplayerActivity.playerId)) return;
	    	
	    	try
	    	{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				
				hashMap.put("name", (playerId == this.playerId ? this.playerName : PolarisMultiplayerActivity.playerName));
				hashMap.put("recipient", (playerId == this.playerId ? 0 : 1));
				hashMap.put("message", message);
				hashMap.put("timestamp", time);
			              	
				chatMessages.add(hashMap);	    		
				chatAdapter.notifyDataSetChanged();
	    	}
	    	catch (Exception ex)
	    	{	    	
	    	}
	    }
	}	
	
	/**
	 * Creates the profile dialog and a new ProfileState from args: name, revision, optional
	 * permissions and optional lastname. The stats stay empty until message 5510 arrives for this
	 * player.
	 */
	private Dialog createProfileDialog(Bundle args)
	{
		// permissions is stored as a String because it is parsed with Integer.parseInt further
		// down.
		if (!args.containsKey("permissions")) args.putString("permissions", "" + SessionManager.getPermissionsByName(args.getString("name")));

		profileState = new ProfileState();
				
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);		
		profileState.view = inflater.inflate(R.layout.other_player_profile_dialog, null);
		
		// A lastname argument adds a back link that reopens the previous profile.
		if (args.getString("lastname") != null)
		{
			((TextView)profileState.view.findViewById(R.id.backLink)).setVisibility(View.VISIBLE);
			((TextView)profileState.view.findViewById(R.id.backLink)).setTypeface(SessionManager.getPurisaFont());
			((TextView)profileState.view.findViewById(R.id.backLink)).setText(Html.fromHtml("<u>" + getString(R.string.profile_backlink) + " <b>"
					+ args.getString("lastname") + "</b></u>"), TextView.BufferType.SPANNABLE);
			((TextView)profileState.view.findViewById(R.id.backLink)).setOnClickListener(new GameRetryClickListener(this, args));
		}
		else
		{
			((TextView)profileState.view.findViewById(R.id.backLink)).setVisibility(View.GONE);				
		}
		((TextView)profileState.view.findViewById(R.id.reputation)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.reputation_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.grade)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.ranking)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.ranking_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.friends)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.friends_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.drawings)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.drawings_value)).setTypeface(SessionManager.getPurisaFont());
		
		((TextView)profileState.view.findViewById(R.id.topsketches)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.topsketches_value)).setTypeface(SessionManager.getPurisaFont());
		
		((TextView)profileState.view.findViewById(R.id.likes)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.likes_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.kicks)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.kicks_value)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.onlinetime)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.onlinetime_value)).setTypeface(SessionManager.getPurisaFont());
		
		((TextView)profileState.view.findViewById(R.id.lastonline)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.lastonline_value)).setTypeface(SessionManager.getPurisaFont());
		
		((TextView)profileState.view.findViewById(R.id.location)).setTypeface(SessionManager.getPurisaFont());
		((TextView)profileState.view.findViewById(R.id.location_value)).setTypeface(SessionManager.getPurisaFont());
						
		((Button)profileState.view.findViewById(R.id.buttonShowAchievements)).setTypeface(SessionManager.getPurisaFont());		
		((Button)profileState.view.findViewById(R.id.buttonShowAchievements)).setVisibility(View.GONE);
		
		// The avatar is loaded from SessionManager.primaryHost using the name and revision, with a
		// default avatar drawable.
		UrlImageViewHelper.setUrlDrawable((ImageView)profileState.view.findViewById(R.id.avatar),
				"http://" + SessionManager.primaryHost + "/avatar.php?name=" + args.getString("name") + "&rev=" + args.getString("revision"),
				R.drawable.avatar);
		
		((Button)profileState.view.findViewById(R.id.ignorebutton)).setVisibility(View.GONE);
		((Button)profileState.view.findViewById(R.id.kickbutton)).setVisibility(View.GONE);
		((Button)profileState.view.findViewById(R.id.kickbutton)).setTypeface(SessionManager.getPurisaFont());
		((Button)profileState.view.findViewById(R.id.kickbutton)).setOnClickListener(new GameSketchReportClickListener(this, args));
		
		// Friend rows are filled by message 5638. Item clicks receive args, so the next profile
		// can link back to this one.
		profileState.friends = new ArrayList<HashMap<String,Object>>();
	    profileState.friendsAdapter = new RankListAdapter(profileState.friends, this);
	    profileState.friendListView = (ListView)profileState.view.findViewById(R.id.friendListView);
	    profileState.friendListView.setAdapter(profileState.friendsAdapter);
	    profileState.friendListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	    profileState.friendListView.setOnItemClickListener(new PlayerListClickListener(this, args));
	    profileState.friendsAdapter.notifyDataSetChanged();
	    
	    // The private chat list is filled by addProfileMessage from messages 5712 and 5718.
	    profileState.chatMessages = new ArrayList<HashMap<String,Object>>();
	    profileState.chatAdapter = new PrivateChatAdapter(profileState.chatMessages, this);
	    profileState.conversationListView = (ListView)profileState.view.findViewById(R.id.conversationListView);
	    profileState.conversationListView.setAdapter(profileState.chatAdapter);
	    profileState.conversationListView.setOnScrollListener(new ScrollTranscriptListener(this));
	    profileState.chatEditText = (EditText)profileState.view.findViewById(R.id.chatEditText);
	    profileState.chatEditText.setOnKeyListener(new ChatKeyListener(this));
	    
	    profileState.sendButton = (Button)profileState.view.findViewById(R.id.buttonSendChat);
	    profileState.sendButton.setOnClickListener(new ChatSendClickListener(this));	    	    
	    profileState.chatAdapter.notifyDataSetChanged();
	    profileState.sendButton.setTypeface(SessionManager.getPurisaFont());
	    profileState.chatEditText.setTypeface(SessionManager.getPurisaFont());
	    
	    // Sketch tiles are filled by message 5939.
	    profileState.sketches = new ArrayList<HashMap<String,Object>>();
	    profileState.sketchesAdapter = new SketchesGridAdapter(profileState.sketches, this);
	    profileState.sketchesGrid = (GridView)profileState.view.findViewById(R.id.sketchesListView);
	    profileState.sketchesGrid.setAdapter(profileState.sketchesAdapter);
	    	    
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		// Column width is chosen from density thresholds, checked from the highest down: xhigh and
		// TV density get 150, medium 100, anything lower 75.
		if (displaymetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH)
		{
			profileState.sketchesGrid.setColumnWidth(150);
		}
		else if (displaymetrics.densityDpi >= DisplayMetrics.DENSITY_TV)
		{
			profileState.sketchesGrid.setColumnWidth(150);
		}
		else if (displaymetrics.densityDpi >= DisplayMetrics.DENSITY_MEDIUM)
		{
			profileState.sketchesGrid.setColumnWidth(100);
		}
		else
		{
			profileState.sketchesGrid.setColumnWidth(75);
		}
		profileState.sketchesGrid.setOnItemClickListener(new WordItemClickListener(this));
		profileState.sketchesAdapter.notifyDataSetChanged();
				
		profileState.builder = new GameAlertDialog(this, this);
		
		profileState.builder.setIcon(R.drawable.icon_profile);
		profileState.builder.setTitle(args.getString("name"));
		profileState.builder.setCustomView(profileState.view);

        // Permissions 1, 2 and 3 add a subtitle to the profile tab; other numbers add a plain
        // button. A non-numeric string makes parseInt throw.
        switch (Integer.parseInt(args.getString("permissions")))
        {
        case 1:
            profileState.builder.addButtonWithSubtitle("Profile", R.id.tab1, "Moderator");
            break;
        case 2:
            profileState.builder.addButtonWithSubtitle("Profile", R.id.tab1, "Admin");
        	break;
        case 3:
            profileState.builder.addButtonWithSubtitle("Profile", R.id.tab1, "Supermod.");
        	break;
        default:
            profileState.builder.addButton("Profile", R.id.tab1);
            break;
        }

		// Message 5510 later disables tabs by these labels, so a renamed label here must also
		// change there.
		profileState.builder.addButtonWithSubtitle("Friends", R.id.tab2, "Friends");
		profileState.builder.addButtonWithSubtitle("Gallery", R.id.tab3, "Gallery");
		profileState.builder.addButtonWithSubtitle("Chat", R.id.tab4, "Chat");
        
		profileState.builder.setHeightView(R.id.tab1, 400);		
		
		profileState.builder.setOnCancelListener(new GameDialogCancelListener5(this));
		
		// The minimum tab heights are set after create(), on the view the dialog now holds.
		profileState.dialog = profileState.builder.create();

		Log.i("LobbyScreen", "Height: " + ((LinearLayout)profileState.view.findViewById(R.id.tab1)).getHeight());
		
    	((LinearLayout)profileState.view.findViewById(R.id.tab1)).setMinimumHeight(400);
    	((LinearLayout)profileState.view.findViewById(R.id.tab2)).setMinimumHeight(400);
    	((LinearLayout)profileState.view.findViewById(R.id.tab3)).setMinimumHeight(400);
    	((LinearLayout)profileState.view.findViewById(R.id.tab4)).setMinimumHeight(400);
		
		return profileState.dialog;
	}
	
	/**
	 * showDialog reuses a cached dialog and does not call onCreateDialog again, so new args take
	 * effect only after the id has been removed, as onSaveInstanceState does.
	 */
	void showDialogWithArgs(int dialogId, Bundle args)
	{
		pendingDialogArgs = args;
		showDialog(dialogId);
	}

	/**
	 * Sets the brush and size icons and tints the colour button. Tools 0 to 3 and sizes 0 to 5
	 * have icons; other values leave the current icon unchanged.
	 */
	final void updateToolIcons(int tool, final int size, int r, int g, int b)
	{
		Drawable drawable = null;
		
		switch (tool)
		{
		case 0:		
			drawable = getResources().getDrawable(R.drawable.button_brush_pencil);
			break;
			
		case 1:
			drawable = getResources().getDrawable(R.drawable.button_brush_eraser);			
			break;
			
		case 2:
			drawable = getResources().getDrawable(R.drawable.button_brush_simple);
			break;
			
		case 3:
			drawable = getResources().getDrawable(R.drawable.button_brush_sketch);
			break;
		}
		
		if (drawable != null)
		{
			// The new icon goes on top if the button already has a top drawable and on the left
			// otherwise, keeping the layout's placement.
			if (((Button)findViewById(R.id.brushbutton)).getCompoundDrawables()[1] != null)
			{
				((Button)findViewById(R.id.brushbutton))
					.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}
			else
			{
				((Button)findViewById(R.id.brushbutton))
						.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}								
		}		

		drawable = null;

		switch (size)
		{
		case 0:
			drawable = getResources().getDrawable(R.drawable.button_size_0);			
			break;
			
		case 1:
			drawable = getResources().getDrawable(R.drawable.button_size_1);			
			break;
			
		case 2:
			drawable = getResources().getDrawable(R.drawable.button_size_2);			
			break;
			
		case 3:
			drawable = getResources().getDrawable(R.drawable.button_size_3);
			break;
			
		case 4:
			drawable = getResources().getDrawable(R.drawable.button_size_4);
			break;
			
		case 5:
			drawable = getResources().getDrawable(R.drawable.button_size_5);
			break;
		}
		
		if (drawable != null)
		{
			if (((Button)findViewById(R.id.sizebutton)).getCompoundDrawables()[1] != null)
			{
				((Button)findViewById(R.id.sizebutton))
					.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}
			else
			{
				((Button)findViewById(R.id.sizebutton))
						.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}								
		}
		
		// The colour is applied with MULTIPLY to the top drawable if present, otherwise to the
		// left one, so black gives a black icon and white keeps the original.
		if (((Button)findViewById(R.id.colorbutton)).getCompoundDrawables()[1] != null)
		{
			((Button)findViewById(R.id.colorbutton)).getCompoundDrawables()[1].setColorFilter(
					Color.rgb(r, g, b), PorterDuff.Mode.MULTIPLY);						
		}
		else
		{
			((Button)findViewById(R.id.colorbutton)).getCompoundDrawables()[0].setColorFilter(
					Color.rgb(r, g, b), PorterDuff.Mode.MULTIPLY);			
		}		
		
		((Button)findViewById(R.id.colorbutton)).invalidate();
	}	
	
	/**
	 * Builds the kick dialog for args name. The English or German text comes from
	 * SessionManager.isEnglish(), and the two buttons receive the same args.
	 */
	private Dialog createKickDialog(Bundle args)
	{
		kickDialogView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.confirm_kick_chat_dialog, null);
		
		((TextView)kickDialogView.findViewById(R.id.confirmkickmessage)).setTypeface(SessionManager.getPurisaFont());
		((Button)kickDialogView.findViewById(R.id.kick1hourbutton)).setTypeface(SessionManager.getPurisaFont());            	
		((Button)kickDialogView.findViewById(R.id.kick24hourbutton)).setTypeface(SessionManager.getPurisaFont());
		
		if (SessionManager.isEnglish())
		{
			((TextView)kickDialogView.findViewById(R.id.confirmkickmessage)).setText("Duration for ban of " + args.getString("name") + " from this game room?");
		}
		else
		{
			((TextView)kickDialogView.findViewById(R.id.confirmkickmessage)).setText("Dauer des Banns von " + args.getString("name") + " aus diesem Spielraum?");
		}

		FullscreenDialog.Builder builder = new GameDialogView(this, this);
				
		((Button)kickDialogView.findViewById(R.id.kick1hourbutton)).setOnClickListener(new GameBundleClickListener(this, args));
		((Button)kickDialogView.findViewById(R.id.kick24hourbutton)).setOnClickListener(new GameConfirmClickListener(this, args));
		
		builder.setIcon(R.drawable.icon_about);

		if (SessionManager.isEnglish())
		{
			builder.setTitle("Kick " + args.getString("name"));
		}
		else
		{
			builder.setTitle(args.getString("name") + " kicken");
		}

		builder.setCustomView(kickDialogView);						
		builder.setOnCancelListener(new GameCancelListener(this));	        	
		
		// Kept so onSaveInstanceState can dismiss it.
		kickDialog = builder.create();
		
		return kickDialog;
	}
	
	/**
	 * Creates the achievements dialog with an empty list; message 5512 fills it. achievementsView
	 * must exist before that message arrives, otherwise the handler's try swallows the update.
	 */
	private Dialog createAchievementsDialog(Bundle args)
	{
		achievementsView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.achievements_dialog, null);
		
		FullscreenDialog.Builder builder = new GameScreenPopupView2(this, this);
		builder.setIcon(R.drawable.icon_achievements);
		builder.setTitle(getText(R.string.titleAchievements) + " " + args.getString("name"));
		builder.setCustomView(achievementsView);
        builder.setOnCancelListener(new GameAchievementsDialogCancelListener(this));
		achievementsDialog = builder.create();
		
		// A new list and adapter are created each time the dialog is built, so replies for an
		// earlier dialog cannot reach this one.
		achievementsList = new ArrayList<HashMap<String,Object>>();
		achievementsAdapter = new AchievementsAdapter(achievementsList, this);

		((TextView)achievementsView.findViewById(R.id.subheader)).setTypeface(SessionManager.getPurisaFont());
		
		achievementsListView = (ListView)achievementsView.findViewById(R.id.achievementsListView);
		achievementsListView.setAdapter(achievementsAdapter);	    
		achievementsListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);		
		achievementsAdapter.notifyDataSetChanged();
		
		return achievementsDialog;
	}

	/**
	 * Resizing runs on every keyboard change, so the portrait chat height switches between its two
	 * values.
	 */
	@Override
	public void onKeyboardHidden()
	{
		keyboardVisible = false;
		adjustChatLayoutSize();		
	}
	
	/**
	 * Counts down the static countdownMillis on the main thread and writes "label Ns" into the
	 * right title. Each tick subtracts real elapsed time, and the tick sound loops from the
	 * 10-second mark.
	 */
	public class CountdownHandler extends Handler
	{
	    /**
	     * Replaces any pending tick with a single one posted after 250 ms.
	     */
	    private void scheduleCountdownTick(int delay)
	    {
	        removeMessages(0);
	        sendMessageDelayed(obtainMessage(0), 250);
	    }
	    
	    /**
	     * Zeroes the time as well as removing the pending tick, so a tick already running stops at
	     * its first check.
	     */
	    public void cancelCountdown()
	    {
	    	removeMessages(0);
	    	countdownMillis = 0;	    	
	    }
	    
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	// A stopped countdown does nothing and does not reschedule, which ends the loop.
	    	if (countdownMillis <= 0) return;
	    	
	    	// Subtracts the real time since the last tick, capped at one second. For example 15000
	    	// with 300 ms elapsed gives 14700; after a 5 s pause only 1000 is subtracted.
	    	countdownMillis = countdownMillis - Math.min(1000, (System.currentTimeMillis() - lastTickTime));	    	
	    	
	    	lastTickTime = System.currentTimeMillis();
	    	
	    	// Clamped so the display never shows a negative number.
	    	if (countdownMillis < 0) countdownMillis = 0;

	    	// 14700 ms shows as 14 s, and anything under 1000 ms shows 0 s.
	    	int seconds = (int)Math.floor(countdownMillis/1000.0f);
	    	
	    	// True for each tick between 10000 and 10999 ms; the isPlaying check starts the
	    	// looping sound only once.
	    	if (seconds == 10)
	    	{
	    		if (!Audio.isPlaying(R.raw.tick)) Audio.playLooped(R.raw.tick, 10);
	    	}
						
			titleRightView.setText(countdownLabel + " " + (int)Math.floor(countdownMillis/1000.0f) + "s");
			
	    	// The loop continues only while time remains, so the final "0s" stays on screen.
	    	if (countdownMillis > 0) scheduleCountdownTick(100);
	    }
	    
	    /**
	     * Takes milliseconds; callers multiply the payload seconds by 1000.
	     */
	    public void startCountdown(int millis, String label)
	    {
    		countdownMillis = millis;
    		countdownLabel = label;	    	
	    	scheduleCountdownTick(100);
	    }
	    
	    /**
	     * A direct call with no message; used at startup to resume a countdown kept in the static
	     * fields.
	     */
	    public void runCountdown()
	    {
	    	handleMessage(null);
	    }
	}
	
	/**
	 * Fills the word/hint overlay. An editable draw area shows "word" text with the word marked by
	 * the hint; otherwise the hint is shown. Empty word and hint together clear it.
	 */
	private void updateWordHint(String word, String hint)
	{
		if ((word.length() == 0) && (hint.length() == 0))
		{
			((TextView)findViewById(R.id.wordhintOverlay)).setText("");
			return;
		}

		if (drawArea.isEditable())
		{
			if (hint.length() > 0)
			{
				// In the hint, everything before the first "_" is bold and the rest is underlined;
				// an underscore at position 0 or none at all underlines the whole word. For
				// example "house" with hint "ho___" gives bold "ho" and underlined "use".
				int pos = hint.indexOf("_");
				
				if (pos <= 0)
				{
					word = "<u>" + word + "</u>";
				}
				else
				{
					word = "<b>" + word.substring(0, pos) + "</b>"
						+ "<u>" + word.substring(pos) + "</u>";
				}
			}
			((TextView)findViewById(R.id.wordhintOverlay)).setText(Html.fromHtml("<b>" + getString(R.string.wordText)
					+ "</b> " + word), TextView.BufferType.SPANNABLE);
			((TextView)findViewById(R.id.wordhintOverlay)).setTextColor(((TextView)findViewById(R.id.wordhintOverlay)).getTextColors().withAlpha(255));
		}
		else
		{
			((TextView)findViewById(R.id.wordhintOverlay)).setText(Html.fromHtml("<b>"
				+ getString(R.string.hintText) + "</b> " + hint), TextView.BufferType.SPANNABLE);
			((TextView)findViewById(R.id.wordhintOverlay)).setTextColor(((TextView)findViewById(R.id.wordhintOverlay)).getTextColors().withAlpha(255));
		}
	}				
	
	/**
	 * Sets the flag before resizing so adjustChatLayoutSize picks the smaller portrait height.
	 */
	@Override
	public void onKeyboardShown()
	{
		keyboardVisible = true;
		adjustChatLayoutSize();
	}
	
	/**
	 * One-second poll that hides the like banner after 10 s and, once turnStarted is set and the
	 * drawing queue is empty, switches the screen into free-doodle mode.
	 */
	public class LikeHandler extends Handler
	{
		/**
		 * Replaces any pending check with one after the given delay.
		 */
		private void scheduleLikeCheck(int delay)
		{
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			// A banner shown at time t is hidden at the first check after t+10 s, so it stays up
			// for 10 to 11 s.
			if ((likeTimestamp != 0) && (System.currentTimeMillis() - likeTimestamp > 10000))
			{
				likeTimestamp = 0;
				((RelativeLayout)findViewById(R.id.likeImageLayout)).setVisibility(View.GONE);
			}
			
			// The switch runs once per raised flag, because it clears turnStarted. Waiting for an
			// empty queue lets every queued drawing message reach the draw area before the layout
			// changes.
			if (GameScreen.turnStarted && (drawArea.isQueueEmpty()))
			{
				titleRightView.setVisibility(View.INVISIBLE);
				setLeftTitle(roomName);
				countdownHandler.cancelCountdown();
				((Button)findViewById(R.id.skipbutton)).setVisibility(View.GONE);
				((Button)findViewById(R.id.hintbutton)).setVisibility(View.GONE);
				((Button)findViewById(R.id.savebutton)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.sharebutton)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.layoutChat)).setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.layoutDraw)).setVisibility(View.VISIBLE);											
				((Button)findViewById(R.id.zoombutton)).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.centerbutton)).setVisibility(View.GONE);
				((Button)findViewById(R.id.undobutton)).setVisibility(View.GONE);											
				// If applyDrawMode(true) returns false, the brush is reset to tool 0, size 1 and
				// black; otherwise the icons follow the draw area's existing brush.
				if (!drawArea.applyDrawMode(true))
				{
					drawArea.setBrush(0, 1, 0, 0, 0);
					updateToolIcons(0, 1, 0, 0, 0);		
				}
				else
				{
					updateToolIcons(drawArea.getTool(), drawArea.getSize(),
							drawArea.getRed(), drawArea.getGreen(), drawArea.getBlue());
				}
				overlayChatList.setVisibility(View.VISIBLE);
				// Empties the shared chat list, so both chat views show no old lines once
				// refreshed. While isFreeDoodleMode is true, incoming chat is not stored.
				chatMessages.clear();
				overlayChatAdapter.notifyDataSetChanged();					
				InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);
				((TextView)findViewById(R.id.wordhintOverlay)).setVisibility(View.INVISIBLE);
				// Empty word and hint clear the overlay text, which is also made invisible.
				updateWordHint("", "");
				turnStarted = false;
				isFreeDoodleMode = true;
			}
			
			// Reschedules after every check, whether or not anything changed, until onDestroy
			// removes the message.
			scheduleLikeCheck(1000);
		}
		
		/**
		 * A direct call with no message, made once from onCreate to start the loop.
		 */
		public void runLikeCheck()
		{
			handleMessage(null);
		}
	}		
}
