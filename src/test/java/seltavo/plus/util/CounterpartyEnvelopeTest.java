/*
 * Checks UapCallApiHandler's 240087 and 240089 handling in both directions. Envelopes built here
 * with keys from stubs/stubs.properties must open under types 0 and 1, and the handler's replies
 * must open with the receiver's private key. The KY stub starts first. The handler, properties and
 * keys are loaded once into static fields that all tests share.
 */
package seltavo.plus.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfca.org.bouncycastle.util.encoders.Hex;
import cfca.sm2.signature.SM2PrivateKey;
import cfca.sm2rsa.common.PKCS7SignedData2;
import cfca.util.Base64;
import cfca.x509.certificate.X509Cert;

import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import seltavo.plus.bean.CFCACertInput;
import seltavo.plus.bean.cfca.vo.CFCAResCertServiceVo;
import seltavo.plus.bean.cfca.vo.CFCAResponseVo;
import seltavo.plus.stub.Stubs;

/** Envelopes to and from the bkrahsm party and the BKRA, type 0 (software key) and 1 (KY HSM). */
class CounterpartyEnvelopeTest {

    static UapCallApiHandler handler;
    static Properties conf;
    static SM2PrivateKey bkrahsmKey;
    static SM2PrivateKey platformKey;

    @BeforeAll
    static void start() throws Exception {
        Stubs.startKY();
        handler = new UapCallApiHandler("conf/");
        conf = Stubs.load("conf/BkraCert.properties");
        Properties stubs = Stubs.load("stubs/stubs.properties");
        bkrahsmKey = CFCASDKUtil.getSM2PrivateKey(stubs.getProperty("bkrahsm.prikey"));
        platformKey = CFCASDKUtil.getSM2PrivateKey(stubs.getProperty("ra.platform.prikey"));
    }

    static X509Cert cert(String name) throws Exception {
        return new X509Cert(Base64.decode(conf.getProperty(name)));
    }

    @Test
    void inbound240087OpensToThePkcs7AndItsSignature() throws Exception {
        String shawId = conf.getProperty("cert.bkrahsm.id");
        byte[] p7 = Base64.decode(CFCASDKUtil.p7SignMessageAttach("SM3withSM2", "240087 原文".getBytes("UTF-8"), bkrahsmKey,
                cert("cert.bkrahsm"), shawId));
        byte[] sealed = Hex.decode(CFCASDKUtil.writeSignedAndEnvelopedEnvelopMessage(p7, cert("cert.appcert"), cert("cert.bkrahsm"),
                bkrahsmKey, shawId));
        // forged names the bkrahsm certificate as signer but is signed by a fresh key, so its
        // signature does not match that certificate.
        SM2PrivateKey other = CFCASDKUtil.getSM2PrivateKey(CFCASDKUtil.createKey().get("privateKey"));
        byte[] forged = Hex.decode(CFCASDKUtil.writeSignedAndEnvelopedEnvelopMessage(p7, cert("cert.appcert"), cert("cert.bkrahsm"),
                other, shawId));
        for (int type = 0; type <= 1; type++) {
            PKCS7SignedData2 opened = handler.call_240087(type, sealed, 0);
            // The cast holds only if the handler returns a PKCS7SignedData3. Its getSignature
            // gives raw r and s, checked here over the original text under the bkrahsm id.
            byte[] rs = ((PKCS7SignedData3) opened).getSignature();
            assertTrue(CFCASDKUtil.verifySign(bkrahsmKey.getSM2PublicKey(), "240087 原文".getBytes("UTF-8"), rs, shawId.getBytes()));
            // An envelope whose signature does not match its signer certificate yields null, not
            // an exception.
            assertNull(handler.call_240087(type, forged, 0));
        }
    }

    @Test
    void inbound240089NotificationGivesItsFields() throws Exception {
        String xml = CFCACertInput.getNotifyCertInfoXml("240089", "1", "", "CN=notified,O=BKRA,C=CN", "MIIBsig", "3");
        // Signed by the platform key under the platform certificate id, with the BKRA certificate
        // as signer, and sealed to the application certificate.
        byte[] sealed = Hex.decode(CFCASDKUtil.writeSignedAndEnvelopedEnvelopMessage(xml.getBytes(), cert("cert.appcert"),
                cert("cert.bkracert"), platformKey, conf.getProperty("cert.platcert.id")));
        for (int type = 0; type <= 1; type++) {
            CFCAResCertServiceVo vo = handler.call_240089(type, sealed);
            assertEquals("CN=notified,O=BKRA,C=CN", vo.getDn());
            assertEquals("3", vo.getCertStatus());
            assertEquals("MIIBsig", vo.getSignatureCert());
        }
        // 3000 is an empty DER SEQUENCE rather than an envelope, and the handler returns null for
        // it.
        assertNull(handler.call_240089(0, Hex.decode("3000")));
    }

    @Test
    void repliesOpenWithTheReceiversKey() throws Exception {
        String appId = conf.getProperty("cert.appcert.id");
        for (int type = 0; type <= 1; type++) {
            // Both replies are signed under the application certificate id. The 240087 reply is
            // sealed for the bkrahsm key and the 240089 reply for the platform key; the latter's
            // source is response XML carrying the trade code and result code.
            Map<String, Object> toShaw = CFCASDKUtil.openSignedAndEnvelopedEnvelopMessage2(bkrahsmKey,
                    handler.resp_240087(type, "reply 240087".getBytes()), appId);
            assertEquals(true, toShaw.get("success"));
            assertEquals("reply 240087", toShaw.get("source"));

            Map<String, Object> toBkra = CFCASDKUtil.openSignedAndEnvelopedEnvelopMessage2(platformKey,
                    handler.resp_240089(type, "0000", "ok"), appId);
            assertEquals(true, toBkra.get("success"));
            CFCAResponseVo vo = new CFCAResponseVo((String) toBkra.get("source"));
            assertEquals("240089", vo.getTxCode());
            assertEquals("0000", vo.getResultCode());
        }
    }
}
