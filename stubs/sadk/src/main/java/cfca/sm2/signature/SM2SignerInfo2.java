/* Stand-in for the CFCA SADK's SM2SignerInfo2: a signer info whose signature is DER SEQUENCE { r, s }. */
package cfca.sm2.signature;

import cfca.org.bouncycastle.asn1.ASN1Integer;
import cfca.org.bouncycastle.asn1.ASN1Sequence;
import cfca.org.bouncycastle.asn1.cms.SignerInfo;

public class SM2SignerInfo2 {

    private final ASN1Sequence rs;

    private SM2SignerInfo2(SignerInfo signerInfo) {
        this.rs = ASN1Sequence.getInstance(signerInfo.getEncryptedDigest().getOctets());
    }

    public static SM2SignerInfo2 getInstance(Object obj) {
        return new SM2SignerInfo2(SignerInfo.getInstance(obj));
    }

    public ASN1Integer getEncryptedDigestR() {
        return ASN1Integer.getInstance(rs.getObjectAt(0));
    }

    public ASN1Integer getEncryptedDigestS() {
        return ASN1Integer.getInstance(rs.getObjectAt(1));
    }
}
