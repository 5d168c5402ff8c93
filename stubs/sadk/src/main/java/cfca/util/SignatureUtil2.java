/* Stand-in for the CFCA SADK's SignatureUtil2: checks an attached SM2 PKCS#7 signature. */
package cfca.util;

import cfca.internal.tool.ASN1Parser;
import cfca.internal.tool.BigIntegerUtil;
import cfca.org.bouncycastle.asn1.ASN1OctetString;
import cfca.org.bouncycastle.asn1.cms.ContentInfo;
import cfca.org.bouncycastle.asn1.cms.SignedData;
import cfca.org.bouncycastle.asn1.x509.Certificate;
import cfca.sm2.signature.SM2SignerInfo2;
import cfca.sm2rsa.common.Mechanism;
import cfca.sm2rsa.common.PKIException;
import cfca.util.cipher.lib.Session;
import cfca.x509.certificate.X509Cert;

public class SignatureUtil2 {

    /**
     * Checks the attached source against the first signer's signature and the key of the first
     * certificate, under the default user id.
     */
    public boolean p7VerifyMessageAttach(byte[] base64P7, Session session) throws PKIException {
        SignedData sd;
        try {
            sd = SignedData.getInstance(ContentInfo.getInstance(Base64.decode(ASN1Parser.convertBase64(base64P7))).getContent());
        } catch (Exception e) {
            throw new PKIException("850604", "not a PKCS#7 SignedData", e);
        }
        if (sd.getEncapContentInfo().getContent() == null) {
            throw new PKIException("the PKCS#7 SignedData has no attached source");
        }
        byte[] source = ASN1OctetString.getInstance(sd.getEncapContentInfo().getContent()).getOctets();
        X509Cert cert = new X509Cert(Certificate.getInstance(sd.getCertificates().getObjectAt(0)));
        SM2SignerInfo2 signerInfo = SM2SignerInfo2.getInstance(sd.getSignerInfos().getObjectAt(0));
        byte[] rs = new byte[64];
        System.arraycopy(BigIntegerUtil.asUnsigned32ByteArray(signerInfo.getEncryptedDigestR().getPositiveValue()), 0, rs, 0, 32);
        System.arraycopy(BigIntegerUtil.asUnsigned32ByteArray(signerInfo.getEncryptedDigestS().getPositiveValue()), 0, rs, 32, 32);
        return session.verifySign(new Mechanism("SM3withSM2"), cert.getPublicKey(), source, rs);
    }
}
