/* Stand-in for the CFCA SADK's BCSoftLib: the software Session, on BouncyCastle. */
package cfca.util.cipher.lib;

import cfca.internal.tool.SM2Support;
import cfca.sm2.envelope.SM2SymmetricCryptoUtil;
import cfca.sm2.signature.SM2PackageUtil;
import cfca.sm2.signature.SM2PrivateKey;
import cfca.sm2.signature.SM2PublicKey;
import cfca.sm2rsa.common.Mechanism;
import cfca.sm2rsa.common.PKIException;
import cfca.util.HashUtil;

import java.security.PrivateKey;
import java.security.PublicKey;

public class BCSoftLib implements Session {

    private static final byte[] DEFAULT_USER_ID = "1234567812345678".getBytes();

    /**
     * The mechanism is never read and keys are cast to SM2, unlike the SADK's class, which chooses
     * by mechanism and also serves RSA.
     */
    public byte[] sign(Mechanism mechanism, PrivateKey priKey, byte[] sourceData) throws PKIException {
        SM2PublicKey pub = ((SM2PrivateKey) priKey).getSM2PublicKey();
        byte[] e = HashUtil.sm2HashMessageWithZValue_BC(DEFAULT_USER_ID, sourceData, pub.getX(), pub.getY());
        return SM2Support.rsToDER(SM2PackageUtil.encrypt_BC(e, (SM2PrivateKey) priKey));
    }

    public boolean verifySign(Mechanism mechanism, PublicKey pubKey, byte[] sourceData, byte[] signature) throws PKIException {
        SM2PublicKey pub = (SM2PublicKey) pubKey;
        byte[] e = HashUtil.sm2HashMessageWithZValue_BC(DEFAULT_USER_ID, sourceData, pub.getX(), pub.getY());
        return SM2PackageUtil.verifySignature_BC(e, signature, pubKey);
    }

    public byte[] decrypt(Mechanism mechanism, PrivateKey priKey, byte[] encryptedData) throws PKIException {
        return SM2SymmetricCryptoUtil.sm2Encrypt(false, priKey, encryptedData);
    }
}
