package seltavo.plus.stub;

import java.net.BindException;

/**
 * Starts the stand-ins for a test: the KY HSM on conf/KY.properties' port (or keeps the one
 * already started there by the README's command).
 */
public class Stubs {

    public static void startKY() throws Exception {
        try {
            KYHsmStub.startFromConf();
        } catch (BindException e) {
            // already listening
        }
    }
}
