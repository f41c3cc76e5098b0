/*
 * Holds process-wide client state in static fields: display and preference flags, the application
 * context, a table of online players, ignore and watch lists, pending friend requests and a bitmap
 * cache. Constructing it with a context loads preferences, the language code and the ignore list.
 * That must happen before the screen, font, bitmap or toggleIgnored helpers run, because they read
 * the static context, bitmapOptions and bitmapCache. Network code feeds it through readPlayerList,
 * which updates player entries from a packet, and handlePacket, which queues or drops friend
 * requests. The accept and decline methods answer those requests with outgoing packets, and the
 * whisper helpers match "/w name" chat lines against the player table.
 */
package com.obdelio.sketchit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class SessionManager {
	
	public static String primaryHost = "gs1.gameserver.example";
	public static String backupHost  = "gs1.gameserver.example";
	
	/**
	 * These defaults are overwritten from shared preferences when the constructor runs.
	 */
	public static boolean showAvatars = true;
	public static boolean hdGraphics = true;
	public static boolean hqTouchscreen = true;
	public static boolean smallFonts;
	public static boolean legacyLayout = false;
	public static int theme = 0;
	
	public static Bitmap cachedBitmap = null;
	
	private static HashMap<String, Object> settings = new HashMap<String, Object>();
	
	/**
	 * Decoded resource bitmaps keyed by resource id; the constructor creates the map and
	 * loadBitmap fills it, and nothing here evicts entries.
	 */
	private static HashMap<Integer, Bitmap> bitmapCache;
	
	/**
	 * ignoredIds mirrors the dash-joined preferences_ignore_list; watchedIds lives only in memory
	 * and decides which join and leave events in readPlayerList raise a toast.
	 */
	private static List<Integer> ignoredIds = new ArrayList<Integer>();
	private static List<Integer> watchedIds = new ArrayList<Integer>();
	
	/**
	 * Online players by id; each value is the map built in readPlayerList with keys playerId,
	 * playerName, avatarRevision, playerRank, playerReputation, playerPermissions, hasGallery,
	 * locationChat and locationGame.
	 */
	private static Map<Integer, HashMap<String, Object>> players = new HashMap<Integer, HashMap<String, Object>>();
	
	private static Context context;
	/**
	 * 1 when the default locale's language is German, otherwise 0.
	 */
	private static int languageCode;
	private static Typeface purisaFont;
	private static Typeface purisaBoldFont;
	private static Options bitmapOptions;
	
	/**
	 * The manufacturer is capitalized and prepended unless the model already starts with it,
	 * compared case-sensitively: manufacturer "acme" with model "X1" gives "Acme X1", and model
	 * "acme X1" gives "Acme X1" without a doubled name.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Only the first character is uppercased, so "aCME" becomes "ACME"; null or empty input
	 * returns an empty string.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	} 
	
	public static Context getContext() {
		return context;
	}
	
	/**
	 * Parses a player-list packet: an int count, then for each entry a remove flag and an id,
	 * followed by eight data fields only when the flag is false. It updates the players map and
	 * returns the ids in the order read. An unreadable or negative count returns a one-element
	 * array holding 0, while a count of 0 returns an empty array.
	 */
	public static int[] readPlayerList(GenericMessage packet) {
		
		// Size before this packet; when it is 0, as on the first list after clearPlayers, no
		// friend toasts are shown.
		int oldSize = getPlayers().size();
		
		int count = 0;
		
		int[] playerIds = new int[1];
		
		try {
			count = packet.getInt();
		} catch(Exception e) {
			e.printStackTrace();
			return playerIds;
		}
		
		if(count < 0) {
			return playerIds;
		}
		
		// Grow with the entries actually contained in the packet
		List<Integer> readIds = new ArrayList<Integer>();
		
		for(int i = 0; i < count; i++) {
			
			try {
				// Read the remove flag and the player ID		
				boolean remove = packet.getBoolean();
				int id = packet.getInt();
				
				readIds.add(id);
				
				try {
					// Toasts are best-effort: a missing players entry on removal throws inside
					// this try and is swallowed, so parsing carries on.
					if(oldSize > 0 && isWatched(id)) {
						if(remove) {
							if(SessionManager.isEnglish())
								Toast.makeText(SessionManager.getContext(),"Your friend " + players.get(id).get("playerName") + " left the game.", Toast.LENGTH_LONG).show();
							else
								Toast.makeText(SessionManager.getContext(),"Dein Freund " + players.get(id).get("playerName") + " hat das Spiel verlassen.", Toast.LENGTH_LONG).show();
						} else {
							if(!players.containsKey(id)) {
								// Peek at the name and rewind so it is read again below
								int position = packet.position();
								if(SessionManager.isEnglish()) {
									Toast.makeText(SessionManager.getContext(),"Your friend " + packet.getString() + " is online.", Toast.LENGTH_LONG).show();
								} else
									Toast.makeText(SessionManager.getContext(),"Dein Freund " + packet.getString() + " ist online.", Toast.LENGTH_LONG).show();
								// The rewind is required because the field reads below begin with
								// this same name; without it every later field would be read from
								// the wrong offset.
								packet.position(position);
							}
						}					
					}			
				} catch(Exception e) {
					
				}
				
				// A remove entry carries no data fields, so the next iteration reads the following
				// flag directly.
				if(remove) {
					players.remove(id);
				} else {
					// Read all data about the player					
					String name = packet.getString();
					int revision = packet.getInt();
					int rank = packet.getInt();
					int reputation = packet.getInt();
					int permissions = packet.getInt();
					boolean hasGallery = packet.getBoolean();
					String locationChat = packet.getString();
					String locationGame = packet.getString();
					
					// Collect the player's data in a map
					HashMap<String, Object> player = new HashMap<String, Object>();
					// putPlayer below replaces any earlier entry for this id, so a repeated id
					// keeps only the latest data.
					player.put("playerId", id);
					
					player.put("playerName", name);
					player.put("avatarRevision", revision);
					player.put("playerReputation", reputation);
					player.put("playerRank", rank);
					player.put("playerPermissions", permissions);
					player.put("hasGallery", hasGallery);
					player.put("locationChat", locationChat);
					player.put("locationGame", locationGame);
					
					// Associate the ID with the data
					putPlayer(id, player);
				}				
			} catch (Exception e) {
				e.printStackTrace();
				// After a failed read the packet offset is unknown, so parsing stops; ids added
				// before the failure, including one whose data then failed, are still returned.
				break;
			}
		}		
		
		// Sized to the entries actually read, which can be fewer than count: with count 3 and the
		// second entry's fields failing, two ids come back.
		playerIds = new int[readIds.size()];
		for(int i = 0; i < playerIds.length; i++) {
			playerIds[i] = readIds.get(i);
		}
		
		return playerIds;
		
	}
	
	public static void putPlayer(int id, HashMap<String, Object> data) {
		
		players.put(id, data);
		
	}
	
	public static void removePlayer(int id) {
		
		players.remove(id);
		
	}
	
	public static void clearPlayers() {
		
		players.clear();
		
	}
	
	/**
	 * Returns the live map itself, so changes made by any caller are seen by every other user of
	 * it.
	 */
	public static Map<Integer, HashMap<String, Object>> getPlayers() {
		
		return players;
		
	}
	
	/**
	 * With preferences_legacy_layout on, which is the default, the font is created once and
	 * cached; otherwise the platform default is returned. The asset is copied into the files
	 * directory when that file is empty or absent, and copy errors are ignored. The Typeface
	 * itself is built from the asset, not from the copy.
	 */
	public static Typeface getPurisaFont() {
		if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("preferences_legacy_layout",true)) {
			File path = new File(SessionManager.context.getFilesDir(), "Purisa.ttf");
			if(purisaFont == null) {
				try {
					// File.length() returns 0 for a missing file, so this covers both a first run
					// and an empty file.
					if(path.length() == 0) {
						InputStream input = context.getAssets().open("fonts/Purisa.ttf");
			            FileOutputStream output = new FileOutputStream(context.getFilesDir() + "/Purisa.ttf");
			            int size;
			            byte[] buffer = new byte[1024];
			            while((size = input.read(buffer, 0, 1024)) > 0)
			            	output.write(buffer, 0, size);
			            output.flush();
			            output.close();
			            input.close();
					}
				} catch (Exception e) {}
				purisaFont = Typeface.createFromAsset(SessionManager.context.getAssets(), "fonts/Purisa.ttf");
			}
			return purisaFont;
		}
		return Typeface.DEFAULT;
	}
	
	/**
	 * Same flow as getPurisaFont for the bold asset, falling back to the default bold typeface.
	 */
	public static Typeface getPurisaBoldFont() {
		if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("preferences_legacy_layout",true)) {
			File path = new File(SessionManager.context.getFilesDir(), "PurisaBold.ttf");
			if(purisaBoldFont == null) {
				try {
					if(path.length() == 0) {
						InputStream input = context.getAssets().open("fonts/PurisaBold.ttf");
			            FileOutputStream output = new FileOutputStream(context.getFilesDir() + "/PurisaBold.ttf");
			            int size;
			            byte[] buffer = new byte[1024];
			            while((size = input.read(buffer, 0, 1024)) > 0)
			            	output.write(buffer, 0, size);
			            output.flush();
			            output.close();
			            input.close();
					}
				} catch (Exception e) {}
				purisaBoldFont = Typeface.createFromAsset(SessionManager.context.getAssets(), "fonts/PurisaBold.ttf");
			}
			return purisaBoldFont;
		}
		return Typeface.DEFAULT_BOLD;
	}
	
	public static final String md5(String val) {
        // If MD5 is unavailable, md stays null and the update call below throws
        // NullPointerException.
        MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        // Hashes every byte of the string's UTF-8 encoding, Android's default charset.
        md.update(val.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the value non-negative and toString(16) drops leading zeros, so the loop
        // pads back: a digest whose first byte is 0x0a gives 31 digits and gains one 0.
        String s = new BigInteger(1, md.digest()).toString(16);
        while(s.length() < 32)
            s = "0" + s;
        return s;
    }
	
	/**
	 * A repeat call with the same context returns at once, so preference loading and the
	 * ignore-list append run only when the context changes.
	 */
	public SessionManager(Context applicationContext) {
		if(applicationContext != null && applicationContext == context)
			return;
		context = applicationContext;
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		smallFonts = preferences.getBoolean("preferences_small_fonts", false);
		showAvatars = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_show_avatars", true);
		
		// With no stored value, HD is on only with at least 23 MB of heap and a display side over
		// 854 pixels: 1280x720 qualifies, 854x480 does not.
		hdGraphics = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_hd_graphics", hasEnoughMemory() && (d.getWidth() > 854 || d.getHeight() > 854));
		hqTouchscreen = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_hq_touchscreen", true);
		legacyLayout = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_legacy_layout", true);
		theme = PreferenceManager.getDefaultSharedPreferences(context).getInt("preferences_theme", 0);
		
		
		// Every non-German locale maps to 0, so isEnglish is true for all of them.
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("de"))
			languageCode = 1;
		else
			languageCode = 0;
		
		if(bitmapOptions == null)
			bitmapOptions = new Options();
			
		// Equal densities stop BitmapFactory from rescaling resources, so loadBitmap yields each
		// image at its stored pixel size.
		bitmapOptions.inTargetDensity = 1;
		bitmapOptions.inDensity = 1;
		
		if(bitmapCache == null)
			bitmapCache = new HashMap<Integer, Bitmap>();
		
		try {
			// The preference holds ids joined with dashes, as toggleIgnored writes them: "12-40-7"
			// yields 12, 40 and 7. Pieces that fail to parse are skipped, and the list is not
			// cleared first, so a run with a new context appends the stored ids again.
			String[] ignoredIdStrings = PreferenceManager.getDefaultSharedPreferences(context).getString("preferences_ignore_list", "").split("-");
			for(int i = 0; i < ignoredIdStrings.length; i++) {
				ignoredIdStrings[i].replace(" ", "");
				try {
					int id = Integer.parseInt(ignoredIdStrings[i]);
					ignoredIds.add(id);
				} catch(NumberFormatException e2) {}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * True only when both pixel dimensions are at most 854, so the result is the same in either
	 * orientation.
	 */
	public static boolean isSmallScreen() {
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		return (metrics.widthPixels <= 854 && metrics.heightPixels <= 854);
	}
	
	/**
	 * Any device whose manufacturer is exactly "Amazon" counts as a tablet; otherwise the diagonal
	 * is computed in inches, and 7 or more counts as a tablet.
	 */
	public static boolean isTablet() {
		
		if(Build.MANUFACTURER.matches("Amazon"))
			return true;
		
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		
		double screenSize = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
		
		// A diagonal under 7 from the reported dpi, or any Motorola device at or below
		// HONEYCOMB_MR2, is recomputed with 160 times density as dpi. For example, 1280x800 at
		// density 1.0 gives sqrt(64 + 25), about 9.4, and counts as a tablet.
		if(screenSize < 7 || Build.MANUFACTURER.equalsIgnoreCase("motorola") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenSize = Math.sqrt(Math.pow(metrics.widthPixels / (160 * metrics.density), 2) + Math.pow(metrics.heightPixels / (160 * metrics.density), 2));
		}
			
		return (screenSize >= 7);
		
	}
	
	/**
	 * A square display counts as portrait, so isLandscape returns false for it.
	 */
	public static boolean isPortrait() {
		
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		return metrics.widthPixels <= metrics.heightPixels;
		
	}
	
	public static boolean isLandscape() {
		
		return !isPortrait();
		
	}
	
	public static boolean hasEnoughMemory() {
		
		// Integer division floors the heap limit to whole megabytes, so 23.9 MB still passes while
		// 22.9 MB does not.
		long mb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		return (mb >= 23);
	}
	
	public static boolean isGerman() {
		
		return languageCode == 1;
		
	}
	
	public static boolean isEnglish() {
		
		return languageCode == 0;
		
	}
	
	/**
	 * Returns the horizontal dpi, replaced by 160 times density on Motorola devices at or below
	 * HONEYCOMB_MR2, the same substitution isTablet makes.
	 */
	public static float getXdpi() {
		
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);		
		float xdpi = metrics.xdpi;
		if(Build.MANUFACTURER.equalsIgnoreCase("motorola") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)
			xdpi = 160 * metrics.density;
		return xdpi;
		
	}
	
	/**
	 * Vertical counterpart of getXdpi with the same Motorola substitution.
	 */
	public static float getYdpi() {
		
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);		
		float ydpi = metrics.ydpi;
		if(Build.MANUFACTURER.equalsIgnoreCase("motorola") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)
			ydpi = 160 * metrics.density;
		return ydpi;
		
	}
	
	public static int getScreenWidth() {
		
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);		
		return metrics.widthPixels;
		
	}
	
	public static int getScreenHeight() {
		
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);		
		return metrics.heightPixels;
		
	}
	
	/**
	 * Handles opcodes 5744 and 5745 and ignores all others; fields must be read in exactly the
	 * order the sender writes them.
	 */
	public static void handlePacket(GenericMessage msg) {
		
		switch(msg.getOpcode()) {
			case 5744:
				int requestId = msg.getInt();
				int type = msg.getInt();
				int playerId = msg.getInt();
				int permissions = msg.getInt();
				long timestamp = msg.getLong();
				String playerName = msg.getString();
				int playerRank = msg.getInt();
				int playerReputation = msg.getInt();
				int playerPermissions = msg.getInt();
				int playerRevision = msg.getInt();
				boolean playerHasGallery = msg.getBoolean();
				// The fourth int read becomes the request's state, and the age is the current time
				// minus the packet's timestamp; acceptRequest and countPendingRequests treat state
				// 0 as pending.
				if(!isIgnored(playerId)) {
					FriendRequest r = new FriendRequest(requestId, type, playerId, playerName, playerRank, playerReputation, playerPermissions, playerRevision, playerHasGallery, permissions, System.currentTimeMillis() - timestamp);
					requests.add(r);
				} else {
					// Requests from ignored players are declined right away
					GenericMessage declineMessage = new LoginQueryMessage((short) 5747);
					declineMessage.putInt(requestId);
					PolarisNet.sendPacket(declineMessage);
				}
				break;
			case 5745:
				requestId = msg.getInt();
				// -1 clears the whole list; any other id removes only the first matching entry.
				if(requestId == -1) {
					requests.clear();
				} else {
					for(int i = 0; i < requests.size(); i++) {
						if(requests.get(i).requestId == requestId) {
							requests.remove(i);
							break;
						}
					}
				}
				break;
		}
		
	}
	
	/**
	 * Marks every pending entry with this id as accepted (state 1) and sends a single 5746 packet
	 * if any entry changed, so a second call for the same id sends nothing.
	 */
	public static void acceptRequest(int requestId) {
		
		boolean accept = false;
		
		for(int i = 0; i < requests.size(); i++) {
			if(requests.get(i).requestId == requestId && requests.get(i).state == 0) {
				requests.get(i).state = 1;
				accept = true;
			}
		}
		
		if(accept) {
			GenericMessage packet = new LoginQueryMessage((short) 5746);
			packet.putInt(requestId);
			PolarisNet.sendPacket(packet);
		}
		
	}
	
	/**
	 * acceptRequest scans the whole list itself, so a requestId listed twice is marked in one call
	 * and skipped when the loop reaches the second copy.
	 */
	public static void acceptRequestsOfType(int type) {
		
		for(int i = 0; i < requests.size(); i++) {
			if(requests.get(i).type == type && requests.get(i).state == 0) {
				acceptRequest(requests.get(i).requestId);
			}
		}
		
	}
	
	public static void acceptMatchingRequests(int playerId, int type) {
		
		for(int i = 0; i < requests.size(); i++) {
			if(requests.get(i).playerId == playerId && requests.get(i).type == type && requests.get(i).state == 0) {
				acceptRequest(requests.get(i).requestId);
			}
		}
		
	}
	
	/**
	 * Sends 5747 only for an id present in the list and leaves the entry in place; it is dropped
	 * when a 5745 packet names it or the list is cleared.
	 */
	public static void declineRequest(int requestId) {
		
		for(int i = 0; i < requests.size(); i++) {
			if(requests.get(i).requestId == requestId) {
				GenericMessage packet = new LoginQueryMessage((short) 5747);
				packet.putInt(requestId);
				PolarisNet.sendPacket(packet);
				break;
			}
		}
		
	}
	
	public static void clearRequests() {
		
		requests.clear();
		
	}
	
	/**
	 * Counts entries still in state 0, the only state acceptRequest will change.
	 */
	public static int countPendingRequests() {
		
		int k = 0;
		for(int i = 0; i < requests.size(); i++)
			if(requests.get(i).state == 0)
				k++;
		
		return k;
		
	}
	
	/**
	 * Returns the live list that handlePacket and the accept methods modify.
	 */
	public static ArrayList<FriendRequest> getRequests() {
		
		return requests;
		
	}
	
	/**
	 * Declared after the methods but initialized with the class, before any static method can run.
	 */
	private static ArrayList<FriendRequest> requests = new ArrayList<FriendRequest>();
	
	private static int requestCounter = 0;
	
	/**
	 * One queued request; state comes from the packet and becomes 1 once accepted locally, and age
	 * is fixed at arrival rather than updated.
	 */
	static class FriendRequest {

		int requestId;
		int type;
		int playerId;
		String playerName;
		int playerRank;
		int playerReputation;
		int playerPermissions;
		int playerRevision;
		boolean playerHasGallery;
		int state;
		long age;
		
		public FriendRequest(int requestId, int type, int playerId, String playerName, int playerRank, int playerReputation, int playerPermissions, int playerRevision, boolean playerHasGallery, int state, long age) {
			
			this.requestId = requestId;
			this.type = type;
			this.playerId = playerId;
			this.playerName = playerName;
			this.playerRank = playerRank;
			this.playerReputation = playerReputation;
			this.playerPermissions = playerPermissions;
			this.playerRevision = playerRevision;
			this.playerHasGallery = playerHasGallery;
			this.state = state;
			this.age = age;
			
		}
		
	}

	/**
	 * Maps points to buckets 0 to 9 with lower bounds 900, 1200, 1500, 2000, 2600, 3300, 4000,
	 * 5000 and 6500. Each bound belongs to the higher bucket, so 1200 gives 2, 899 gives 0, and
	 * negative points also give 0.
	 */
	public static int getLevelBucket(int points) {

		if (points < 900) {
			return 0;
		} else if (points < 1200) {
			return 1;
		} else if (points < 1500) {
			return 2;
		} else if (points < 2000) {
			return 3;
		} else if (points < 2600) {
			return 4;
		} else if (points < 3300) {
			return 5;
		} else if (points < 4000) {
			return 6;
		} else if (points < 5000) {
			return 7;
		} else if (points < 6500) {
			return 8;
		} else
			return 9;

	}

	public static Bitmap getCachedBitmap() {
		
		return cachedBitmap;
		
	}

	public static void setCachedBitmap(Bitmap bitmap) {
		
		cachedBitmap = bitmap;
		
	}
	
	/**
	 * Theme 1 selects the dark style and every other value the default one; getDialogStyle follows
	 * the same rule.
	 */
	public static int getThemeStyle() {
		
		switch(theme) {
			case 1:
				return R.style.SketchItCustomThemeDark;
			default:
				return R.style.SketchItCustomTheme;
		}
		
	}
	
	public static int getDialogStyle() {
		
		switch(theme) {
			case 1:
				return R.style.SketchItCustomDialogDark;
			default:
				return R.style.SketchItCustomDialog;
		}		
		
	}
	
	// Returns the negated id of the longest player name following "/w ", or defaultId if the line is no whisper
	public static int findPlayerIdInText(String line, int defaultId) {
		
		// Only the exact prefixes "/w " and " /w " count as whispers, so "/W Bob" returns
		// defaultId unchanged.
		if(!line.startsWith("/w ") && !line.startsWith(" /w ")) {
			return defaultId;
		} else {
			
			int id = defaultId;
			String lineLowerCase = "";
			String playerNameLowerCase = "";
			int match = 0;
			
			if(line.startsWith("/w ")) {
				line = line.substring(3);
			} else if(line.startsWith(" /w ")) {
				line = line.substring(4);
			}
			
			lineLowerCase = line.toLowerCase();
			
			// First pass: the line must start with a player's name followed by a space, compared
			// case-insensitively, and the longest such name wins; for "/w Bob hi" with players Bob
			// and Bo, only Bob matches.
			for(Entry<Integer, HashMap<String, Object>> entry : SessionManager.getPlayers().entrySet()) {
				
				playerNameLowerCase = ((String)entry.getValue().get("playerName")).toLowerCase();
				
				if(lineLowerCase.startsWith(playerNameLowerCase + " ") && ((String)entry.getValue().get("playerName")).length() > match) {
					
					id = entry.getKey();
					match = ((String)entry.getValue().get("playerName")).length();
					
				}
			}
			
			// The second pass runs only when nothing matched and accepts a bare name prefix, which
			// covers "/w Bob" with nothing after it.
			if(id == defaultId) {
				
				for(Entry<Integer, HashMap<String, Object>> entry : SessionManager.getPlayers().entrySet()) {
					
					playerNameLowerCase = ((String)entry.getValue().get("playerName")).toLowerCase();
					
					if(lineLowerCase.startsWith(playerNameLowerCase) && ((String)entry.getValue().get("playerName")).length() > match) {
						
						id = entry.getKey();
						match = ((String)entry.getValue().get("playerName")).length();
						
					}
				}
			}
			
			// With no match id is still defaultId, so the result is -defaultId;
			// getWhisperTargetName passes 0, where the two are equal.
			return -id;
			
		}
		
	}
	
	public static String getWhisperTargetName(String line) {
		
		// 0 means no player matched; otherwise negating the result gives the player's id.
		int id = findPlayerIdInText(line, 0);
		
		if(id == 0)
			return "";
		
		return (String)players.get(-id).get("playerName");
		
	}
	
	/**
	 * Drops "/w " and then the matched name plus one character, finding the name length with the
	 * same two passes as findPlayerIdInText.
	 */
	public static String stripWhisperPrefix(String line) {
		
		if(!line.startsWith("/w ") && !line.startsWith(" /w ")) {		
			return line;
		}
		
		String lineLowerCase = "";
		String playerNameLowerCase = "";
		int k = 0;
		
		if(line.startsWith("/w ")) {
			line = line.substring(3);
		} else if(line.startsWith(" /w ")) {
			line = line.substring(4);
		}
		
		lineLowerCase = line.toLowerCase();
		
		for(Entry<Integer, HashMap<String, Object>> entry : SessionManager.getPlayers().entrySet()) {
			
			playerNameLowerCase = ((String)entry.getValue().get("playerName") + " ").toLowerCase();
			
			if(lineLowerCase.startsWith(playerNameLowerCase) && ((String)entry.getValue().get("playerName")).length() > k) {
				
				k = ((String)entry.getValue().get("playerName")).length();
				
			}
		}
		
		if(k == 0) {
			
			for(Entry<Integer, HashMap<String, Object>> entry : SessionManager.getPlayers().entrySet()) {
				
				playerNameLowerCase = ((String)entry.getValue().get("playerName")).toLowerCase();
				
				if(lineLowerCase.startsWith(playerNameLowerCase) && ((String)entry.getValue().get("playerName")).length() > k) {
					
					k = ((String)entry.getValue().get("playerName")).length();
					
				}
			}
		}
		
		// Skips the character after the name: "/w Bob hi" gives k = 3, then 4, and returns "hi",
		// while "/w Bob" gives 4 against a length of 3 and returns "". With no name matched, k
		// becomes 1 and only the first character is dropped.
		k++;
		
		if(k >= line.length())
			return "";
		else
			return line.substring(k);
		
	}
	
	/**
	 * Unknown ids get permissions 0.
	 */
	public static int getPermissions(int playerId) {
		
		if(!players.containsKey(playerId)) {
			return 0;
		}
		else
			return ((Integer)players.get(playerId).get("playerPermissions")).intValue();
		
	}
	
	/**
	 * Returns the permissions of the first player, in map iteration order, whose name matches, or
	 * 0 when none does.
	 */
	public static int getPermissionsByName(String playerName) {
		
		// The name is compared literally against the whole string.
		for(Integer id : players.keySet())
			if(((String)players.get(id).get("playerName")).equals(playerName))
				return ((Integer)players.get(id).get("playerPermissions")).intValue();
		
		return 0;
		
	}
	
	/**
	 * Returns -1 when no player has this exact name; if several share it, whichever the map
	 * iterates first wins.
	 */
	public static int findPlayerIdByName(String playerName) {
		
		for(Integer id : players.keySet())
			if(((String)players.get(id).get("playerName")).equals(playerName))
				return id;
		
		return -1;
		
	}

	/**
	 * Flips membership, rewrites preferences_ignore_list in the dash-joined form the constructor
	 * parses, and returns the new state.
	 */
	public static boolean toggleIgnored(int id) {
		
		if(isIgnored(id))
			ignoredIds.remove((Integer)id);
		else
			ignoredIds.add(id);
		String s = "";
		for(Integer i : ignoredIds) {
			if(s.length() == 0)
				s += i;
			else
				s += ("-" + i);
		}
		
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("preferences_ignore_list", s);
        // commit writes synchronously, so the list is stored before this method returns.
        editor.commit();
		
		return isIgnored(id);
		
	}
	
	public static boolean isIgnored(int id) {
		
		return ignoredIds.contains(id);
				
	}
	
	public static boolean isWatched(int id) {
		
		return watchedIds.contains(id);
				
	}

	public static void clearWatchedIds() {
		
		watchedIds.clear();
				
	}

	/**
	 * Adding an id twice stores it twice; clearWatchedIds empties the list in one call.
	 */
	public static void addWatchedId(int id) {
		
		watchedIds.add(id);
				
	}
	
	/**
	 * Decodes a resource once with the shared unscaled options and reuses it afterwards; the
	 * constructor must already have created bitmapCache. A null decode result is stored but reads
	 * back as a miss, so it is retried on the next call.
	 */
	public static Bitmap loadBitmap(int id) {
		
		Bitmap b = bitmapCache.get(id);
		
		if(b == null) {
			
			b = BitmapFactory.decodeResource(context.getResources(), id, bitmapOptions);
			
			bitmapCache.put(id, b);
		}
		
		return b;
		
	}
}
