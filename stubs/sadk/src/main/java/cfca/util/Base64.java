/* Stand-in for the CFCA SADK's Base64: byte[] in, byte[] out. */
package cfca.util;

public class Base64 {

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    /** Line breaks in the text are skipped. */
    public static byte[] decode(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static byte[] decode(String data) {
        return decode(data.getBytes());
    }
}
