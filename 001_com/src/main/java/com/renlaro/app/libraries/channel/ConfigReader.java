/*
 * Reads a key=value config in which each line is Base64 text of RSA-encrypted data, decrypting it
 * with the embedded public key into a static map that getConfig returns. Lines starting with # are
 * skipped, and decrypted lines without = are dropped. Each load replaces the map from any earlier
 * load.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Scanner;

import javax.crypto.Cipher;

class ConfigReader {
    //RSA公钥，用于解密配置
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsFpFM2aVmnxBWfxjjUHxzuE01CM/Fm19N9XdEr0IHMcORDXv3jymhS7r5/R6jXy28ou75jSMwCwClwqt+qm/DnYyFjQOrfw1ohQIME1fjID9Q8l1HeGtR6ultx0WhuXYkNL3jIKYV41XMX5p5Uj6LvLR17Z4pmUulAC/Issy98C7FNsHHeZPQ4UkK8gh2vaifAzfMjyGahXc5r5Ke4rT0LZBNro+y7mE8zXDqTFOHl0pI3U0O/CJyCh/238ZmH1iRiVwUw8X1tdGkPpmXrWWSMG9VnEKiOsnW2NK5AVsOhvoFSxVtydsH+9omx5yPhRUL34aZrDKVJhxDNurOU5oCQIDAQAB";
    private static HashMap<String, String> config;//配置

    /**
     * 从加密的文件里面读取配置
     *
     * @param path 文件路径
     * @return 是否成功读取
     */
    static boolean loadFile(String path) {
        if (TextUtils.isEmpty(path)) return false;

        File file = new File(path);
        if (file.isFile() && file.exists()) {
            try {
                Scanner scanner = new Scanner(file);
                // The map is replaced before reading, so a load that fails midway leaves a partial
                // map even though loadFile returns false.
                config = new HashMap();
                //逐行读取解密
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    if (!line.startsWith("#")) {
                        // The split limit of 2 keeps later = signs in the value: "a=b=c" gives key
                        // a and value b=c.
                        String[] parts = decryptLine(line).split("=", 2);
                        if (parts.length != 2) {
                            continue;
                        }

                        config.put(parts[0], parts[1]);
                    }
                }

                return true;
            } catch (Throwable e) {
                // A Base64 or decrypt error on any one line aborts the whole file.
                return false;
            }
        }
        return false;
    }

    public static HashMap<String, String> getConfig() {
        return config;
    }

    private static synchronized byte[] rsaDecrypt(byte[] data) throws Exception {
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Mode 2 is Cipher.DECRYPT_MODE; decrypting with the public key recovers data produced
        // with the matching private key.
        cipher.init(2, keyFactory.generatePublic(keySpec));
        return cipher.doFinal(data);
    }

    private static String decryptLine(String line) throws Exception {
        byte[] bytes = Base64.decode(line.getBytes("UTF-8"), Base64.NO_WRAP);
        bytes = rsaDecrypt(bytes);
        // Decodes the decrypted bytes with the platform default charset.
        return new String(bytes);
    }
}
