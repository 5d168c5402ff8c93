/* Part of the CFCA SADK stand-in: the sm2p256v1 domain, and the DER form of an r||s signature, that its classes share. */
package cfca.internal.tool;

import cfca.sm2rsa.common.PKIException;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;

public class SM2Support {

    public static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");

    public static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    public static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] rsToDER(byte[] rs) throws PKIException {
        try {
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1Integer(new BigInteger(1, java.util.Arrays.copyOfRange(rs, 0, 32))));
            v.add(new ASN1Integer(new BigInteger(1, java.util.Arrays.copyOfRange(rs, 32, 64))));
            return new DERSequence(v).getEncoded("DER");
        } catch (Exception e) {
            throw new PKIException("850205", "signature encoding failed", e);
        }
    }
}
