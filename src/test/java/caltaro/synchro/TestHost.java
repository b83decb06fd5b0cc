package caltaro.synchro;

import standin.Host;

/** Starts the stand-in host once per test run, the way the launcher does. */
public final class TestHost {
    private TestHost() {}

    public static Host host() {
        return Host.start();
    }
}
