/* Stand-in for the CFCA SADK's SM3Digest, on BouncyCastle's SM3. */
package cfca.sm.algorithm;

public class SM3Digest {

    private final org.bouncycastle.crypto.digests.SM3Digest digest = new org.bouncycastle.crypto.digests.SM3Digest();

    public void update(byte[] in, int off, int len) {
        digest.update(in, off, len);
    }

    public int doFinal(byte[] out, int off) {
        return digest.doFinal(out, off);
    }
}
