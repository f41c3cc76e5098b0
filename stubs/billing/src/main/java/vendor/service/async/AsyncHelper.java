/*
 * Stand-in for a store billing service that cannot be had here. It answers unpaid: no purchase
 * ever succeeds.
 */
package vendor.service.async;

import android.content.Intent;

/**
 * The billing helper: hands activity results and purchase records to the store.
 */
public class AsyncHelper {

    /** Response code of a call the store could not serve. */
    public static final int BILLING_UNAVAILABLE = 3;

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

    /**
     * Returns whether the activity result belonged to a purchase flow. No purchase flow is ever
     * started here, so none does and the caller handles the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Hands the purchase back to the store; the store is not there, so the listener hears that
     * the call failed.
     */
    public void dispatch(RoomSettings roomSettings, RequestListener listener) {
        listener.onRequest(roomSettings, new Result(BILLING_UNAVAILABLE));
    }
}
