package com.obdelio.sketchit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.obdelio.engine.helper.UrlImageViewHelper;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import com.obdelio.engine.quickactions.QuickAction;

/**
 * Lobby activity: holds the lobby's chat and leaderboard lists, the tab state and every lobby
 * overlay. It saves and restores which list and tabs are showing, and tears the overlays down
 * before the activity state is saved.
 */
public class LobbyScreen extends PolarisMultiplayerActivity implements NewsLoader.NewsCallback, KeyboardDetectorDrawerLayout.KeyboardListener {
    /**
     * Besides any avatar use, these three values are shown as the labels of the three premium buy
     * buttons, in order: social 60, artist kit 70, art exhibition 70.
     */
    static final int[] avatarSizes = {60, 70, 70};
    /**
     * Posts one packet carrying currentRoomId once the avatar image is no longer pending. While
     * the image is still loading it polls every 250 ms, and it keeps polling until cancelRetry is
     * called or the image settles.
     */
    public class PendingImageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any exception here is swallowed, so a failed send is dropped and no further retry is
            // scheduled from this message.
            try {
                // Only send once the avatar image has finished loading; otherwise retry later.
                if (!UrlImageViewHelper.isImageViewPending(avatarImage)) {
                    // The packet is built fresh on every attempt, so currentRoomId is read when
                    // the send actually happens, not when the retry was queued.
                    GenericMessage temp = new GenericMessage((short) 5395);
                    temp.putInt(currentRoomId);
                    com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet.sendPacket(temp);
                } else
                    scheduleRetry(250);
            } catch (Exception e) {
            }
        }

        private void scheduleRetry(int delay) {
            // Clearing pending what=0 messages first keeps at most one retry queued, however many
            // times handleMessage fires.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        public void cancelRetry() {
            removeMessages(0);
        }
    }

    // Overlays
    Dialog newsDialog = null;
    /**
     * Each overlay field is paired with one or more managed dialog ids in onSaveInstanceState. A
     * field that is still non-null there is dismissed, and its ids are removed so the dialog is
     * rebuilt rather than restored.
     */
    FullscreenDialog pmPingPostingDialog = null;
    FullscreenDialog cardLoader = null;
    FullscreenDialog badgeLoader = null;
    FullscreenDialog rankDialog = null;
    FullscreenDialog flagLoader = null;
    FullscreenDialog chooseModeratorDialog = null;
    FullscreenDialog footerLoader = null;
    FullscreenDialog topSketchesDialog = null;
    FullscreenDialog shadowLoader = null;
    FullscreenDialog friendsDialog = null;
    FullscreenDialog achievementsDialog = null;
    private View balanceRootView = null;
    FullscreenDialog balanceReady = null;
    Dialog confirmDialog = null;
    Dialog alertDialog = null;
    private Dialog fullscreenImageDialog = null;
    private FullscreenDialog photoLoader = null;
    // Managers
    PendingImageHandler pendingImageHandler = new PendingImageHandler();
    TabManager chatCommands;
    View emptyView = null;
    // UI
    private QuickAction chatQuickAction;
    QuickAction friendQuickAction;
    ListView conversationList;
    Button sendButton;
    ListView leaderboardList;
    ChatPanel chatPanel;
    @Override
    protected void onPrepareDialog(int id, Dialog d, Bundle b) {
        d.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        // The restored list visibility is skipped when sendButton is null, which happens if the
        // views are not built yet. Any exception during the swap is ignored, so the lists keep
        // their layout defaults.
        try {
            if (sendButton != null) {
                // chatVisible decides which of the two lists is on screen and sets the matching
                // toggle artwork on sendButton. The chat and the leaderboard are never both
                // visible.
                if (b.getBoolean("chatVisible")) {

                    conversationList.setVisibility(View.VISIBLE);
                    leaderboardList.setVisibility(View.GONE);
                    sendButton.setBackgroundResource(R.drawable.btn_switch_chat);
                } else {

                    conversationList.setVisibility(View.GONE);
                    leaderboardList.setVisibility(View.VISIBLE);
                    sendButton.setBackgroundResource(R.drawable.btn_switch_playerlist);
                }
            }
        } catch (Exception e) {
        }
        // Keys are checked first because a bundle from an earlier save may lack them. getInt would
        // otherwise return 0 and select item id 0.
        if (b.containsKey("tabManagerActiveHubTab"))
            chatCommands.selectItemById(0, b.getInt("tabManagerActiveHubTab"));
        if (b.containsKey("tabManagerActiveChatTab"))
            chatCommands.selectItemById(1, b.getInt("tabManagerActiveChatTab"));
        if (b.containsKey("tabManagerActiveGameTab"))
            chatCommands.selectItemById(2, b.getInt("tabManagerActiveGameTab"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // On returning to the lobby, network read blocking and the extended active timeout are
        // both switched off.
        setNetworkReadBlockEnabled(false);
        com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet.enableExtendedActiveTimeout(false);
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // Only GONE counts as hidden. VISIBLE or INVISIBLE both save chatVisible as true.
        if (conversationList.getVisibility() == View.GONE)
            b.putBoolean("chatVisible", false);
        else
            b.putBoolean("chatVisible", true);
        b.putInt("tabManagerActiveHubTab", chatCommands.getSelectedId(0));
        b.putInt("tabManagerActiveChatTab", chatCommands.getSelectedId(1));
        b.putInt("tabManagerActiveGameTab", chatCommands.getSelectedId(2));

        // Each overlay is closed inside its own try block, so a failure on one still lets the rest
        // be torn down.
        if (newsDialog != null) {
            try {
                newsDialog.dismiss();
                // Removing the managed dialog id makes showDialog build it fresh later, instead of
                // the framework trying to restore a dialog whose views are tied to this instance.
                removeDialog(3);
            } catch (Exception e) {
            }
        }
        if (pmPingPostingDialog != null) {
            try {
                pmPingPostingDialog.dismiss();
                removeDialog(4);
                // Some overlays share a field but span two dialog ids, so both ids are removed
                // here.
                removeDialog(11);
            } catch (Exception e) {
            }
        }
        if (cardLoader != null) {
            try {
                cardLoader.dismiss();
                removeDialog(14);
            } catch (Exception e) {
            }
        }
        if (badgeLoader != null) {
            try {
                badgeLoader.dismiss();
                removeDialog(27);
            } catch (Exception e) {
            }
        }
        if (flagLoader != null) {
            try {
                flagLoader.dismiss();
                removeDialog(16);
            } catch (Exception e) {
            }
        }
        if (chooseModeratorDialog != null) {
            try {
                chooseModeratorDialog.dismiss();
                removeDialog(28);
            } catch (Exception e) {
            }
        }
        if (rankDialog != null) {
            try {
                rankDialog.dismiss();
                removeDialog(15);
            } catch (Exception e) {
            }
        }
        if (footerLoader != null) {
            try {
                footerLoader.dismiss();
                removeDialog(10);
            } catch (Exception e) {
            }
        }
        if (topSketchesDialog != null) {
            try {
                topSketchesDialog.dismiss();
                removeDialog(5);
                removeDialog(12);
            } catch (Exception e) {
            }
        }
        if (shadowLoader != null) {
            try {
                shadowLoader.dismiss();
                removeDialog(18);
            } catch (Exception e) {
            }
        }
        if (friendsDialog != null) {
            try {
                friendsDialog.dismiss();
                removeDialog(9);
            } catch (Exception e) {
            }
        }
        if (achievementsDialog != null) {
            try {
                achievementsDialog.dismiss();
                removeDialog(29);
            } catch (Exception e) {
            }
        }
        if (confirmDialog != null) {
            try {
                confirmDialog.dismiss();
                removeDialog(2);
                removeDialog(19);
            } catch (Exception e) {
            }
        }
        if (balanceReady != null) {
            try {
                balanceReady.dismiss();
                removeDialog(20);
            } catch (Exception e) {
            }
        }
        // The chat panel is cleared rather than dismissed, and its managed dialog id 6 is dropped.
        if (chatPanel != null) {
            try {
                chatPanel.clearChat();
                removeDialog(6);
            } catch (Exception e) {
            }
        }
        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
                removeDialog(7);
            } catch (Exception e) {
            }
        }
        if (fullscreenImageDialog != null) {
            try {
                fullscreenImageDialog.dismiss();
                removeDialog(26);
            } catch (Exception e) {
            }
        }
        // Of all the overlays, only the photo loader also nulls its field. It drops emptyView and
        // stops the pending avatar retry, so no packet goes out after the state is saved.
        if (photoLoader != null) {
            try {
                photoLoader.dismiss();
                photoLoader = null;
                emptyView = null;
                pendingImageHandler.cancelRetry();
            } catch (Exception e) {
            }
        }
        // These ids have no tracked field, so they are removed every time without a null check.
        // Removing an id that was never shown is harmless.
        removeDialog(23);
        removeDialog(24);
        removeDialog(25);
        removeDialog(21);
        removeDialog(22);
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
     * Builds the preferences overlay. Each checkbox shows its stored boolean, and any toggle is
     * handled by the listener for that key. Most keys default to true; small fonts defaults to
     * false.
     */
    private Dialog createPreferencesDialog() {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View preferencesRootView = factory.inflate(R.layout.preferences_dialog, null);
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences1)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences2)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences3)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences4)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences5)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences6)).setTypeface(SessionManager.getPurisaFont());
        ((TextView) preferencesRootView.findViewById(R.id.preferences6hint)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences7)).setTypeface(SessionManager.getPurisaFont());
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences8)).setTypeface(SessionManager.getPurisaFont());
        // The display size is read only to pick the HD graphics default below.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        ((CheckBox) preferencesRootView.findViewById(R.id.preferences1)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_vibration", true));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences2)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_sfx", true));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences9)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_legacy_layout", true));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences3)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_system_messages", true));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences4)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_small_fonts", false));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences5)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_show_avatars", true));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences6)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_hd_graphics",
                SessionManager.hasEnoughMemory() && (display.getWidth() > 854 || display.getHeight() > 854)));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences7)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_hq_touchscreen", true));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences8)).setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_advanced_colorchooser", true));

        ((CheckBox) preferencesRootView.findViewById(R.id.preferences1)).setOnCheckedChangeListener(new VibrationToggleListener(this));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences2)).setOnCheckedChangeListener(new SfxToggleListener(this));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences3)).setOnCheckedChangeListener(new SystemMessagesToggleListener(this));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences4)).setOnCheckedChangeListener(new SmallFontsToggleListener(this));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences5)).setOnCheckedChangeListener(new AvatarsToggleListener(this));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences9)).setOnCheckedChangeListener(new LegacyLayoutToggleListener(this));
        // On low-memory devices the HD checkbox is forced off and disabled before any listener is
        // attached, so setChecked(false) fires no toggle handler and the stored value is left
        // unchanged.
        if (SessionManager.hasEnoughMemory())
            ((CheckBox) preferencesRootView.findViewById(R.id.preferences6)).setOnCheckedChangeListener(new HdGraphicsToggleListener(this));
        else {
            ((CheckBox) preferencesRootView.findViewById(R.id.preferences6)).setEnabled(false);
            ((CheckBox) preferencesRootView.findViewById(R.id.preferences6)).setChecked(false);
        }
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences7)).setOnCheckedChangeListener(new HqTouchscreenCheckListener(this));
        ((CheckBox) preferencesRootView.findViewById(R.id.preferences8)).setOnCheckedChangeListener(new AdvancedColorChooserCheckListener(this));

        // The advanced colour chooser option only appears for accounts whose premiumArtistKit
        // attribute is 1.
        if (PolarisNet.getAttributeValueInteger("premiumArtistKit", 0) == 1)
            ((CheckBox) preferencesRootView.findViewById(R.id.preferences8)).setVisibility(View.VISIBLE);
        else
            ((CheckBox) preferencesRootView.findViewById(R.id.preferences8)).setVisibility(View.GONE);
        // The theme radio is pre-checked from SessionManager.theme before the listener is
        // attached, so the listener does not react to it. Values other than 0 and 1 leave no radio
        // checked.
        if (SessionManager.theme == 0)
            ((RadioGroup) preferencesRootView.findViewById(R.id.theme_group)).check(R.id.theme_light);
        else if (SessionManager.theme == 1)
            ((RadioGroup) preferencesRootView.findViewById(R.id.theme_group)).check(R.id.theme_dark);
        ((RadioGroup) preferencesRootView.findViewById(R.id.theme_group)).setOnCheckedChangeListener(new ThemeRadioListener(this));
        ((RadioGroup) preferencesRootView.findViewById(R.id.theme_group)).check(PolarisNet.getAttributeValueInteger("theme", 0));

        FullscreenDialog.Builder d = new LobbyPopupView2(this, this);
        d.setTitleResource(R.string.preferences_title);
        d.setIcon(R.drawable.icon_preferences);

        d.setCustomView(preferencesRootView);
        d.addButtonWithSubtitle(getString(R.string.preferencesGeneral), R.id.tab1, getString(R.string.preferencesGeneralShort));
        d.addButtonWithSubtitle(getString(R.string.preferencesGame), R.id.tab2, getString(R.string.preferencesGame));
        // The tab1 size is applied to the builder, and each tab container also gets a 400 px
        // minimum height so switching tabs does not change the dialog height.
        d.setHeightView(R.id.tab1, 400);
        d.setWidthView(R.id.tab1, 320);
        d.setOnCancelListener(new LobbyCancelListener3(this));
        FullscreenDialog dialog = d.create();
        ((LinearLayout) preferencesRootView.findViewById(R.id.tab1)).setMinimumHeight(400);
        ((LinearLayout) preferencesRootView.findViewById(R.id.tab2)).setMinimumHeight(400);
        ((LinearLayout) preferencesRootView.findViewById(R.id.tab3)).setMinimumHeight(400);

        return dialog;
    }

    /**
     * Builds the premium overlay showing the currency balance and the three premium items. It
     * stores the result in balanceReady so onSaveInstanceState can dismiss it under id 20.
     */
    private Dialog createPremiumDialog() {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // balanceRootView is kept in a field so other code can reach these views after the dialog
        // has been built.
        balanceRootView = factory.inflate(R.layout.premium_dialog, null);
        ((TextView) balanceRootView.findViewById(R.id.header1)).setTypeface(SessionManager.getPurisaBoldFont());
        ((TextView) balanceRootView.findViewById(R.id.header2)).setTypeface(SessionManager.getPurisaBoldFont());
        ((TextView) balanceRootView.findViewById(R.id.header3)).setTypeface(SessionManager.getPurisaBoldFont());

        ((TextView) balanceRootView.findViewById(R.id.balance)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.tapjoybutton)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.googlebutton)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.amazonbutton)).setTypeface(SessionManager.getPurisaFont());
        // Social
        ((TextView) balanceRootView.findViewById(R.id.premiumTitle1)).setTypeface(SessionManager.getPurisaFont());

        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton1)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton1)).setTextSize(13);

        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton1)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton1)).setTextSize(13);

        // Artist kit
        ((TextView) balanceRootView.findViewById(R.id.premiumTitle2)).setTypeface(SessionManager.getPurisaFont());

        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton2)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton2)).setTextSize(13);

        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton2)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton2)).setTextSize(13);
        // Art exhibition
        ((TextView) balanceRootView.findViewById(R.id.premiumTitle3)).setTypeface(SessionManager.getPurisaFont());

        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton3)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton3)).setTextSize(13);
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton3)).setTypeface(SessionManager.getPurisaFont());
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton3)).setTextSize(13);
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton1)).setText(String.valueOf(avatarSizes[0]));
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton2)).setText(String.valueOf(avatarSizes[1]));
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton3)).setText(String.valueOf(avatarSizes[2]));

        ((TextView) balanceRootView.findViewById(R.id.balance)).setText(String.valueOf(PolarisNet.getAttributeValueInteger("currency", 0)));
        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton1)).setOnClickListener(new LobbyCreateClickListener(this));
        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton2)).setOnClickListener(new LobbyTypeOneClickListener(this));
        ((Button) balanceRootView.findViewById(R.id.premiumDetailsButton3)).setOnClickListener(new LobbyTypeTwoClickListener(this));
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton1)).setOnClickListener(new LobbyCurrencyClickListener(this));
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton2)).setOnClickListener(new ArtistKitPurchaseListener(this));
        ((Button) balanceRootView.findViewById(R.id.premiumBuyButton3)).setOnClickListener(new ArtExhibitionPurchaseListener(this));
        // An icon is switched to its active artwork only when its attribute is exactly 1.
        // Otherwise the layout's default image stays.
        if (PolarisNet.getAttributeValueInteger("premiumSocial", 0) == 1)
            ((ImageView) balanceRootView.findViewById(R.id.premiumIcon1)).setImageResource(R.drawable.premium_social_active);
        if (PolarisNet.getAttributeValueInteger("premiumArtistKit", 0) == 1)
            ((ImageView) balanceRootView.findViewById(R.id.premiumIcon2)).setImageResource(R.drawable.premium_artist_active);
        if (PolarisNet.getAttributeValueInteger("premiumArtExhibition", 0) == 1)
            ((ImageView) balanceRootView.findViewById(R.id.premiumIcon3)).setImageResource(R.drawable.premium_art_exhibition_active);

        FullscreenDialog.Builder d = new LobbyPopupView(this, this);
        d.setIcon(R.drawable.button_account_premium);
        d.setTitleResource(R.string.premiumTitle);
        d.setCustomView(balanceRootView);
        d.setOnCancelListener(new LobbyDialogCancelListener(this));
        balanceReady = d.create();
        return balanceReady;
    }

}
