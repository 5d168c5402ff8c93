/* Stand-in for the CFCA SADK's PKCS7SignedData2: an SM2 PKCS#7 SignedData (GM/T 0010), built or loaded. */
package cfca.sm2rsa.common;

import cfca.internal.tool.ASN1Parser;
import cfca.internal.tool.SM2Support;
import cfca.org.bouncycastle.asn1.ASN1EncodableVector;
import cfca.org.bouncycastle.asn1.DERNull;
import cfca.org.bouncycastle.asn1.DEROctetString;
import cfca.org.bouncycastle.asn1.DERSet;
import cfca.org.bouncycastle.asn1.cms.ContentInfo;
import cfca.org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import cfca.org.bouncycastle.asn1.cms.SignedData;
import cfca.org.bouncycastle.asn1.cms.SignerIdentifier;
import cfca.org.bouncycastle.asn1.cms.SignerInfo;
import cfca.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import cfca.util.Base64;
import cfca.util.cipher.lib.Session;
import cfca.x509.certificate.X509Cert;

import java.security.PrivateKey;

public class PKCS7SignedData2 {

    protected Session session;

    protected SignedData signedData;

    public PKCS7SignedData2(Session session) {
        this.session = session;
    }

    /**
     * The DER of a ContentInfo sm2SignedData: the source (attached or not), the certificates, and
     * one signer info for certs[0] with sm3 and the signature as DER SEQUENCE { r, s }.
     *
     * @param priKey    not used: the signature is given
     * @param signature r||s (64 bytes) or its DER form
     */
    public byte[] packageSignedData(boolean attach, PrivateKey priKey, byte[] sourceData, byte[] signature,
            Mechanism mechanism, X509Cert[] certs) throws PKIException {
        byte[] derSignature = signature.length == 64 ? SM2Support.rsToDER(signature) : signature;
        AlgorithmIdentifier sm3 = new AlgorithmIdentifier(PKCSObjectIdentifiers.sm3, DERNull.INSTANCE);

        ASN1EncodableVector certVector = new ASN1EncodableVector();
        for (X509Cert cert : certs) {
            certVector.add(cert.getCertStructure());
        }
        IssuerAndSerialNumber ias = new IssuerAndSerialNumber(certs[0].getCertStructure().getIssuer(),
                certs[0].getCertStructure().getSerialNumber().getValue());
        SignerInfo signerInfo = new SignerInfo(new SignerIdentifier(ias), sm3, (DERSet) null,
                new AlgorithmIdentifier(X9ObjectIdentifiers.sm2Sign, DERNull.INSTANCE), new DEROctetString(derSignature),
                (DERSet) null);

        ContentInfo content = new ContentInfo(PKCSObjectIdentifiers.sm2Data, attach ? new DEROctetString(sourceData) : null);
        SignedData sd = new SignedData(new DERSet(sm3), content, new DERSet(certVector), null, new DERSet(signerInfo));
        return ASN1Parser.writeDERObj2Bytes(new ContentInfo(PKCSObjectIdentifiers.sm2SignedData, sd));
    }

    public void loadBase64(byte[] base64) throws PKIException {
        try {
            ContentInfo contentInfo = ContentInfo.getInstance(Base64.decode(ASN1Parser.convertBase64(base64)));
            this.signedData = SignedData.getInstance(contentInfo.getContent());
        } catch (Exception e) {
            throw new PKIException("850604", "not a PKCS#7 SignedData", e);
        }
    }
}
