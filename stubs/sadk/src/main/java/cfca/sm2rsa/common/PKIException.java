/* Stand-in for the CFCA SADK's PKIException (the SADK is served by no registry). */
package cfca.sm2rsa.common;

public class PKIException extends Exception {

    public PKIException(String message) {
        super(message);
    }

    public PKIException(String errCode, String message, Exception cause) {
        super(errCode + " " + message + (cause == null ? "" : " " + cause.getMessage()), cause);
    }
}
