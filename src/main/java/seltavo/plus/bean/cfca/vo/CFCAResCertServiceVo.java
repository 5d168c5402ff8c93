/*
 * Reads the XML of any certificate service reply into string fields. The parent constructor takes
 * the same XML first, then XmlUtil.parseXmlString gives a map from element name to text, and
 * twelve Body fields plus CertStatus are picked from it by exact name. One class serves several
 * transaction codes, so which getters are filled depends on the reply: a 2101 reply fills Dn,
 * SerialNo and AuthCode, and a 2401 reply fills the certificate and key fields. Certificates stay
 * in their text form, which Example.java decodes as Base64.
 */
package seltavo.plus.bean.cfca.vo;

import seltavo.plus.util.XmlUtil;

import java.io.IOException;
import java.util.Map;

import org.dom4j.DocumentException;

/**
 * A CFCA reply that carries a certificate service Body: the 2101 application, the 2401
 * certificates, the 2701 / 2702 serial and code, the 2801 status, or a 240089 notification.
 * Elements that the reply does not hold stay null.
 */
public class CFCAResCertServiceVo extends CFCAResponseVo {

    private String dn;
    private String sequenceNo;
    private String serialNo;
    private String authCode;
    private String startTime;
    private String endTime;
    /**
     * Each Sub field is read independently of its plain counterpart, so any mix of them can be
     * null, as CFCAXmlTest shows with EncryptionCertSub.
     */
    private String signatureCert;
    private String encryptionCert;
    private String encryptionPrivateKey;
    private String signatureCertSub;
    private String encryptionCertSub;
    private String encryptionPrivateKeySub;

    public CFCAResCertServiceVo(String xml) throws IOException, DocumentException {
        super(xml);
        Map<String, String> mRet = XmlUtil.parseXmlString(xml);
        dn = mRet.get("Dn");
        sequenceNo = mRet.get("SequenceNo");
        serialNo = mRet.get("SerialNo");
        authCode = mRet.get("AuthCode");
        startTime = mRet.get("StartTime");
        endTime = mRet.get("EndTime");
        signatureCert = mRet.get("SignatureCert");
        encryptionCert = mRet.get("EncryptionCert");
        encryptionPrivateKey = mRet.get("EncryptionPrivateKey");
        signatureCertSub = mRet.get("SignatureCertSub");
        encryptionCertSub = mRet.get("EncryptionCertSub");
        encryptionPrivateKeySub = mRet.get("EncryptionPrivateKeySub");
        // Replies without a CertStatus element pass null to the parent's setter.
        setCertStatus(mRet.get("CertStatus"));
    }

    public String getDn() {
        return dn;
    }

    public String getSequenceNo() {
        return sequenceNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSignatureCert() {
        return signatureCert;
    }

    public String getEncryptionCert() {
        return encryptionCert;
    }

    public String getEncryptionPrivateKey() {
        return encryptionPrivateKey;
    }

    public String getSignatureCertSub() {
        return signatureCertSub;
    }

    public String getEncryptionCertSub() {
        return encryptionCertSub;
    }

    public String getEncryptionPrivateKeySub() {
        return encryptionPrivateKeySub;
    }
}
