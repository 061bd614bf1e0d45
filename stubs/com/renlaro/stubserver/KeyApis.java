package com.renlaro.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.AesKeyGenerator;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The replacement server's side of the app's sealed requests (part of the servers' stand-in, not
 * the product's server). It holds the replacement's own RSA key pair, made once for this machine:
 * the private key below (PKCS#8, Base64), whose public half (X.509, Base64) the app's setting
 * res/raw/key_config.json gives under the placeholder names. A sealed request {k, v, d, i}
 * (RequestEncryptor) carries an AES key and IV wrapped with that public key and the body in AES;
 * the reply is sealed with the same AES key as {c, d} (ServerResponse, AesPayloadDecryptor): c 1
 * for a sealed reply, c 2 for "fetch the current key" (PublicKeyFetcher, HybridCipher), given when
 * the request names another key version than the current one. The key apis answer any version.
 */
final class KeyApis {

    private static final String PRIVATE_KEY =
        "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCIeW2+L0uCaDdHqLLteSa2961Ncdz9hxkVbyfnIRsHWRXH"
        + "MtLDEHezLHfzbJDP3bNkPFatE5oe1BgWtvQQrkgJbKt8Ky1VSMiPw4S1RLwFNz+vIABgUHk+3U3KNbjuqlRe+31rr0ctFwm9"
        + "9vQbvyNN8qDoX+WB9iudjNvGWMJthyABCrLR1TDSVusuBxbT8KhII5bXsLprnYKoekphAk0G5riLBiT3UQ0MmmpDVs4LwavT"
        + "D965ddFTMMB0q8gHO4XEig9rgX8pRRcWqtQ9q1ngmaP5f3yo3frlH2ApBiXfJ2ttLUEawj/c8T3qZYE1C8Ejt2MdFPLRBUwR"
        + "Dxy2oS/RAgMBAAECggEABdpDQQ0xLUn/2ORcq/9ukBkmBvSzl/HDux4VtX0/dfy1iOHelPvvTjFBgaBtw2RMDafixbBaAylw"
        + "UQUOiWqX70OIRR5q5sXkx/mIBugIMicQ5Zc3POomkPIXpGzSXfXTAXHCiqwtHrtmsQ1WoZv8TRrzGJQIOR8P9sU0JZjn2Z+K"
        + "UQRSKoXFhWIya47bO9YA3DKFwpYNrlPEWO48vMV/wGKeJkpWL/rFHnLZff4COjmyBBiT2pdHIouwZ5FWru6hvEiXuLHP0+eC"
        + "Ilydn+6US3OjzS72ei2X4jjVF7F1xQGytCfLSta/FZr7nS+GsD8rlftLJJmfIOZZkQUFxq2j2wKBgQC8t+rBw0HyfbTFJ+px"
        + "r0BHpMnzlGEtPvvJLycpzuAtar5CU0BYy0K/6ZwQDZ1a6Mnrhejq9MHkKAwiX8UUV/e0C4eiHmRBRwcQ9aH/VEfD0N0zgLYP"
        + "kETWBe9aBvTyHsawVvFm1X+syVTE2BhpSd9+YdwRRdbVLVxqRQj7z4ZkZwKBgQC5IUL+UwhgnFg0Kig7a1nTtU4S1aiziGgY"
        + "mKajgfGeGEanacfZWdS5sUY5tMpq3zTB6hYmt1i6UAD2I65AKWJFxnXhF5j7O+MGRwphowF2/3unRtjZy6s4G6ZRO2J0hHIQ"
        + "T+ReSf44gQvOipGaMZiUFYf2t8skpqrjlcYFmplnBwKBgHxPoiIUnsI/L+6XBoXwbSVEVYtP+Fs3m9/AYcnWbjE8mStTb5WN"
        + "/uAv4A9rCHYz1Z6BTRZIN9g00RlrgISQFajR13xhDKU7RlpTk2x/de51DOC6LjM+UzmwGyRwZLWAtFzASK/2fu2wiVhJCHuC"
        + "n+e+SppOKN+vy6ps4ygMYXiNAoGAOORL3jROIsJpKL671mbLGBBjic43JdUJiGWA8EaCpf7314Lec6Dzio0784fnnKgzYlQ5"
        + "snQtxDPJ19pnNjiBhsfSefXygWKKBefW/OJHFPa2XVWcVnIMkBWPKu+A9iWtl+21VHSQt3SQ2EwlKqmLJhbnzZ31w7GkWoQw"
        + "cpBsDAkCgYBsSlCgmBeUTeAVwr6WSbuOt2AH3uI/mMpMahRYjWiM9Gyf2ozbty/LsqYF/UZIJCDvHbOOQWl1+y8Sof5KgimI"
        + "0QuyaKHsQlZiDlUTQ8Hrzdq3xsMmtFSccOhyOXjfZ1euAXJbkBxNCIWU/lEzFpfxvwm8RJb7ygpqyveQvnEw5A==";

    private static final RSAPrivateCrtKey privateKey;

    /** The public half (X.509), the key the app's setting holds. */
    private static final PublicKey publicKey;

    static {
        try {
            KeyFactory rsa = KeyFactory.getInstance("RSA");
            privateKey = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getDecoder().decode(PRIVATE_KEY)));
            publicKey = rsa.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The gateway's (PublicKeyFetcher) and the account SDK's (PublicKeyRequest) key fetches. */
    private static final String GATEWAY_KEY_API = "client/1/config.getSecurityKey";
    private static final String SDK_KEY_API = "config.key.getPublicKey";

    /** The current key's version (the gateway's bundled key is version 1, HttpGateway). */
    static int version = 1;

    private final byte[] key;
    private final byte[] iv;
    final int keyVersion;
    final String body;

    private KeyApis(byte[] key, byte[] iv, int keyVersion, String body) {
        this.key = key;
        this.iv = iv;
        this.keyVersion = keyVersion;
        this.body = body;
    }

    static void register(Map<String, StubServer.Api> apis) {
        StubServer.Api key = call -> {
            JSONObject data = new JSONObject();
            data.put("publicKey", Base64.getEncoder().encodeToString(publicKey.getEncoded()));
            data.put("version", version);
            return data;
        };
        apis.put(GATEWAY_KEY_API, key);
        apis.put(SDK_KEY_API, key);
    }

    static boolean isKeyApi(String api) {
        return api.equals(GATEWAY_KEY_API) || api.equals(SDK_KEY_API);
    }

    /** Opens a sealed request; fails when it was not sealed with this server's key. */
    static KeyApis open(JSONObject sealed) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] key = rsa.doFinal(Base64.getDecoder().decode(sealed.getString("k")));
        byte[] iv = rsa.doFinal(Base64.getDecoder().decode(sealed.getString("i")));
        byte[] body = aes(Cipher.DECRYPT_MODE, key, iv, Base64.getDecoder().decode(sealed.getString("d")));
        return new KeyApis(key, iv, sealed.getIntValue("v"), new String(body, StandardCharsets.UTF_8));
    }

    /** The reply sealed with the request's AES key. */
    byte[] seal(byte[] reply) throws Exception {
        JSONObject sealed = new JSONObject();
        sealed.put("c", 1);
        sealed.put("d", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, iv, reply)));
        return sealed.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(AesKeyGenerator.TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, AesKeyGenerator.ALGORITHM), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
