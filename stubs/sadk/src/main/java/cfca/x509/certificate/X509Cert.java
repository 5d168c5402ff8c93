/* Stand-in for the CFCA SADK's X509Cert: an X.509 certificate with an SM2 key. */
package cfca.x509.certificate;

import cfca.org.bouncycastle.asn1.x509.Certificate;
import cfca.sm2.signature.SM2PublicKey;
import cfca.sm2rsa.common.PKIException;

import java.security.PublicKey;
import java.util.Arrays;

public class X509Cert {

    private final Certificate cert;

    /** @param der the certificate's DER bytes */
    public X509Cert(byte[] der) throws PKIException {
        try {
            this.cert = Certificate.getInstance(der);
        } catch (Exception e) {
            throw new PKIException("850401", "not an X.509 certificate", e);
        }
    }

    public X509Cert(Certificate cert) {
        this.cert = cert;
    }

    public Certificate getCertStructure() {
        return cert;
    }

    /** The subject's SM2 key; its point is 04||x||y in the certificate. */
    public PublicKey getPublicKey() {
        byte[] point = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        return new SM2PublicKey(Arrays.copyOfRange(point, 1, 65));
    }

    public String getSubject() {
        return cert.getSubject().toString();
    }
}
