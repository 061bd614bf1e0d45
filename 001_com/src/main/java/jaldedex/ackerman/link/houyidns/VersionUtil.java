/*
 * Turns the fixed version name into an integer code by weighting its dot-separated parts as powers
 * of ten, and also returns the name itself.
 */
package jaldedex.ackerman.link.houyidns;

public final class VersionUtil {

    private static final String VERSION_NAME = "1.0.0";

    public int parseVersionCode() {
        int i = 0;
        String[] parts = VERSION_NAME.split("\\.");
        // 每一段按位权累加，第一段的位权最高
        int j = parts.length;
        for (String str : parts) {
            // Worked through for "1.0.0": j starts at 3, so the sum is 1×1000 + 0×100 + 0×10 =
            // 1000. A part that is not a number throws NumberFormatException.
            i = (int) ((((double) i) + (((double) Integer.valueOf(str).intValue()) * Math.pow(10.0d, (double) j))));
            j--;
        }
        return i;
    }

    public String getVersionName() {
        return VERSION_NAME;
    }
}
