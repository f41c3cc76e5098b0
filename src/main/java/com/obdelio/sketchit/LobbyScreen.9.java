package com.obdelio.sketchit;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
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

	ConversationAdapter adapter;
	private static boolean chatVisible;
	private static ArrayList<HashMap<String, Object>> chatMessageList;
	ListView conversationList;
	LinearLayout chatLayout;

	private boolean dialogsShown = false;

	final static int[] avatarSizes = { 60, 70, 70 };

	private BitmapDrawable background;

	boolean autoScroll = true;

	private View newsView = null;

	@Override
	public void onNewsLoaded(String someData, String[][] news) {
		// A null result leaves the news slots exactly as they were, including any shown by an
		// earlier call.
		if (news == null)
			return;

		// number of news items shown so far
		int shown = 0;
		try {
			// The loop relies on a row whose language field is the empty-string constant
			// (reference comparison) or on running off the array end; the resulting exception is
			// swallowed below, so a row count with no terminator still ends the loop normally.
			for (int i = 0; news[i][0] != ""; i++) {
				// check language preference
				if ( (news[i][0].equalsIgnoreCase("en") && !SessionManager.isEnglish()) || (news[i][0].equalsIgnoreCase("de") && !SessionManager.isGerman()) ) continue;
				
				// Only five slots exist; once shown reaches 5 no case matches, but shown keeps
				// counting and further matching rows are read and skipped.
				switch (shown) {
				case 0:
					((LinearLayout) newsView.findViewById(R.id.NewsItem01)).setVisibility(View.VISIBLE);
					((TextView) newsView.findViewById(R.id.NewsHeader01)).setText(news[i][1]);
					((TextView) newsView.findViewById(R.id.NewsDate01)).setText(news[i][2]);
					((TextView) newsView.findViewById(R.id.NewsText01)).setTypeface(SessionManager.getPurisaFont());
					((TextView) newsView.findViewById(R.id.NewsText01)).setMovementMethod(LinkMovementMethod.getInstance());
					((TextView) newsView.findViewById(R.id.NewsText01)).setText(new SpannableString(news[i][3]));
					// Linkify runs after setText, because it adds spans to the text already set;
					// the LinkMovementMethod set above is what makes those spans clickable.
					Linkify.addLinks((TextView) newsView.findViewById(R.id.NewsText01), Linkify.ALL);
					((TextView) newsView.findViewById(R.id.NewsHeader01)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
					((TextView) newsView.findViewById(R.id.NewsDate01)).setTypeface(SessionManager.getPurisaFont());
					break;
				case 1:
					((LinearLayout) newsView.findViewById(R.id.NewsItem02)).setVisibility(View.VISIBLE);
					((TextView) newsView.findViewById(R.id.NewsHeader02)).setText(news[i][1]);
					((TextView) newsView.findViewById(R.id.NewsDate02)).setText(news[i][2]);
					((TextView) newsView.findViewById(R.id.NewsText02)).setTypeface(SessionManager.getPurisaFont());
					((TextView) newsView.findViewById(R.id.NewsText02)).setMovementMethod(LinkMovementMethod.getInstance());
					((TextView) newsView.findViewById(R.id.NewsText02)).setText(new SpannableString(news[i][3]));
					Linkify.addLinks((TextView) newsView.findViewById(R.id.NewsText02), Linkify.ALL);
					((TextView) newsView.findViewById(R.id.NewsHeader02)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
					((TextView) newsView.findViewById(R.id.NewsDate02)).setTypeface(SessionManager.getPurisaFont());
					break;
				case 2:
					((LinearLayout) newsView.findViewById(R.id.NewsItem03)).setVisibility(View.VISIBLE);
					((TextView) newsView.findViewById(R.id.NewsHeader03)).setText(news[i][1]);
					((TextView) newsView.findViewById(R.id.NewsDate03)).setText(news[i][2]);
					((TextView) newsView.findViewById(R.id.NewsText03)).setTypeface(SessionManager.getPurisaFont());
					((TextView) newsView.findViewById(R.id.NewsText03)).setMovementMethod(LinkMovementMethod.getInstance());
					((TextView) newsView.findViewById(R.id.NewsText03)).setText(new SpannableString(news[i][3]));
					Linkify.addLinks((TextView) newsView.findViewById(R.id.NewsText03), Linkify.ALL);
					((TextView) newsView.findViewById(R.id.NewsHeader03)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
					((TextView) newsView.findViewById(R.id.NewsDate03)).setTypeface(SessionManager.getPurisaFont());
					break;
				case 3:
					((LinearLayout) newsView.findViewById(R.id.NewsItem04)).setVisibility(View.VISIBLE);
					((TextView) newsView.findViewById(R.id.NewsHeader04)).setText(news[i][1]);
					((TextView) newsView.findViewById(R.id.NewsDate04)).setText(news[i][2]);
					((TextView) newsView.findViewById(R.id.NewsText04)).setTypeface(SessionManager.getPurisaFont());
					((TextView) newsView.findViewById(R.id.NewsText04)).setMovementMethod(LinkMovementMethod.getInstance());
					((TextView) newsView.findViewById(R.id.NewsText04)).setText(new SpannableString(news[i][3]));
					Linkify.addLinks((TextView) newsView.findViewById(R.id.NewsText04), Linkify.ALL);
					((TextView) newsView.findViewById(R.id.NewsHeader04)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
					((TextView) newsView.findViewById(R.id.NewsDate04)).setTypeface(SessionManager.getPurisaFont());
					break;
				case 4:
					((LinearLayout) newsView.findViewById(R.id.NewsItem05)).setVisibility(View.VISIBLE);
					((TextView) newsView.findViewById(R.id.NewsHeader05)).setText(news[i][1]);
					((TextView) newsView.findViewById(R.id.NewsDate05)).setText(news[i][2]);
					((TextView) newsView.findViewById(R.id.NewsText05)).setTypeface(SessionManager.getPurisaFont());
					((TextView) newsView.findViewById(R.id.NewsText05)).setMovementMethod(LinkMovementMethod.getInstance());
					((TextView) newsView.findViewById(R.id.NewsText05)).setText(new SpannableString(news[i][3]));
					Linkify.addLinks((TextView) newsView.findViewById(R.id.NewsText05), Linkify.ALL);
					((TextView) newsView.findViewById(R.id.NewsHeader05)).setTypeface(SessionManager.getPurisaFont(), Typeface.BOLD);
					((TextView) newsView.findViewById(R.id.NewsDate05)).setTypeface(SessionManager.getPurisaFont());
					break;
				}
				// Counted only after a row passes the language filter, so slot numbers stay
				// contiguous even when rows are skipped.
				shown++;
			}
		} catch (Exception e) {
		}

		// Every slot the loop did not fill is hidden here, so slots left visible from an earlier
		// call disappear when fewer items arrive; with shown = 2, items 03 to 05 go GONE.
		try {
			if (shown < 1) {
				((LinearLayout) newsView.findViewById(R.id.NewsItem01)).setVisibility(View.GONE);
			}
			if (shown < 2) {
				((LinearLayout) newsView.findViewById(R.id.NewsItem02)).setVisibility(View.GONE);
			}
			if (shown < 3) {
				((LinearLayout) newsView.findViewById(R.id.NewsItem03)).setVisibility(View.GONE);
			}
			if (shown < 4) {
				((LinearLayout) newsView.findViewById(R.id.NewsItem04)).setVisibility(View.GONE);
			}
			if (shown < 5) {
				((LinearLayout) newsView.findViewById(R.id.NewsItem05)).setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Refreshes the chat list after its data changes; any exception is swallowed, so a missing
	 * adapter or list makes this a no-op.
	 */
	final void refreshMessages() {
		try {
			adapter.notifyDataSetChanged();

			// With autoScroll false the list is refreshed but its transcript mode and scroll
			// position are left untouched.
			if (autoScroll) {
				// While the chat is visible and no dialog is up, transcript mode is turned off and
				// the scroll is posted to run after the list lays out the new rows; otherwise
				// ALWAYS_SCROLL lets the list catch up by itself once it is shown again.
				if (chatLayout.getVisibility() == View.VISIBLE && !dialogsShown) {
					if (conversationList.getTranscriptMode() != ListView.TRANSCRIPT_MODE_DISABLED) {
						conversationList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					}
					// scheduled rather than run immediately
					conversationList.post(new ScrollToBottomTask(this));
				} else {
					if (conversationList.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
						conversationList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	private Dialog createPremiumBuyDialog(Bundle args) {

		View checkoutLayout = View.inflate(LobbyScreen.this, R.layout.premium_buy_dialog, null);
		((TextView) checkoutLayout.findViewById(R.id.confirmationText)).setTypeface(SessionManager.getPurisaFont());
		((TextView) checkoutLayout.findViewById(R.id.confirmbutton)).setTypeface(SessionManager.getPurisaFont());
		((TextView) checkoutLayout.findViewById(R.id.cancelbutton)).setTypeface(SessionManager.getPurisaFont());

		// The "type" argument selects the premium item: 0 social, 1 artist, 2 art exhibition. Any
		// other value leaves the layout's default icon and, below, no title.
		switch (args.getInt("type")) {
		case 1:
			((ImageView) checkoutLayout.findViewById(R.id.iconlarge)).setImageResource(R.drawable.premium_artist);
			break;
		case 2:
			((ImageView) checkoutLayout.findViewById(R.id.iconlarge)).setImageResource(R.drawable.premium_art_exhibition);
			break;
		case 0:
			((ImageView) checkoutLayout.findViewById(R.id.iconlarge)).setImageResource(R.drawable.premium_social);
			break;
		}

		((TextView) checkoutLayout.findViewById(R.id.confirmationText)).setText(Html.fromHtml(this.getString(R.string.premiumBuyConfirmation)), TextView.BufferType.SPANNABLE);

		CustomDialog.Builder checkoutBuilder = new PremiumBuyDialogBuilder(LobbyScreen.this, this);

		// title of the dialog
		checkoutBuilder.setIcon(R.drawable.icon_about);
		switch (args.getInt("type")) {
		case 1:
			checkoutBuilder.setTitleResource(R.string.premiumArtist);
			break;
		case 2:
			checkoutBuilder.setTitleResource(R.string.premiumArtExhibition);
			break;
		case 0:
			checkoutBuilder.setTitleResource(R.string.premiumSocial);
			break;
		}

		checkoutBuilder.setCustomView(checkoutLayout); // A custom view is set using this method
		// Cancelling and the cancel button use separate listeners; the confirm listener receives
		// the same args, so it sees the same "type".
		checkoutBuilder.setOnCancelListener(new LobbyDialogCancelListener3(this));

		((Button) checkoutLayout.findViewById(R.id.confirmbutton)).setOnClickListener(new LobbySendTypeClickListener(this, args));

		((Button) checkoutLayout.findViewById(R.id.cancelbutton)).setOnClickListener(new LobbyCancelDialogClickListener(this));
		// Return the checkout dialog
		return checkoutBuilder.create();
	}

	/**
	 * Builds the read-only detail dialog for a premium item, using the same "type" values as
	 * createPremiumBuyDialog but with no confirm button.
	 */
	private Dialog createPremiumDetailDialog(Bundle args) {

		View detailLayout = View.inflate(LobbyScreen.this, R.layout.premium_detail_dialog, null);
		((TextView) detailLayout.findViewById(R.id.detailText)).setTypeface(SessionManager.getPurisaFont());

		switch (args.getInt("type")) {
		case 1:
			((TextView) detailLayout.findViewById(R.id.detailText)).setText(Html.fromHtml(this.getString(R.string.premiumArtistDetails)), TextView.BufferType.SPANNABLE);
			((ImageView) detailLayout.findViewById(R.id.iconlarge)).setImageResource(R.drawable.premium_artist);
			break;
		case 2:
			((TextView) detailLayout.findViewById(R.id.detailText)).setText(Html.fromHtml(this.getString(R.string.premiumArtExhibitionDetails)), TextView.BufferType.SPANNABLE);
			((ImageView) detailLayout.findViewById(R.id.iconlarge)).setImageResource(R.drawable.premium_art_exhibition);
			break;
		case 0:
			((TextView) detailLayout.findViewById(R.id.detailText)).setText(Html.fromHtml(this.getString(R.string.premiumSocialDetails)), TextView.BufferType.SPANNABLE);
			((ImageView) detailLayout.findViewById(R.id.iconlarge)).setImageResource(R.drawable.premium_social);
			break;
		}

		CustomDialog.Builder detailBuilder = new PremiumDetailDialogBuilder(LobbyScreen.this, this);

		// title of the dialog
		detailBuilder.setIcon(R.drawable.icon_about);
		switch (args.getInt("type")) {
		case 1:
			detailBuilder.setTitleResource(R.string.premiumArtist);
			break;
		case 2:
			detailBuilder.setTitleResource(R.string.premiumArtExhibition);
			break;
		case 0:
			detailBuilder.setTitleResource(R.string.premiumSocial);
			break;
		}

		detailBuilder.setCustomView(detailLayout); // A custom view is set using this method
		detailBuilder.setOnCancelListener(new LobbyDialogCancelListener2(this));

		// Return the detail dialog
		return detailBuilder.create();
	}

	/**
	 * Waits until avatarImage has finished loading before sending message 5395 with currentRoomId,
	 * checking again every 250 ms until then.
	 */
	public class PendingImageHandler extends Handler {
        @Override
		public void handleMessage(Message msg) {
        	try{
        		if(!UrlImageViewHelper.isImageViewPending(avatarImage)) {
		        	GenericMessage gm = new GenericMessage((short) 5395);
					gm.putInt(currentRoomId);
					PolarisNet.sendPacket(gm);
        		}
        		else {
        			// While the image is still pending the send is put off rather than dropped;
        			// this repeats with no limit until the image is ready or cancelRetry is
        			// called.
        			scheduleRetry(250);
        		}
        	}catch (Exception e) {
			}
	    }
        private void scheduleRetry(int delay) {
            // Removing first keeps at most one retry queued, so repeated calls never stack up
            // duplicate sends.
            removeMessages(0); // If a request exists... 
            sendMessageDelayed(obtainMessage(0), delay);
        }
		/**
		 * Drops any queued retry so no packet is sent later; a message already being handled is
		 * not affected.
		 */
		public void cancelRetry() {
            removeMessages(0); 
		}
	}
}
