/*
 * Runs the game's entry screen. It sets up sound, session state, header art and the terms hint,
 * then tries to log the player in by starting a LoginTask, using either a token saved in default
 * shared preferences or the last Google account. The saved keys loginEmail and loginToken, plus
 * the static flags awaitingLogin, emailRetryUsed and autologinDisabled, carry login state between
 * onCreate, onResume, handleSignInResult and onPolarisNetEvent. Server events then decide the
 * outcome: success opens LobbyScreen, a rejected token gets one email retry, and a registration
 * demand swaps in the registration panel. Side dialogs are built on first request through
 * onCreateDialog, and news rows arrive later in onNewsLoaded.
 */
package com.obdelio.sketchit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.obdelio.engine.helper.CheckServerStatusHelper;
import com.obdelio.engine.helper.CheckNewsHelper;
import com.obdelio.engine.helper.DeviceIdHelper;
import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Login activity that receives connection and login events through the PolarisMultiplayerActivity
 * callbacks and parsed news rows through NewsLoader.NewsCallback.
 */
public class LoginScreen extends PolarisMultiplayerActivity implements NewsLoader.NewsCallback {
	
	/**
	 * Static, so it outlives a recreated instance. onCreate sets it when it starts the
	 * stored-token login, and the first login result in onPolarisNetEvent clears it. While it is
	 * true, a login-required event sends no query of its own. While it is false, a success result
	 * counts as unexpected and disconnects.
	 */
	public static boolean awaitingLogin = true;

	/**
	 * Marks that the single email retry after a -8 result has started. Each token login started in
	 * this class first sets it back to false, so every new token gets its own retry.
	 */
	public static boolean emailRetryUsed = false;
    /**
     * Set once an intent with the noAutologin extra reaches onCreate. Nothing in this class sets
     * it back, so for the rest of the process onResume signs out of Google instead of logging in.
     */
    public static boolean autologinDisabled = false;
	
	/**
	 * Runs from every onResume, so the header bitmaps are rebuilt and their animations restarted
	 * each time the screen comes back to the front.
	 */
	private void setupWelcomeText() {
		// Setup header images
		setupHeaderImages();
		
		// Terms of service hint at the bottom of the screen, with the TOS/AGB link underlined
		String otherSection = getString(R.string.tosHint);
		// Only the exact words TOS and AGB get the underline and blue font tags, so whichever one
		// the localized hint contains is styled. The click listener below still covers the whole
		// text view, not just that word.
		otherSection = otherSection.replace("TOS", "<u><font color='blue'>TOS</font></u>");
		otherSection = otherSection.replace("AGB", "<u><font color='blue'>AGB</font></u>");
		((TextView) findViewById(R.id.welcometext5)).setText(Html.fromHtml(otherSection),TextView.BufferType.SPANNABLE);
		((TextView) findViewById(R.id.welcometext5)).setOnClickListener(new LoginShowDialogClickListener(this));
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected. A null
	 * NetworkInfo, as when no network is up, gives false.
	 */
	final boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    return (networkInfo != null && networkInfo.isConnected());
	}
	
	
	/**
	 * Static, so a task started by one instance blocks a second start from another.
	 * onPolarisNetEvent reads getUserName from whichever task was started last.
	 */
	static LoginTask loginTask = null;
	
	/**
	 * True only while the task is executing. A null, pending or finished task gives false, so a
	 * finished login never blocks a new one. AsyncTask marks itself RUNNING inside execute, so a
	 * check made right after a start already sees it.
	 */
	final boolean isLoginTaskRunning() {
		return (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING);
	}
    
    /**
     * Built once in onCreate from the sign-in options. onResume uses it to sign out when autologin
     * is disabled.
     */
    GoogleSignInClient googleSignInClient;
	
	/**
	 * Builds dialog id 0, whose title is the about title followed by the installed version name.
	 */
	private Dialog createAboutDialog() {
		// Kept as the title's version text if the package lookup fails, so the dialog still opens
		// with a placeholder.
		String versionName = "?"; 
		try {
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The about layout holds ten text views. Every one gets the shared Purisa typeface, and
		// text10 also gets LinkMovementMethod so links inside about_text respond to taps.
		View aboutView = View.inflate(this, R.layout.about_dialog, null);

		((TextView)aboutView.findViewById(R.id.text10)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)aboutView.findViewById(R.id.text10)).setText(R.string.about_text);
		
		
		((TextView)aboutView.findViewById(R.id.text1)).setTypeface(SessionManager.getPurisaFont());
		((TextView)aboutView.findViewById(R.id.text2)).setTypeface(SessionManager.getPurisaFont());
		((TextView)aboutView.findViewById(R.id.text3)).setTypeface(SessionManager.getPurisaFont());
		((TextView)aboutView.findViewById(R.id.text4)).setTypeface(SessionManager.getPurisaFont());
		((TextView)aboutView.findViewById(R.id.text5)).setTypeface(SessionManager.getPurisaFont());
		((TextView)aboutView.findViewById(R.id.text6)).setTypeface(SessionManager.getPurisaFont());
		((TextView)aboutView.findViewById(R.id.text7)).setTypeface(SessionManager.getPurisaFont());
		((TextView)aboutView.findViewById(R.id.text8)).setTypeface(SessionManager.getPurisaFont());
		((TextView)aboutView.findViewById(R.id.text9)).setTypeface(SessionManager.getPurisaFont());
		((TextView)aboutView.findViewById(R.id.text10)).setTypeface(SessionManager.getPurisaFont());
		
		// Each dialog in this class uses its own FullscreenDialog.Builder subclass bound to this
		// activity. Icon, title, content view and cancel listener are all set before create.
		FullscreenDialog.Builder dialogBuilder = new LoginScreenView(this, this);
		dialogBuilder.setIcon(R.drawable.icon_about);
		dialogBuilder.setTitle(getString(R.string.about_title) + " " + versionName);
		dialogBuilder.setCustomView(aboutView);
		dialogBuilder.setOnCancelListener(new LoginDialogCancelListener4(this));
		FullscreenDialog aboutDialog = dialogBuilder.create();
		return aboutDialog;
	}
	
	/**
	 * Builds dialog id 13, which the menu key opens in onKeyDown. All five entries get the Purisa
	 * typeface and a click listener. News, preferences, rate and about also get a touch listener;
	 * the rules entry gets none.
	 */
	private Dialog createMenuDialog() {
		// Setup menu dialog
		View menuView = View.inflate(this, R.layout.ics_menu_dialog, null);
		((TextView)menuView.findViewById(R.id.newsButton)).setTypeface(SessionManager.getPurisaFont());
		((TextView)menuView.findViewById(R.id.preferencesButton)).setTypeface(SessionManager.getPurisaFont());
		((TextView)menuView.findViewById(R.id.rateButton)).setTypeface(SessionManager.getPurisaFont());
		((TextView)menuView.findViewById(R.id.aboutButton)).setTypeface(SessionManager.getPurisaFont());
		((TextView)menuView.findViewById(R.id.rulesButton)).setTypeface(SessionManager.getPurisaFont());
		((Button)menuView.findViewById(R.id.newsButton)).setOnTouchListener(new ButtonTintTouchListener(this));
		((Button)menuView.findViewById(R.id.newsButton)).setOnClickListener(new LoginOptionClickListener(this));
		((Button)menuView.findViewById(R.id.rulesButton)).setOnClickListener(new LoginDialogListener(this));
		((Button)menuView.findViewById(R.id.preferencesButton)).setOnTouchListener(new LoginButtonTouchListener(this));
		((Button)menuView.findViewById(R.id.preferencesButton)).setOnClickListener(new LoginDialogOneClickListener(this));
		((Button)menuView.findViewById(R.id.rateButton)).setOnTouchListener(new LoginButtonTintListener(this));
		((Button)menuView.findViewById(R.id.rateButton)).setOnClickListener(new LoginMarketClickListener(this));
		((Button)menuView.findViewById(R.id.aboutButton)).setOnTouchListener(new LoginButtonTouchListener2(this));
		((Button)menuView.findViewById(R.id.aboutButton)).setOnClickListener(new LoginDialogButtonListener(this));
		FullscreenDialog.Builder dialogBuilder = new LoginOverlayView(this, this);
		dialogBuilder.setIcon(R.drawable.icon_menu);
		dialogBuilder.setTitleResource(R.string.menu_title);
		dialogBuilder.setCustomView(menuView);
		dialogBuilder.setOnCancelListener(new LoginDialogCancelListener3(this));
		FullscreenDialog menuDialog = dialogBuilder.create();		
		return menuDialog;
	}
	

	/**
	 * Content view of the news dialog that onNewsLoaded fills. It stays null until
	 * createNewsDialog has run.
	 */
	private View newsView = null;
	Dialog newsDialog = null;
	/**
	 * Builds dialog id 3. Managed dialogs call onCreateDialog only on the first showDialog for an
	 * id, so the feed is fetched once when the dialog is created, not each time it opens.
	 */
	private Dialog createNewsDialog() {
		// Load news, results arrive in onNewsLoaded
		NewsLoader nl = new NewsLoader(this, "https://games.example/sketchit_news.xml");
		// Starts the fetch. The parsed rows come back through onNewsLoaded, which writes into
		// newsView.
		nl.start2();
				
		// Setup news dialog
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		newsView = inflater.inflate(R.layout.news_dialog, null);
		FullscreenDialog.Builder dialogBuilder = new LoginPopupView(this, this);
		dialogBuilder.setIcon(R.drawable.icon_news);
		dialogBuilder.setTitleResource(R.string.titleNews);
		dialogBuilder.setCustomView(newsView);
		dialogBuilder.setOnCancelListener(new LoginDialogCancelListener(this));
        newsDialog = dialogBuilder.create();
		return newsDialog;
	}
	
	
	/**
	 * Builds dialog id 1. Each checkbox shows its stored preference, falling back to the default
	 * given here when the key was never written, and gets its own change listener. The advanced
	 * color chooser box is visible only when the server attribute premiumArtistKit equals 1; the
	 * attribute defaults to 0, which hides the box.
	 */
	private Dialog createPreferencesDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View preferencesView = inflater.inflate(R.layout.preferences_dialog, null);
		
		// Setup fonts of checkbox options
		((CheckBox)preferencesView.findViewById(R.id.preferences1)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)preferencesView.findViewById(R.id.preferences2)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)preferencesView.findViewById(R.id.preferences3)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)preferencesView.findViewById(R.id.preferences4)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)preferencesView.findViewById(R.id.preferences5)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)preferencesView.findViewById(R.id.preferences6)).setTypeface(SessionManager.getPurisaFont());
		((TextView)preferencesView.findViewById(R.id.preferences6hint)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)preferencesView.findViewById(R.id.preferences7)).setTypeface(SessionManager.getPurisaFont());
		((CheckBox)preferencesView.findViewById(R.id.preferences8)).setTypeface(SessionManager.getPurisaFont());
		
		// Default values for preferences
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		((CheckBox)preferencesView.findViewById(R.id.preferences1)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_vibration", true));
		((CheckBox)preferencesView.findViewById(R.id.preferences2)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_sfx", true));
		((CheckBox)preferencesView.findViewById(R.id.preferences3)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_system_messages", true));
		((CheckBox)preferencesView.findViewById(R.id.preferences4)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_small_fonts", false));		
		((CheckBox)preferencesView.findViewById(R.id.preferences5)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_show_avatars", true));
		((CheckBox)preferencesView.findViewById(R.id.preferences6)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_hd_graphics", (SessionManager.hasEnoughMemory()) && (display.getWidth() > 854 || display.getHeight() > 854)));
		((CheckBox)preferencesView.findViewById(R.id.preferences7)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_hq_touchscreen", true));
		((CheckBox)preferencesView.findViewById(R.id.preferences8)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_advanced_colorchooser", true));
		
		
		// Change events for preferences
		((CheckBox)preferencesView.findViewById(R.id.preferences1)).setOnCheckedChangeListener(new LoginVibrationToggleListener(this));
		((CheckBox)preferencesView.findViewById(R.id.preferences2)).setOnCheckedChangeListener(new LoginSfxToggleListener(this));
		((CheckBox)preferencesView.findViewById(R.id.preferences3)).setOnCheckedChangeListener(new LoginSystemMessagesToggleListener(this));
		((CheckBox)preferencesView.findViewById(R.id.preferences4)).setOnCheckedChangeListener(new LoginSmallFontsToggleListener(this));		
		((CheckBox)preferencesView.findViewById(R.id.preferences5)).setOnCheckedChangeListener(new LoginShowAvatarsToggleListener(this));
		// The HD default is true only when SessionManager.hasEnoughMemory and one display side
		// exceeds 854 pixels: 1280x720 gives true, 800x480 gives false. Without enough memory the
		// box is disabled, forced unchecked and given no listener, so this dialog never changes
		// the stored value.
		if (SessionManager.hasEnoughMemory())
			((CheckBox)preferencesView.findViewById(R.id.preferences6)).setOnCheckedChangeListener(new LoginHdGraphicsListener(this));
		else {
			((CheckBox)preferencesView.findViewById(R.id.preferences6)).setEnabled(false);
			((CheckBox)preferencesView.findViewById(R.id.preferences6)).setChecked(false);
		}
		((CheckBox)preferencesView.findViewById(R.id.preferences7)).setOnCheckedChangeListener(new TouchscreenToggleListener(this));
		((CheckBox)preferencesView.findViewById(R.id.preferences8)).setOnCheckedChangeListener(new AdvancedColorChooserToggleListener(this));
		
		// Show advanced color chooser only for premium users
		if (PolarisNet.getAttributeValueInteger("premiumArtistKit", 0) == 1)
			((CheckBox)preferencesView.findViewById(R.id.preferences8)).setVisibility(View.VISIBLE);
		else
			((CheckBox)preferencesView.findViewById(R.id.preferences8)).setVisibility(View.GONE);
		
		// Two tab buttons point at tab1 and tab2 inside the preferences layout, and the Game tab's
		// subtitle repeats its title. Both tabs get a 400 minimum height after create, matching
		// the height the builder sets for tab1.
		FullscreenDialog.Builder dialogBuilder = new LoginDialog(this, this);
		dialogBuilder.setTitleResource(R.string.preferences_title);
		dialogBuilder.setIcon(R.drawable.icon_preferences);
		dialogBuilder.setCustomView(preferencesView);
		dialogBuilder.addButtonWithSubtitle(getString(R.string.preferencesGeneral), R.id.tab1, getString(R.string.preferencesGeneralShort));
		dialogBuilder.addButtonWithSubtitle(getString(R.string.preferencesGame), R.id.tab2, getString(R.string.preferencesGame));
		dialogBuilder.setHeightView(R.id.tab1, 400);
		dialogBuilder.setWidthView(R.id.tab1, 320);
		dialogBuilder.setOnCancelListener(new LoginDialogCancelListener2(this));
		FullscreenDialog preferencesDialog = dialogBuilder.create();	
		((LinearLayout)preferencesView.findViewById(R.id.tab1)).setMinimumHeight(400);
		((LinearLayout)preferencesView.findViewById(R.id.tab2)).setMinimumHeight(400);
        return preferencesDialog;
	}
	
	
	/**
	 * Builds dialog id 17. The page language follows SessionManager.isGerman, with the English
	 * page for every other locale.
	 */
	private Dialog createRulesDialog() {
		String url = "";
		if (SessionManager.isGerman())
			url = "https://games.example/rules_sketchit_de.htm";
		else
			url = "https://games.example/rules_sketchit_en.htm";
		
		View rulesView = View.inflate(this, R.layout.rules_dialog, null);
		WebView webView = (WebView) rulesView.findViewById(R.id.webview);
		// Do not use javascript
		webView.getSettings().setJavaScriptEnabled(false);
		// JavaScript is switched off before the page loads, so the rules page is shown without
		// running scripts.
		webView.loadUrl(url);
		
		FullscreenDialog.Builder dialogBuilder = new LoginScreenView2(this, this);
		dialogBuilder.setIcon(R.drawable.icon_paragraph);
		dialogBuilder.setTitle(getString(R.string.rulesTitle));
		dialogBuilder.setCustomView(rulesView);
		dialogBuilder.setOnCancelListener(new LoginCancelListener(this));
		FullscreenDialog rulesDialog = dialogBuilder.create();

		return rulesDialog;
	}
	
	
	/**
	 * Builds dialog id 2, following the same steps as createRulesDialog: a German or English terms
	 * page in a WebView with JavaScript off.
	 */
	private Dialog createTosDialog() {
		String url = "";
		if (SessionManager.isGerman())
			url = "https://games.example/tos_sketchit_de.htm";
		else
			url = "https://games.example/tos_sketchit_en.htm";
		
		View tosView = View.inflate(this, R.layout.tos_dialog, null);
		WebView webView = (WebView) tosView.findViewById(R.id.webview);
		// Do not use javascript
		webView.getSettings().setJavaScriptEnabled(false);
		webView.loadUrl(url);

		FullscreenDialog.Builder dialogBuilder = new LoginDialogView(this, this);
		dialogBuilder.setIcon(R.drawable.icon_paragraph);
		dialogBuilder.setTitle(getString(R.string.tosTitle));
		dialogBuilder.setCustomView(tosView);
		dialogBuilder.setOnCancelListener(new LoginDialog2CancelListener(this));
		FullscreenDialog tosDialog = dialogBuilder.create();

		return tosDialog;
	}

	
	/**
	 * Wraps the base context so the Calligraphy library can apply its fonts to the views this
	 * activity inflates.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
	
	/**
	 * Maps dialog ids to builders: 0 about, 1 preferences, 2 terms, 3 news, 13 menu, 17 rules. Any
	 * other id returns null, and showDialog then shows nothing.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		
		switch (dialogId) {
		// Show About dialog
		case 0:
			return createAboutDialog();
		// Show Rules dialog
		case 17:
			return createRulesDialog();		
		// Show menu dialog
		case 13:
			return createMenuDialog();
		// Show news dialog
		case 3:
			return createNewsDialog();
		// Show preferences dialog
		case 1:
			return createPreferencesDialog();
		// Show terms of service dialog
		case 2:
			return createTosDialog();	
			
		default:
		}
		return null;
	}
	
	
	/**
	 * Sets up the eight header letters, each tinted with its own multiply color. headeri04 and
	 * headeri08 reuse one drawable and blue, and headeri02 and headeri06 share the same green.
	 */
	public void setupHeaderImages() {
		
		// Set header images
		setHeaderImage( R.id.headeri01, R.drawable.h_s, Color.RED);
		setHeaderImage( R.id.headeri02, R.drawable.h_k, Color.rgb(50, 255, 50));
		setHeaderImage( R.id.headeri03, R.drawable.h_e,  Color.rgb(231, 141, 0));
		setHeaderImage( R.id.headeri04, R.drawable.h_t, Color.BLUE);
		setHeaderImage( R.id.headeri05, R.drawable.h_c, Color.MAGENTA);
		setHeaderImage( R.id.headeri06, R.drawable.h_h, Color.rgb(50, 255, 50));
		setHeaderImage( R.id.headeri07, R.drawable.h_i, Color.RED);
		setHeaderImage( R.id.headeri08, R.drawable.h_t, Color.BLUE);
		
	}
	
	
	/**
	 * Handles only RC_SIGN_IN. resultCode is not checked: a cancelled or failed sign-in still
	 * becomes a task, and handleSignInResult sees its failure as an ApiException.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// The user signed in with Google, retrieve account
			case RC_SIGN_IN:
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				handleSignInResult(task);
				break;
		}
	}
	
	
	/**
	 * Request code that routes the Google sign-in result back through onActivityResult.
	 */
	private static final int RC_SIGN_IN = 13378;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The sign-in options request email, profile and an ID token. That ID token is what
		// onResume and handleSignInResult later store as loginToken and send with LoginTask.
		super.onCreate(savedInstanceState);
		
		// Configure Google sign-in
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestProfile()
				.requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
				.build();
		
		// Build a GoogleSignInClient with the options specified by gso.
		googleSignInClient = GoogleSignIn.getClient(this, gso);
		
		// Audio is constructed first, and sound follows the stored sfx preference, which defaults
		// to on.
		new Audio(getBaseContext());
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_sfx", true))
        	Audio.enableSound();
        else
        	Audio.disableSound();
        Audio.updateVolumeControl(this);

        // Initialize session manager
        new SessionManager(getApplicationContext());
        
        		
		// Set view from XML
		setContentView(R.layout.login_dialog);
		
		// Check app version and server status
		Context context = getApplicationContext();
		
		// The version and server-status checks run in the background. Their outcome goes to
		// VersionCheckHandler and LoginToastHandler, not back to this method.
		CheckNewsHelper versionChecker = new CheckNewsHelper("https://games.example/sketchit_version", new VersionCheckHandler(this, context));
		versionChecker.start();
		
		CheckServerStatusHelper blockChecker = new CheckServerStatusHelper("https://games.example/sketchit_status", new LoginToastHandler(this, context));
		blockChecker.start();

        // Check for specific minimum requirements
		// Show popup only once
    	if (!SessionManager.hasEnoughMemory() && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("minimum_requirements_popup", false)) {
    		// Shown only on devices without enough memory, and only while the stored flag is
    		// false. The alert cannot be cancelled; only its button closes it.
    		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
    		builder2.setMessage(getString(R.string.minimumRequirementsNotMet))
    			   .setCancelable(false)
    		       .setPositiveButton(getString(R.string.minimumRequirementsNotMetButton), new LoginDialogCancelListener5(this));
    		AlertDialog alert2 = builder2.create();
        	alert2.show();
    		// The flag is committed right after show, so the popup never returns even if the app
    		// closes before its button is pressed.
    		SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(this).edit();
    		editor2.putBoolean("minimum_requirements_popup", true); // remember that the popup was shown
    		editor2.commit();
    	}
		
		// Button handlers
		findViewById(R.id.sign_in_button).setOnClickListener(new LoginIntentClickListener(this));
		// Visibility of the migrate button is changed together with the panels in onKeyDown and in
		// the -9 login result.
		findViewById(R.id.migrateSwitchButton).setOnClickListener(new LoginMigrationClickListener(this));
		findViewById(R.id.registerButton).setOnClickListener(new LoginSubmitClickListener(this));
		// Log in automatically if a token exists
        if (!getIntent().hasExtra("noAutologin") && (!isLoginTaskRunning()) && (PreferenceManager.getDefaultSharedPreferences(this).getString("loginToken", "").length() > 0)) {
			// Stored-credential autologin needs three things: no noAutologin extra, no running
			// task and a non-empty stored token. The stored email may be empty.
			String loginToken = PreferenceManager.getDefaultSharedPreferences(this).getString("loginToken", "");
			String loginEmail = PreferenceManager.getDefaultSharedPreferences(this).getString("loginEmail", "");
		        // Marks that this path owns the login, so a login-required event during it does
		        // not send a second query.
		        awaitingLogin = true;
		        emailRetryUsed = false;
		        loginTask = (LoginTask) new LoginTask(this, loginEmail, loginToken).execute();
		}
        
        // Checked apart from the autologin condition, so the flag is set whenever the extra is
        // present, even if no task started.
        if (getIntent().hasExtra("noAutologin"))
        	autologinDisabled = true;
        }
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	/**
	 * Called before every showing of a managed dialog, so each dialog can be dismissed by touching
	 * outside it.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog, Bundle args) {
		// Dialogs can be dismissed by touching outside
		dialog.setCanceledOnTouchOutside(true);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
				
        // Setup welcome text
        setupWelcomeText();

	    // Read blocking stays off while this screen is in front. It is turned on only when a
	    // successful login result hands over to LobbyScreen.
	    setNetworkReadBlockEnabled(false);

        if (!autologinDisabled) {
	        // A non-null account means a Google sign-in is still remembered. Its email and ID
	        // token overwrite the stored ones even when no login can start now.
	        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
	        if (account != null) {
	        	// Auto-login Google
	        	String googleEmail = account.getEmail();
	    		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	        	editor.putString("loginEmail", googleEmail); // value to store
	        	editor.putString("loginToken", account.getIdToken());
	        	editor.commit();
	        	// Log in if possible
		        if (isNetworkConnected() && (!isLoginTaskRunning())) {
		        	// A login starts only with a connection and no running task. This also keeps
		        	// onResume from starting a second task when onCreate has just started one.
		        	emailRetryUsed = false;
		        	loginTask = (LoginTask) new LoginTask(this, googleEmail, account.getIdToken()).execute();
		        }
	        }
        } else {
        	// With autologin disabled, the Google session is signed out and LoginCompleteListener
        	// receives the completion.
        	googleSignInClient.signOut().addOnCompleteListener(this, new LoginCompleteListener(this));
        }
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
	 * Runs the same store-then-login steps as onResume for an account returned by the sign-in
	 * intent. Credentials are committed before the network check, so without a connection they are
	 * kept for the next automatic attempt. A failed task throws ApiException from getResult; only
	 * its status code is logged, and stored values stay as they were.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
	        GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String googleEmail = account.getEmail();
    		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        	editor.putString("loginEmail", googleEmail); // value to store
        	editor.putString("loginToken", account.getIdToken());
        	editor.commit();
            if (isNetworkConnected() && (!isLoginTaskRunning())) {
            	emailRetryUsed = false;
            	loginTask = (LoginTask) new LoginTask(this, googleEmail, account.getIdToken()).execute();
            }
		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			Log.w("LoginScreen", "NEW  signInResult:failed code=" + e.getStatusCode());
		}
	}
	
	
	/**
	 * Builds one header letter: scales the drawable to the screen width, tints it, sizes its view
	 * and starts an endless swing.
	 */
	private void setHeaderImage(int resourceId, int resourceId2, int color) {

		// Rescale header image
    	float scale = ((float)(((WindowManager)getSystemService(Context.WINDOW_SERVICE))
    			.getDefaultDisplay().getWidth())) / (float)1306;
    	// The scale is the display width divided by 1306. On a 1080-pixel-wide display it is about
    	// 0.83, so a 200-pixel letter becomes about 165 pixels.
    	Matrix matrix = new Matrix();
    	matrix.postScale(scale, scale);
    	matrix.postRotate(0);

    	// Load image and scale
    	Bitmap bmp_o = SessionManager.loadBitmap(resourceId2);
    	// Filtering is on, so the scaled letter is smoothed. The bitmap placed on the view here is
    	// the one onDestroy later recycles.
    	Bitmap bmp_r = Bitmap.createBitmap(bmp_o, 0, 0, bmp_o.getWidth(), bmp_o.getHeight(), matrix, true);
		((ImageView) findViewById(resourceId)).setImageBitmap(bmp_r);

		((ImageView) findViewById(resourceId)).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		ImageView imageView = ((ImageView)findViewById(resourceId));
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = (bmp_r.getWidth());
        // The view is made 10 percent taller than the bitmap: a 150-pixel-high letter gets a
        // 165-pixel-high view.
        layoutParams.height = (int) (bmp_r.getHeight() * 1.1f); 
        imageView.setLayoutParams(layoutParams);

		// Endless swinging animation
		float random = (float) (7 + Math.random() * 3);
		// The amplitude is drawn from 7 to just under 10 degrees. With 8, the letter swings from
		// -4 to 8 degrees around a pivot at its horizontal center, 10 pixels below its top.
		RotateAnimation animation = new RotateAnimation(-random / 2, random, bmp_r.getWidth() / 2, 10);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		// REVERSE with INFINITE repeats swings the letter back and forth. The random 2.5 to 3
		// second duration and the random amplitude keep the eight letters out of step.
		animation.setDuration((long)(2500.0f + Math.random() * 500.0f));
		((ImageView) findViewById(resourceId)).startAnimation(animation);
	}

	
	/**
	 * Recycles the bitmaps that setHeaderImage placed on the eight header views. Each view must
	 * hold a BitmapDrawable, which setImageBitmap produces, or the casts fail.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Release header bitmaps
		((BitmapDrawable) ((ImageView) findViewById(R.id.headeri01)).getDrawable()).getBitmap().recycle();
		((BitmapDrawable) ((ImageView) findViewById(R.id.headeri02)).getDrawable()).getBitmap().recycle();
		((BitmapDrawable) ((ImageView) findViewById(R.id.headeri03)).getDrawable()).getBitmap().recycle();
		((BitmapDrawable) ((ImageView) findViewById(R.id.headeri04)).getDrawable()).getBitmap().recycle();
		((BitmapDrawable) ((ImageView) findViewById(R.id.headeri05)).getDrawable()).getBitmap().recycle();
		((BitmapDrawable) ((ImageView) findViewById(R.id.headeri06)).getDrawable()).getBitmap().recycle();
		((BitmapDrawable) ((ImageView) findViewById(R.id.headeri07)).getDrawable()).getBitmap().recycle();
		((BitmapDrawable) ((ImageView) findViewById(R.id.headeri08)).getDrawable()).getBitmap().recycle();
	}

    
    @Override
    public boolean onKeyDown(int keyCoode, KeyEvent event) {
    	// Back walks the panels in reverse: migration to registration, then registration to login.
    	// From the login panel it plays a click and ends the whole process with System.exit. The
    	// menu key opens dialog 13.
    	if (keyCoode == KeyEvent.KEYCODE_BACK) {
    		// If in migration dialog, return to registration dialog
        	if (((LinearLayout)findViewById(R.id.migrationDialog)).getVisibility() == View.VISIBLE) {
        		((LinearLayout)findViewById(R.id.migrationDialog)).setVisibility(View.GONE);
        		// The migrate button stays visible on the registration panel, as in the -9 login
        		// result.
        		findViewById(R.id.migrateSwitchButton).setVisibility(View.VISIBLE);
        		((LinearLayout)findViewById(R.id.registrationDialog)).setVisibility(View.VISIBLE);
            	return true;
        	}
        	// If in registration, return to login dialog
        	if (((LinearLayout)findViewById(R.id.registrationDialog)).getVisibility() == View.VISIBLE) {
        		((LinearLayout)findViewById(R.id.registrationDialog)).setVisibility(View.GONE);
        		// The login panel shows no migrate button, so it is hidden on the way back.
        		findViewById(R.id.migrateSwitchButton).setVisibility(View.GONE);
        		((LinearLayout)findViewById(R.id.loginDialog)).setVisibility(View.VISIBLE);
            	return true;
        	}
    		// Play sound
    		Audio.playVariation(R.raw.click);
			
    		// Perform system exit
    		System.exit(0);
        	return true;
    	} else if (keyCoode == KeyEvent.KEYCODE_MENU) {
    		showDialog(13);
    		return true;
    	}
    	
    	return super.onKeyDown(keyCoode, event);
    }

    
    /**
     * Dispatches on event code: 2 connected, 3 login required, 4 connection failure, 6 login
     * result. Every event, handled or not, returns true.
     */
    @Override
	public boolean onPolarisNetEvent(int eventCode, Object message, Object event) {

    	switch (eventCode) {
			// Connected
			case 2:
				// Once the connection is up, the extended active timeout is switched off.
				PolarisNet.enableExtendedActiveTimeout(false);
			break;
			
			// Connection error
			case 4:
				Toast.makeText(this, getText(R.string.networkConnectionFailed), Toast.LENGTH_LONG).show();
			break;

			// Login required
			case 3:
				// Skipped while awaitingLogin is true. Otherwise it builds a token query of type
				// 257 from the protocol version, service token, app version code, stored token,
				// device id, lowercased language, network type and subtype, and the receive
				// sequence, then passes it to doLogin.
				if (awaitingLogin == false) {
		        	// Login Query Message using Token Authentication
		        	LoginQueryMessage loginQuery = null;
					try {
						loginQuery = new LoginQueryMessage((short) 257);

				    	// Network type and subtype stay 0 when no active network is known.
				    	int networkType = 0;
				    	int networkSubtype = 0;
				    	NetworkInfo networkInfo = ((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				    	if (networkInfo != null) {
				    		networkType = networkInfo.getType();
				    		networkSubtype = networkInfo.getSubtype();
				    	}
				    	
						loginQuery.putLoginBasic(getPolarisNetProtocolVersion(), getPolarisNetServiceToken(), 
								((Integer) this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode).intValue(), 
								PreferenceManager.getDefaultSharedPreferences(this).getString("loginToken", ""), 
								DeviceIdHelper.getDeviceId(getBaseContext()), 
								Locale.getDefault().getLanguage().toLowerCase(),
								false, networkType, networkSubtype, PolarisNet.getRecvSequence());
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					PolarisNet.doLogin(loginQuery);
				}
			break;
			
			// Login result
			case 6:

				// For code 6 the message is the numeric result. Some branches below also show the
				// server text carried in event.
				Integer loginResult = (Integer)message;				
				
				// Unexpected success while not awaiting a login
				if (loginResult.intValue() == 1 && awaitingLogin == false) {
					PolarisNet.disconnect(); // disconnected from server
					break;
				}
				
				// Cleared before the result is dispatched, so any result, success or failure, ends
				// the awaiting state and lets later login-required events send their own query. A
				// code with no case below, such as -4, only clears the flag.
				awaitingLogin = false;
				
		        switch (loginResult.intValue()) {
					// Codes 1 and 2 both count as success. The extended timeout goes off, read
					// blocking goes on, this activity finishes, rooms are cleared, the task's
					// getUserName is stored under loginToken, and LobbyScreen opens with
					// justJoined.
					case 1:
					case 2:
			            PolarisNet.enableExtendedActiveTimeout(false);
			            setNetworkReadBlockEnabled(true);
			    			finish();
				        	Intent intent = new Intent(this, LobbyScreen.class);
					    	intent.putExtra("justJoined", true);
							// Clear rooms first
							RoomManager.clearRooms();
					        
							// Store login token locally as it was valid
					        PreferenceManager.getDefaultSharedPreferences(this).edit();
					        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
					        editor.putString("loginToken", loginTask.getUserName());
					        editor.commit();
			    			
					        startActivity(intent);
					break;
					
					// Codes -1 to -7 each show a message and disconnect. For -2 the server text in
					// event is appended to the ban message; for -7 that text is shown alone.
					case -1:
						Toast.makeText(this, getText(R.string.networkDisconnectedOutdated), Toast.LENGTH_LONG).show();
						PolarisNet.disconnect();
					break;
					
			        case -2:
						Toast.makeText(this, getText(R.string.networkDisconnectedBanned) + " " + (String)event, Toast.LENGTH_LONG).show();
						PolarisNet.disconnect();
					break;
					
			        case -3:
			        	Toast.makeText(this, getText(R.string.networkDisconnectedMaintenance), Toast.LENGTH_LONG).show();
			        	PolarisNet.disconnect();
					break;
					
			        case -5:
			        	Toast.makeText(this, getText(R.string.networkDisconnectedInternal), Toast.LENGTH_LONG).show();
			        	PolarisNet.disconnect();
					break;

			        case -6:
			        	Toast.makeText(this, getText(R.string.networkUsernamePasswordMismatch), Toast.LENGTH_LONG).show();
			        	PolarisNet.disconnect();
					break;
					
			        case -7:
			        	Toast.makeText(this, (String)event, Toast.LENGTH_LONG).show();
			        	PolarisNet.disconnect();
					break;
					
			        // A rejected token gets one retry with the stored email and an empty token (LoginTask
			        // sends nothing for a null one).
			        // emailRetryUsed is set only after that retry starts. A second -8 then shows
			        // the server text instead of looping. The flag is cleared again before every
			        // new token login.
			        case -8:
			        	// Request failed, login token invalid
			        	PolarisNet.disconnect();
			        	
			        	// After first failed retry, take next step
			        	if (emailRetryUsed) {
				        	Toast.makeText(this, (String)event, Toast.LENGTH_LONG).show();			        		
			        	} else {
				        	// Retry using email
				            String currentEmail = PreferenceManager.getDefaultSharedPreferences(this).getString("loginEmail", "");
				        	// Without a stored email no retry can run, so the server text is shown
				        	// and emailRetryUsed stays false.
				        	if (currentEmail.length() == 0) {
					        	Toast.makeText(this, (String)event, Toast.LENGTH_LONG).show();
				        	} else {
					            loginTask = (LoginTask) new LoginTask(this, currentEmail, "").execute();
					        	emailRetryUsed = true;
				        	}
			        	}
			        break;

			        // The server wants a first-time registration, so the login panel is swapped
			        // for the registration panel. The migrate button is shown with it, as on the
			        // migration-to-registration path in onKeyDown.
			        case -9: {
			        	// First-time registration required
			        	
			        	// Start over
			        	Toast.makeText(this, (String)event, Toast.LENGTH_LONG).show();
			        	PolarisNet.disconnect(); // disconnected
			        	
						PreferenceManager.getDefaultSharedPreferences(this).edit();
						SharedPreferences.Editor registrationEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
						// The task's getUserName is stored under loginToken here too. If it is
						// non-empty, the next onCreate tries autologin with it.
						registrationEditor.putString("loginToken", loginTask.getUserName());
				        registrationEditor.commit();

			        	((LinearLayout)findViewById(R.id.registrationDialog)).setVisibility(View.VISIBLE);
			        	findViewById(R.id.migrateSwitchButton).setVisibility(View.VISIBLE);
			        	((LinearLayout)findViewById(R.id.loginDialog)).setVisibility(View.GONE);
			        break;
			        }
		        }
		break;
    	}
		return true;
	}
    
    /**
     * Game messages are not used on this screen; each one is accepted and dropped.
     */
    @Override
	public synchronized boolean onPolarisNetMessage(GenericMessage message) {

    	return true;
    }
	
	/**
	 * Fills up to five news slots from rows laid out as language, header, date and text. A null
	 * result leaves the dialog as it is.
	 */
	@Override
	public void onNewsLoaded(String newsFallbackUrl, String[][] result) {
		if (result == null) {
			return;
		}

		int i = 0;
		int available = 0;

		// The loop has no bound of its own. It ends at a row whose language field matches the
		// empty literal, or when reading past the last row throws; the empty catch ends it quietly
		// and keeps the slots filled so far.
		try {
		do {
			if (result[i][0] != "") {
				// Rows tagged en show only on English devices and rows tagged de only on German
				// ones; any other tag always shows. Example: rows de, en, fr on an English device
				// put en in slot 1 and fr in slot 2, and available ends at 2.
				if (result[i][0].equalsIgnoreCase("en") == false || SessionManager.isEnglish()) {
					if (result[i][0].equalsIgnoreCase("de") == false || SessionManager.isGerman()) {
						switch (available) {
							case 0:
								((LinearLayout)newsView.findViewById(R.id.NewsItem01)).setVisibility(View.VISIBLE);
								((TextView)newsView.findViewById(R.id.NewsHeader01)).setText(result[i][1]);
								((TextView)newsView.findViewById(R.id.NewsDate01)).setText(result[i][2]);
								((TextView)newsView.findViewById(R.id.NewsText01)).setTypeface(SessionManager.getPurisaFont());
								((TextView)newsView.findViewById(R.id.NewsText01)).setMovementMethod(LinkMovementMethod.getInstance());
								((TextView)newsView.findViewById(R.id.NewsText01)).setText(new SpannableString(result[i][3]));
								// Linkify turns web addresses, emails, phone numbers and map
								// addresses in the text into links, and the movement method set
								// just before makes them tappable.
								Linkify.addLinks(((TextView)newsView.findViewById(R.id.NewsText01)), Linkify.ALL);
								((TextView)newsView.findViewById(R.id.NewsHeader01)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
								((TextView)newsView.findViewById(R.id.NewsDate01)).setTypeface(SessionManager.getPurisaFont());
							break;
							case 1:
								((LinearLayout)newsView.findViewById(R.id.NewsItem02)).setVisibility(View.VISIBLE);
								((TextView)newsView.findViewById(R.id.NewsHeader02)).setText(result[i][1]);
								((TextView)newsView.findViewById(R.id.NewsDate02)).setText(result[i][2]);
								((TextView)newsView.findViewById(R.id.NewsText02)).setTypeface(SessionManager.getPurisaFont());
								((TextView)newsView.findViewById(R.id.NewsText02)).setMovementMethod(LinkMovementMethod.getInstance());
								((TextView)newsView.findViewById(R.id.NewsText02)).setText(new SpannableString(result[i][3]));
								Linkify.addLinks(((TextView)newsView.findViewById(R.id.NewsText02)), Linkify.ALL);
								((TextView)newsView.findViewById(R.id.NewsHeader02)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
								((TextView)newsView.findViewById(R.id.NewsDate02)).setTypeface(SessionManager.getPurisaFont());
							break;
							case 2:
								((LinearLayout)newsView.findViewById(R.id.NewsItem03)).setVisibility(View.VISIBLE);
								((TextView)newsView.findViewById(R.id.NewsHeader03)).setText(result[i][1]);
								((TextView)newsView.findViewById(R.id.NewsDate03)).setText(result[i][2]);
								((TextView)newsView.findViewById(R.id.NewsText03)).setTypeface(SessionManager.getPurisaFont());
								((TextView)newsView.findViewById(R.id.NewsText03)).setMovementMethod(LinkMovementMethod.getInstance());
								((TextView)newsView.findViewById(R.id.NewsText03)).setText(new SpannableString(result[i][3]));
								Linkify.addLinks(((TextView)newsView.findViewById(R.id.NewsText03)), Linkify.ALL);
								((TextView)newsView.findViewById(R.id.NewsHeader03)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
								((TextView)newsView.findViewById(R.id.NewsDate03)).setTypeface(SessionManager.getPurisaFont());
							break;
							case 3:
								((LinearLayout)newsView.findViewById(R.id.NewsItem04)).setVisibility(View.VISIBLE);
								((TextView)newsView.findViewById(R.id.NewsHeader04)).setText(result[i][1]);
								((TextView)newsView.findViewById(R.id.NewsDate04)).setText(result[i][2]);
								((TextView)newsView.findViewById(R.id.NewsText04)).setTypeface(SessionManager.getPurisaFont());
								((TextView)newsView.findViewById(R.id.NewsText04)).setMovementMethod(LinkMovementMethod.getInstance());
								((TextView)newsView.findViewById(R.id.NewsText04)).setText(new SpannableString(result[i][3]));
								Linkify.addLinks(((TextView)newsView.findViewById(R.id.NewsText04)), Linkify.ALL);
								((TextView)newsView.findViewById(R.id.NewsHeader04)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
								((TextView)newsView.findViewById(R.id.NewsDate04)).setTypeface(SessionManager.getPurisaFont());
							break;
							case 4:
								((LinearLayout)newsView.findViewById(R.id.NewsItem05)).setVisibility(View.VISIBLE);
								((TextView)newsView.findViewById(R.id.NewsHeader05)).setText(result[i][1]);
								((TextView)newsView.findViewById(R.id.NewsDate05)).setText(result[i][2]);
								((TextView)newsView.findViewById(R.id.NewsText05)).setTypeface(SessionManager.getPurisaFont());
								((TextView)newsView.findViewById(R.id.NewsText05)).setMovementMethod(LinkMovementMethod.getInstance());
								((TextView)newsView.findViewById(R.id.NewsText05)).setText(new SpannableString(result[i][3]));
								Linkify.addLinks(((TextView)newsView.findViewById(R.id.NewsText05)), Linkify.ALL);
								((TextView)newsView.findViewById(R.id.NewsHeader05)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
								((TextView)newsView.findViewById(R.id.NewsDate05)).setTypeface(SessionManager.getPurisaFont());
							break;
						}
						// Still counted past the fifth shown row, where the switch has no slot, so
						// such rows are skipped without display.
						available++;
					}
				}
				i++;
			} else break;
		} while (true);
		} catch (Exception e) {}

		// Hides every slot at or above the count: with available at 2, items 3 to 5 are hidden,
		// and with 0 all five are.
		try {
			// Hide unused news items
			if (available < 1) {
				((LinearLayout)newsView.findViewById(R.id.NewsItem01)).setVisibility(View.GONE);
			}
			if (available < 2) {
				((LinearLayout)newsView.findViewById(R.id.NewsItem02)).setVisibility(View.GONE);
			}
			if (available < 3) {
				((LinearLayout)newsView.findViewById(R.id.NewsItem03)).setVisibility(View.GONE);
			}
			if (available < 4) {
				((LinearLayout)newsView.findViewById(R.id.NewsItem04)).setVisibility(View.GONE);
			}
			if (available < 5) {
				((LinearLayout)newsView.findViewById(R.id.NewsItem05)).setVisibility(View.GONE);
			}
		} catch (Exception e) {}
		
		return;
	}

	
}
