package com.obdelio.sketchit;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obdelio.engine.helper.UrlImageViewHelper;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;
import java.util.ArrayList;
import java.util.HashMap;

public class LobbyScreen extends PolarisMultiplayerActivity implements NewsListener, KeyboardDetectorDrawerLayout.KeyboardListener {

    public class PendingImageHandler extends Handler {

        // Sends the request once the image view has finished loading, otherwise retries later.
        @Override
        public void handleMessage(Message msg) {
            try {
                // The avatar request goes out only once UrlImageViewHelper no longer reports
                // avatarImage as pending. Until then the handler polls itself every 250 ms, with
                // no upper limit on the number of retries.
                if (!UrlImageViewHelper.isImageViewPending(avatarImage)) {
                    // The request carries only currentRoomId as read at the moment of sending, so
                    // a room change during the wait sends the newer id.
                    GenericMessage pendingAvatar = new GenericMessage((short) 5395);
                    pendingAvatar.putInt(currentRoomId);
                    PolarisNet.sendPacket(pendingAvatar);
                } else {
                    scheduleRetry(250);
                }
            } catch (Exception e) {
            }
        }

        private void scheduleRetry(int delay) {
            // Clearing any queued message first keeps at most one retry waiting, so repeated calls
            // never stack up into parallel polls.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        public void cancelRetry() {
            removeMessages(0);
        }
    }

    /**
     * The static fields below outlive any single LobbyScreen instance and are shared by every
     * instance.
     */
    private static ArrayList<HashMap<String, Object>> cachedPlayers = null;

    View sketchDialogView = null;
    Dialog alertDialog = null;

    static int selectedIndex = -1;
    LobbyScreen.ChatPanel chatPanel;

    private BitmapDrawable backgroundDrawable = null;


    /**
     * Builds the full-screen dialog for one sketch from its Bundle. The Bundle must hold "id",
     * "playerName" and "playerReputation". "score", "word", "manage" and "locked" are optional and
     * change what is shown. The built dialog is also kept in alertDialog, and its layout in
     * sketchDialogView.
     */
    private Dialog createSketchDialog(final Bundle sketchAttributes) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sketchDialogView = inflater.inflate(R.layout.sketch_fullscreen_dialog, null);

        ImageView sketchImage = (ImageView)sketchDialogView.findViewById(R.id.sketch);

        UrlImageViewHelper.setUrlDrawable(sketchImage, "http://" + AppSettings.primaryHost + "/sketch.php?id=" + sketchAttributes.getInt("id"), 0);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // This computed size is not applied anywhere below. The dialog's width and height come
        // from the builder calls near the end of the method.
        int width = (int)(wm.getDefaultDisplay().getWidth() * 0.8);
        float pw = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 800, getResources().getDisplayMetrics());
        float size = Math.min(width , pw);

        ((TextView)sketchDialogView.findViewById(R.id.playername)).setTypeface(AppSettings.getPurisaFont());
        ((TextView)sketchDialogView.findViewById(R.id.playername_value)).setTypeface(AppSettings.getPurisaFont());

        ((TextView)sketchDialogView.findViewById(R.id.sketchlikes)).setTypeface(AppSettings.getPurisaFont());
        ((TextView)sketchDialogView.findViewById(R.id.sketchlikes_value)).setTypeface(AppSettings.getPurisaFont());

        // The player name is placed in HTML without escaping, so markup characters in the name are
        // interpreted rather than shown as written.
        Spanned playerName = Html.fromHtml("<u>" + sketchAttributes.getString("playerName") + "</u>");

        ((TextView)sketchDialogView.findViewById(R.id.playername_value)).setText(playerName);
        ((TextView) sketchDialogView.findViewById(R.id.playername_value)).setOnClickListener(new LobbyPlayerClickListener(this, sketchAttributes));

        // Without a score the stars and score labels are hidden. INVISIBLE on the labels keeps
        // their layout space, while GONE on the stars removes theirs.
        if(sketchAttributes.containsKey("score")) {
            ((TextView)sketchDialogView.findViewById(R.id.sketchlikes_value)).setText("" + sketchAttributes.getFloat("score"));
        }else {
            ((ImageView)sketchDialogView.findViewById(R.id.star1)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star2)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star3)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star4)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star5)).setVisibility(View.GONE);
            ((TextView)sketchDialogView.findViewById(R.id.sketchlikes)).setVisibility(View.INVISIBLE);
            ((TextView)sketchDialogView.findViewById(R.id.sketchlikes_value)).setVisibility(View.INVISIBLE);
        }

        ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.GONE);
        ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.GONE);
        ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setVisibility(View.GONE);
        ((ImageView)sketchDialogView.findViewById(R.id.star1)).setImageResource(R.drawable.rate_star_off);
        ((ImageView)sketchDialogView.findViewById(R.id.star2)).setImageResource(R.drawable.rate_star_off);
        ((ImageView)sketchDialogView.findViewById(R.id.star3)).setImageResource(R.drawable.rate_star_off);
        ((ImageView)sketchDialogView.findViewById(R.id.star4)).setImageResource(R.drawable.rate_star_off);
        ((ImageView)sketchDialogView.findViewById(R.id.star5)).setImageResource(R.drawable.rate_star_off);

        // each star covers two score points: half above the lower one, full above the upper one
        if(sketchAttributes.getFloat("score") > 0)((ImageView)sketchDialogView.findViewById(R.id.star1)).setImageResource(R.drawable.rate_star_half);
        // Every threshold is a strict greater-than, so a whole-number score stops one step short:
        // a score of exactly 3 gives star1 full and star2 half, and only a score above 9 fills
        // star5. A missing "score" key reads as 0 from the Bundle, leaving all five stars off.
        if(sketchAttributes.getFloat("score") > 1)((ImageView)sketchDialogView.findViewById(R.id.star1)).setImageResource(R.drawable.rate_star_on);
        if(sketchAttributes.getFloat("score") > 2)((ImageView)sketchDialogView.findViewById(R.id.star2)).setImageResource(R.drawable.rate_star_half);
        if(sketchAttributes.getFloat("score") > 3)((ImageView)sketchDialogView.findViewById(R.id.star2)).setImageResource(R.drawable.rate_star_on);
        if(sketchAttributes.getFloat("score") > 4)((ImageView)sketchDialogView.findViewById(R.id.star3)).setImageResource(R.drawable.rate_star_half);
        if(sketchAttributes.getFloat("score") > 5)((ImageView)sketchDialogView.findViewById(R.id.star3)).setImageResource(R.drawable.rate_star_on);
        if(sketchAttributes.getFloat("score") > 6)((ImageView)sketchDialogView.findViewById(R.id.star4)).setImageResource(R.drawable.rate_star_half);
        if(sketchAttributes.getFloat("score") > 7)((ImageView)sketchDialogView.findViewById(R.id.star4)).setImageResource(R.drawable.rate_star_on);
        if(sketchAttributes.getFloat("score") > 8)((ImageView)sketchDialogView.findViewById(R.id.star5)).setImageResource(R.drawable.rate_star_half);
        if(sketchAttributes.getFloat("score") > 9)((ImageView)sketchDialogView.findViewById(R.id.star5)).setImageResource(R.drawable.rate_star_on);

        // Rewards fill from reward1 outward in bronze, silver, then gold. For example, bucket 5
        // gives a gold reward1 and a silver reward2. Bucket 0, or any value outside 0 to 9, leaves
        // all three rewards hidden.
        switch(AppSettings.getLevelBucket(sketchAttributes.getInt("playerReputation"))){
            case 0: break;
            case 1:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_bronze_3);
                break;
            case 2:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_silver_3);
                break;
            case 3:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                break;
            case 4:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_bronze_3);
                break;
            case 5:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_silver_3);
                break;
            case 6:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
                break;
            case 7:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_bronze_3);
                break;
            case 8:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_silver_3);
                break;
            case 9:  ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setVisibility(View.VISIBLE);
                ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setImageResource(R.drawable.award_star_gold_3);
                ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setImageResource(R.drawable.award_star_gold_3);
                break;

        }

        // Manage mode runs after the rating and reward setup, and its GONE/INVISIBLE calls
        // override what was set above. Moving this block earlier would let those settings show
        // through again.
        if (sketchAttributes.containsKey("manage")) {
            ((ImageView)sketchDialogView.findViewById(R.id.star1)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star2)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star3)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star4)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.star5)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.reward1)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.reward2)).setVisibility(View.GONE);
            ((ImageView)sketchDialogView.findViewById(R.id.reward3)).setVisibility(View.GONE);

            ((TextView)sketchDialogView.findViewById(R.id.sketchlikes)).setVisibility(View.INVISIBLE);
            ((TextView)sketchDialogView.findViewById(R.id.sketchlikes_value)).setVisibility(View.INVISIBLE);
            ((TextView)sketchDialogView.findViewById(R.id.playername)).setVisibility(View.INVISIBLE);
            ((TextView)sketchDialogView.findViewById(R.id.playername_value)).setVisibility(View.INVISIBLE);

            ((TextView)sketchDialogView.findViewById(R.id.managelockhint)).setTypeface(AppSettings.getPurisaFont());
            ((TextView)sketchDialogView.findViewById(R.id.managesketchlikes_value)).setTypeface(AppSettings.getPurisaFont());
            ((Button)sketchDialogView.findViewById(R.id.locksketchbutton)).setTypeface(AppSettings.getPurisaFont());
            ((Button)sketchDialogView.findViewById(R.id.unlocksketchbutton)).setTypeface(AppSettings.getPurisaFont());

            ((Button)sketchDialogView.findViewById(R.id.deletesketchbutton)).setTypeface(AppSettings.getPurisaFont());

            ((TextView)sketchDialogView.findViewById(R.id.managelockhint)).setVisibility(View.VISIBLE);
            ((RelativeLayout)sketchDialogView.findViewById(R.id.managelikeslayout)).setVisibility(View.VISIBLE);

            // A sketch counts as locked only when "locked" is present and true, so only one of the
            // lock and unlock buttons is made visible.
            if (sketchAttributes.containsKey("locked") && sketchAttributes.getBoolean("locked")) {
                ((Button)sketchDialogView.findViewById(R.id.unlocksketchbutton)).setVisibility(View.VISIBLE);

            } else {
                ((Button)sketchDialogView.findViewById(R.id.locksketchbutton)).setVisibility(View.VISIBLE);
            }

            ((Button)sketchDialogView.findViewById(R.id.deletesketchbutton)).setVisibility(View.VISIBLE);

            ((ImageView)sketchDialogView.findViewById(R.id.managestar1)).setImageResource(R.drawable.rate_star_off);
            ((ImageView)sketchDialogView.findViewById(R.id.managestar2)).setImageResource(R.drawable.rate_star_off);
            ((ImageView)sketchDialogView.findViewById(R.id.managestar3)).setImageResource(R.drawable.rate_star_off);
            ((ImageView)sketchDialogView.findViewById(R.id.managestar4)).setImageResource(R.drawable.rate_star_off);
            ((ImageView)sketchDialogView.findViewById(R.id.managestar5)).setImageResource(R.drawable.rate_star_off);

            // Same strict half/full thresholds as the main stars, applied to the manage-mode row.
            if(sketchAttributes.getFloat("score") > 0)((ImageView)sketchDialogView.findViewById(R.id.managestar1)).setImageResource(R.drawable.rate_star_half);
            if(sketchAttributes.getFloat("score") > 1)((ImageView)sketchDialogView.findViewById(R.id.managestar1)).setImageResource(R.drawable.rate_star_on);
            if(sketchAttributes.getFloat("score") > 2)((ImageView)sketchDialogView.findViewById(R.id.managestar2)).setImageResource(R.drawable.rate_star_half);
            if(sketchAttributes.getFloat("score") > 3)((ImageView)sketchDialogView.findViewById(R.id.managestar2)).setImageResource(R.drawable.rate_star_on);
            if(sketchAttributes.getFloat("score") > 4)((ImageView)sketchDialogView.findViewById(R.id.managestar3)).setImageResource(R.drawable.rate_star_half);
            if(sketchAttributes.getFloat("score") > 5)((ImageView)sketchDialogView.findViewById(R.id.managestar3)).setImageResource(R.drawable.rate_star_on);
            if(sketchAttributes.getFloat("score") > 6)((ImageView)sketchDialogView.findViewById(R.id.managestar4)).setImageResource(R.drawable.rate_star_half);
            if(sketchAttributes.getFloat("score") > 7)((ImageView)sketchDialogView.findViewById(R.id.managestar4)).setImageResource(R.drawable.rate_star_on);
            if(sketchAttributes.getFloat("score") > 8)((ImageView)sketchDialogView.findViewById(R.id.managestar5)).setImageResource(R.drawable.rate_star_half);
            if(sketchAttributes.getFloat("score") > 9)((ImageView)sketchDialogView.findViewById(R.id.managestar5)).setImageResource(R.drawable.rate_star_on);

            if(sketchAttributes.containsKey("score"))((TextView)sketchDialogView.findViewById(R.id.managesketchlikes_value)).setText("" + sketchAttributes.getFloat("score"));

            ((Button)sketchDialogView.findViewById(R.id.locksketchbutton)).setOnClickListener(new LockSketchClickListener(this, sketchAttributes));
            ((Button)sketchDialogView.findViewById(R.id.unlocksketchbutton)).setOnClickListener(new LockSketchClickListener2(this, sketchAttributes));
            ((Button)sketchDialogView.findViewById(R.id.deletesketchbutton)).setOnClickListener(new LobbyDeleteItemClickListener(this, sketchAttributes));
        }
        FullscreenDialog.Builder builder = new LobbyChoiceDialog(this, this);
        builder.setSaveListener(new DownloadImageClickListener(this, sketchAttributes));
        builder.setShareListener(new LobbySketchShareClick(this, sketchAttributes));
        builder.setIcon(R.drawable.icon_sketch);
        if (sketchAttributes.containsKey("word")) {
            builder.setTitle(sketchAttributes.getString("word"));
        } else {
            builder.setTitleResource(R.string.sketchFullscreenTitle);
        }
        builder.setCustomView(sketchDialogView);
        builder.setOnCancelListener(new LobbyDismissDialog7Cancel(this));
        // The height is capped at 90% of the screen height, and the width at the full screen
        // width, so on small screens the DPI-based sizes shrink to fit.
        builder.setHeight((int)Math.min(AppSettings.getXdpi()*2 + 200, AppSettings.getScreenHeight() * 0.9));
        builder.setWidth((int)Math.min(AppSettings.getXdpi()*3, AppSettings.getScreenWidth()));
        alertDialog = builder.create();
        return alertDialog;
    }


    private void sendChatMessage2(String source) {
        try {
            // Empty input sends nothing and leaves the field untouched; a null source throws here
            // and is caught below, which only prints the stack trace.
            if (source.length() <= 0) {
                return;
            }

            // Text longer than 255 characters is cut to its first 255 and not rejected, so the
            // player's message is sent truncated without notice.
            String content = source.length() > 255 ? source.substring(0, 255) : source;

            // The 384 passed here is separate from the 255-character cap on the text; with
            // putString's own encoding, 255 characters in more than one byte each may not fit
            // inside it.
            GenericMessage message = new GenericMessage((short) 5376, 384);
            // The chat target id is sent negated; keep the sign flip, because what the receiver
            // expects depends on it.
            message.putInt(-chatPanel.chatTargetId);
            message.putString(content);

            PolarisNet.sendPacket(message);

            // The input is cleared only after sendPacket returns; if building or sending throws,
            // the typed text stays in the box so the player can retry.
            chatPanel.messageInput.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
