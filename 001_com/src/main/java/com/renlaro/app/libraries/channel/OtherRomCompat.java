package com.renlaro.app.libraries.channel;

/**
 * RomCompat of the Other ROM: the settings pages of BaseRomCompat.
 */
class OtherRomCompat extends BaseRomCompat {
}
