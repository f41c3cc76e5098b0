package com.obdelio.sketchit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.obdelio.engine.helper.UrlImageViewHelper;
import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.QuickAction;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lobby activity that turns incoming network messages into rows for its lists, chat rooms and the
 * profile panel. Each row is a HashMap whose keys the adapters read, so a key renamed here must be
 * renamed where the rows are shown.
 */
public class LobbyScreen extends PolarisMultiplayerActivity implements NewsLoader.NewsCallback, KeyboardDetectorDrawerLayout.KeyboardListener {
    /**
     * The row lists are static, so their contents outlive this activity instance and are shared by
     * every LobbyScreen.
     */
    private static ArrayList<HashMap<String, Object>> globalEvents;
    private static ArrayList<HashMap<String, Object>> friendEvents;
    private static ArrayList<HashMap<String, Object>> cachedPlayers;
    private static ArrayList<HashMap<String, Object>> clanRows;
    private static ArrayList<HashMap<String, Object>> chatMessageList;
    static final int[] avatarSizes = {60, 70, 70};
    /**
     * -1 means nothing is selected.
     */
    static int selectedIndex = -1;
    private static boolean listsLoaded;
    private ListView globalEventList;
    EventStreamAdapter globalEventAdapter;
    private ChatRoomListAdapter chatRoomAdapter;
    private ListView friendEventList;
    ArrayList<String> chatRooms;
    EventStreamAdapter friendEventAdapter;
    private ListView conversationList;
    LocalModeratorListAdapter localModeratorAdapter;
    ArrayList<HashMap<String, Object>> localModeratorItems;
    PlayerRankAdapter searchAdapter;
    ArrayList<HashMap<String, Object>> searchResultItems;
    SketchListAdapter avatarAdapter;
    ArrayList<HashMap<String, Object>> avatarRows;
    SketchListAdapter playerSketchAdapter;
    ChatPlayerListAdapter chatPlayerAdapter;
    ArrayList<HashMap<String, Object>> playerSketchItems;
    RoomListAdapter dictionaryAdapter;
    RoomListAdapter clanAdapter;
    AboutAdapter aboutAdapter;
    ArrayList<HashMap<String, Object>> aboutItems;
    RoomListAdapter historyAdapter;
    private BitmapDrawable backgroundDrawable;
    private BitmapDrawable headerDrawable;
    AchievementListAdapter achievementAdapter;
    private BitmapDrawable footerDrawable;
    ArrayList<HashMap<String, Object>> achievementList;
    PlayerRankAdapter rankingAdapter;
    private BitmapDrawable tabDrawable;
    ArrayList<HashMap<String, Object>> rankingItems;
    private ViewGroup rootLayout;
    LobbyScreen.ChatPanel chatPanel;
    LinearLayout contentLayout;
    AchievementRankAdapter achievementRankAdapter;
    private ArrayList<HashMap<String, Object>> achievementRankItems;
    ChatTabBar chatCommands;
    ChatRoomInfoAdapter chatRoomInfoAdapter;
    private QuickAction quickAction;
    ArrayList<HashMap<String, Object>> chatRoomInfoItems;
    LobbyScreen.PendingImageHandler pendingImageHandler = new LobbyScreen.PendingImageHandler();
    View rankingView = null;
    View createChatRoomView = null;
    TabbedDialog chatRoomDialog = null;
    View createRoomView = null;
    private View chatroomInfoView = null;
    View searchView = null;
    View topSketchesView = null;
    View achievementsView = null;

    /**
     * Polls until the image load for avatarImage is no longer pending, then sends the room request
     * for currentRoomId.
     */
    public class PendingImageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Any exception here is swallowed, so a failure stops the polling without sending the
            // request.
            try {
                if (!UrlImageViewHelper.isImageViewPending(LobbyScreen.this.avatarImage)) {
                    // image loaded, request the room now
                    GenericMessage gm = new GenericMessage((short) 5395);
                    gm.putInt(LobbyScreen.this.currentRoomId);
                    PolarisNet.sendPacket(gm);
                } else {
                    // image still loading, check again later
                    scheduleRetry(250);
                }
            } catch (Exception e) {
            }
        }

        private void scheduleRetry(int delay) {
            // Clearing first keeps at most one retry queued, however often this is called.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        /**
         * Drops a queued retry so no room request is sent after this point.
         */
        public void cancelRetry() {
            removeMessages(0);
        }
    }

    /**
     * Synchronized so only one message updates the shared lists at a time. Every path returns
     * true, including unknown opcodes and failures.
     */
    @Override
    public synchronized boolean onPolarisNetMessage(GenericMessage message) {
        try {
            switch (message.getOpcode()) {
                case 597:
                    // The value is read only to consume it from the message.
                    message.getBoolean();
                    return true;
                case 5377: {
                    // chat message for a room
                    int recipient = message.getInt();
                    int playerId = message.getInt();
                    String playerName = message.getString();
                    int playerRevision = message.getInt();
                    int playerRank = message.getInt();
                    int playerReputation = message.getInt();
                    // Angle brackets are escaped before Html.fromHtml below. Markup typed by a
                    // player then shows as literal text, and fromHtml turns the entities back into
                    // the plain characters.
                    String messageString = message.getString().replace("<", "&lt;").replace(">", "&gt;");
                    boolean hasGallery = message.getBoolean();

                    // Messages from ignored players are dropped before anything is stored or
                    // highlighted.
                    boolean ignore = SessionManager.isIgnored(playerId);

                    if (ignore) {
                        return true;
                    }

                    try {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("recipient", recipient);
                        map.put("id", playerId);
                        map.put("name", playerName);
                        map.put("message", Html.fromHtml(messageString).toString());
                        map.put("revision", String.valueOf(playerRevision));
                        map.put("reputation", playerReputation);
                        map.put("rank", playerRank);
                        map.put("hasGallery", hasGallery);
                        RoomManager.addMessage(recipient, map);
                        // Rooms other than the selected one are only marked as having new
                        // messages.
                        if (recipient != chatCommands.getSelectedId(1)) {
                            chatCommands.setHighlighted(1, recipient, true);
                        }
                    } catch (Exception ee) {
                    }
                    refreshMessages();
                    return true;
                }
                case 5383: {
                    // global event stream
                    int numEvents = message.getInt();
                    // Captured before new rows arrive, so the list jumps to the top only when it
                    // is filled for the first time.
                    boolean wasEmpty = globalEvents.isEmpty();
                    for (int i = 0; i < numEvents; i++) {
                        try {
                            // The fields must be read in this exact order even when the event is
                            // skipped, or every later read in the message is misaligned.
                            int eventId = message.getInt();
                            String eventType = message.getString();
                            String firstDetail = message.getString();
                            String secondDetail = message.getString();
                            String englishText = message.getString();
                            String germanText = message.getString();
                            int minutesAgo = message.getInt();
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            int playerRank = message.getInt();
                            int playerReputation = message.getInt();
                            int playerPermissions = message.getInt();
                            boolean hasGallery = message.getBoolean();
                            // An event is added only if its id is greater than the id at the head
                            // of the list. Each accepted event becomes the new head, so within one
                            // batch only ids that rise strictly are kept; equal or lower ids are
                            // dropped as already seen.
                            if (globalEvents.isEmpty() || ((Integer) globalEvents.get(0).get("eventId")).intValue() < eventId) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("eventId", eventId);
                                map.put("eventType", eventType);
                                // The product is computed in int. It stays in range for minutesAgo
                                // up to 35791 (35791 × 60000 = 2147460000).
                                map.put("timestamp", System.currentTimeMillis() - minutesAgo * 60 * 1000);
                                map.put("id", playerId);
                                map.put("name", playerName);
                                // Empty defaults give unknown event types a row with no text.
                                map.put("text_en", "");
                                map.put("text_de", "");
                                if (eventType.matches("EVENT_RANKING")) {
                                    map.put("text_en", "<b>" + playerName + "</b> entered the <b>Top20</b>!");
                                    map.put("text_de", "<b>" + playerName + "</b> ist in die <b>Top20</b> aufgestiegen!");
                                } else if (eventType.matches("EVENT_AVATAR")) {
                                    map.put("text_en", "<b>" + playerName + "</b> uploaded a new avatar.");
                                    map.put("text_de", "<b>" + playerName + "</b> hat einen neuen Avatar hochgeladen.");
                                } else if (eventType.matches("EVENT_BANNED")) {
                                    map.put("text_en", "<b>" + playerName + "</b> was banned for inappropriate behaviour.");
                                    map.put("text_de", "<b>" + playerName + "</b> wurde wegen unangebrachten Verhaltens gebannt.");
                                } else if (eventType.matches("EVENT_WONROUND")) {
                                    map.put("text_en", "<b>" + playerName + "</b> won current round in <b>" + firstDetail + "</b>.");
                                    map.put("text_de", "<b>" + playerName + "</b> hat die aktuelle Runde in <b>" + firstDetail + "</b> gewonnen.");
                                } else if (eventType.matches("EVENT_TOP_SKETCH")) {
                                    // fall back to the other language if a word is missing
                                    if (germanText.length() < 3) {
                                        germanText = englishText;
                                    }
                                    if (englishText.length() < 3) {
                                        englishText = germanText;
                                    }
                                    // firstDetail and secondDetail must parse as int and float for
                                    // this type. If they don't, the catch below ends the batch.
                                    map.put("topsketch_id", Integer.parseInt(firstDetail));
                                    map.put("topsketch_score", Float.parseFloat(secondDetail));
                                    if (SessionManager.isEnglish()) {
                                        map.put("topsketch_word", englishText);
                                    } else {
                                        map.put("topsketch_word", germanText);
                                    }
                                    map.put("text_en", "New top sketch for \"<b>" + englishText + "</b>\" by <b>" + playerName + "</b>.");
                                    map.put("text_de", "Neuer Top Sketch f\u00fcr \"<b>" + germanText + "</b>\" von <b>" + playerName + "</b>.");
                                } else if (eventType.matches("STREAM_EVENT_ACHIEVEMENT")) {
                                    map.put("text_en", "<b>" + playerName + "</b> unlocked achievement <b>" + firstDetail + "</b>.");
                                    // The English text uses firstDetail and the German text uses
                                    // secondDetail, so each language has its own achievement name.
                                    // englishText carries the image URL here, not display text.
                                    map.put("text_de", "<b>" + playerName + "</b> hat Errungenschaft <b>" + secondDetail + "</b> freigeschaltet.");
                                    map.put("achievement_url", englishText);
                                }
                                map.put("revision", String.valueOf(playerRevision));
                                map.put("reputation", playerReputation);
                                map.put("rank", playerRank);
                                map.put("permissions", playerPermissions);
                                map.put("hasGallery", hasGallery);
                                globalEvents.add(0, map);
                            }
                            // Caps the stream at 100 rows and drops the oldest. Only one row is
                            // dropped per event, which is enough because at most one row is added
                            // per event.
                            if (globalEvents.size() > 100) {
                                globalEvents.remove(globalEvents.size() - 1);
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                            // After a failed read the position in the message is unknown, so the
                            // rest of the batch is abandoned.
                            break;
                        }
                    }
                    try {
                        globalEventAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    if (wasEmpty) {
                        globalEventList.setSelection(0);
                    }
                    return true;
                }
                case 5384: {
                    // friend event stream
                    int numEvents = message.getInt();
                    // Same rules as the global stream: it scrolls to the top only on the first
                    // fill, keeps only rising ids and holds at most 100 rows.
                    boolean wasEmpty = friendEvents.isEmpty();
                    for (int i = 0; i < numEvents; i++) {
                        try {
                            int eventId = message.getInt();
                            String eventType = message.getString();
                            String firstDetail = message.getString();
                            String secondDetail = message.getString();
                            String englishText = message.getString();
                            String germanText = message.getString();
                            int minutesAgo = message.getInt();
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            int playerRank = message.getInt();
                            int playerReputation = message.getInt();
                            int playerPermissions = message.getInt();
                            boolean hasGallery = message.getBoolean();
                            // Events are accepted only if their id is above the current head, as
                            // in the global stream.
                            if (friendEvents.isEmpty() || ((Integer) friendEvents.get(0).get("eventId")).intValue() < eventId) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("eventId", eventId);
                                map.put("eventType", eventType);
                                map.put("timestamp", System.currentTimeMillis() - minutesAgo * 60 * 1000);
                                map.put("id", playerId);
                                map.put("name", playerName);
                                map.put("text_en", "");
                                map.put("text_de", "");
                                if (eventType.matches("EVENT_RANKING")) {
                                    map.put("text_en", "<b>" + playerName + "</b> entered the <b>Top20</b>!");
                                    map.put("text_de", "<b>" + playerName + "</b> ist in die <b>Top20</b> aufgestiegen!");
                                } else if (eventType.matches("EVENT_AVATAR")) {
                                    map.put("text_en", "<b>" + playerName + "</b> uploaded a new avatar.");
                                    map.put("text_de", "<b>" + playerName + "</b> hat einen neuen Avatar hochgeladen.");
                                } else if (eventType.matches("EVENT_BANNED")) {
                                    map.put("text_en", "<b>" + playerName + "</b> was banned for inappropriate behaviour.");
                                    map.put("text_de", "<b>" + playerName + "</b> wurde wegen unangebrachten Verhaltens gebannt.");
                                } else if (eventType.matches("EVENT_WONROUND")) {
                                    map.put("text_en", "<b>" + playerName + "</b> won current round in <b>" + firstDetail + "</b>.");
                                    map.put("text_de", "<b>" + playerName + "</b> hat die aktuelle Runde in <b>" + firstDetail + "</b> gewonnen.");
                                } else if (eventType.matches("EVENT_TOP_SKETCH")) {
                                    // fall back to the other language if a word is missing
                                    if (germanText.length() < 3) {
                                        germanText = englishText;
                                    }
                                    if (englishText.length() < 3) {
                                        englishText = germanText;
                                    }
                                    map.put("topsketch_id", Integer.parseInt(firstDetail));
                                    map.put("topsketch_score", Float.parseFloat(secondDetail));
                                    if (SessionManager.isEnglish()) {
                                        map.put("topsketch_word", englishText);
                                    } else {
                                        map.put("topsketch_word", germanText);
                                    }
                                    map.put("text_en", "New top sketch for \"<b>" + englishText + "</b>\" by <b>" + playerName + "</b>.");
                                    map.put("text_de", "Neuer Top Sketch f\u00fcr \"<b>" + germanText + "</b>\" von <b>" + playerName + "</b>.");
                                } else if (eventType.matches("EVENT_FRIEND_ADDED")) {
                                    map.put("text_en", "<b>" + playerName + "</b> is now friends with <b>" + firstDetail + "</b>.");
                                    map.put("text_de", "<b>" + playerName + "</b> ist jetzt mit <b>" + firstDetail + "</b> befreundet.");
                                } else if (eventType.matches("STREAM_EVENT_ACHIEVEMENT")) {
                                    map.put("text_en", "<b>" + playerName + "</b> unlocked achievement <b>" + firstDetail + "</b>.");
                                    map.put("text_de", "<b>" + playerName + "</b> hat Errungenschaft <b>" + secondDetail + "</b> freigeschaltet.");
                                    map.put("achievement_url", englishText);
                                }
                                map.put("revision", String.valueOf(playerRevision));
                                map.put("reputation", playerReputation);
                                map.put("rank", playerRank);
                                map.put("permissions", playerPermissions);
                                map.put("hasGallery", hasGallery);
                                friendEvents.add(0, map);
                            }
                            if (friendEvents.size() > 100) {
                                friendEvents.remove(friendEvents.size() - 1);
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                            break;
                        }
                    }
                    try {
                        friendEventAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    if (wasEmpty) {
                        friendEventList.setSelection(0);
                    }
                    return true;
                }
                case 5385: {
                    // One refresh is enough. The loop stops at the first listed player who is in
                    // the selected chat room.
                    for (int id : SessionManager.readPlayerList(message)) {
                        if (RoomManager.hasPlayer(chatCommands.getSelectedId(1), id)) {
                            try {
                                chatPlayerAdapter.notifyDataSetChanged();
                            } catch (NullPointerException ne) {
                                ne.printStackTrace();
                            }
                            return true;
                        }
                    }
                    return true;
                }
                case 5392: {
                    int roomNumberToUpdate = message.getInt();
                    String name = message.getString();
                    int owner = message.getInt();
                    int mode = message.getInt();
                    int roomType = message.getInt();
                    int permissions = message.getInt();
                    String dictionaryName = message.getString();
                    String langCode = message.getString();
                    int maxPlayers = message.getInt();
                    int numPlayers = message.getInt();
                    int minutesRemaining = message.getInt();
                    BaseAdapter adapterToUpdate;
                    ArrayList<HashMap<String, Object>> dataToUpdate;
                    // Chooses the target list. Type 0 with permissions 0 goes to the dictionary
                    // list, other types with permissions 0 go to the clan list, and any room with
                    // permissions goes to the history list.
                    if (roomType == 0 && permissions == 0) {
                        adapterToUpdate = dictionaryAdapter;
                        dataToUpdate = cachedPlayers;
                    } else if (permissions == 0) {
                        adapterToUpdate = clanAdapter;
                        dataToUpdate = clanRows;
                    } else {
                        adapterToUpdate = historyAdapter;
                        dataToUpdate = chatMessageList;
                    }
                    long nowTime = System.currentTimeMillis();

                    boolean found = false;
                    // Updates the row in place when the room id is already listed. That keeps its
                    // position, and it also renews lastRefresh.
                    for (int i = 0; i < dataToUpdate.size(); ++i) {
                        if (((Integer) dataToUpdate.get(i).get("id")).intValue() == roomNumberToUpdate) {
                            dataToUpdate.get(i).put("id", roomNumberToUpdate);
                            dataToUpdate.get(i).put("name", name);
                            dataToUpdate.get(i).put("dictionaryName", dictionaryName);
                            dataToUpdate.get(i).put("langCode", langCode);
                            // Counts and minutes are stored as strings, while owner, mode, type
                            // and permissions stay Integer.
                            dataToUpdate.get(i).put("maxPlayers", Integer.toString(maxPlayers));
                            dataToUpdate.get(i).put("numPlayers", Integer.toString(numPlayers));
                            dataToUpdate.get(i).put("minutesRemaining", Integer.toString(minutesRemaining));
                            dataToUpdate.get(i).put("owner", owner);
                            dataToUpdate.get(i).put("mode", mode);
                            dataToUpdate.get(i).put("type", roomType);
                            dataToUpdate.get(i).put("permissions", permissions);
                            dataToUpdate.get(i).put("lastRefresh", nowTime);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", roomNumberToUpdate);
                        map.put("name", name);
                        map.put("maxPlayers", Integer.toString(maxPlayers));
                        map.put("numPlayers", Integer.toString(numPlayers));
                        map.put("dictionaryName", dictionaryName);
                        map.put("langCode", langCode);
                        map.put("minutesRemaining", Integer.toString(minutesRemaining));
                        map.put("owner", owner);
                        map.put("mode", mode);
                        map.put("type", roomType);
                        map.put("permissions", permissions);
                        map.put("lastRefresh", nowTime);
                        dataToUpdate.add(map);
                    }

                    // remove rooms that were not refreshed in time
                    boolean mChanged = false;
                    for (int i = 0; i < cachedPlayers.size(); ++i) {
                        if (nowTime - (Long) cachedPlayers.get(i).get("lastRefresh") >= 16000L) {
                            cachedPlayers.remove(i);
                            // Steps back so the element that moved into slot i is checked as well.
                            --i;
                            mChanged = true;
                        }
                    }
                    if (mChanged) {
                        try {
                            dictionaryAdapter.notifyDataSetChanged();
                        } catch (Exception ee) {
                        }
                    }

                    mChanged = false;
                    for (int i = 0; i < clanRows.size(); ++i) {
                        if (nowTime - (Long) clanRows.get(i).get("lastRefresh") >= 16000L) {
                            clanRows.remove(i);
                            --i;
                            mChanged = true;
                        }
                    }
                    if (mChanged) {
                        try {
                            clanAdapter.notifyDataSetChanged();
                        } catch (Exception ee) {
                        }
                    }

                    mChanged = false;
                    for (int i = 0; i < chatMessageList.size(); ++i) {
                        if (nowTime - (Long) chatMessageList.get(i).get("lastRefresh") >= 16000L) {
                            chatMessageList.remove(i);
                            --i;
                            mChanged = true;
                        }
                    }
                    if (mChanged) {
                        try {
                            historyAdapter.notifyDataSetChanged();
                        } catch (Exception ee) {
                        }
                    }

                    // The target list is refreshed even when nothing expired, so the updated or
                    // added row shows.
                    try {
                        adapterToUpdate.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5394:
                    switch (message.getInt()) {
                        // Read blocking is turned on before leaving, presumably to hold further
                        // reads while the game screen takes over. The order is finish, then start
                        // GameScreen, then clear the rooms.
                        case 1: { // everything fine, join!
                            setNetworkReadBlockEnabled(true);
                            int size = message.getInt();
                            // A positive size still joins. The toast only reports that number
                            // alongside the requirement text.
                            if (size > 0) {
                                Toast.makeText(this, getText(com.obdelio.sketchit.R.string.joinRoomRequirementsNotMet1) + " " + size + " " + getText(com.obdelio.sketchit.R.string.joinRoomRequirementsNotMet2), Toast.LENGTH_LONG).show();
                            }
                            Intent gameIntent = new Intent(this, GameScreen.class);
                            finish();
                            gameIntent.putExtra("justJoined", true);
                            startActivity(gameIntent);
                            RoomManager.clearRooms();
                            return true;
                        }
                        case 0: // room full
                            Toast.makeText(this, getText(com.obdelio.sketchit.R.string.joinRoomFull), Toast.LENGTH_LONG).show();
                            return true;
                        case -1: // room does not exist
                            Toast.makeText(this, getText(com.obdelio.sketchit.R.string.joinRoomNotExisting), Toast.LENGTH_LONG).show();
                            return true;
                        case -2: // requirements not met
                            // The number in the toast is read from the message only in this case.
                            Toast.makeText(this, getText(com.obdelio.sketchit.R.string.joinRoomRequirementsNotMet1) + " " + message.getInt() + " " + getText(com.obdelio.sketchit.R.string.joinRoomRequirementsNotMet2), Toast.LENGTH_LONG).show();
                            return true;
                        case -3: // permissions not met
                            Toast.makeText(this, getText(com.obdelio.sketchit.R.string.joinRoomPermissionsNotMet), Toast.LENGTH_LONG).show();
                            return true;
                        default:
                            return true;
                    }
                case 5396:
                    handleRoomUpdate(message);
                    return true;
                case 5424: {
                    // system message, a leading '!' forces it to be shown
                    String systemMessage = message.getString();

                    int messageId;
                    // The target room id is optional. Without it the message goes to every room.
                    if (message.hasRemaining()) {
                        messageId = message.getInt();
                    } else {
                        messageId = -1;
                    }
                    // When system messages are turned off (they are on by default), only messages
                    // starting with '!' still come through. The '!' itself is removed before
                    // display.
                    if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_system_messages", true) && !systemMessage.startsWith("!")) {
                        return true;
                    }
                    String text = systemMessage.startsWith("!") ? systemMessage.substring(1) : systemMessage;

                    try {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Id 0 with an empty name marks a system row.
                        map.put("id", 0);
                        map.put("name", "");
                        map.put("message", text);
                        map.put("revision", "0");
                        map.put("reputation", 0);
                        map.put("rank", 0);
                        if (messageId >= 0)
                            RoomManager.addMessageToRoom(map, messageId);
                        else
                            RoomManager.broadcastMessage(map);
                    } catch (Exception ee) {
                    }
                    try {
                        refreshMessages();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5495: {
                    int achievementCategory = message.getInt();
                    int numRows = message.getInt();
                    // The list is rebuilt from scratch for each category.
                    achievementRankItems.clear();
                    for (int i = 0; i < numRows; ++i) {
                        int playerId = message.getInt();
                        String playerName = message.getString();
                        int playerRevision = message.getInt();
                        float achievementProgress = message.getFloat();
                        int playerReputation = message.getInt();
                        int playerPermissions = message.getInt();
                        boolean hasGallery = message.getBoolean();
                        boolean isOnline = message.getBoolean();
                        boolean isFriend = message.getBoolean();

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", playerId);
                        map.put("name", playerName);
                        map.put("revision", String.valueOf(playerRevision));
                        map.put("reputation", playerReputation);
                        map.put("permissions", playerPermissions);
                        map.put("hasGallery", hasGallery);
                        map.put("achievement_progress", achievementProgress);
                        map.put("isOnline", isOnline);
                        map.put("isFriend", isFriend);
                        achievementRankItems.add(map);
                    }
                    try {
                        achievementRankAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    ((TextView) rankingView.findViewById(com.obdelio.sketchit.R.id.subheaderAchievements)).setText((achievementCategory * 100 + 1) + " - " + (achievementCategory + 1) * 100);
                    return true;
                }
                case 5497: {
                    int numRows = message.getInt();
                    // With no rows, only the hint is shown and the previous list stays in place.
                    if (numRows == 0) {
                        ((TextView) rankingView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(com.obdelio.sketchit.R.string.notEnoughFriendsRanking);
                        ((TextView) rankingView.findViewById(com.obdelio.sketchit.R.id.subheader)).setVisibility(View.VISIBLE);
                        ((TextView) rankingView.findViewById(com.obdelio.sketchit.R.id.subheader)).setTypeface(SessionManager.getPurisaFont());
                        return true;
                    }
                    achievementRankItems.clear();
                    for (int i = 0; i < numRows; ++i) {
                        int playerId = message.getInt();
                        String playerName = message.getString();
                        int playerRevision = message.getInt();
                        float achievementProgress = message.getFloat();
                        int playerReputation = message.getInt();
                        int playerPermissions = message.getInt();
                        boolean hasGallery = message.getBoolean();
                        boolean isOnline = message.getBoolean();
                        boolean isFriend = message.getBoolean();

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", playerId);
                        map.put("name", playerName);
                        map.put("revision", String.valueOf(playerRevision));
                        map.put("reputation", playerReputation);
                        map.put("permissions", playerPermissions);
                        map.put("hasGallery", hasGallery);
                        map.put("achievement_progress", achievementProgress);
                        map.put("isOnline", isOnline);
                        map.put("isFriend", isFriend);
                        achievementRankItems.add(map);
                    }
                    try {
                        achievementRankAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5504: {
                    int numRows = message.getInt();
                    rankingItems.clear();
                    // 99999 and 0 start the min and max search. With no rows the header reads
                    // "99999 - 0".
                    int minRank = 99999;
                    int maxRank = 0;
                    for (int i = 0; i < numRows; ++i) {
                        int playerId = message.getInt();
                        String playerName = message.getString();
                        int playerRevision = message.getInt();
                        int playerRank = message.getInt();
                        int playerReputation = message.getInt();
                        int playerPermissions = message.getInt();
                        boolean hasGallery = message.getBoolean();
                        boolean isOnline = message.getBoolean();
                        boolean isFriend = message.getBoolean();
                        if (minRank > playerRank) {
                            minRank = playerRank;
                        }
                        if (maxRank < playerRank) {
                            maxRank = playerRank;
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", playerId);
                        map.put("name", playerName);
                        map.put("revision", String.valueOf(playerRevision));
                        map.put("reputation", playerReputation);
                        map.put("permissions", playerPermissions);
                        map.put("hasGallery", hasGallery);
                        map.put("rank", playerRank);
                        map.put("isOnline", isOnline);
                        map.put("isFriend", isFriend);
                        rankingItems.add(map);
                    }
                    try {
                        rankingAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    ((TextView) rankingView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(minRank + " - " + maxRank);
                    return true;
                }
                case 5506: {
                    int numRows = message.getInt();
                    if (numRows == 0) {
                        ((TextView) rankingView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(com.obdelio.sketchit.R.string.notEnoughFriendsRanking);
                        ((TextView) rankingView.findViewById(com.obdelio.sketchit.R.id.subheader)).setVisibility(View.VISIBLE);
                        ((TextView) rankingView.findViewById(com.obdelio.sketchit.R.id.subheader)).setTypeface(SessionManager.getPurisaFont());
                        return true;
                    }
                    rankingItems.clear();
                    // Ranks here are counted locally from 1 in arrival order. The rank sent by the
                    // server is read and discarded, and isFriend is always false.
                    int rank = 1;
                    for (int i = 0; i < numRows; ++i) {
                        // A failed row is skipped, but the reads after it continue from wherever
                        // the failure left the position.
                        try {
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            message.getInt();
                            int playerReputation = message.getInt();
                            int playerPermissions = message.getInt();
                            boolean hasGallery = message.getBoolean();
                            boolean isOnline = message.getBoolean();
                            message.getBoolean();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", playerId);
                            map.put("name", playerName);
                            map.put("revision", String.valueOf(playerRevision));
                            map.put("reputation", playerReputation);
                            map.put("permissions", playerPermissions);
                            map.put("rank", rank);
                            map.put("hasGallery", hasGallery);
                            map.put("isOnline", isOnline);
                            map.put("isFriend", false);
                            rankingItems.add(map);
                            rank++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        rankingAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5510:
                    // player profile
                    try {
                        int playerId = message.getInt();
                        String playerName = message.getString();
                        // Two ints are read only to keep the read position aligned.
                        message.getInt();
                        message.getInt();
                        int ranking = message.getInt();
                        int reputation = message.getInt();
                        int achievementPercent = message.getInt();
                        int drawings = message.getInt();
                        int onlineMinutes = message.getInt();
                        int kicks = message.getInt();
                        int likes = message.getInt();
                        int topSketches = message.getInt();
                        int friends = message.getInt();
                        boolean hasGallery = message.getBoolean();
                        int lastOnlineMinutes = message.getInt();
                        String statusText = message.getString();
                        String roomName = message.getString();
                        int banMinutes = message.getInt();
                        boolean isTroll = message.getBoolean();
                        boolean isOnline = message.getBoolean();
                        boolean isFriend = message.getBoolean();
                        String friendStatus = message.getString();
                        // Records the profile shown, so replies for other players can be ignored
                        // later.
                        chatPanel.chatTargetId = playerId;
                        chatPanel.chatTargetName = playerName;

                        // Without a gallery, the "Gallery" tab is selected here. Otherwise the
                        // gallery contents are requested.
                        if (!hasGallery) {
                            ((TabbedDialog) chatPanel.dialog).tabs.selectTab("Gallery");
                        } else {
                            GenericMessage galleryRequest = new RequestMessage((short) 5938);
                            galleryRequest.putInt(playerId);
                            PolarisNet.sendPacket(galleryRequest);
                        }
                        // Opening another player's profile clears that player's unread count. For
                        // one's own or an ignored profile, the "Chat" tab is selected instead.
                        if (playerId != PolarisMultiplayerActivity.playerId && !SessionManager.isIgnored(playerId)) {
                            SessionManager.setUnreadCount(playerId, 0);
                            refreshConversations();
                        } else {
                            chatPanel.tabs.selectTab("Chat");
                        }
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reputation_value)).setText(String.valueOf(reputation));
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ranking_value)).setText(String.valueOf(ranking) + ".");
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.drawings_value)).setText(String.valueOf(drawings));
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.likes_value)).setText(String.valueOf(likes));
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.kicks_value)).setText(String.valueOf(kicks));
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.topsketches_value)).setText(String.valueOf(topSketches));
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.friends_value)).setText(String.valueOf(friends));
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.buttonShowAchievements)).setText(String.valueOf(achievementPercent) + "%");
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.buttonShowAchievements)).setVisibility(View.VISIBLE);
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.buttonShowAchievements)).setOnClickListener(new ShowAchievementsListener(this, playerId));
                        ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.GONE);
                        ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.GONE);
                        ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setVisibility(View.GONE);
                        // Reward levels 1 to 9 map to up to three stars, filling each star bronze,
                        // then silver, then gold. Any other level leaves all three hidden.
                        switch (SessionManager.getRewardLevel(reputation)) {
                            case 1:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_bronze_3);
                                break;
                            case 2:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_silver_3);
                                break;
                            case 3:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                break;
                            case 4:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_bronze_3);
                                break;
                            case 5:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_silver_3);
                                break;
                            case 6:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                break;
                            case 7:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_bronze_3);
                                break;
                            case 8:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_silver_3);
                                break;
                            case 9:
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setVisibility(View.VISIBLE);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward1)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward2)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                ((ImageView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.reward3)).setImageResource(com.obdelio.sketchit.R.drawable.award_star_gold_3);
                                break;
                            default:
                                break;
                        }
                        // online time in days, hours and minutes
                        int days = onlineMinutes / 1440;
                        int remainder = onlineMinutes % 1440;
                        int hours = remainder / 60;
                        int minutes = remainder % 60;
                        String onlineTime = "";
                        if (days > 0) {
                            onlineTime = days + "d ";
                        }
                        if (hours > 0 && days == 0) {
                            onlineTime = onlineTime + hours + "h ";
                        }
                        if (hours > 0 && days > 0) {
                            onlineTime = onlineTime + hours + "h";
                        }
                        String onlineTimeText = days == 0 ? onlineTime + minutes + "m" : onlineTime;
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.onlinetime_value)).setText(String.valueOf(onlineTimeText));
                        if (!isOnline) {
                            // A negative lastOnlineMinutes hides the last-online line entirely.
                            if (lastOnlineMinutes >= 0) {
                                int lastOnlineDays = lastOnlineMinutes / 1440;
                                // Shown in whole days, and anything over 7 days shows as ">7d".
                                // For example, 2000 minutes gives "1d".
                                if (lastOnlineDays > 7) {
                                    ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.lastonline_value)).setText(">7d");
                                } else {
                                    ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.lastonline_value)).setText(lastOnlineDays + "d");
                                }
                            } else {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.lastonline)).setVisibility(View.GONE);
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.lastonline_value)).setVisibility(View.GONE);
                            }
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.location)).setVisibility(View.GONE);
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.location_value)).setVisibility(View.GONE);
                        } else {
                            // An online player shows the room name in green if in a room,
                            // otherwise the status text in blue.
                            if (roomName.length() > 0) {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.location_value)).setText(roomName);
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.location_value)).setTextColor(Color.rgb(0, 150, 0));
                            } else {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.location_value)).setText(statusText);
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.location_value)).setTextColor(Color.BLUE);
                            }
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.lastonline)).setVisibility(View.GONE);
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.lastonline_value)).setVisibility(View.GONE);
                        }
                        // The ignore button is hidden by comparing names, while the ignore state
                        // is checked by id.
                        if (playerName.equals(PolarisMultiplayerActivity.playerName)) {
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ignorebutton)).setVisibility(View.GONE);
                        } else {
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ignorebutton)).setVisibility(View.VISIBLE);
                        }
                        if (SessionManager.isIgnored(playerId)) {
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ignorebutton)).setText(com.obdelio.sketchit.R.string.unignoreButton);
                        } else {
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ignorebutton)).setText(com.obdelio.sketchit.R.string.ignoreButton);
                        }
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ignorebutton)).setTypeface(SessionManager.getPurisaFont());
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isfriendhint)).setTypeface(SessionManager.getPurisaFont());
                        if (isFriend) {
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isfriendhint)).setVisibility(View.VISIBLE);
                        }
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.addfriendbutton)).setTypeface(SessionManager.getPurisaFont());
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.friendrequestpending)).setTypeface(SessionManager.getPurisaFont());
                        ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.friendrequestblocked)).setTypeface(SessionManager.getPurisaFont());
                        // The string matches use regex full matches. Statuses
                        // "blocked_own_profile", "friend" and any other value show no friend
                        // control here.
                        if (friendStatus.matches("none")) {
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.addfriendbutton)).setVisibility(View.VISIBLE);
                        } else if (friendStatus.matches("none_blocked")) {
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.friendrequestblocked)).setVisibility(View.VISIBLE);
                        } else if (!friendStatus.matches("blocked_own_profile") && !friendStatus.matches("friend")) {
                            if (friendStatus.matches("pending_you")) {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.friendrequestpending)).setVisibility(View.VISIBLE);
                            } else if (friendStatus.matches("pending_other")) {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.friendrequestpending)).setVisibility(View.VISIBLE);
                            }
                        }
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.ignorebutton)).setOnClickListener(new IgnorePlayerListener(this, playerId));
                        ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.addfriendbutton)).setOnClickListener(new AddFriendListener(this, playerId));
                        // moderators may kick other players from the current chat room
                        if (chatPanel.openedFromChatRoom && (RoomManager.isModerator(chatCommands.getSelectedId(1), PolarisMultiplayerActivity.playerId) && (SessionManager.getKnownPlayers().containsKey(playerId)
                                && (playerId != PolarisMultiplayerActivity.playerId && !RoomManager.isModerator(chatCommands.getSelectedId(1), playerId))))) {
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.chatkickbutton)).setVisibility(View.VISIBLE);
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.chatkickbutton)).setTypeface(SessionManager.getPurisaFont());
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.chatkickbutton)).setText(getString(com.obdelio.sketchit.R.string.kickButtonChat) + " \"" + RoomManager.getRoom(chatCommands.getSelectedId(1)).getName() + "\"");
                            ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.chatkickbutton)).setOnClickListener(new ChatKickListener(this, playerId, playerName));
                        }
                        if (banMinutes > 0) {
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setTypeface(SessionManager.getPurisaFont());
                            // Bans up to 240 minutes show their length. Longer bans show the
                            // permanent text. A ban takes precedence over the troll hint.
                            if (banMinutes <= 240) {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setText(getString(com.obdelio.sketchit.R.string.banHint_1) + " " + banMinutes + " " + getString(com.obdelio.sketchit.R.string.banHint_2));
                            } else {
                                ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setText(com.obdelio.sketchit.R.string.banHintPermanent);
                            }
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setVisibility(View.VISIBLE);
                        } else if (isTroll) {
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setTypeface(SessionManager.getPurisaFont());
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setText(com.obdelio.sketchit.R.string.trollHint);
                            ((TextView) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.isbannedhint)).setVisibility(View.VISIBLE);
                        }
                        // After the profile is filled in, the follow-up data is requested. Gallery
                        // contents are requested only when a gallery exists.
                        GenericMessage historyRequest = new GenericMessage((short) 5717);
                        historyRequest.putInt(playerId);
                        PolarisNet.sendPacket(historyRequest);
                        GenericMessage friendsRequest = new GenericMessage((short) 5637);
                        friendsRequest.putInt(playerId);
                        PolarisNet.sendPacket(friendsRequest);
                        if (hasGallery) {
                            GenericMessage galleryRequest = new GenericMessage((short) 5728);
                            galleryRequest.putInt(playerId);
                            PolarisNet.sendPacket(galleryRequest);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                case 5512: {
                    String playerName = message.getString();
                    int achievementProgress = message.getInt();
                    int numItems = message.getInt();
                    ((TextView) achievementsView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(playerName + " " + getText(com.obdelio.sketchit.R.string.descriptionAchievements1) + " " + achievementProgress + "% " + getText(com.obdelio.sketchit.R.string.descriptionAchievements2));

                    achievementList.clear();

                    for (int i = 0; i < numItems; ++i) {
                        try {
                            int achievementId = message.getInt();
                            int maxLevel = message.getInt();
                            String achievementName = message.getString();
                            String achievementTitle = message.getString();
                            String achievementDescription = message.getString();
                            int level = message.getInt();
                            int progress = message.getInt();
                            int progressMax = message.getInt();

                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("achievementId", achievementId);
                            map.put("name", achievementName);
                            StringBuilder title = new StringBuilder().append(achievementTitle);
                            String levelSuffix;
                            // The level suffix is added only for achievements with more than one
                            // level once a level is reached, for example " - L2".
                            if (maxLevel > 1 && level > 0) {
                                levelSuffix = " - L" + level;
                            } else {
                                levelSuffix = "";
                            }
                            map.put("title", title.append(levelSuffix).toString());
                            map.put("description", achievementDescription);
                            // Level as a share of maxLevel. Level 2 of 3 gives 67.
                            map.put("image_percent", Math.round(100.0F / maxLevel * level));
                            // Progress toward the next level shows only while levels remain. For
                            // example, 40 of 80 gives 50.
                            if (maxLevel > 1 && level < maxLevel) {
                                map.put("hasProgress", true);
                                map.put("progress", (int) Math.round(100.0 / progressMax * progress));
                                map.put("complete", false);
                            } else {
                                map.put("hasProgress", false);
                                // Single-level achievements and finished ones are complete only
                                // when level equals maxLevel.
                                map.put("complete", level == maxLevel);
                            }
                            achievementList.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        achievementAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5521: {
                    int numItems = message.getInt();
                    avatarRows.clear();
                    for (int j = 0; j < numItems; ++j) {
                        try {
                            int sketchId = message.getInt();
                            // Cuts the score to one decimal, toward zero. For example, 4.37
                            // becomes 4.3.
                            float sketchScore = (int) (message.getFloat() * 10.0F) / 10.0F;
                            String sketchWord = message.getString();
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            int playerReputation = message.getInt();
                            int playerPermissions = message.getInt();
                            boolean playerHasGallery = message.getBoolean();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", sketchId);
                            map.put("word", sketchWord);
                            map.put("score", sketchScore);
                            map.put("playerId", playerId);
                            map.put("playerName", playerName);
                            map.put("playerRevision", playerRevision);
                            map.put("playerReputation", playerReputation);
                            map.put("playerPermissions", playerPermissions);
                            map.put("hasGallery", playerHasGallery);
                            avatarRows.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        avatarAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    return true;
                }
                case 5523: {
                    int numItems = message.getInt();

                    // With no items, only the hint is shown and the previous list stays in place.
                    if (numItems == 0) {
                        ((TextView) topSketchesView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(com.obdelio.sketchit.R.string.notEnoughFriendsTopSketches);
                        ((TextView) topSketchesView.findViewById(com.obdelio.sketchit.R.id.subheader)).setVisibility(View.VISIBLE);
                        ((TextView) topSketchesView.findViewById(com.obdelio.sketchit.R.id.subheader)).setTypeface(SessionManager.getPurisaFont());
                        return true;
                    }
                    avatarRows.clear();
                    for (int j = 0; j < numItems; ++j) {
                        try {
                            int sketchId = message.getInt();
                            float sketchScore = (int) (message.getFloat() * 10.0F) / 10.0F;
                            String sketchWord = message.getString();
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            int playerReputation = message.getInt();
                            int playerPermissions = message.getInt();
                            boolean playerHasGallery = message.getBoolean();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", sketchId);
                            map.put("word", sketchWord);
                            map.put("score", sketchScore);
                            map.put("playerId", playerId);
                            map.put("playerName", playerName);
                            map.put("playerRevision", playerRevision);
                            map.put("playerReputation", playerReputation);
                            map.put("playerPermissions", playerPermissions);
                            map.put("hasGallery", playerHasGallery);
                            avatarRows.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        avatarAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    return true;
                }
                case 5633: {
                    String friendRequestName = message.getString();
                    boolean success = message.getBoolean();
                    // The toast text is the third field. It is shown whether or not the request
                    // succeeded.
                    Toast.makeText(this, message.getString(), Toast.LENGTH_LONG).show();

                    if (success) {
                        try {
                            // Only a successful "add" hides the add-friend button.
                            if (friendRequestName.matches("add")) {
                                ((Button) chatPanel.chatRootView.findViewById(com.obdelio.sketchit.R.id.addfriendbutton)).setVisibility(View.GONE);
                            }
                        } catch (Exception ee) {
                        }
                    }
                    return true;
                }
                case 5634: {
                    int count = message.getInt();

                    // The watched set is replaced, not merged.
                    SessionManager.clearWatchedIds();

                    for (int i = 0; i < count; ++i) {
                        SessionManager.addWatchedId(message.getInt());
                    }
                    return true;
                }
                case 5638: {
                    int listType = message.getInt();
                    int numItems = message.getInt();
                    // A negative listType is a friend list for aboutItems: it is cleared first,
                    // and each row carries a status short. Otherwise rows carry an isFriend flag
                    // and are appended to the panel grid without clearing.
                    if (listType < 0) {
                        aboutItems.clear();
                    }
                    for (int i = 0; i < numItems; ++i) {
                        try {
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            int playerRank = message.getInt();
                            int playerReputation = message.getInt();
                            message.getInt();
                            int playerPermissions = message.getInt();
                            boolean hasGallery = message.getBoolean();
                            boolean isOnline = message.getBoolean();
                            String friendStatus = "friend";
                            boolean isFriend;
                            if (listType < 0) {
                                short status = message.getShort();
                                // Status 2 becomes "pending_you" and 3 becomes "pending_other".
                                // Any other value keeps "friend".
                                if (status == 2) {
                                    friendStatus = "pending_you";
                                } else if (status == 3) {
                                    friendStatus = "pending_other";
                                }
                                isFriend = false;
                            } else {
                                isFriend = message.getBoolean();
                            }

                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", playerId);
                            map.put("name", playerName);
                            map.put("revision", String.valueOf(playerRevision));
                            map.put("reputation", playerReputation);
                            map.put("permissions", playerPermissions);
                            map.put("rank", playerRank);
                            map.put("hasGallery", hasGallery);
                            map.put("isOnline", isOnline);
                            if (listType < 0) {
                                map.put("friendStatus", friendStatus);
                            } else {
                                map.put("isFriend", isFriend);
                            }
                            if (listType >= 0) {
                                // Grid rows always get rank 0, overwriting the received rank.
                                map.put("rank", 0);
                            }
                            if (listType < 0) {
                                aboutItems.add(map);
                            } else {
                                chatPanel.gridData.add(map);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (listType < 0) {
                        try {
                            aboutAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                        return true;
                    }
                    try {
                        chatPanel.gridAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    return true;
                }
                case 5649: {
                    // player search results
                    int numRows = message.getInt();
                    searchResultItems.clear();
                    for (int i = 0; i < numRows; ++i) {
                        try {
                            int playerId = message.getInt();
                            String playerName = message.getString();
                            int playerRevision = message.getInt();
                            int playerRank = message.getInt();
                            int playerReputation = message.getInt();
                            message.getInt();
                            int playerPermissions = message.getInt();
                            boolean hasGallery = message.getBoolean();
                            boolean isOnline = message.getBoolean();
                            boolean isFriend = message.getBoolean();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", playerId);
                            map.put("name", playerName);
                            map.put("revision", String.valueOf(playerRevision));
                            map.put("reputation", playerReputation);
                            map.put("permissions", playerPermissions);
                            map.put("rank", playerRank);
                            map.put("hasGallery", hasGallery);
                            map.put("isOnline", isOnline);
                            map.put("isFriend", isFriend);
                            searchResultItems.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        searchAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    ((TextView) searchView.findViewById(com.obdelio.sketchit.R.id.subheader)).setVisibility(View.VISIBLE);
                    // The result count is shown in English or German directly, not from resources.
                    // 50 or more rows is worded as "more than".
                    if (numRows >= 50) {
                        if (SessionManager.isEnglish()) {
                            ((TextView) searchView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText("Search returned more than " + numRows + " results:");
                            return true;
                        }
                        ((TextView) searchView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText("Suche hat mehr als " + numRows + " Treffer geliefert:");
                        return true;
                    }
                    if (numRows > 0) {
                        if (SessionManager.isEnglish()) {
                            ((TextView) searchView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText("Search returned " + numRows + " results:");
                            return true;
                        }
                        ((TextView) searchView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText("Suche hat " + numRows + " Treffer geliefert:");
                        return true;
                    }
                    if (numRows == 0) {
                        ((TextView) searchView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(com.obdelio.sketchit.R.string.searchPlayerNoResult);
                        return true;
                    }
                    // -1 is the error case. Other negative values leave the header text unchanged.
                    if (numRows == -1) {
                        ((TextView) searchView.findViewById(com.obdelio.sketchit.R.id.subheader)).setText(com.obdelio.sketchit.R.string.searchPlayerError);
                    }
                    return true;
                }
                case 5712: {
                    // private message between two players
                    int fromPlayerId = message.getInt();
                    int toPlayerId = message.getInt();
                    String fromPlayerName = message.getString();
                    int fromPlayerRevision = message.getInt();
                    int fromPlayerRank = message.getInt();
                    int fromPlayerReputation = message.getInt();
                    boolean hasGallery = message.getBoolean();
                    String recipientName = "";
                    String messageString = message.getString().replace("<", "&lt;").replace(">", "&gt;");
                    // The recipient name is present only when sender and recipient differ.
                    if (fromPlayerId != toPlayerId) {
                        try {
                            recipientName = message.getString();
                        } catch (Exception ee) {
                        }
                    }

                    try {
                        // && binds tighter than ||, so this reads as (chatPanel != null && from
                        // matches) || to matches. Exceptions in this block are swallowed.
                        if (chatPanel != null && fromPlayerId == chatPanel.chatTargetId || toPlayerId == chatPanel.chatTargetId) {
                            chatPanel.addChatMessage(toPlayerId, System.currentTimeMillis(), Html.fromHtml(messageString).toString());
                        }
                        if (chatPanel != null && chatPanel.chatTargetId == toPlayerId) {
                            SessionManager.setUnreadCount(toPlayerId, 0);
                            refreshConversations();
                        }
                    } catch (Exception ee) {
                    }

                    // Ignored senders still reach the open conversation above, but they are left
                    // out of the room chat.
                    if (SessionManager.isIgnored(fromPlayerId)) {
                        return true;
                    }

                    try {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("recipient", -1);
                        map.put("id", toPlayerId);
                        map.put("name", fromPlayerName);
                        // A message whose sender and recipient are the same plays the private chat
                        // sound. Others are prefixed with "[-> name]".
                        if (toPlayerId == fromPlayerId) {
                            map.put("message", Html.fromHtml(messageString).toString());
                            Audio.play(com.obdelio.sketchit.R.raw.privatechat);
                        } else {
                            map.put("message", Html.fromHtml("[-> " + recipientName + "] " + messageString).toString());
                        }
                        map.put("revision", String.valueOf(fromPlayerRevision));
                        map.put("reputation", fromPlayerReputation);
                        map.put("rank", fromPlayerRank);
                        map.put("hasGallery", hasGallery);
                        // Private messages are stored in the selected chat room with recipient -1.
                        RoomManager.addMessage(chatCommands.getSelectedId(1), map);
                    } catch (Exception ee) {
                    }
                    try {
                        refreshMessages();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5718: {
                    // chat history with a player
                    int chatId = message.getInt();
                    if (chatPanel != null) {
                        // History for a player other than the one being shown is discarded unread.
                        if (chatPanel.chatTargetId != chatId) {
                            return true;
                        }

                        int numMessages = message.getInt();
                        for (int i = 0; i < numMessages; ++i) {
                            int playerId = message.getInt();
                            int messageAge = message.getInt();
                            String messageString = message.getString().replace("<", "&lt;").replace(">", "&gt;");

                            // messageAge is subtracted from the current time in milliseconds as
                            // received.
                            chatPanel.addChatMessage(playerId, System.currentTimeMillis() - messageAge, Html.fromHtml(messageString).toString());
                        }
                    }
                    return true;
                }
                case 5744:
                case 5745:
                    SessionManager.readConversations(message);
                    refreshConversations();
                    conversationList.setSelection(0);
                    return true;
                case 5761: {
                    // room created, join it
                    int roomId = message.getInt();
                    // -1 means creation failed. The create button is turned back on so the user
                    // can try again. Otherwise the new room is joined with an empty string.
                    if (roomId != -1) {
                        GenericMessage ngm = new GenericMessage((short) 5393);
                        ngm.putInt(roomId);
                        ngm.putString("");
                        PolarisNet.sendPacket(ngm);
                        return true;
                    }
                    try {
                        ((Button) createRoomView.findViewById(com.obdelio.sketchit.R.id.createbutton)).setEnabled(true);
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5766: {
                    int roomCount = message.getInt();
                    chatRooms.clear();
                    for (int i = 0; i < roomCount; ++i) {
                        String roomName = message.getString();
                        String langCode = message.getString();
                        int usercount = message.getInt();
                        chatRooms.add(roomName + " [" + langCode + "] (" + usercount + ")");
                    }
                    chatRoomAdapter.notifyDataSetChanged();
                    return true;
                }
                case 5889: {
                    int roomId = message.getInt();
                    // The old entry is removed first, so a rejoin does not list the room twice.
                    chatCommands.removeItem(1, roomId);
                    boolean hasroominfo = message.getBoolean();
                    if (hasroominfo) {
                        boolean hasGallery = message.getBoolean();
                        String name = message.getString();
                        String dictionaryName = message.getString();
                        int revision = message.getInt();
                        int numplayers = message.getInt();
                        // -1 players means the detailed fields are absent from the message and
                        // must not be read.
                        if (numplayers != -1) {
                            RoomManager.addRoomDetailed(roomId, hasGallery, name, dictionaryName, revision, numplayers,
                                    message.getString(), message.getInt(), message.getInt(), message.getInt());
                            chatCommands.addItem(1, roomId, name, Integer.valueOf(0));
                            chatCommands.selectItemById(1, roomId);
                        } else {
                            RoomManager.addRoom(roomId, hasGallery, name, dictionaryName, revision, numplayers);
                            chatCommands.addItem(1, roomId, name, Integer.valueOf(0));
                            chatCommands.selectItemById(1, roomId);
                        }
                        try {
                            chatRoomDialog.dismiss();
                            // Dialog 14 is removed so it is rebuilt next time. A failure to
                            // dismiss is ignored.
                            removeDialog(14);
                        } catch (Exception ee) {
                        }
                        return true;
                    }
                    Toast.makeText(this, com.obdelio.sketchit.R.string.joinChatRoomFailed, Toast.LENGTH_LONG).show();
                    return true;
                }
                case 5891: {
                    // chat room created, join it
                    int roomId = message.getInt();
                    // As with game rooms, -1 turns the create button back on, and any other id is
                    // joined right away.
                    if (roomId != -1) {
                        GenericMessage ngm = new GenericMessage((short) 5888);
                        ngm.putInt(roomId);
                        ngm.putString("");
                        PolarisNet.sendPacket(ngm);
                        return true;
                    }
                    try {
                        ((Button) createChatRoomView.findViewById(com.obdelio.sketchit.R.id.createbutton)).setEnabled(true);
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5893: {
                    int roomId = message.getInt();
                    String name = message.getString();
                    int numPlayers = message.getInt();
                    int numModerators = message.getInt();
                    int permissions = message.getInt();
                    boolean canUploadImages = message.getBoolean();
                    int owner = message.getInt();
                    String ownerName = message.getString();
                    try {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("id", roomId);
                        map.put("name", name);
                        map.put("numPlayers", numPlayers);
                        map.put("numModerators", numModerators);
                        map.put("owner", owner);
                        map.put("ownerName", ownerName);
                        map.put("permissions", permissions);
                        map.put("canUploadImages", canUploadImages);
                        chatRoomInfoItems.add(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        chatRoomInfoAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5895: {
                    int roomId = message.getInt();
                    int numPlayers = message.getInt();
                    // The player list is replaced in full by the received pairs.
                    RoomManager.clearPlayers(roomId);
                    for (int i = 0; i < numPlayers; ++i) {
                        RoomManager.updatePlayer(roomId, message.getInt(), message.getInt());
                    }
                    try {
                        if (roomId == chatCommands.getSelectedId(1)) {
                            chatPlayerAdapter.notifyDataSetChanged();
                        }
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    }
                    return true;
                }
                case 5896: {
                    int roomId = message.getInt();
                    // True means add or update a player from two ints. False means remove the
                    // player by id.
                    if (message.getBoolean()) {
                        RoomManager.updatePlayer(roomId, message.getInt(), message.getInt());
                    } else {
                        RoomManager.removePlayer(roomId, message.getInt());
                    }
                    try {
                        if (roomId == chatCommands.getSelectedId(1)) {
                            chatPlayerAdapter.notifyDataSetChanged();
                        }
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    }
                    return true;
                }
                case 5905: {
                    int roomId = message.getInt();
                    chatCommands.removeItem(1, roomId);
                    RoomManager.removeRoom(roomId);
                    return true;
                }
                case 5921:
                    RoomManager.setDescription(message.getInt(), message.getString());
                    return true;
                case 5925: {
                    message.getInt();
                    int size = message.getInt();
                    ((TextView) chatroomInfoView.findViewById(com.obdelio.sketchit.R.id.chatroomNumLocalModerators)).setText(getText(com.obdelio.sketchit.R.string.chatroomLocalModeratorCount) + " " + size);
                    localModeratorItems.clear();
                    for (int i = 0; i < size; ++i) {
                        try {
                            int id = message.getInt();
                            String name = message.getString();
                            int revision = message.getInt();
                            int rank = message.getInt();
                            int reputation = message.getInt();
                            int permissions = message.getInt();
                            boolean hasGallery = message.getBoolean();
                            boolean isOnline = message.getBoolean();
                            boolean isFriend = message.getBoolean();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", id);
                            map.put("name", name);
                            map.put("revision", String.valueOf(revision));
                            map.put("reputation", reputation);
                            map.put("permissions", permissions);
                            map.put("rank", rank);
                            map.put("hasGallery", hasGallery);
                            map.put("isOnline", isOnline);
                            map.put("isFriend", isFriend);
                            localModeratorItems.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        localModeratorAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5937: {
                    int numItems = message.getInt();
                    // With zero items, the player header is not read and the current list is kept.
                    if (numItems == 0) {
                        return true;
                    }
                    int playerId = message.getInt();
                    String playerName = message.getString();
                    int playerRevision = message.getInt();
                    int playerReputation = message.getInt();
                    int playerPermissions = message.getInt();
                    playerSketchItems.clear();
                    for (int i = 0; i < numItems; ++i) {
                        try {
                            int sketchId = message.getInt();
                            float sketchScore = (int) (message.getFloat() * 10.0F) / 10.0F;
                            boolean locked = message.getBoolean();
                            String sketchWord = message.getString();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", sketchId);
                            map.put("word", sketchWord);
                            map.put("locked", locked);
                            map.put("score", sketchScore);
                            map.put("playerId", playerId);
                            map.put("playerName", playerName);
                            map.put("playerRevision", playerRevision);
                            map.put("playerReputation", playerReputation);
                            map.put("playerPermissions", playerPermissions);
                            playerSketchItems.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        playerSketchAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5939: {
                    int playerId = message.getInt();
                    // Gallery data for a player other than the current chat target is dropped.
                    if (playerId != chatPanel.chatTargetId) {
                        return true;
                    }
                    String playerName = message.getString();
                    int playerRevision = message.getInt();
                    int playerReputation = message.getInt();
                    int playerPermissions = message.getInt();
                    int numItems = message.getInt();
                    chatPanel.chatData.clear();
                    for (int i = 0; i < numItems; ++i) {
                        try {
                            int sketchId = message.getInt();
                            float sketchScore = (int) (message.getFloat() * 10.0F) / 10.0F;
                            String sketchWord = message.getString();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", sketchId);
                            map.put("word", sketchWord);
                            map.put("score", sketchScore);
                            map.put("playerId", playerId);
                            map.put("playerName", playerName);
                            map.put("playerRevision", playerRevision);
                            map.put("playerReputation", playerReputation);
                            map.put("playerPermissions", playerPermissions);
                            chatPanel.chatData.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        chatPanel.chatDataAdapter.notifyDataSetChanged();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5952: {
                    // image posted to a room
                    int recipient = message.getInt();
                    int playerId = message.getInt();
                    String playerName = message.getString();
                    int playerRevision = message.getInt();
                    int playerRank = message.getInt();
                    int playerReputation = message.getInt();
                    String image = message.getString();

                    if (SessionManager.isIgnored(playerId)) {
                        return true;
                    }
                    try {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("recipient", recipient);
                        map.put("id", playerId);
                        map.put("name", playerName);
                        map.put("image", image);
                        map.put("revision", String.valueOf(playerRevision));
                        map.put("reputation", playerReputation);
                        map.put("rank", playerRank);
                        map.put("hasGallery", true);
                        RoomManager.addMessage(recipient, map);
                        if (recipient != chatCommands.getSelectedId(1)) {
                            chatCommands.setHighlighted(1, recipient, true);
                        }
                    } catch (Exception ee) {
                    }
                    try {
                        refreshMessages();
                    } catch (Exception ee) {
                    }
                    return true;
                }
                case 5986: {
                    // The int is only consumed. The three stored preference keys are then removed
                    // together in one commit.
                    message.getInt();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.remove("aa");
                    editor.remove("ab");
                    editor.remove("ac");
                    editor.commit();
                    return true;
                }
                // The five strings are read and discarded.
                case 5993: {
                    message.getString();
                    message.getString();
                    message.getString();
                    message.getString();
                    message.getString();
                    return true;
                }
                case 8192:
                    Toast.makeText(this, message.getString(), Toast.LENGTH_LONG).show();
                    return true;
                default:
                    return true;
            }
        } catch (Exception e) {
            // report the error to the server
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            GenericMessage report = new GenericMessage((short) 6144, 32000);
            report.putInt(Build.VERSION.SDK_INT);
            report.putString(SessionManager.getClientInfo());
            report.putString(writer.toString());
            PolarisNet.sendPacket(report);
        }
        return true;
    }
}
