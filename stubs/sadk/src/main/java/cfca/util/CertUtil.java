/* Stand-in for the CFCA SADK's CertUtil: a certificate's extensions. */
package cfca.util;

import cfca.org.bouncycastle.asn1.ASN1ObjectIdentifier;
import cfca.org.bouncycastle.asn1.x509.Extension;
import cfca.org.bouncycastle.asn1.x509.Extensions;
import cfca.x509.certificate.X509Cert;

public class CertUtil {

    /** The extensions of the certificate, empty when it has none. */
    public static Extensions getCertExtensionsData(X509Cert cert) {
        Extensions extensions = cert.getCertStructure().getTBSCertificate().getExtensions();
        return extensions == null ? new Extensions(new Extension[0]) : extensions;
    }

    /** The value (the OCTET STRING's content) of the extension with that OID, or null. */
    public static byte[] getCertExtensionData(X509Cert cert, String oid) {
        Extensions extensions = getCertExtensionsData(cert);
        Extension extension = extensions.getExtension(new ASN1ObjectIdentifier(oid));
        return extension == null ? null : extension.getExtnValue().getOctets();
    }
}
