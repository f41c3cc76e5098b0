/*
 * Stand-in for a store billing service that cannot be had here. It answers unpaid (see
 * AsyncHelper).
 */
package com.remote.service.session;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The store's billing service as seen through its binder.
 */
public interface SessionHolder extends IInterface {

    abstract class Stub {
        private static final String DESCRIPTOR = "com.remote.service.session.SessionHolder";

        /**
         * The service behind the binder, or null for a null binder.
         */
        public static SessionHolder asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SessionHolder) {
                return (SessionHolder) local;
            }
            return new SessionHolder() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
