/*
 * Builds the DER structure of a signed-and-enveloped message from parts made elsewhere, such as
 * the recipient and signer pieces from Tool. The constructor only stores the seven parts; encoding
 * happens in toASN1Primitive, which places them into one DER SEQUENCE in a fixed order. Only crls
 * is optional.
 */
package seltavo.plus.util;

import cfca.org.bouncycastle.asn1.ASN1EncodableVector;
import cfca.org.bouncycastle.asn1.ASN1Integer;
import cfca.org.bouncycastle.asn1.ASN1Object;
import cfca.org.bouncycastle.asn1.ASN1Primitive;
import cfca.org.bouncycastle.asn1.ASN1Set;
import cfca.org.bouncycastle.asn1.DERSequence;
import cfca.org.bouncycastle.asn1.DERTaggedObject;
import cfca.org.bouncycastle.asn1.cms.EncryptedContentInfo;

/**
 * SignedAndEnvelopedData (GM/T 0010): SEQUENCE { version, recipientInfos, digestAlgorithms,
 * encryptedContentInfo, [0] IMPLICIT certificates, [1] IMPLICIT crls (when not null), signerInfos },
 * the layout that the openers in CFCASDKUtil and HelpUapUtil parse.
 */
public class SEData extends ASN1Object {

    private ASN1Integer version;
    private ASN1Set recipientInfos;
    private ASN1Set digestAlgorithms;
    private EncryptedContentInfo encryptedContentInfo;
    private ASN1Set certificates;
    private ASN1Set crls;
    private ASN1Set signerInfos;

    public SEData(ASN1Integer version, ASN1Set recipientInfos, ASN1Set digestAlgorithms,
            EncryptedContentInfo encryptedContentInfo, ASN1Set certificates, ASN1Set crls, ASN1Set signerInfos) {
        this.version = version;
        this.recipientInfos = recipientInfos;
        this.digestAlgorithms = digestAlgorithms;
        this.encryptedContentInfo = encryptedContentInfo;
        this.certificates = certificates;
        this.crls = crls;
        this.signerInfos = signerInfos;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(recipientInfos);
        v.add(digestAlgorithms);
        v.add(encryptedContentInfo);
        // The false flag makes the tag implicit, so [0] replaces the SET tag rather than wrapping
        // it; certificates is always written, unlike crls.
        v.add(new DERTaggedObject(false, 0, certificates));
        // A null crls drops the [1] element entirely, so the sequence then has six members and
        // signerInfos follows [0] directly.
        if (crls != null) {
            v.add(new DERTaggedObject(false, 1, crls));
        }
        v.add(signerInfos);
        return new DERSequence(v);
    }
}
