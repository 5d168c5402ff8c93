/* Stand-in for the CFCA SADK's ASN1Parser. */
package cfca.internal.tool;

import cfca.org.bouncycastle.asn1.ASN1Encodable;
import cfca.org.bouncycastle.asn1.ASN1Encoding;
import cfca.sm2rsa.common.PKIException;

public class ASN1Parser {

    /** Base64 text with its line breaks and spaces taken out. */
    public static byte[] convertBase64(byte[] base64) {
        return new String(base64).replaceAll("\\s", "").getBytes();
    }

    public static byte[] writeDERObj2Bytes(ASN1Encodable obj) throws PKIException {
        try {
            return obj.toASN1Primitive().getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new PKIException("850101", "DER encoding failed", e);
        }
    }
}
