/*
 * Holds two app-wide constant flags: debug mode off and encryption on.
 */
package zd.doc.baselib;

public class Common {

    public static final boolean ISDEBUG = false;
    public static final boolean isEncryptionEnable = true;
}
