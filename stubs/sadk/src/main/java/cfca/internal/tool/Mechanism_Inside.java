/* Stand-in for the CFCA SADK's Mechanism_Inside: a Mechanism by name. */
package cfca.internal.tool;

import cfca.sm2rsa.common.Mechanism;

public class Mechanism_Inside extends Mechanism {

    public Mechanism_Inside(String mechanismType) {
        super(mechanismType);
    }
}
