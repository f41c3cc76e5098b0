package com.obdelio.sketchit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.obdelio.engine.helper.Base64;
import com.obdelio.engine.helper.CropImage;
import com.obdelio.engine.helper.UrlImageViewHelper;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.QuickAction;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

import store.billing.util.BillingHelper;
import store.service.remote.api.BillingService;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LobbyScreen extends PolarisMultiplayerActivity implements NewsLoader.NewsCallback, KeyboardDetectorDrawerLayout.KeyboardListener {
    private static ArrayList<HashMap<String, Object>> chatEvents = null;
    private static ArrayList<HashMap<String, Object>> friendList = null;
    private static ArrayList<HashMap<String, Object>> cachedPlayers = null;
    private static ArrayList<HashMap<String, Object>> clanRows = null;
    private static ArrayList<HashMap<String, Object>> chatMessageList = null;
    static final int[] avatarSizes = new int[]{60, 70, 70};
    static int selectedIndex = -1;
    private static boolean chatVisible;
    private QuickAction chatQuickAction;
    BillingService billingService;
    QuickAction playerQuickAction;
    private ListView chatList;
    EntryListAdapter chatListAdapter;
    private DictionaryAdapter dictionaryAdapter;
    private ListView roomList;
    ArrayList<String> dictionaryWords;
    EntryListAdapter roomListAdapter;
    private ListView scoreList;
    ScoreListAdapter scoreAdapter;
    ListView moderatorList;
    private ArrayList<HashMap<String, Object>> cachedItems;
    ModeratorAdapter moderatorAdapter;
    ArrayList<HashMap<String, Object>> localModeratorItems;
    ListView messageList;
    EditText messageInput;
    private Button createButton;
    private Button joinButton;
    private Button infoChatButton;
    Button sendButton;
    MessageAdapter messageAdapter;
    private ListView clanList;
    GroupListAdapter clanAdapter;
    ArrayList<HashMap<String, Object>> clanItems;
    private GridView avatarGrid;
    GridImageAdapter avatarAdapter;
    ArrayList<HashMap<String, Object>> avatarRows;
    BillingHelper resultDispatcher;
    private GridView postGrid;
    ListView newsList;
    GridImageAdapter postAdapter;
    NewsAdapter newsAdapter;
    ArrayList<HashMap<String, Object>> postRows;
    private ListView friendsListView;
    FriendListAdapter friendsAdapter;
    private ListView customRoomList;
    private ListView aboutListView;
    FriendListAdapter customRoomAdapter;
    ProfileFriendsListAdapter aboutAdapter;
    private ListView historyList;
    ArrayList<HashMap<String, Object>> aboutItems;
    FriendListAdapter historyAdapter;
    private BitmapDrawable onlineIcon;
    private BitmapDrawable offlineIcon;
    private ListView achievementsListView;
    private BitmapDrawable friendIcon;
    AchievementsAdapter achievementAdapter;
    private BitmapDrawable moderatorIcon;
    ArrayList<HashMap<String, Object>> achievementList;
    private BitmapDrawable adminIcon;
    private BitmapDrawable premiumIcon;
    private ListView achievementListView;
    private BitmapDrawable newIcon;
    GroupListAdapter rankingAdapter;
    private BitmapDrawable lockedIcon;
    ArrayList<HashMap<String, Object>> rankingItems;
    private ViewGroup rootLayout;
    LinearLayout lobbyLayout;
    private ListView searchList;
    ChatPanel chatPanel;
    LinearLayout profileLayout;
    SearchAdapter searchAdapter;
    LinearLayout chatLayout;
    private ArrayList<HashMap<String, Object>> achievementEntries;
    ChatCommands chatCommands;
    QuickAction roomQuickAction;
    private QuickAction quickActionMenu;
    private ListView chatroomListView;
    DrawerLayout drawerLayout;
    private QuickAction friendsQuickAction;
    RankListAdapter2 achievementAdapter2;
    ActionBar actionBar;
    private QuickAction accountQuickAction;
    ArrayList<HashMap<String, Object>> chatRooms;
    private boolean dialogsShown = false;
    boolean autoScroll = true;
    PendingImageHandler imageHandler = new PendingImageHandler();
    private int currentRoomId = 0;
    View emptyView = null;
    private FullscreenDialog photoLoader = null;
    private int currentSlot = Integer.MIN_VALUE;
    ImageView avatarImage = null;
    private String liveImageKey = "";
    String encodedKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private View newsView = null;
    Dialog newsDialog = null;
    View bannerView = null;
    FullscreenDialog rankDialog = null;
    int playerRankLevel = 0;
    int pageCount = 0;
    View createRoomView = null;
    FullscreenDialog createRoomDialog = null;
    private FullscreenDialog.Builder createRoomListener = null;
    View createPlayerView = null;
    FullscreenDialog createPlayerDialog = null;
    private FullscreenDialog.Builder badgeListener = null;
    private View chatroomInfoView = null;
    FullscreenDialog avatarLoader = null;
    private View errorView = null;
    FullscreenDialog errorDialog = null;
    View settingsView = null;
    FullscreenDialog settingsDialog = null;
    View chooseModeratorView = null;
    FullscreenDialog chooseModeratorDialog = null;
    View footerView = null;
    FullscreenDialog footerLoader = null;
    View shadowView = null;
    FullscreenDialog shadowLoader = null;
    View friendsDialogView = null;
    FullscreenDialog friendsDialog = null;
    View achievementsView = null;
    FullscreenDialog achievementsDialog = null;
    private View balanceRootView = null;
    FullscreenDialog balanceReady = null;
    private View profileView = null;
    Dialog confirmDialog = null;
    private String pendingMessage = "";
    View sketchDialogView = null;
    Dialog alertDialog = null;
    View fullscreenImageView = null;
    private Dialog fullscreenImageDialog = null;
    boolean joinPending = false;
    private Bundle savedState = null;
    ServiceConnection lobbyServiceConnection = new BinderServiceConnection(this);
    BillingHelper.ResultListener chatListener = new LobbyResultListener(this);
    BillingHelper.EventSink eventCallback = new LobbyEventSink(this);
    BillingHelper.RequestListener resultCallback = new LobbyRequestListener(this);

    public class PendingImageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Wait until the avatar image has finished loading before sending the request
                if (!UrlImageViewHelper.isImageViewPending(LobbyScreen.this.avatarImage)) {
                    GenericMessage m = new GenericMessage((short) 5395);
                    m.putInt(LobbyScreen.this.currentRoomId);
                    PolarisNet.sendPacket(m);
                } else {
                    scheduleRetry(250);
                }
            } catch (Exception e) {
            }
        }

        private void scheduleRetry(int delay) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        public void cancelRetry() {
            removeMessages(0);
        }
    }

    static {
        chatVisible = false;
        try {
            markInitialized();
        } catch (NoClassDefFoundError e) {
            chatVisible = false;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("LobbyScreen", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (this.resultDispatcher == null || !this.resultDispatcher.handleActivityResult(requestCode, resultCode, data)) {
            if (resultCode != -1) {
                return;
            }
            if (requestCode == 1) {
                Bitmap croppedImage = SessionManager.getCachedBitmap();
                if (croppedImage != null) {
                    ByteArrayOutputStream byos = new ByteArrayOutputStream();
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 85, byos);
                    String encodedImage = Base64.encodeToString(byos.toByteArray(), 0);
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("image", encodedImage));
                    nameValuePairs.add(new BasicNameValuePair("name", PolarisMultiplayerActivity.playerName));
                    nameValuePairs.add(new BasicNameValuePair("hash", PreferenceManager.getDefaultSharedPreferences(this).getString("loginToken", "")));
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost("http://" + SessionManager.primaryHost + "/upload.php");
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse response = httpclient.execute(httppost);
                        if (response.getStatusLine().getStatusCode() != 200) {
                            Toast.makeText(this, R.string.avatarUploadErrorHttp, 1).show();
                            showDialog(2);
                            return;
                        }
                        if (response.getEntity() == null) {
                            Toast.makeText(this, R.string.avatarUploadErrorHttp, 1).show();
                            showDialog(2);
                            return;
                        }
                        BufferedInputStream is = new BufferedInputStream(response.getEntity().getContent());
                        ByteArrayBuffer baf = new ByteArrayBuffer(20);
                        while (true) {
                            int current = is.read();
                            if (current == -1) {
                                break;
                            }
                            baf.append((byte) current);
                        }
                        String result = new String(baf.toByteArray());
                        if (result.startsWith("error")) {
                            Toast.makeText(this, getString(R.string.avatarUploadErrorSpecific) + "\n" + result, 1).show();
                            showDialog(2);
                            return;
                        }
                        int revision = Integer.parseInt(result);
                        GenericMessage m = new GenericMessage((short) 5488);
                        m.putInt(revision);
                        PolarisNet.sendPacket(m);
                        Toast.makeText(this, R.string.avatarUploadSuccess, 1).show();
                        Bundle map = new Bundle();
                        map.putInt("overrideAvatarRevision", revision);
                        showDialogWithArgs(19, map);
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.avatarUploadErrorHttp, 1).show();
                        showDialog(2);
                        return;
                    }
                    try {
                        UrlImageViewHelper.setUrlDrawable((ImageView) ((NavigationView) findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.headerAvatar), "http://" + SessionManager.primaryHost + "/avatar.php?name=" + PolarisMultiplayerActivity.playerName + "&rev=" + PolarisNet.getAttributeValue("avatarRevision"), R.drawable.avatar);
                    } catch (Exception e2) {
                    }
                } else {
                    Toast.makeText(this, R.string.avatarNoValidImage, 1).show();
                }
            }
        }
        String filePath;
        if (requestCode == 2) {
            filePath = getRealPathFromUri(data.getData());
            if (filePath != null) {
                Intent imageEditIntent = new Intent(this, CropImage.class);
                imageEditIntent.putExtra("image-path", filePath);
                imageEditIntent.putExtra("scale", true);
                imageEditIntent.putExtra("aspectX", 1);
                imageEditIntent.putExtra("aspectY", 1);
                imageEditIntent.putExtra("outputX", 200);
                imageEditIntent.putExtra("outputY", 200);
                imageEditIntent.putExtra("setWallpaper", false);
                imageEditIntent.putExtra("return-data", true);
                setNetworkReadBlockEnabled(true);
                PolarisNet.enableExtendedActiveTimeout(true);
                SessionManager.setCachedBitmap((Bitmap) null);
                startActivityForResult(imageEditIntent, 1);
            } else {
                Toast.makeText(this, R.string.avatarNoValidImage, 1).show();
            }
        }
        if (requestCode == 3) {
            Bitmap croppedImage2 = SessionManager.getCachedBitmap();
            if (croppedImage2 != null) {
                ByteArrayOutputStream byos2 = new ByteArrayOutputStream();
                croppedImage2.compress(Bitmap.CompressFormat.JPEG, 90, byos2);
                String encodedImage2 = Base64.encodeToString(byos2.toByteArray(), 0);
                ArrayList<NameValuePair> nameValuePairs2 = new ArrayList<>();
                nameValuePairs2.add(new BasicNameValuePair("image", encodedImage2));
                nameValuePairs2.add(new BasicNameValuePair("name", PolarisMultiplayerActivity.playerName));
                nameValuePairs2.add(new BasicNameValuePair("hash", PreferenceManager.getDefaultSharedPreferences(this).getString("loginToken", "")));
                try {
                    HttpClient httpclient2 = new DefaultHttpClient();
                    HttpPost httppost2 = new HttpPost("http://" + SessionManager.primaryHost + "/image_upload.php");
                    httppost2.setEntity(new UrlEncodedFormEntity(nameValuePairs2));
                    HttpResponse response2 = httpclient2.execute(httppost2);
                    if (response2.getStatusLine().getStatusCode() != 200) {
                        Toast.makeText(this, R.string.postUploadErrorHttp, 1).show();
                        return;
                    }
                    if (response2.getEntity() == null) {
                        Toast.makeText(this, R.string.postUploadErrorHttp, 1).show();
                        return;
                    }
                    BufferedInputStream is2 = new BufferedInputStream(response2.getEntity().getContent());
                    ByteArrayBuffer baf2 = new ByteArrayBuffer(20);
                    while (true) {
                        int current2 = is2.read();
                        if (current2 == -1) {
                            break;
                        }
                        baf2.append((byte) current2);
                    }
                    String result2 = new String(baf2.toByteArray());
                    if (result2.startsWith("error")) {
                        Toast.makeText(this, getString(R.string.postUploadErrorSpecific) + "\n" + result2, 1).show();
                        return;
                    }
                    if (this.chatCommands.getSelectedId(1) != Integer.MIN_VALUE) {
                        int friendId = this.chatCommands.getSelectedId(1);
                        GenericMessage m2 = new GenericMessage((short) 5952);
                        m2.putInt(friendId);
                        m2.putString(result2);
                        PolarisNet.sendPacket(m2);
                    }
                } catch (Exception e3) {
                    Toast.makeText(this, R.string.postUploadErrorHttp, 1).show();
                    showDialog(2);
                    return;
                }
            } else {
                Toast.makeText(this, R.string.postNoValidImage, 1).show();
            }
        }
        if (requestCode == 4) {
            filePath = getRealPathFromUri(data.getData());
            if (filePath != null) {
                Intent imageEditIntent2 = new Intent(this, CropImage.class);
                imageEditIntent2.putExtra("image-path", filePath);
                imageEditIntent2.putExtra("scale", true);
                imageEditIntent2.putExtra("aspectX", 1);
                imageEditIntent2.putExtra("aspectY", 1);
                imageEditIntent2.putExtra("outputX", 800);
                imageEditIntent2.putExtra("outputY", 800);
                imageEditIntent2.putExtra("setWallpaper", false);
                imageEditIntent2.putExtra("return-data", true);
                setNetworkReadBlockEnabled(true);
                PolarisNet.enableExtendedActiveTimeout(true);
                SessionManager.setCachedBitmap((Bitmap) null);
                startActivityForResult(imageEditIntent2, 3);
            } else {
                Toast.makeText(this, R.string.postNoValidImage, 1).show();
            }
        }
    }
}
