/* Stand-in for the CFCA SADK's Mechanism: the name of an algorithm, such as "SM3withSM2" or "SM4/ECB/PKCS7Padding". */
package cfca.sm2rsa.common;

public class Mechanism {

    private final String mechanismType;

    public Mechanism(String mechanismType) {
        this.mechanismType = mechanismType;
    }

    public String getMechanismType() {
        return mechanismType;
    }
}
