/*
 * The README's example of the library: with the KY HSM and RA stand-ins running (their README
 * commands), it loads conf/, makes a key and a P10, applies for and downloads a certificate
 * through BKXMLInterface, and signs and verifies in the KY HSM, printing what comes back.
 * Argument: the RA's URL (default http://127.0.0.1:18101/, the RA stand-in's ra.port).
 */
import seltavo.plus.bean.BkraCertCfca;
import seltavo.plus.bean.cfca.vo.CFCAResCertServiceVo;
import seltavo.plus.ky.KYMessage;
import seltavo.plus.ky.KYXmlUtil;
import seltavo.plus.util.BKXMLInterface;
import seltavo.plus.util.CFCASDKUtil;
import seltavo.plus.util.UapCallApiHandler;

import cfca.util.Base64;
import cfca.x509.certificate.X509Cert;

import java.util.Map;

public class Example {

    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "http://127.0.0.1:18101/";
        UapCallApiHandler handler = new UapCallApiHandler("conf/");

        Map<String, String> key = CFCASDKUtil.createKey();
        System.out.println(">> new SM2 public key: " + key.get("publicKey"));

        BkraCertCfca para = new BkraCertCfca();
        para.setCertType("1");
        para.setUserNameIndn("example");
        para.setIdentNo("110101199001011234");
        para.setKeyAlg("SM2");
        para.setKeyLength((short) 256);
        CFCAResCertServiceVo applied = (CFCAResCertServiceVo) BKXMLInterface.appCert(handler, 0, para, "", url, "");
        System.out.println(">> 2101 apply: " + applied.getResultCode() + " " + applied.getResultMessage() + ", Dn " + applied.getDn()
                + ", SerialNo " + applied.getSerialNo() + ", AuthCode " + applied.getAuthCode());

        String p10 = CFCASDKUtil.generateSM2PKCS10RequestByDn(applied.getDn(), CFCASDKUtil.getSM2PrivateKey(key.get("privateKey"))).get("p10");
        System.out.println(">> P10: " + p10);
        CFCAResCertServiceVo made = (CFCAResCertServiceVo) BKXMLInterface.makeCert(handler, 0, applied.getSerialNo(),
                applied.getAuthCode(), p10, "", url);
        System.out.println(">> 2401 download: " + made.getResultCode() + " " + made.getResultMessage());
        if (made.getSignatureCert() != null) {
            X509Cert cert = new X509Cert(Base64.decode(made.getSignatureCert()));
            System.out.println(">> certificate for " + cert.getSubject() + ", key "
                    + CFCASDKUtil.getKeyStringBySM2((cfca.sm2.signature.SM2PublicKey) cert.getPublicKey()));
        }

        KYMessage signed = KYXmlUtil.parseXmlString(handler.call_E170("example", "1000123456", "hello"));
        System.out.println(">> E170 sign in the KY HSM: " + signed.getHead().getResponseCode() + ", sign " + signed.getBody().getSign());
        KYMessage verified = KYXmlUtil.parseXmlString(handler.call_E171("example", "1000123456", "hello", "1",
                signed.getBody().getSign(), null));
        System.out.println(">> E171 verify in the KY HSM: " + verified.getHead().getResponseCode() + " "
                + verified.getHead().getResponseRemark());
    }
}
