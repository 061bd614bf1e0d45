/*
 * Picks the RomCompat subclass from the ROM name and version that RomInfo reports; the first
 * matching branch wins, then the other-ROM check applies, and otherwise the default is used.
 */
package com.renlaro.app.libraries.channel;

/**
 * RomCompat factory which creates a proper device-specific implementation.
 */
class RomCompatFactory {

    private RomCompatFactory() {
    }

    static RomCompat createRomCompat() {
        String name = RomInfo.getRomName();
        String version = RomInfo.getRomVersion();
        // For this name, only versions like "V3.0" or "V5.1.2" qualify; "V4.0" falls through to
        // the later checks.
        if ("OPPO".equalsIgnoreCase(name) && version != null && version.matches("^V[35]\\.\\d(\\.\\d)?$")) {
            return new OppoRomCompat();
        } else if ("VIVO".equalsIgnoreCase(name)) {
            return new VivoRomCompat();
        } else if ("EMUI".equalsIgnoreCase(name) && version != null && version.matches("^\\w*_[4589]\\.\\d(\\.\\d)?$")) {
            return new EmuiRomCompat();
        } else if ("MIUI".equalsIgnoreCase(name)) {
            return new MiuiRomCompat();
        } else if ("FLYME".equalsIgnoreCase(name)) {
            return new FlymeRomCompat();
        }
        if (RomInfo.isOtherRom()) {
            return new OtherRomCompat();
        }

        return new RomCompat.DefaultRomCompat(); // As the default.
    }

}
