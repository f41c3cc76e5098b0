/*
 * Runs a background network session as an Android Service around one static NetworkClient, with
 * all shared state in static fields guarded by the PolarisNet class lock. connect() resets the
 * state and starts a WorkerThread, which starts a reader thread. The worker reconnects, sends time
 * messages every 6 s, and flushes sendNetworkPacketList; until setIsLoggedIn it sends only opcodes
 * 257-259. It also enforces pong and background timeouts and posts status messages to the bound
 * activity's handler. The reader turns incoming messages into handler messages and fills the
 * attribute and attachment caches. onCreate and setOnEventListener must run before connect.
 */
package com.obdelio.engine.polarismultiplayer.polarisnet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.Message;
import com.obdelio.engine.polarismultiplayer.PolarisMultiplayerActivity;
import com.obdelio.engine.polarismultiplayer.ProtocolMessage;
import com.obdelio.engine.polarismultiplayer.ProtocolStream;
import com.obdelio.engine.polarismultiplayer.TimeMessage;
import com.obdelio.sketchit.R;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

public class PolarisNet extends Service {
    /**
     * In milliseconds. This is the minimum gap between connect attempts, and each attempt's socket
     * timeout is this value minus 100.
     */
    private static int CONNECT_TIMEOUT = 4000;
    public static final boolean DEBUG = false;
    public static final int NETWORK_MESSAGE = 0;
    public static String SERVER_HOST = "gs1.game-server.example";
    private static int SERVER_PORT = 9988;
    public static final int SYSTEM_MESSAGE = 1;
    /**
     * Seconds after the activity stops before the worker shuts down when
     * enableExtendedActiveTimeout(true) was set; the inactive timeout below applies otherwise.
     */
    private static int activeTimeout = 300;
    /**
     * Set by systemActivityStopped and cleared by systemActivityResumed; together with the
     * timestamp it drives the background shutdown in the worker loop.
     */
    private static boolean activityStopped = false;
    private static long activityStoppedTimestamp = 0;
    private static PolarisMultiplayerActivity callbackActivity = null;
    /**
     * Replaced by each connect(); both threads read it through this static field on every use, so
     * they pick up the new client.
     */
    public static NetworkClient connection = new NetworkClient();
    private static int inactiveTimeout = 120;
    static PowerManager pm = null;
    private static boolean polarisNetInActiveState = false;
    private static Thread readThread = null;
    private static PolarisNet self = null;
    /**
     * Set by setIsLoggedIn and cleared by connect() and when the worker sees a drop. While false,
     * only opcodes 257-259 leave the queue, and pongs count toward a forced reconnect.
     */
    private static boolean allowNonProtocolMessageWrite = false;
    /**
     * Key-to-value caches filled by the reader and the update/store methods; a missing key reads
     * back as "".
     */
    private static HashMap<String, String> attachmentCache = new HashMap<>();
    private static HashMap<String, String> attributeCache = new HashMap<>();
    /**
     * Often set 5000 ms into the future. With the 15000 ms watchdog, a freshly (re)started session
     * gets 20 s before it is closed for lack of pongs.
     */
    private static long lastPongTimestamp = 0;
    /**
     * Stays within 0..2: a non-negative pong adds one up to 2, and a negative pong subtracts one
     * only while it is above 0.
     */
    private static int hadValidPongReply = 0;
    /**
     * Counts pongs received before login; reaching 2 closes the connection so the worker
     * reconnects.
     */
    private static int pongWithoutHavingReceivedLoginReply = 0;
    static PowerManager.WakeLock wl = null;
    private static boolean isDisconnecting = false;
    /**
     * FIFO of outgoing messages, guarded by the class lock. Only the worker writes them, and it is
     * cleared by connect() and finalizeConnection.
     */
    private static LinkedList<Message> sendNetworkPacketList = new LinkedList<>();
    private static Thread workerThread = null;
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public LocalBinder() {
        }

        /**
         * Lets a bound client reach this service instance.
         */
        public PolarisNet getService() {
            return PolarisNet.this;
        }
    }

    class WorkerThread implements Runnable {
        public WorkerThread() {
        }

        @Override
        public void run() {
            String instanceId = UUID.randomUUID().toString();
            // Gives the first connection 5 s of grace on top of the 15 s pong watchdog.
            PolarisNet.lastPongTimestamp = System.currentTimeMillis() + 5000;
            // Starting at 2 means two negative pong values in a row are tolerated before
            // disconnect is called.
            PolarisNet.hadValidPongReply = 2;
            // Needs wl from onCreate; finalizeConnection releases it.
            wl.acquire();
            // A single TimeMessage is reused, and its time field is overwritten before each send.
            final TimeMessage timeMessage = new TimeMessage((short) 258);
            PolarisNet.readThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        // Reads only while the status is 1. Otherwise it polls every 30 ms, and
                        // the continue skips the 5 ms sleep at the bottom.
                        if (PolarisNet.connection.getStatus() == 1) {
                            GenericMessage genericMessage = null;
                            try {
                                // Failures other than interruption are printed and leave
                                // genericMessage null, so the loop simply polls again.
                                genericMessage = PolarisNet.connection.read();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (genericMessage != null) {
                                try {
                                    android.os.Message obtainMessage;
                                    // Pong state and the caches are changed under the same lock
                                    // the worker and the public methods use.
                                    synchronized (PolarisNet.class) {
                                        if (genericMessage.getOpcode() == 339) {
                                            PolarisNet.lastPongTimestamp = System.currentTimeMillis();
                                            // A negative value passes only while hadValidPongReply
                                            // is above 0 and lowers the count by one; any other
                                            // value raises it by one, capped at 2.
                                            long pongValue = genericMessage.getLong();
                                            if (pongValue >= 0 || PolarisNet.hadValidPongReply > 0) {
                                                PolarisNet.hadValidPongReply = pongValue >= 0 ? Math.min(2, PolarisNet.hadValidPongReply + 1) : PolarisNet.hadValidPongReply - 1;
                                                // Before login, every second pong closes the
                                                // connection; for example, with the count at 1 the
                                                // next pong makes it 2, resets it and closes. The
                                                // timestamp is pushed 5 s ahead so the watchdog does
                                                // not close the next connection at once.
                                                if (!PolarisNet.allowNonProtocolMessageWrite) {
                                                    PolarisNet.pongWithoutHavingReceivedLoginReply = PolarisNet.pongWithoutHavingReceivedLoginReply + 1;
                                                    if (PolarisNet.pongWithoutHavingReceivedLoginReply >= 2) {
                                                        PolarisNet.pongWithoutHavingReceivedLoginReply = 0;
                                                        PolarisNet.connection.close();
                                                        PolarisNet.lastPongTimestamp = System.currentTimeMillis() + 5000;
                                                    }
                                                } else {
                                                    PolarisNet.pongWithoutHavingReceivedLoginReply = 0;
                                                }
                                            } else {
                                                // Runs finalizeConnection on this reader thread.
                                                // That interrupts this same thread, so a later sleep
                                                // here throws and the reader returns.
                                                PolarisNet.disconnect();
                                            }
                                            // The pong's long was already consumed, so the message
                                            // is rewound before it falls through to the generic
                                            // branch and reaches the handler intact.
                                            genericMessage.rewind();
                                        }
                                        // Opcodes 340 and 341 carry a key string, then a value
                                        // string. The pair is cached, and the activity gets only
                                        // the key, with what 1 and a distinct arg1.
                                        if (genericMessage.getOpcode() == 340) {
                                            String string = genericMessage.getString();
                                            PolarisNet.attributeCache.put(string, genericMessage.getString());
                                            obtainMessage = PolarisNet.callbackActivity.handlerNet.obtainMessage(1);
                                            obtainMessage.arg1 = 50;
                                            obtainMessage.obj = string;
                                        } else if (genericMessage.getOpcode() == 341) {
                                            String string = genericMessage.getString();
                                            PolarisNet.attachmentCache.put(string, genericMessage.getString());
                                            obtainMessage = PolarisNet.callbackActivity.handlerNet.obtainMessage(1);
                                            obtainMessage.arg1 = 51;
                                            obtainMessage.obj = string;
                                        } else {
                                            // what 0 equals NETWORK_MESSAGE and what 1 equals
                                            // SYSTEM_MESSAGE; only this branch passes the full
                                            // message.
                                            obtainMessage = PolarisNet.callbackActivity.handlerNet.obtainMessage(0);
                                            obtainMessage.obj = genericMessage;
                                        }
                                    }
                                    // Delivered outside the lock because the delivery may sleep
                                    // for up to 30 s while the activity blocks reads.
                                    PolarisNet.sendMessageToCallbackActivity(obtainMessage);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                Thread.sleep(30);
                                continue;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            });
            PolarisNet.readThread.start();
            try {
                // If the activity is already stopped, the timestamp set by systemActivityStopped
                // is kept, so the background timeout runs from the real stop time.
                if (!PolarisNet.activityStopped) {
                    PolarisNet.activityStoppedTimestamp = System.currentTimeMillis();
                }
                long lastConnectAttempt = 0;
                long lastTimeSent = 0;
                int connectAttempts = 0;
                // Cleared on the first connected pass; it selects between the first-connect and
                // reconnect notices and the give-up notice.
                boolean neverConnected = true;
                while (true) {
                    if (!PolarisNet.isDisconnecting) {
                        // Skipped while disconnecting. For example, with inactiveTimeout 120 and
                        // no active state, the worker finalizes and exits once 120000 ms have
                        // passed since the activity stopped.
                        if (!PolarisNet.polarisNetInActiveState && PolarisNet.activityStopped && System.currentTimeMillis() - PolarisNet.activityStoppedTimestamp > PolarisNet.inactiveTimeout * 1000) {
                            PolarisNet.finalizeConnection();
                            PolarisNet.connection.close();
                            return;
                        } else if (PolarisNet.polarisNetInActiveState && PolarisNet.activityStopped && System.currentTimeMillis() - PolarisNet.activityStoppedTimestamp > PolarisNet.activeTimeout * 1000) {
                            PolarisNet.finalizeConnection();
                            PolarisNet.connection.close();
                            return;
                        }
                    }
                    synchronized (PolarisNet.class) {
                        // Watchdog: with no pong for 15 s the connection is closed, and the
                        // reconnect branch below takes over on a later pass.
                        if (System.currentTimeMillis() - PolarisNet.lastPongTimestamp > 15000) {
                            PolarisNet.connection.close();
                            PolarisNet.lastPongTimestamp = System.currentTimeMillis() + 5000;
                        }
                    }
                    int status = PolarisNet.connection.getStatus();
                    // Taken when connected, or while disconnecting so the final opcode 259 can
                    // still be flushed; disconnecting skips the notices and time messages.
                    if ((status != 0 && status != 2) || PolarisNet.isDisconnecting) {
                        if (!PolarisNet.isDisconnecting) {
                            // connectAttempts is above 0 only on the first connected pass after a
                            // connect, because it is reset below. Having connected before, that
                            // pass posts arg1 3; the very first connection posts arg1 0 instead.
                            if (!neverConnected && connectAttempts > 0) {
                                android.os.Message statusMessage = PolarisNet.callbackActivity.handlerNet.obtainMessage(1);
                                statusMessage.arg1 = 3;
                                PolarisNet.sendMessageToCallbackActivity(statusMessage);
                            }
                            if (neverConnected) {
                                android.os.Message statusMessage = PolarisNet.callbackActivity.handlerNet.obtainMessage(1);
                                statusMessage.arg1 = 0;
                                PolarisNet.sendMessageToCallbackActivity(statusMessage);
                                neverConnected = false;
                            }
                            // The first pass sends at once because lastTimeSent starts at 0; after
                            // that, one is sent every 6000 ms or more.
                            if (System.currentTimeMillis() - lastTimeSent > 6000) {
                                lastTimeSent = System.currentTimeMillis();
                                timeMessage.time = lastTimeSent;
                                synchronized (PolarisNet.class) {
                                    PolarisNet.connection.write(timeMessage);
                                }
                            }
                            connectAttempts = 0;
                        }
                        if (PolarisNet.allowNonProtocolMessageWrite) {
                            synchronized (PolarisNet.class) {
                                // Flush the whole queue; a message that fails is retried on the next pass
                                while (true) {
                                    // An IOException leaves the message at the head and ends the
                                    // flush, so the next pass of the worker loop retries it.
                                    Message message = PolarisNet.sendNetworkPacketList.peek();
                                    if (message != null) {
                                        try {
                                            PolarisNet.connection.write(message);
                                            PolarisNet.sendNetworkPacketList.remove();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    } else if (PolarisNet.sendNetworkPacketList.size() > 0) {
                                        PolarisNet.sendNetworkPacketList.remove();
                                    } else {
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Before login only the protocol opcodes 257-259 are sent
                            synchronized (PolarisNet.class) {
                                // index-- keeps the position after a removal. Other opcodes stay
                                // queued until login. An IOException here escapes to the outer
                                // catch, which finalizes the session.
                                for (int index = 0; index < PolarisNet.sendNetworkPacketList.size(); index++) {
                                    switch (PolarisNet.sendNetworkPacketList.get(index).getOpcode()) {
                                        case 257:
                                        case 258:
                                        case 259:
                                            PolarisNet.connection.write(PolarisNet.sendNetworkPacketList.get(index));
                                            PolarisNet.sendNetworkPacketList.remove(index);
                                            index--;
                                            break;
                                    }
                                }
                            }
                        }
                    } else {
                        // On the first disconnected pass after a connection, login is revoked so
                        // only protocol opcodes are sent until setIsLoggedIn, and arg1 1 is
                        // posted.
                        if (!neverConnected && connectAttempts == 0) {
                            PolarisNet.allowNonProtocolMessageWrite = false;
                            android.os.Message statusMessage = PolarisNet.callbackActivity.handlerNet.obtainMessage(1);
                            statusMessage.arg1 = 1;
                            PolarisNet.sendMessageToCallbackActivity(statusMessage);
                        }
                        // Attempts are counted after each connect call, so the fifth disconnected
                        // pass in a row gives up. arg1 4 is posted only if no connection ever
                        // succeeded.
                        if (connectAttempts > 3) {
                            if (neverConnected) {
                                android.os.Message statusMessage = PolarisNet.callbackActivity.handlerNet.obtainMessage(1);
                                statusMessage.arg1 = 4;
                                PolarisNet.sendMessageToCallbackActivity(statusMessage);
                            }
                            PolarisNet.finalizeConnection();
                            return;
                        }
                        // Throttles attempts to one per CONNECT_TIMEOUT. For example, an attempt
                        // 1500 ms ago gives a 2500 ms sleep. With lastConnectAttempt still 0, no
                        // sleep happens.
                        if (System.currentTimeMillis() - lastConnectAttempt < PolarisNet.CONNECT_TIMEOUT) {
                            try {
                                Thread.sleep(Math.min(PolarisNet.CONNECT_TIMEOUT, PolarisNet.CONNECT_TIMEOUT - (System.currentTimeMillis() - lastConnectAttempt)));
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        if (PolarisNet.connection.getStatus() != 1) {
                            try {
                                lastConnectAttempt = System.currentTimeMillis();
                                // The host is resolved on every attempt and the socket timeout is
                                // 3900 ms. Failures are only printed; connectAttempts grows either
                                // way.
                                PolarisNet.connection.connect(InetAddress.getByName(PolarisNet.SERVER_HOST), PolarisNet.SERVER_PORT, PolarisNet.CONNECT_TIMEOUT - 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            connectAttempts++;
                        }
                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        // An interrupt, which finalizeConnection sends, closes the connection and
                        // ends the worker.
                        try {
                            PolarisNet.connection.close();
                            return;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                PolarisNet.finalizeConnection();
            }
        }
    }

    /**
     * Requires setOnEventListener and onCreate to have run. Login state and the queue are reset
     * before a fresh client and worker are created.
     */
    public static void connect() throws Exception {
        if (callbackActivity == null) {
            throw new Exception("Callback not bound in PolarisNet");
        }
        isDisconnecting = false;
        allowNonProtocolMessageWrite = false;
        sendNetworkPacketList.clear();
        connection = new NetworkClient();
        workerThread = new Thread(self.new WorkerThread());
        workerThread.start();
        pongWithoutHavingReceivedLoginReply = 0;
    }

    public static void disconnect() {
        finalizeConnection();
    }

    /**
     * Only queues the message; non-protocol traffic waits for setIsLoggedIn.
     */
    public static void doLogin(ProtocolMessage protocolMessage) {
        sendPacket(protocolMessage);
    }

    public static void enableExtendedActiveTimeout(boolean enabled) {
        polarisNetInActiveState = enabled;
    }

    /**
     * Queues opcode 259 and waits 50 ms so the worker may still send it (the wait lets go of the
     * class lock the worker writes under), then interrupts both threads and empties the queue.
     */
    private static synchronized void finalizeConnection() {
        // Runs holding the class lock; the wait below releases it. The flag makes the worker skip
        // its timeouts and keep flushing, so the queued 259 can go out.
        isDisconnecting = true;
        sendPacket(new ProtocolMessage((short) 259));
        try {
            PolarisNet.class.wait(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Stays true only if neither thread was alive, so the arg1 2 notice is posted once per
        // live session even if this runs again.
        boolean threadsAlreadyStopped = true;
        Thread currentWorker = workerThread;
        if (currentWorker != null && currentWorker.isAlive()) {
            Thread worker = workerThread;
            workerThread = null;
            worker.interrupt();
            threadsAlreadyStopped = false;
        }
        Thread currentReader = readThread;
        if (currentReader != null && currentReader.isAlive()) {
            Thread reader = readThread;
            readThread = null;
            reader.interrupt();
            threadsAlreadyStopped = false;
        }
        sendNetworkPacketList.clear();
        PowerManager.WakeLock lock = wl;
        if (lock != null && lock.isHeld()) {
            wl.release();
        }
        if (!threadsAlreadyStopped) {
            android.os.Message obtainMessage = callbackActivity.handlerNet.obtainMessage(1);
            obtainMessage.arg1 = 2;
            try {
                sendMessageToCallbackActivity(obtainMessage);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // When the activity is stopped, ending the session also stops the service.
        if (activityStopped) {
            finalizeService();
        }
    }

    private static void finalizeService() {
        self.stopSelf();
    }

    public static int getActiveBackgroundTimeout() {
        return activeTimeout;
    }

    public static synchronized String getAttachmentValue(String key) {
        String value;
        synchronized (PolarisNet.class) {
            if (!attachmentCache.containsKey(key)) {
                value = "";
            } else {
                value = attachmentCache.get(key);
            }
        }
        return value;
    }

    /**
     * A missing key yields "", which fails to parse, so the default is returned.
     */
    public static double getAttachmentValueDouble(String key, double defaultValue) {
        String attachmentValue = getAttachmentValue(key);
        try {
            return Double.parseDouble(attachmentValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float getAttachmentValueFloat(String key, float defaultValue) {
        String attachmentValue = getAttachmentValue(key);
        try {
            return Float.parseFloat(attachmentValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getAttachmentValueInteger(String key, int defaultValue) {
        String attachmentValue = getAttachmentValue(key);
        try {
            return Integer.parseInt(attachmentValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static synchronized String getAttributeValue(String key) {
        String value;
        synchronized (PolarisNet.class) {
            if (!attributeCache.containsKey(key)) {
                value = "";
            } else {
                value = attributeCache.get(key);
            }
        }
        return value;
    }

    public static double getAttributeValueDouble(String key, double defaultValue) {
        String attributeValue = getAttributeValue(key);
        try {
            return Double.parseDouble(attributeValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float getAttributeValueFloat(String key, float defaultValue) {
        String attributeValue = getAttributeValue(key);
        try {
            return Float.parseFloat(attributeValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Falls back to parsing a double and rounding: "3.6" gives 4, while "abc" gives defaultValue.
     */
    public static int getAttributeValueInteger(String key, int defaultValue) {
        String attributeValue = getAttributeValue(key);
        try {
            return Integer.parseInt(attributeValue);
        } catch (Exception e) {
            try {
                return (int) Math.round(Double.parseDouble(attributeValue));
            } catch (Exception ignored) {
                return defaultValue;
            }
        }
    }

    public static int getInactiveBackgroundTimeout() {
        return inactiveTimeout;
    }

    /**
     * Reports 0 when there is no connection object.
     */
    public static int getRecvSequence() {
        ProtocolStream protocolStream = connection;
        if (protocolStream != null) {
            return protocolStream.getRecvSequence();
        }
        return 0;
    }

    public static synchronized int getWriteQueueLength() {
        int size;
        synchronized (PolarisNet.class) {
            size = sendNetworkPacketList.size();
        }
        return size;
    }

    public static synchronized boolean isActivityStillDelegating(PolarisMultiplayerActivity polarisMultiplayerActivity) {
        boolean delegating;
        synchronized (PolarisNet.class) {
            delegating = callbackActivity == polarisMultiplayerActivity;
        }
        return delegating;
    }

    public static boolean isInitialized() {
        return self != null;
    }

    /**
     * Reflects only the worker thread, not the reader.
     */
    public static boolean isRunning() {
        Thread thread = workerThread;
        if (thread == null) {
            return false;
        }
        try {
            return thread.isAlive();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A cached value is announced at once with the same arg1 51 the reader uses for opcode 341.
     * Otherwise opcode 262 is queued, and the key is announced only after an opcode 341 message
     * for it arrives.
     */
    public static synchronized void requestAttachment(String key) {
        synchronized (PolarisNet.class) {
            if (attachmentCache.containsKey(key)) {
                android.os.Message obtainMessage = callbackActivity.handlerNet.obtainMessage(1);
                obtainMessage.arg1 = 51;
                obtainMessage.obj = key;
                try {
                    sendMessageToCallbackActivity(obtainMessage);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                ProtocolMessage protocolMessage = new ProtocolMessage((short) 262);
                protocolMessage.putGetAttmt(key);
                sendPacket(protocolMessage);
            }
        }
    }

    /**
     * Polls blockNetworkRead every 30 ms, 1000 times, which is about 30 s. After that the message
     * is delivered anyway and an error is logged. Interruption during the wait propagates to the
     * caller.
     */
    private static void sendMessageToCallbackActivity(android.os.Message message) throws InterruptedException {
        boolean blocked;
        int i;
        // Wait up to 30 seconds while the activity blocks network reads, then deliver anyway
        for (i = 0; i < 1000; i++) {
            synchronized (PolarisNet.class) {
                blocked = callbackActivity.blockNetworkRead;
            }
            if (!blocked) {
                break;
            }
            Thread.sleep(30);
        }
        if (i >= 1000) {
            Log.e("sketchit:PolarisNet", "sendMessageToCallbackActivity() - 30 seconds block timeout!");
        }
        synchronized (PolarisNet.class) {
            callbackActivity.handlerNet.sendMessage(message);
        }
    }

    /**
     * Null messages are ignored. Only the worker sends queued messages, and a queue cleared by
     * connect() or finalizeConnection drops them.
     */
    public static void sendPacket(Message message) {
        synchronized (PolarisNet.class) {
            if (message != null) {
                sendNetworkPacketList.add(message);
            }
        }
    }

    public static void setActiveBackgroundTimeout(int timeout) {
        activeTimeout = timeout;
    }

    public static void setInactiveBackgroundTimeout(int timeout) {
        inactiveTimeout = timeout;
    }

    /**
     * Lets the worker flush every queued message and stops pong-based forced reconnects.
     */
    public static synchronized void setIsLoggedIn() {
        synchronized (PolarisNet.class) {
            allowNonProtocolMessageWrite = true;
        }
    }

    /**
     * Its handlerNet receives all notices and its blockNetworkRead flag delays them; it must be
     * set before connect().
     */
    public static synchronized void setOnEventListener(PolarisMultiplayerActivity polarisMultiplayerActivity) {
        synchronized (PolarisNet.class) {
            callbackActivity = polarisMultiplayerActivity;
        }
    }

    /**
     * On API 26 and above, creates the channel and promotes the service to the foreground; on
     * older versions it does nothing.
     */
    private void startCommand() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "SketchIt Channel", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);

            getPackageManager().getLaunchIntentForPackage(getPackageName());

            Notification not = new NotificationCompat.Builder(this, "my_channel_01")
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(getString(R.string.sketchitIsRunning))
                    .build();

            startForeground(1, not);

        }
    }

    public static synchronized void storeAttribute(String key, String value) {
        synchronized (PolarisNet.class) {
            attributeCache.put(key, value);
        }
    }

    public static void systemActivityResumed() {
        activityStopped = false;
    }

    /**
     * Starts the background timeout clock. If no worker is alive, the service stops right away.
     */
    public static void systemActivityStopped() {
        activityStopped = true;
        activityStoppedTimestamp = System.currentTimeMillis();
        Thread thread = workerThread;
        if (thread == null || !thread.isAlive()) {
            finalizeService();
        }
    }

    /**
     * Caches the value, tells the activity with arg1 51 as if it came from the server, and queues
     * opcode 263 to send it.
     */
    public static synchronized void updateAttachment(String key, String value) {
        synchronized (PolarisNet.class) {
            attachmentCache.put(key, value);
            android.os.Message obtainMessage = callbackActivity.handlerNet.obtainMessage(1);
            obtainMessage.arg1 = 51;
            obtainMessage.obj = key;
            try {
                sendMessageToCallbackActivity(obtainMessage);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ProtocolMessage protocolMessage = new ProtocolMessage((short) 263);
            protocolMessage.putSetAttmt(key, value);
            sendPacket(protocolMessage);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        self = this;
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The worker acquires this lock when it starts, so onCreate must run before connect().
        wl = pm.newWakeLock(1, "sketchit:PolarisNet");
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service; the service then asks
        // to stop, but still goes through startCommand.
        if (intent == null) {
            stopSelf();
        }
        startCommand();
        return START_STICKY;
    }

    /**
     * Numeric overloads store the value's toString form, which the typed getters parse back.
     */
    public static void updateAttachment(String key, int value) {
        updateAttachment(key, Integer.toString(value));
    }

    public static void updateAttachment(String key, float value) {
        updateAttachment(key, Float.toString(value));
    }

    public static void updateAttachment(String key, double value) {
        updateAttachment(key, Double.toString(value));
    }
}
