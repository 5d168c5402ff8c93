/*
 * Drives each RA trade code through BKXMLInterface and XMLInterface against RaStub on a free local
 * port, with the KY stub started for HSM type 1. Each loop walks one certificate through its life:
 * apply, issue with a wrong then the right authorization code, freeze, unfreeze, update, reissue,
 * password save and revoke. It checks the result codes 0000, 1001 for an unknown DN and 1002 for a
 * wrong code, and reads back status 1, 2 or 3. Transport, HSM type and reply signature failures
 * surface as 999999 rather than as exceptions.
 */
package seltavo.plus.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfca.org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import cfca.org.bouncycastle.util.encoders.Hex;
import cfca.sm2.signature.SM2PrivateKey;
import cfca.sm2.signature.SM2PublicKey;
import cfca.util.Base64;
import cfca.x509.certificate.X509Cert;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import seltavo.plus.bean.BkraCertCfca;
import seltavo.plus.bean.CFCACertOutput;
import seltavo.plus.bean.CertBean;
import seltavo.plus.bean.cfca.vo.CFCAResCertServiceVo;
import seltavo.plus.bean.cfca.vo.CFCAResponseVo;
import seltavo.plus.stub.RaStub;
import seltavo.plus.stub.Stubs;

/** Every RA trade code, through BKXMLInterface and XMLInterface, against the RA stand-in. */
class RaTradeTest {

    /**
     * Set once in start and shared by all tests; stop closes the RA stub after the last one.
     */
    static RaStub ra;
    static String url;
    static UapCallApiHandler handler;
    static Properties conf;

    @BeforeAll
    static void start() throws Exception {
        Stubs.startKY();
        ra = Stubs.startRA();
        url = ra.getUrl();
        handler = new UapCallApiHandler("conf/");
        conf = Stubs.load("conf/BkraCert.properties");
    }

    @AfterAll
    static void stop() {
        ra.stop();
    }

    static BkraCertCfca application(String name) {
        BkraCertCfca para = new BkraCertCfca();
        para.setCertType("1");
        para.setUserNameIndn(name);
        // nanoTime gives every loop pass and test its own identity number at the RA stub.
        para.setIdentNo("ID" + System.nanoTime());
        para.setKeyAlg("SM2");
        para.setKeyLength((short) 256);
        return para;
    }

    /** The certificate that makeCert returns holds the P10's public key and the Dn. */
    static void checkIssued(CFCAResponseVo made, String dn, String p10PublicKey) throws Exception {
        assertEquals("0000", made.getResultCode());
        // The cast requires makeCert's response to be a CFCAResCertServiceVo. Its signatureCert is
        // the issued certificate as Base64 DER.
        X509Cert cert = new X509Cert(Base64.decode(((CFCAResCertServiceVo) made).getSignatureCert()));
        assertEquals(dn, cert.getSubject());
        assertEquals(p10PublicKey, CFCASDKUtil.getKeyString(cert.getPublicKey()));
    }

    @Test
    void bkxmlTradeCodesWithSoftwareKeyAndKyHsm() throws Exception {
        // nType 0 uses the software key and 1 the KY HSM; every step below runs under both.
        for (int nType = 0; nType <= 1; nType++) {
            BkraCertCfca para = application("bk" + nType);
            CFCAResCertServiceVo applied = (CFCAResCertServiceVo) BKXMLInterface.appCert(handler, nType, para, "", url, "");
            assertEquals("0000", applied.getResultCode());
            String dn = applied.getDn();
            // getDN looks the DN up again by identity number and must agree with the DN returned
            // at application.
            assertEquals(dn, BKXMLInterface.getDN(handler, nType, para.getIdentNo(), "bk", "pkg", url).getDn());

            Map<String, String> p10 = CFCASDKUtil.generateSM2PKCS10RequestByDn(dn);
            // 000000 is not the issued authorization code, so the RA answers 1002. The real code
            // then yields a certificate for the P10's key.
            assertEquals("1002", BKXMLInterface.makeCert(handler, nType, applied.getSerialNo(), "000000", p10.get("p10"), "", url).getResultCode());
            checkIssued(BKXMLInterface.makeCert(handler, nType, applied.getSerialNo(), applied.getAuthCode(), p10.get("p10"), "", url),
                    dn, p10.get("publicKey"));

            // Freezing gives status 2, read back through synchroCertStatus; unfreezing returns it
            // to 1, read through getCaCert.
            assertEquals("0000", BKXMLInterface.frozeCert(handler, nType, dn, "", url).getResultCode());
            assertEquals("2", BKXMLInterface.synchroCertStatus(handler, nType, dn, "", url).getCertStatus());
            assertEquals("0000", BKXMLInterface.unFrozeCert(handler, nType, dn, "", url).getResultCode());
            assertEquals("1", BKXMLInterface.getCaCert(handler, nType, dn, "", url).getCertStatus());

            // updateCert and reissueCert find the certificate through userDn, which the
            // application did not set. An update must give a new serial number and a reissue a new
            // authorization code.
            para.setUserDn(dn);
            CFCAResCertServiceVo updated = (CFCAResCertServiceVo) BKXMLInterface.updateCert(handler, nType, para, "", url);
            assertNotEquals(applied.getSerialNo(), updated.getSerialNo());
            CFCAResCertServiceVo reissued = (CFCAResCertServiceVo) BKXMLInterface.reissueCert(handler, nType, para, "", url);
            assertNotEquals(updated.getAuthCode(), reissued.getAuthCode());
            assertEquals("0000", BKXMLInterface.updateSaveCfcaPwd(handler, nType, dn, "pwd", "", url).getResultCode());
            // After revoking, the status reads 3. Freezing a DN the RA stub never issued gives
            // 1001.
            assertEquals("0000", BKXMLInterface.revokeCert(handler, nType, dn, "", url).getResultCode());
            assertEquals("3", BKXMLInterface.synchroCertStatus(handler, nType, dn, "", url).getCertStatus());
            assertEquals("1001", BKXMLInterface.frozeCert(handler, nType, "CN=nobody", "", url).getResultCode());
        }
    }

    /** The 2101 packet alone opens with the platform's key and verifies under the application's id. */
    @Test
    void applicationPacketOpensWithThePlatformKey() throws Exception {
        // getAppCertReq returns the sealed 2101 request bytes, opened here directly with the
        // platform key.
        byte[] req = BKXMLInterface.getAppCertReq(handler, 0, application("packet"), "", "");
        String platformKey = Stubs.load("stubs/stubs.properties").getProperty("ra.platform.prikey");
        Map<String, Object> m = CFCASDKUtil.openSignedAndEnvelopedEnvelopMessage2(CFCASDKUtil.getSM2PrivateKey(platformKey), req,
                conf.getProperty("cert.appcert.id"));
        assertEquals(true, m.get("success"));
        assertTrue(((String) m.get("source")).contains("<TxCode>2101</TxCode>"));
    }

    static CertBean bean(String hsmType) throws Exception {
        CertBean bean = new CertBean();
        bean.setHsmType(hsmType);
        bean.setPriKey(conf.getProperty("cert.prikey"));
        bean.setAppCert(conf.getProperty("cert.appcert"));
        bean.setAppCertId(conf.getProperty("cert.appcert.id"));
        bean.setPlatCert(conf.getProperty("cert.bkracert"));
        // For SW the application key sits in SW HSM index 9. The application certificate is
        // therefore replaced by one for that key, issued under the platform certificate's subject
        // and signed by the platform key.
        if ("SW".equals(hsmType)) {
            bean.setHsmKeyIndex("9");
            SM2PublicKey swPub = new SM2PublicKey(Hex.decode(SWHsmUtil.genInternalKey(9).getPublic().toString()));
            String platformKey = Stubs.load("stubs/stubs.properties").getProperty("ra.platform.prikey");
            bean.setAppCert(new String(Base64.encode(RaStub.issue("CN=sw,O=Security,C=CN", SubjectPublicKeyInfo.getInstance(swPub.getEncoded()),
                    new X509Cert(Base64.decode(bean.getPlatCert())).getSubject(), CFCASDKUtil.getSM2PrivateKey(platformKey)).getEncoded("DER"))));
        }
        return bean;
    }

    @Test
    void xmlInterfaceTradeCodesWithSoftwareKeyAndSwHsm() throws Exception {
        // hsmType 0 uses the bean's software key and SW the SW HSM index key. The status reads
        // swap getCaCert and synchroCertStatus relative to the BKXML test, so each is checked
        // after a freeze and after an unfreeze.
        for (String hsmType : new String[] {"0", "SW"}) {
            CertBean bean = bean(hsmType);
            BkraCertCfca para = application("x" + hsmType);
            CFCAResCertServiceVo applied = (CFCAResCertServiceVo) XMLInterface.appCert(para, "", bean, url, "");
            assertEquals("0000", applied.getResultCode());
            String dn = applied.getDn();

            Map<String, String> p10 = CFCASDKUtil.generateSM2PKCS10RequestByDn(dn);
            assertEquals("1002", XMLInterface.makeCert(applied.getSerialNo(), "000000", p10.get("p10"), "", bean, url).getResultCode());
            checkIssued(XMLInterface.makeCert(applied.getSerialNo(), applied.getAuthCode(), p10.get("p10"), "", bean, url), dn, p10.get("publicKey"));

            assertEquals("0000", XMLInterface.frozeCert(dn, "", bean, url).getResultCode());
            assertEquals("2", XMLInterface.getCaCert(dn, "", bean, url).getCertStatus());
            assertEquals("0000", XMLInterface.unFrozeCert(dn, "", bean, url).getResultCode());
            assertEquals("1", XMLInterface.synchroCertStatus(dn, "", bean, url).getCertStatus());

            para.setUserDn(dn);
            CFCAResCertServiceVo updated = (CFCAResCertServiceVo) XMLInterface.updateCert(para, "", bean, url);
            assertNotEquals(applied.getSerialNo(), updated.getSerialNo());
            // Reissue is checked here by its result code only.
            assertEquals("0000", XMLInterface.reissueCert(para, "", bean, url).getResultCode());
            assertEquals("0000", XMLInterface.updateSaveCfcaPwd(dn, "pwd", "", bean, url).getResultCode());
            assertEquals("0000", XMLInterface.revokeCert(dn, "", bean, url).getResultCode());
            assertEquals("3", XMLInterface.getCaCert(dn, "", bean, url).getCertStatus());
            assertEquals("1001", XMLInterface.revokeCert("CN=nobody", "", bean, url).getResultCode());
        }
    }

    @Test
    void noRaOrNoHsmTypeGives999999() throws Exception {
        String closed;
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
        assertEquals("999999", BKXMLInterface.synchroCertStatus(handler, 0, "CN=x", "", closed).getResultCode());
        assertEquals("999999", XMLInterface.synchroCertStatus("CN=x", "", bean("0"), closed).getResultCode());
        // A bean with no HSM type fails with 999999 even against the live RA stub.
        assertEquals("999999", XMLInterface.frozeCert("CN=x", "", bean(null), url).getResultCode());
    }

    /** A reply signed by another key, with a certificate for that key, is refused by both interfaces. */
    @Test
    void replyFromAnotherKeyGives999999() throws Exception {
        SM2PrivateKey other = CFCASDKUtil.getSM2PrivateKey(CFCASDKUtil.createKey().get("privateKey"));
        // Self-signed: the issuer name and the issuing key are the new key's own.
        X509Cert otherCert = new X509Cert(RaStub.issue("CN=other,O=BKRA,C=CN",
                SubjectPublicKeyInfo.getInstance(other.getSM2PublicKey().getEncoded()), "CN=other,O=BKRA,C=CN", other));
        X509Cert appCert = new X509Cert(Base64.decode(conf.getProperty("cert.appcert")));
        // A well-formed 2801 status reply sealed to the application certificate, which differs
        // from a good reply only in its signer.
        byte[] reply = Hex.decode(CFCASDKUtil.writeSignedAndEnvelopedEnvelopMessage(
                CFCACertOutput.synchroCertStatus("2801", "", "0000", "ok", "1", "", "", "1").getBytes(), appCert, otherCert, other, null));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every request with the same fixed bytes, whatever was sent.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String otherUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            assertEquals("999999", BKXMLInterface.synchroCertStatus(handler, 0, "CN=x", "", otherUrl).getResultCode());
            assertEquals("999999", XMLInterface.synchroCertStatus("CN=x", "", bean("0"), otherUrl).getResultCode());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
