/*
 * Empty class with no fields, methods or constructors declared.
 */
package seltavo.plus.ky;

public class CmdTest {
}
