/*
 * Test helpers that read properties files by paths relative to the working directory and start the
 * two test servers, taking keys and certificates from conf/BkraCert.properties and
 * stubs/stubs.properties.
 */
package seltavo.plus.stub;

import java.io.FileReader;
import java.net.BindException;
import java.util.Properties;

/**
 * Starts the stand-ins for a test: the KY HSM on conf/KY.properties' port (or keeps the one
 * already started there by the README's command), the RA on a free local port.
 */
public class Stubs {

    public static Properties load(String file) throws Exception {
        Properties p = new Properties();
        p.load(new FileReader(file));
        return p;
    }

    public static void startKY() throws Exception {
        try {
            // Only a BindException is swallowed, so a KY stub already bound to its port counts as
            // started; any other failure still reaches the test.
            KYHsmStub.startFromConf();
        } catch (BindException e) {
            // already listening
        }
    }

    public static RaStub startRA() throws Exception {
        Properties conf = load("conf/BkraCert.properties");
        // Port 0 lets the system choose a free port; callers read it back through getUrl and must
        // stop the stub themselves.
        return RaStub.start(0, load("stubs/stubs.properties").getProperty("ra.platform.prikey"),
                conf.getProperty("cert.bkracert"), conf.getProperty("cert.platcert.id"));
    }
}
