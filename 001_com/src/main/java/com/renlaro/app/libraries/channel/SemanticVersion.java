/*
 * Mutable version value of major, minor and patch numbers with an optional preRelease tag and
 * buildMetadata. parse reads text of the form major.minor.patch.preRelease-buildMetadata, and
 * toString writes the same pieces inside a VersionInfo{...} wrapper. Ordering through
 * compareVersion uses the numbers first, then preRelease, and never looks at buildMetadata.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import java.util.Objects;

public class SemanticVersion implements Comparable {

    private int major;
    private int minor;
    private int patch;
    private String preRelease;
    private String buildMetadata;

    @Override
    public int compareTo(@NonNull Object o) {
        // Throws ClassCastException when o is not a SemanticVersion.
        return compareVersion((SemanticVersion) o);
    }

    public SemanticVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public SemanticVersion(int major, int minor, int patch, String preRelease, String buildMetadata) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preRelease;
        this.buildMetadata = buildMetadata;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getPatch() {
        return patch;
    }

    public void setPatch(int patch) {
        this.patch = patch;
    }

    public String getPreRelease() {
        return preRelease;
    }

    public void setPreRelease(String preRelease) {
        this.preRelease = preRelease;
    }

    public String getBuildMetadata() {
        return buildMetadata;
    }

    public void setBuildMetadata(String buildMetadata) {
        this.buildMetadata = buildMetadata;
    }

    /**
     * Returns a difference rather than -1, 0 or 1, e.g. 1.4.0 against 1.2.9 gives 2; only the sign
     * carries meaning.
     */
    public int compareVersion(@NonNull SemanticVersion b) {
        if (major != b.major) {
            return major - b.major;
        }
        if (minor != b.minor) {
            return minor - b.minor;
        }
        if (patch != b.patch) {
            return patch - b.patch;
        }
        // With both tags present they are compared case-insensitively, so "RC1" equals "rc1" and
        // "alpha" sorts before "beta".
        if (preRelease != null && b.preRelease != null) {
            return Objects.compare(preRelease, b.preRelease, String.CASE_INSENSITIVE_ORDER);
        }
        // Otherwise a version without a tag sorts before one with a tag: 1.2.3 against 1.2.3.rc
        // gives -1, the reverse gives 1, and two untagged versions give 0.
        return preRelease == null ? (b.preRelease == null ? 0 : -1) : 1;
    }

    public static SemanticVersion parse(String text) {
        if (text == null) {
            // Null text is treated as 0.0.0 instead of failing.
            return new SemanticVersion(0, 0, 0);
        }

        // format:    major.minor.patch.preRelease-BuildMetadata
        String[] splitData = text.split("-", 2);
        if (splitData.length > 0) {
            // Only the first hyphen splits, so "1.2.3.beta-build-7" gives the number part
            // "1.2.3.beta" and metadata "build-7".
            String numberPart = splitData[0];
            String buildMetadata = splitData.length > 1 ? splitData[1] : null;

            int major;
            int minor;
            int patch;
            String preRelease;

            try {
                String[] versionStringParts = numberPart.split("\\.");

                // Missing parts default to 0, so "2" parses as 2.0.0 and "2.1" as 2.1.0; parts
                // after the fourth are ignored.
                major = versionStringParts.length > 0 ? Integer.parseInt(versionStringParts[0]) : 0;
                minor = versionStringParts.length > 1 ? Integer.parseInt(versionStringParts[1]) : 0;
                patch = versionStringParts.length > 2 ? Integer.parseInt(versionStringParts[2]) : 0;
                preRelease = versionStringParts.length > 3 ? versionStringParts[3] : null;
            } catch (Exception e) {
                // Any non-numeric or empty number part, e.g. "" or "1.x", ends here as
                // IllegalArgumentException.
                throw new IllegalArgumentException("text cannot be parse into version");
            }

            return new SemanticVersion(major, minor, patch, preRelease, buildMetadata);
        }
        return new SemanticVersion(0, 0, 0);
    }

    @Override
    public String toString() {
        // Example: major 1, minor 2, patch 3, preRelease "beta" and buildMetadata "b7" print as
        // "VersionInfo{1.2.3.beta-b7}".
        return "VersionInfo{" + major + "." + minor + "." + patch + (preRelease != null ? "." + preRelease : "") +
                (buildMetadata != null ? "-" + buildMetadata : "") + '}';
    }
}
