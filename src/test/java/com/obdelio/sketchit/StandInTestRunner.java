package com.obdelio.sketchit;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the stand-in servers (package stubs) loaded outside its sandbox: one
 * server per JVM and one copy of its state, whichever sandbox (SDK, graphics mode) a test runs in.
 * Tests reach them through JDK types and the stand-ins' own classes only.
 * org.apache.http is taken from the test classpath (httpclient/httpcore 4.x, which the pom lists
 * before android-all) too: android-all carries a few old classes of that package, and mixed with
 * httpclient's they break DefaultHttpClient (IncompatibleClassChangeError on SSLSocketFactory).
 */
public class StandInTestRunner extends RobolectricTestRunner {

    public StandInTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.")
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
