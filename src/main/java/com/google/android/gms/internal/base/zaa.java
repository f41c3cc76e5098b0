/*
 * Wraps an IBinder as an IInterface and provides helpers for building request parcels and sending
 * them to the remote side. Callers get a parcel from P(), which already holds the interface token
 * for the descriptor, and fill it. They then pass it to a when they need the reply, to b when they
 * only need a success check, or to c when they want no reply. Each helper recycles the arguments
 * parcel it is given, so callers must not touch that parcel afterwards.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zaa implements IInterface {
    private final IBinder a;
    private final String b;

    protected zaa(IBinder binder, String descriptor) {
        this.a = binder;
        this.b = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.a;
    }

    /**
     * The returned reply parcel belongs to the caller, who must recycle it. readException rethrows
     * any exception the remote side wrote into the reply. On a RuntimeException the reply is
     * recycled before the exception is rethrown.
     */
    protected final Parcel a(int opcode, Parcel arguments) throws RemoteException {
        Parcel result = Parcel.obtain();
        try {
            this.a.transact(opcode, arguments, result, 0);
            result.readException();
            return result;
        } catch (RuntimeException e) {
            result.recycle();
            throw e;
        } finally {
            arguments.recycle();
        }
    }

    /**
     * The reply is read only to surface a remote exception, then recycled together with the
     * arguments.
     */
    protected final void b(int opcode, Parcel arguments) throws RemoteException {
        Parcel ignored = Parcel.obtain();
        try {
            this.a.transact(opcode, arguments, ignored, 0);
            ignored.readException();
        } finally {
            arguments.recycle();
            ignored.recycle();
        }
    }

    // One-way call; sends the given opcode without waiting for a reply.
    protected final void c(int opcode, Parcel arguments) throws RemoteException {
        try {
            this.a.transact(opcode, arguments, null, 1);
        } finally {
            arguments.recycle();
        }
    }

    protected final Parcel P() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.b);
        return parcel;
    }
}
