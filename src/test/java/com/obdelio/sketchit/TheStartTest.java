package com.obdelio.sketchit;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.LoginWebModule;

/**
 * The start: the stand-ins run, LoginScreen (the launcher activity) starts in Robolectric, fetches
 * the minimum version and the server status from the web stand-in, and what the screen shows is
 * saved as target/screens/LoginScreen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TheStartTest extends StandInTestBase {

    @Test
    public void launchesLoginScreenAndSavesWhatItShows() throws Exception {
        LoginScreen screen = launchLoginScreen();

        waitUntil("version and status fetched from the web stand-in",
                () -> webServer.requests().contains("POST " + LoginWebModule.VERSION)
                        && webServer.requests().contains("POST " + LoginWebModule.STATUS));
        idleFor(500);

        File png = saveScreen(screen, "LoginScreen");
        System.out.println("The start: LoginScreen saved as " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }
}
