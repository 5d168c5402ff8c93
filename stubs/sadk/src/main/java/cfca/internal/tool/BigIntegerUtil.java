/* Stand-in for the CFCA SADK's BigIntegerUtil. */
package cfca.internal.tool;

import java.math.BigInteger;

public class BigIntegerUtil {

    /** The unsigned value, left-padded with zeros to 32 bytes. */
    public static byte[] asUnsigned32ByteArray(BigInteger n) {
        byte[] b = n.toByteArray();
        byte[] out = new byte[32];
        if (b.length > 32) {
            System.arraycopy(b, b.length - 32, out, 0, 32);
        } else {
            System.arraycopy(b, 0, out, 32 - b.length, b.length);
        }
        return out;
    }
}
