package com.renlaro.app.libraries.channel;

/**
 * RomCompat of the Emui ROM: the settings pages of BaseRomCompat.
 */
class EmuiRomCompat extends BaseRomCompat {
}
