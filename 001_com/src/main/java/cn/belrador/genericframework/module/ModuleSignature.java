/*
 * Stores a module's signature as a property in a per-module signature file, keyed by the module
 * id. ModuleLoader reads it to detect a new version and writes the new value before clearing old
 * files.
 */
package cn.belrador.genericframework.module;

import android.util.Log;

import com.renlaro.app.libraries.channel.ModuleFileUtils;
import com.renlaro.app.libraries.channel.ModulePaths;

import java.io.File;
import java.io.IOException;

/**
 * Helps read and write module signatures.
 */
public class ModuleSignature {

  private static final String LOG_TAG = "ModuleSignature";

  private String moduleId;

  /**
   * Constructor.
   */
  public ModuleSignature(String moduleId) {
    this.moduleId = moduleId;
  }

  /**
   * 读取签名
   *
   * @return Null if there is no signature file.
   */
  public String readSignature() {
    // Returns null when the file is missing; otherwise returns the property stored under this
    // module id.
    File signatureFile = ModulePaths.getInstance().getSignatureFile(this.moduleId);
    if (signatureFile.exists()) {
      String signature = ModuleFileUtils.readProperty(signatureFile, moduleId);
      return signature;
    }

    return null;
  }

  /**
   * 更新签名
   *
   * @param newSignature New signature
   */
  public void writeSignature(String newSignature) {
    Log.d(LOG_TAG, String.format("updateSignature, moduleId=%s, signature=%s", moduleId, newSignature));

    // Parent dirs and an empty file are created first so updateProperty has a file to write to. A
    // createNewFile failure is only printed.
    File signatureFile = ModulePaths.getInstance().getSignatureFile(this.moduleId);
    if (!signatureFile.exists()) {
      // 创建附属目录
      File parentDir = signatureFile.getParentFile();
      if (parentDir != null && !parentDir.exists()) {
        parentDir.mkdirs();
      }

      try {
        signatureFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    ModuleFileUtils.updateProperty(signatureFile, moduleId, newSignature);
  }
}
