package com.obdelio.sketchit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.GameServer;
import stubs.server.Player;
import stubs.server.ServerState;
import stubs.server.StandIns;
import stubs.server.WebServer;

/**
 * Base of the tests that run the app against the stand-in servers: it starts them (once per JVM)
 * and puts them back to their start state before each test, gives the activities the PolarisNet
 * service (Robolectric starts and binds no service by itself), launches LoginScreen as the
 * launcher does, and lets a test drive the screens: run the main looper until something happened
 * (the network threads post to it), follow the activity a screen started, play Google's sign-in
 * screen, save a screen as PNG.
 */
@RunWith(StandInTestRunner.class)
public abstract class StandInTestBase {
    /** How long waitUntil waits for the network, in real time. */
    protected static final long TIMEOUT_MS = 30000;

    protected GameServer gameServer;
    protected ServerState serverState;
    protected WebServer webServer;
    protected Application application;
    protected PolarisNet polarisNet;

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Before
    public void setUpStandIns() throws Exception {
        StandIns.startOnce();
        StandIns.reset();
        gameServer = GameServer.startOnce();
        gameServer.startListening();
        serverState = gameServer.state();
        webServer = WebServer.startOnce();

        // The login screen's static flags start as in a new process.
        LoginScreen.awaitingLogin = true;
        LoginScreen.emailRetryUsed = false;
        LoginScreen.autologinDisabled = false;
        LoginScreen.loginTask = null;

        // The system creates PolarisNet when an activity starts and binds it; here the test does:
        // bindService hands the activity this service's binder.
        application = RuntimeEnvironment.getApplication();
        polarisNet = Robolectric.buildService(PolarisNet.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, PolarisNet.class), polarisNet.onBind(new Intent()));
    }

    @After
    public void tearDownConnection() {
        if (PolarisNet.isRunning()) {
            PolarisNet.disconnect();
        }
        idle();
        for (ActivityController<? extends Activity> controller : controllers) {
            try {
                if (!controller.get().isFinishing()) {
                    controller.pause().stop();
                }
            } catch (RuntimeException ignored) {
                // an activity the test already took down
            }
        }
        controllers.clear();
    }

    // --- launching and following screens ---

    /** The intent the launcher sends: MAIN/LAUNCHER of the app's manifest. */
    protected Intent launcherIntent() {
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertNotNull("the manifest names a launcher activity", intent);
        return intent;
    }

    /** Starts the launcher activity (LoginScreen) and runs the main looper once. */
    protected LoginScreen launchLoginScreen() {
        Intent intent = launcherIntent();
        assertEquals(LoginScreen.class.getName(), intent.getComponent().getClassName());
        return launch(LoginScreen.class, intent);
    }

    /** Creates, starts, resumes and shows the activity for the intent. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** The controller of an activity launched here, to take it through its lifecycle (e.g. to the background). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> controllerOf(T activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                return (ActivityController<T>) controller;
            }
        }
        throw new AssertionError(activity + " was not launched by the test");
    }

    /**
     * Robolectric records startActivity without starting anything: this starts the activity the
     * given one asked for last (e.g. LobbyScreen after a login), with its intent.
     */
    protected <T extends Activity> T launchStarted(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started an activity", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    /** Waits until the activity has asked to start one of the given type, and starts it. */
    protected <T extends Activity> T waitForStarted(final Activity from, Class<T> type) {
        waitUntil(type.getSimpleName() + " started", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return launchStarted(from, type);
    }

    // --- the main looper ---

    /** Runs what is due on the main looper now. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; the network and HTTP threads post to it
     * from real time, so this also waits (in real time, up to TIMEOUT_MS).
     */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted waiting for: " + what);
            }
        }
    }

    /** Lets real time pass while running the main looper (and its clock) along with it. */
    protected void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits until the text was the latest toast. */
    protected void waitForToast(final String text) {
        waitUntil("toast \"" + text + "\"", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    // --- state of the app ---

    /** Stores the token a previous login left, so the next LoginScreen logs in by itself. */
    protected void storeLoginToken(String token) {
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString("loginToken", token).commit();
    }

    /**
     * Logs the player in as a returning player: the token the player's last login left is stored,
     * LoginScreen (started as the launcher does) logs in with it by itself, and the LobbyScreen it
     * then starts is opened and returned. Set the player's attributes before: 597 carries them.
     */
    protected LobbyScreen logInToLobby(Player player) {
        storeLoginToken(player.getToken());
        return waitForStarted(launchLoginScreen(), LobbyScreen.class);
    }

    /** The messages the app sent to the game stand-in with this opcode, oldest first. */
    protected List<GenericMessage> sent(int opcode) {
        List<GenericMessage> messages = new ArrayList<>();
        for (ByteBuffer payload : gameServer.received(opcode)) {
            messages.add(new GenericMessage((short) opcode, payload.capacity() == 0 ? null : payload));
        }
        return messages;
    }

    // --- Google's sign-in screen ---

    /**
     * Plays Google's sign-in: taps the sign-in button, takes the intent LoginScreen started for its
     * result (request 13378) and hands back what the sign-in service returns: RESULT_OK with the
     * signed-in account (email, ID token) as a parcelled GoogleSignInAccount and a success status,
     * under the extras getSignedInAccountFromIntent reads.
     */
    protected void signInWithGoogle(LoginScreen screen, String email, String idToken) {
        SignInButton button = (SignInButton) screen.findViewById(R.id.sign_in_button);
        if (button.getChildCount() > 0) {
            button.getChildAt(0).performClick();
        } else {
            button.onClick(button);
        }
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("LoginScreen started the sign-in screen", request);
        assertEquals(13378, request.requestCode);
        // Robolectric lists it among the started activities too; it is consumed here.
        shadowOf(screen).getNextStartedActivity();

        Intent result = new Intent();
        result.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        result.putExtra("googleSignInAccount", googleAccount(email, idToken));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
    }

    /**
     * A signed-in account as the sign-in service sends it across processes: the parcel of
     * GoogleSignInAccount (its SafeParcelable fields 1 version, 2 id, 3 ID token, 4 email,
     * 5 display name, 8 expiry in seconds, 9 obfuscated id, 10 granted scopes), read back by the
     * class's own CREATOR.
     */
    protected static GoogleSignInAccount googleAccount(String email, String idToken) {
        String id = String.valueOf(Math.abs((long) email.hashCode()) + 100000000000L);
        Parcel parcel = Parcel.obtain();
        try {
            int header = SafeParcelWriter.beginObjectHeader(parcel);
            SafeParcelWriter.writeInt(parcel, 1, 3);
            SafeParcelWriter.writeString(parcel, 2, id, false);
            SafeParcelWriter.writeString(parcel, 3, idToken, false);
            SafeParcelWriter.writeString(parcel, 4, email, false);
            SafeParcelWriter.writeString(parcel, 5, email.substring(0, email.indexOf('@')), false);
            SafeParcelWriter.writeLong(parcel, 8, System.currentTimeMillis() / 1000 + 3600);
            SafeParcelWriter.writeString(parcel, 9, id, false);
            SafeParcelWriter.writeTypedList(parcel, 10,
                    Arrays.asList(new Scope("openid"), new Scope("email"), new Scope("profile")), false);
            SafeParcelWriter.finishObjectHeader(parcel, header);
            parcel.setDataPosition(0);
            return GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** An ID token as Google issues it in form (header.claims.signature, base64url); nothing here checks the signature. */
    protected static String googleIdToken(String subject, String email) {
        String header = "{\"alg\":\"RS256\",\"typ\":\"JWT\"}";
        long now = System.currentTimeMillis() / 1000;
        String claims = "{\"iss\":\"https://accounts.google.com\",\"aud\":\"YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com\","
                + "\"sub\":\"" + subject + "\",\"email\":\"" + email + "\",\"email_verified\":true,"
                + "\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}";
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString(header.getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(("signature of " + subject).getBytes(StandardCharsets.UTF_8), flags);
    }

    // --- pictures ---

    /** Draws the activity's window (its decor view) into target/screens/NAME.png. Needs @GraphicsMode(NATIVE). */
    protected File saveScreen(Activity activity, String name) throws IOException {
        return saveView(activity.getWindow().getDecorView(), name);
    }

    /** Draws a view (e.g. a dialog's decor view) into target/screens/NAME.png. */
    protected File saveView(View view, String name) throws IOException {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = application.getResources().getDisplayMetrics().widthPixels;
            int height = application.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File directory = new File("target/screens");
        directory.mkdirs();
        File file = new File(directory, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
