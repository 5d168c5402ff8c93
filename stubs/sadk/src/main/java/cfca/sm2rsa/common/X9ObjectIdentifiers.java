/* Stand-in for the CFCA SADK's X9ObjectIdentifiers: the SM2 algorithm identifiers. */
package cfca.sm2rsa.common;

import cfca.org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface X9ObjectIdentifiers {

    ASN1ObjectIdentifier sm3_with_SM2 = new ASN1ObjectIdentifier("1.2.156.10197.1.501");

    ASN1ObjectIdentifier sm2Sign = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");

    ASN1ObjectIdentifier sm2Encrypt = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");
}
