/* Stand-in for the CFCA SADK's SM2PublicKey: an sm2p256v1 point. */
package cfca.sm2.signature;

import cfca.internal.tool.SM2Support;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Arrays;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.util.encoders.Hex;

public class SM2PublicKey implements PublicKey {

    private final byte[] pubX;
    private final byte[] pubY;

    /** @param xy the point as x||y, 32 bytes each */
    public SM2PublicKey(byte[] xy) {
        this.pubX = Arrays.copyOfRange(xy, 0, 32);
        this.pubY = Arrays.copyOfRange(xy, 32, 64);
    }

    public byte[] getPubX() {
        return pubX.clone();
    }

    public byte[] getPubY() {
        return pubY.clone();
    }

    public BigInteger getX() {
        return new BigInteger(1, pubX);
    }

    public BigInteger getY() {
        return new BigInteger(1, pubY);
    }

    /** The point on the relocated BouncyCastle 1.50 curve, as the SADK's callers read it. */
    public cfca.org.bouncycastle.math.ec.ECPoint getQ() {
        cfca.org.bouncycastle.math.ec.ECCurve curve = new cfca.org.bouncycastle.math.ec.ECCurve.Fp(
                SM2Support.CURVE.getCurve().getField().getCharacteristic(),
                SM2Support.CURVE.getCurve().getA().toBigInteger(), SM2Support.CURVE.getCurve().getB().toBigInteger());
        return curve.createPoint(getX(), getY());
    }

    /** The point in the sm2p256v1 curve of the current BouncyCastle. */
    public org.bouncycastle.math.ec.ECPoint getPoint() {
        return SM2Support.CURVE.getCurve().createPoint(getX(), getY());
    }

    public String getAlgorithm() {
        return "SM2";
    }

    public String getFormat() {
        return "X.509";
    }

    /** SubjectPublicKeyInfo DER: id-ecPublicKey on sm2p256v1. */
    public byte[] getEncoded() {
        try {
            AlgorithmIdentifier alg = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1);
            return new SubjectPublicKeyInfo(alg, getPoint().getEncoded(false)).getEncoded("DER");
        } catch (Exception e) {
            return null;
        }
    }

    /** Hex of x||y, as the Sansec provider prints its public keys. */
    @Override
    public String toString() {
        return Hex.toHexString(pubX) + Hex.toHexString(pubY);
    }
}
