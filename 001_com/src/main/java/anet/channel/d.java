/*
 * Holds seven fixed numeric constants with no state or behaviour, shared by name across the
 * package.
 */
package anet.channel;

public class d {
    public static final int a = 60000;
    public static final int b = 60000;
    public static final int d = 20000;
    public static final int e = 20000;
    public static final int c = 16384;
    public static final long f = 40000;
    public static final long g = 45000;
}
