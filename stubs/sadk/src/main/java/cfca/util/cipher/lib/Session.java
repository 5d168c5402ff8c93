/* Stand-in for the CFCA SADK's Session: the SM2 operations of a crypto library. */
package cfca.util.cipher.lib;

import cfca.sm2rsa.common.Mechanism;
import cfca.sm2rsa.common.PKIException;

import java.security.PrivateKey;
import java.security.PublicKey;

public interface Session {

    /** SM3withSM2 under the default user id; the signature is DER SEQUENCE { r, s }. */
    byte[] sign(Mechanism mechanism, PrivateKey priKey, byte[] sourceData) throws PKIException;

    /** Checks a 64-byte r||s signature under the default user id. */
    boolean verifySign(Mechanism mechanism, PublicKey pubKey, byte[] sourceData, byte[] signature) throws PKIException;

    /** SM2 decryption of C1||C2||C3. */
    byte[] decrypt(Mechanism mechanism, PrivateKey priKey, byte[] encryptedData) throws PKIException;
}
