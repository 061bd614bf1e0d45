package com.renlaro.app.libraries.channel;

/**
 * RomCompat of the Miui ROM: the settings pages of BaseRomCompat.
 */
class MiuiRomCompat extends BaseRomCompat {
}
