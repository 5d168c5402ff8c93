/* Stand-in for the CFCA SADK's X509CertHelper. */
package cfca.x509.certificate;

import cfca.sm2rsa.common.PKIException;

public class X509CertHelper {

    public static X509Cert parse(byte[] der) throws PKIException {
        return new X509Cert(der);
    }
}
