package com.renlaro.app.libraries.channel;

/**
 * RomCompat of the Vivo ROM: the settings pages of BaseRomCompat.
 */
class VivoRomCompat extends BaseRomCompat {
}
