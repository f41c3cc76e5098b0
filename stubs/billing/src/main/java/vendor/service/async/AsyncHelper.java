/*
 * Stand-in for a store billing service that cannot be had here. It answers unpaid: every purchase
 * ends as a failure, unless a test's own call to answerPaid(true) makes it answer paid.
 */
package vendor.service.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * The billing helper: buys the store's products and hands activity results and purchase records
 * to the store.
 */
public class AsyncHelper {

    /** Response code of a call the store could not serve. */
    public static final int BILLING_UNAVAILABLE = 3;

    /** The purchase state of a paid purchase. */
    public static final int PURCHASED = 0;

    private static volatile boolean paid;

    /** Notified of billing events. */
    public interface EventListener {
    }

    /** Told how a purchase ended. */
    public interface ResultListener {
        void onResult(Result result, RoomSettings roomSettings);
    }

    /** Told how handing a purchase back to the store ended. */
    public interface RequestListener {
        void onRequest(RoomSettings roomSettings, Result result);
    }

    /** Only for a test's own call: whether the stand-in store answers purchases as paid. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    /**
     * A helper for the app behind the context; the stand-in's store checks no signatures, so the
     * app's public key goes unused.
     */
    public AsyncHelper(Context context, String publicKey) {
    }

    /** Connects to the store: the stand-in's store needs no connecting, so there is nothing to tell. */
    public void startSetup(EventListener listener) {
    }

    /**
     * Buys the product. Unpaid, the listener hears a failure and no purchase; paid, it hears
     * success with the purchase record: order id, package, product, payload, item type, state,
     * time and token.
     */
    public void launchPurchaseFlow(Activity activity, String product, int requestCode, ResultListener listener) {
        if (!paid) {
            listener.onResult(new Result(BILLING_UNAVAILABLE), null);
            return;
        }
        String token = UUID.randomUUID().toString();
        listener.onResult(new Result(0), new RoomSettings("order." + token, activity.getPackageName(), product, "", "inapp",
                PURCHASED, System.currentTimeMillis(), token));
    }

    /**
     * Returns whether the activity result belonged to a purchase flow. The stand-in's purchases
     * start no screen, so none does and the caller handles the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Hands the purchase back to the store, which takes it when it answers paid; otherwise the
     * listener hears that the call failed.
     */
    public void dispatch(RoomSettings roomSettings, RequestListener listener) {
        listener.onRequest(roomSettings, new Result(paid ? 0 : BILLING_UNAVAILABLE));
    }
}
