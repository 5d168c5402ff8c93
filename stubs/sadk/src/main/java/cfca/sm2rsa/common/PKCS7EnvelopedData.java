/* Stand-in for the CFCA SADK's PKCS7EnvelopedData: the symmetric algorithm names and their OIDs. */
package cfca.sm2rsa.common;

import cfca.org.bouncycastle.asn1.ASN1ObjectIdentifier;

import java.util.HashMap;
import java.util.Map;

public class PKCS7EnvelopedData {

    public static final Map<String, ASN1ObjectIdentifier> MECH_OID = new HashMap<String, ASN1ObjectIdentifier>();

    static {
        MECH_OID.put("SM4/ECB/PKCS7Padding", new ASN1ObjectIdentifier("1.2.156.10197.1.104.1"));
        MECH_OID.put("SM4/CBC/PKCS7Padding", new ASN1ObjectIdentifier("1.2.156.10197.1.104.2"));
    }
}
