/*
 * Base for pad listeners that holds a VirtualPadView and reads its mode: getPadMode returns -1
 * when PadSettings disables pad mode for the view's game id, otherwise the view's own mode, and
 * isPadEnabled reports the view's handle mode.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.handle.PadSettings;
import com.renlaro.handle.VirtualPadView;

public abstract class PadEventHandler implements PadEventListener {

  private final VirtualPadView padView;

  public PadEventHandler(VirtualPadView padView) {
    this.padView = padView;
  }

  /**
   * 获取手柄模式
   */
  protected int getPadMode() {
    if (PadSettings.isPadModeDisabled(padView.getGameId())) {
      return -1;
    }
    return padView.getPadMode();
  }

  protected boolean isPadEnabled() {
    return padView.isHandleMode();
  }
}
