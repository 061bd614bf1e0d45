package com.renlaro.app.libraries.channel;

/**
 * RomCompat of the Flyme ROM: the settings pages of BaseRomCompat.
 */
class FlymeRomCompat extends BaseRomCompat {
}
