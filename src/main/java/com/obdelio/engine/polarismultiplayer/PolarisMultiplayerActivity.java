/*
 * Base activity that binds to the PolarisNet service and turns messages posted to handlerNet into
 * calls to onPolarisNetEvent and onPolarisNetMessage, which subclasses override. Login results and
 * pongs are handled inside the handler. Opcode 597 is decoded into player fields and then passed
 * on like any other message. Everything else is dispatched at once or, while blockNetworkRead is
 * true, copied into a static queue. That queue is drained in arrival order when blocking is
 * lifted, on resume, or before the next unblocked message. Lifecycle callbacks start and bind the
 * service on resume and, when PolarisNet still delegates to this activity, report stops to it and
 * unbind on pause.
 */
package com.obdelio.engine.polarismultiplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;

import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.util.LinkedList;

public class PolarisMultiplayerActivity extends AppCompatActivity implements PolarisMultiplayerCallback {

    public final static int PROTOCOL_VERSION = 4;

    /**
     * Holds a copy of an android Message's fields, since the Looper recycles that Message once
     * handleMessage returns; what 0 marks a protocol message, any other value an event whose code
     * is in arg1.
     */
    private class QueueMessage {
            public int what;
            public int arg1;
            public int arg2;
            public Object obj;

            public QueueMessage(int _what, int _arg1, int _arg2, Object _obj)
            {
                what = _what;
                arg1 = _arg1;
                arg2 = _arg2;
                obj  = _obj;
            }
    }

    //PolarisNet Network Service
    public boolean isPolarisNetServiceBound;
    private polarisNetServiceConnection polarisNetServiceConnection;
    public static PolarisNet polarisNetService;

    //Player Information
    public static int playerId = 0;
    public static String playerName = "";

    //Internal Processing Blockers
    private static LinkedList<QueueMessage> networkMessageQueue = new LinkedList<QueueMessage>();

    public boolean blockNetworkRead = false; //Stops processing packets from server and instead moves to that queue while this is true
    private PowerManager powerManager;
    /**
     * Static, so every instance of this activity shares it; isActivityRunning reads it.
     */
    private static boolean systemActivityStopped = false;

    /**
     * Static guard so PolarisNet is constructed only on the first onCreate in the process.
     */
    private static boolean isInitialized = false;


    /**
     * Delivers queued items oldest first, removing each only after its callback returns; the loop
     * re-checks blockNetworkRead each time, so with queue [A, B], if A's callback enables
     * blocking, B stays queued until blocking is lifted.
     */
    private void dispatchNetworkMessageQueue(){
        synchronized (networkMessageQueue) {
            while(networkMessageQueue.isEmpty() == false && blockNetworkRead == false) {
                QueueMessage msg = networkMessageQueue.peek();

                if (msg.what == 0) {
                    this.onPolarisNetMessage((GenericMessage) msg.obj);
                    networkMessageQueue.remove();
                }
                else{
                    this.onPolarisNetEvent(msg.arg1, msg.obj, null);
                    networkMessageQueue.remove();
                }
            }
        }
    }

    /**
     * Unblocking flushes the queue at once rather than waiting for the next network message.
     */
    public void setNetworkReadBlockEnabled(boolean enable) {
        blockNetworkRead = enable;

        if(blockNetworkRead == false)
            dispatchNetworkMessageQueue();
    }

    public PolarisMultiplayerActivity(){

    }

    public void connectPolarisMultiplayerService(){
        try {
            doBindService();
        }
        catch (Exception e){}
    }

    /**
     * Asks PolarisNet to disconnect only while the service is bound, then unbinds either way.
     */
    public void disconnectPolarisMultiplayerService(){
        if(isPolarisNetServiceBound == true) {
            try {
                PolarisNet.disconnect();
            }
            catch (Exception e){}
        }

        try {
            doUnbindService();
        }
        catch (Exception e){}
    }

    /**
     * Handles network events and protocol messages; while network reads are
     * blocked they are queued instead of dispatched.
     */
    public final Handler handlerNet = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {

            // Flushing first keeps order: anything queued earlier is delivered before the message
            // now being handled.
            if(blockNetworkRead == false)
                dispatchNetworkMessageQueue();

            if(msg.what == 0) { //Generic Protocol Message
                switch (((GenericMessage) msg.obj).getOpcode()) {
                    // Reads a success flag, then on success the player id, the player name and
                    // key/value string pairs until the payload is exhausted, storing each pair
                    // with PolarisNet. The position is restored in both branches so the later
                    // dispatch or queue sees the payload from its start.
                    case 597:
                        //TODO: make sure we received this
                        int position = ((GenericMessage) msg.obj).position();
                        if (((GenericMessage) msg.obj).getBoolean() == false) {
                            //Attribute Retrieve Failed
                            ((GenericMessage) msg.obj).position(position);
                        } else {
                            //Attribute Retrieve Succeeded
                            playerId = ((GenericMessage) msg.obj).getInt();
                            playerName = ((GenericMessage) msg.obj).getString();

                            while(((GenericMessage) msg.obj).hasRemaining())
                            {
                                PolarisNet.storeAttribute(((GenericMessage) msg.obj).getString(), ((GenericMessage) msg.obj).getString());
                            }

                            ((GenericMessage) msg.obj).position(position);
                        }
                        break;
                    // Login results and pongs return here, so they reach onPolarisNetEvent even
                    // while reads are blocked and never enter the queue or onPolarisNetMessage;
                    // the reason is read only if bytes remain after the int, otherwise it is null.
                    case ProtocolMessage.Sv_LoginResult:
                        PolarisNet.setIsLoggedIn();
                        int loginResult = ((GenericMessage) msg.obj).getInt();
                        String reason = (((GenericMessage) msg.obj).hasRemaining()) ? ((GenericMessage) msg.obj).getString() : null;
                        PolarisMultiplayerActivity.this.onPolarisNetEvent(PolarisMultiplayerCallback.EVENT_NET_LOGINRESULT, loginResult, reason);
                        return;
                    case ProtocolMessage.Sv_Pong:
                        PolarisMultiplayerActivity.this.onPolarisNetEvent(PolarisMultiplayerCallback.EVENT_NET_PONG, ((GenericMessage) msg.obj).getLong(), null);
                        return;
                }
            }

            //If we are blocking network messages stop here
            if(blockNetworkRead == true) {
                synchronized (networkMessageQueue) {
                    networkMessageQueue.add(new QueueMessage(msg.what, msg.arg1, msg.arg2, msg.obj));
                }
                return;
            }

            // Events pass arg1 as the event code and obj as the first payload; the second payload
            // is always null.
            if(msg.what == 0) { //Generic Protocol Message
                PolarisMultiplayerActivity.this.onPolarisNetMessage((GenericMessage) msg.obj);
            }
            else { //Generic Event Message
                PolarisMultiplayerActivity.this.onPolarisNetEvent(msg.arg1, msg.obj, null);
            }
        }
    };


    /**
     * Keeps the bound service in the static polarisNetService, which is null from doBindService
     * until the connection completes and again after a disconnect; the cast needs PolarisNet's
     * LocalBinder, so the service runs in this process.
     */
    class polarisNetServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {

            polarisNetService = ((PolarisNet.LocalBinder)service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            polarisNetService = null;
        }

        public  boolean sIsServiceConnected(){
            return false;
        }
    };

    /**
     * Does nothing while already bound. The service is started before binding, as a foreground
     * service on Android 8.0 and later, so it keeps running after unbinding; the bound flag is set
     * only if none of these calls throws.
     */
    void doBindService() {
        if (isPolarisNetServiceBound == false) {

            try {
                polarisNetService = null;

                polarisNetServiceConnection = new polarisNetServiceConnection();

                Intent serviceIntent = new Intent("com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet");
                serviceIntent.setClassName(this, "com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet");

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                }
                else {
                    startService(serviceIntent);
                }
                bindService(serviceIntent, polarisNetServiceConnection, Context.BIND_AUTO_CREATE);

                isPolarisNetServiceBound = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads POLARIS_NET_SERVICE_TOKEN from the application's manifest meta-data; returns null when
     * the app has no meta-data and an empty string if the package lookup fails.
     */
    public String getPolarisNetServiceToken(){
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(this.getComponentName().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            return (bundle == null) ? null : (String) bundle.get("POLARIS_NET_SERVICE_TOKEN");
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The flag is cleared even if unbindService throws, so a later doBindService binds again.
     */
    void doUnbindService() {
        if (isPolarisNetServiceBound) {
            try {
                unbindService(polarisNetServiceConnection);
            } catch (Exception e) {}

            isPolarisNetServiceBound = false;
        }
    }

    public boolean isActivityRunning()
    {
        return (systemActivityStopped == false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        powerManager = (PowerManager)getSystemService(POWER_SERVICE);

        if(isInitialized == false) {
            new PolarisNet();
            isInitialized = true;
        }
        // Registers this activity as PolarisNet's listener on each create, and again in onResume.
        PolarisNet.setOnEventListener(PolarisMultiplayerActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // If PolarisNet delegates to another activity, pausing this one changes nothing; otherwise
        // a pause with the screen off is treated as a stop, and the service is unbound either way.
        if(PolarisNet.isActivityStillDelegating(this) == false)
            return;

        if(powerManager.isScreenOn() == false) {
            systemActivityStopped = true;
            try {
                if(PolarisNet.isActivityStillDelegating(this) == true) {
                    PolarisNet.systemActivityStopped();
                }
            } catch (Exception e) {
            }
        }

        doUnbindService();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks running and tells PolarisNet before rebinding, then flushes anything queued while
        // paused unless reads are still blocked.
        systemActivityStopped = false;
        try {
            PolarisNet.systemActivityResumed();
        } catch (Exception e) {}

        connectPolarisMultiplayerService();


        if(blockNetworkRead == false)
            dispatchNetworkMessageQueue();

        PolarisNet.setOnEventListener(PolarisMultiplayerActivity.this);
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Only the activity PolarisNet still delegates to may set the shared stopped flag.
        if(PolarisNet.isActivityStillDelegating(this) == false)
            return;

        systemActivityStopped = true;

        try {
            if(PolarisNet.isActivityStillDelegating(this) == true) {
                PolarisNet.systemActivityStopped();
            }
        }
        catch (Exception e) {}
    }

    public int getPolarisNetProtocolVersion(){
        return PROTOCOL_VERSION;
    }

    /**
     * Defaults for the callback; handlerNet and the queue drain ignore the returned value.
     */
    @Override
    public boolean onPolarisNetEvent(int _event, Object _payload1, Object _payload2){
        //Eat this method if not overriden
        return false;
    }

    @Override
    public boolean onPolarisNetMessage(GenericMessage msg){
        //Eat this method if not overriden
        return false;
    }

}
