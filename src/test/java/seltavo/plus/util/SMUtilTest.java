/*
 * Checks SMUtil's SM3 helpers against the standard digest of abc and against each other.
 */
package seltavo.plus.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SMUtilTest {

    @Test
    void sm3OfOneInputTwoStringsAndFragments() {
        // GB/T 32905 example 1
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", SMUtil.getSM3("abc".getBytes()));
        assertEquals(SMUtil.getSM3("abc".getBytes()), SMUtil.getSM3ofTwoStr("ab", "c"));
        // getSM3_two gives upper-case hex of the concatenated parts, and a null second part adds
        // nothing.
        assertEquals(SMUtil.getSM3("1230000001121368".getBytes()).toUpperCase(), SMUtil.getSM3_two("1230000001121368", null));
        assertEquals(SMUtil.getSM3_two("1230000001121368", null), SMUtil.getSM3_two("1230000001", "121368"));
    }
}
