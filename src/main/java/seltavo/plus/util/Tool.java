/*
 * Builds the ASN.1 pieces of SM2 signed-and-enveloped messages and converts SM2 signatures between
 * two encodings. rsToASN1 and asn1ToRS translate between the raw 64-byte r||s form and DER. The
 * toRecipientInfo overloads encrypt a symmetric key to a recipient certificate and wrap it, and
 * getSM2SignInfo wraps an already computed signature into a one-element signer set; their outputs
 * fit the recipientInfos and signerInfos that SEData takes. Recipients and signers are both
 * identified by the certificate's issuer and serial number through issuerAndSerialNumber.
 */
package seltavo.plus.util;

import cfca.internal.tool.BigIntegerUtil;
import cfca.org.bouncycastle.asn1.ASN1EncodableVector;
import cfca.org.bouncycastle.asn1.ASN1Integer;
import cfca.org.bouncycastle.asn1.ASN1ObjectIdentifier;
import cfca.org.bouncycastle.asn1.ASN1Sequence;
import cfca.org.bouncycastle.asn1.ASN1Set;
import cfca.org.bouncycastle.asn1.DERNull;
import cfca.org.bouncycastle.asn1.DEROctetString;
import cfca.org.bouncycastle.asn1.DERSequence;
import cfca.org.bouncycastle.asn1.DERSet;
import cfca.org.bouncycastle.asn1.cms.Attribute;
import cfca.org.bouncycastle.asn1.cms.CMSAttributes;
import cfca.org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import cfca.org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import cfca.org.bouncycastle.asn1.cms.RecipientIdentifier;
import cfca.org.bouncycastle.asn1.cms.RecipientInfo;
import cfca.org.bouncycastle.asn1.cms.SignerIdentifier;
import cfca.org.bouncycastle.asn1.cms.SignerInfo;
import cfca.org.bouncycastle.asn1.cms.Time;
import cfca.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import cfca.org.bouncycastle.asn1.x509.Certificate;
import cfca.sm2.envelope.SM2SymmetricCryptoUtil;
import cfca.sm2rsa.common.PKCSObjectIdentifiers;
import cfca.sm2rsa.common.PKIException;
import cfca.x509.certificate.X509Cert;

import java.math.BigInteger;
import java.util.Date;

/**
 * The ASN.1 parts of the signed-and-enveloped messages: signature forms, recipient infos and
 * signer infos.
 */
public class Tool {

    // SM2 signing and SM2 encryption algorithm identifiers
    private static final ASN1ObjectIdentifier SM2_SIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");
    private static final ASN1ObjectIdentifier SM2_ENCRYPT = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");

    /**
     * r||s (32 bytes each) to DER SEQUENCE { INTEGER r, INTEGER s }.
     */
    public static byte[] rsToASN1(byte[] rs) throws PKIException {
        // The input needs at least 64 bytes: the first 32 are r and the next 32 s, read
        // big-endian. Shorter input makes arraycopy throw, and bytes past 64 are ignored.
        byte[] r = new byte[32];
        byte[] s = new byte[32];
        System.arraycopy(rs, 0, r, 0, 32);
        System.arraycopy(rs, 32, s, 0, 32);
        ASN1EncodableVector v = new ASN1EncodableVector();
        // BigInteger(1, ...) reads each half as unsigned, so a half whose first byte is 0x80 or
        // more still gives a positive INTEGER; DER then adds a leading zero byte, and leading zero
        // bytes of r or s are dropped.
        v.add(new ASN1Integer(new BigInteger(1, r)));
        v.add(new ASN1Integer(new BigInteger(1, s)));
        try {
            return new DERSequence(v).getEncoded("DER");
        } catch (java.io.IOException e) {
            // The IOException is kept as the cause of the PKIException.
            throw new PKIException("850205", "encoding r||s failed", e);
        }
    }

    /**
     * DER SEQUENCE { INTEGER r, INTEGER s } to r||s, 64 bytes.
     */
    public static byte[] asn1ToRS(byte[] asn1) throws Exception {
        ASN1Sequence seq = ASN1Sequence.getInstance(asn1);
        byte[] rs = new byte[64];
        // Only the first two sequence elements are read; r fills bytes 0 to 31 and s bytes 32 to
        // 63, the layout rsToASN1 reads.
        System.arraycopy(BigIntegerUtil.asUnsigned32ByteArray(ASN1Integer.getInstance(seq.getObjectAt(0)).getPositiveValue()), 0, rs, 0, 32);
        System.arraycopy(BigIntegerUtil.asUnsigned32ByteArray(ASN1Integer.getInstance(seq.getObjectAt(1)).getPositiveValue()), 0, rs, 32, 32);
        return rs;
    }

    /**
     * Encrypts the symmetric key to the certificate's SM2 key and wraps it for that recipient.
     */
    public static RecipientInfo toRecipientInfo(X509Cert cert, byte[] key) throws PKIException {
        // The certificate's public key is used for SM2 encryption, and the ciphertext is handed to
        // the other overload for wrapping.
        byte[] encryptedKey = SM2SymmetricCryptoUtil.sm2Encrypt(true, cert.getPublicKey(), key);
        return toRecipientInfo(encryptedKey, cert);
    }

    /**
     * A KeyTransRecipientInfo for the certificate's issuer and serial, SM2 encryption and the
     * encrypted key.
     */
    public static RecipientInfo toRecipientInfo(byte[] encryptedKey, X509Cert cert) {
        RecipientIdentifier rid = new RecipientIdentifier(issuerAndSerialNumber(cert.getCertStructure()));
        // The algorithm identifier carries an explicit NULL parameter, as do both identifiers in
        // getSM2SignInfo.
        AlgorithmIdentifier alg = new AlgorithmIdentifier(SM2_ENCRYPT, DERNull.INSTANCE);
        return new RecipientInfo(new KeyTransRecipientInfo(rid, alg, new DEROctetString(encryptedKey)));
    }

    /**
     * A set of one SignerInfo: the certificate's issuer and serial, sm3, the signing time as an
     * authenticated attribute, SM2 signing and the encrypted signature.
     */
    public static ASN1Set getSM2SignInfo(byte[] encryptedSignature, X509Cert cert) {
        SignerIdentifier sid = new SignerIdentifier(issuerAndSerialNumber(cert.getCertStructure()));
        AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sm3, DERNull.INSTANCE);
        // The signing time is taken when this method runs, not when the passed-in signature was
        // made, so the two can differ.
        Attribute signingTime = new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date())));
        AlgorithmIdentifier signAlg = new AlgorithmIdentifier(SM2_SIGN, DERNull.INSTANCE);
        // The signed attributes hold only the signing time, and the final null leaves out unsigned
        // attributes.
        SignerInfo si = new SignerInfo(sid, digestAlg, new DERSet(signingTime), signAlg,
                new DEROctetString(encryptedSignature), (ASN1Set) null);
        // Wrapped in a set even for one signer, because SEData takes signerInfos as a set.
        return new DERSet(si);
    }

    private static IssuerAndSerialNumber issuerAndSerialNumber(Certificate cert) {
        // Pairs the certificate's issuer name with the value of its serial number INTEGER.
        return new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue());
    }
}
