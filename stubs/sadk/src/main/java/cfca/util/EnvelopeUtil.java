/* Stand-in for the CFCA SADK's EnvelopeUtil: SM2 digital envelopes (GM/T 0010 EnvelopedData). */
package cfca.util;

import cfca.internal.tool.ASN1Parser;
import cfca.org.bouncycastle.asn1.ASN1EncodableVector;
import cfca.org.bouncycastle.asn1.ASN1ObjectIdentifier;
import cfca.org.bouncycastle.asn1.DERNull;
import cfca.org.bouncycastle.asn1.DEROctetString;
import cfca.org.bouncycastle.asn1.DERSet;
import cfca.org.bouncycastle.asn1.cms.ContentInfo;
import cfca.org.bouncycastle.asn1.cms.EncryptedContentInfo;
import cfca.org.bouncycastle.asn1.cms.EnvelopedData;
import cfca.org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import cfca.org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import cfca.org.bouncycastle.asn1.cms.RecipientIdentifier;
import cfca.org.bouncycastle.asn1.cms.RecipientInfo;
import cfca.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import cfca.org.bouncycastle.asn1.x509.Certificate;
import cfca.sm2.envelope.SM2SymmetricCryptoUtil;
import cfca.sm2rsa.common.Mechanism;
import cfca.sm2rsa.common.PKCS7EnvelopedData;
import cfca.sm2rsa.common.PKCSObjectIdentifiers;
import cfca.sm2rsa.common.PKIException;
import cfca.sm2rsa.common.X9ObjectIdentifiers;
import cfca.util.cipher.lib.Session;
import cfca.x509.certificate.X509Cert;

import java.security.PrivateKey;

public class EnvelopeUtil {

    /** Base64 of a ContentInfo sm2EnvelopedData: a new SM4 key, SM2-encrypted to each certificate. */
    public static byte[] envelopeMessage(byte[] sourceData, String symmetricAlgorithm, X509Cert[] certs) throws PKIException {
        ASN1ObjectIdentifier algOid = PKCS7EnvelopedData.MECH_OID.get(symmetricAlgorithm);
        if (algOid == null) {
            throw new PKIException("unsupported symmetric algorithm: " + symmetricAlgorithm);
        }
        byte[] key = SM2SymmetricCryptoUtil.generateSecretKey();
        ASN1EncodableVector recipients = new ASN1EncodableVector();
        for (X509Cert cert : certs) {
            byte[] encryptedKey = SM2SymmetricCryptoUtil.sm2Encrypt(true, cert.getPublicKey(), key);
            recipients.add(new RecipientInfo(new KeyTransRecipientInfo(new RecipientIdentifier(issuerAndSerial(cert.getCertStructure())),
                    new AlgorithmIdentifier(X9ObjectIdentifiers.sm2Encrypt, DERNull.INSTANCE), new DEROctetString(encryptedKey))));
        }
        // For "SM4/CBC/PKCS7Padding" the OID lookup above succeeds, but this call then throws
        // PKIException, because this stub's cryptoUtil serves only ECB, whereas the SADK also
        // makes envelopes with SM4 in CBC mode.
        byte[] encrypted = SM2SymmetricCryptoUtil.cryptoUtil(false, true, key, sourceData, new Mechanism(symmetricAlgorithm));
        EncryptedContentInfo eci = new EncryptedContentInfo(PKCSObjectIdentifiers.sm2Data,
                new AlgorithmIdentifier(algOid, DERNull.INSTANCE), new DEROctetString(encrypted));
        EnvelopedData ed = new EnvelopedData(null, new DERSet(recipients), eci, (DERSet) null);
        return Base64.encode(ASN1Parser.writeDERObj2Bytes(new ContentInfo(PKCSObjectIdentifiers.sm2EnvelopedData, ed)));
    }

    /** Opens a Base64 envelope with the recipient's key; the certificate picks the recipient info. */
    public static byte[] openEvelopedMessage(byte[] base64, PrivateKey priKey, X509Cert cert, Session session) throws PKIException {
        EnvelopedData ed;
        try {
            ed = EnvelopedData.getInstance(ContentInfo.getInstance(Base64.decode(ASN1Parser.convertBase64(base64))).getContent());
        } catch (Exception e) {
            throw new PKIException("850704", "not an EnvelopedData", e);
        }
        IssuerAndSerialNumber mine = issuerAndSerial(cert.getCertStructure());
        for (int i = 0; i < ed.getRecipientInfos().size(); i++) {
            KeyTransRecipientInfo info = KeyTransRecipientInfo.getInstance(
                    RecipientInfo.getInstance(ed.getRecipientInfos().getObjectAt(i)).getInfo());
            if (mine.equals(IssuerAndSerialNumber.getInstance(info.getRecipientIdentifier().getId()))) {
                byte[] key = session.decrypt(new Mechanism("SM2"), priKey, info.getEncryptedKey().getOctets());
                EncryptedContentInfo eci = ed.getEncryptedContentInfo();
                String algorithm = null;
                for (String name : PKCS7EnvelopedData.MECH_OID.keySet()) {
                    if (PKCS7EnvelopedData.MECH_OID.get(name).equals(eci.getContentEncryptionAlgorithm().getAlgorithm())) {
                        algorithm = name;
                    }
                }
                return SM2SymmetricCryptoUtil.cryptoUtil(false, false, key, eci.getEncryptedContent().getOctets(), new Mechanism(algorithm));
            }
        }
        throw new PKIException("the envelope has no recipient for this certificate");
    }

    private static IssuerAndSerialNumber issuerAndSerial(Certificate cert) {
        return new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue());
    }
}
