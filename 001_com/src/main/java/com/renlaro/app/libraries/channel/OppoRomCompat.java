package com.renlaro.app.libraries.channel;

/**
 * RomCompat of the Oppo ROM: the settings pages of BaseRomCompat.
 */
class OppoRomCompat extends BaseRomCompat {
}
