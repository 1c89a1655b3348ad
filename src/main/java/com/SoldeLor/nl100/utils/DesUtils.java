package com.SoldeLor.nl100.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a string key, output as lowercase hex. The key is the key
 * string's UTF-8 bytes, cut or zero-padded to DES's 8 bytes; an empty key gives eight zero
 * bytes.
 */
public class DesUtils {

    private final SecretKeySpec mKey;

    public DesUtils(String key) {
        byte[] keyBytes = new byte[8];
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));
        mKey = new SecretKeySpec(keyBytes, "DES");
    }

    /**
     * The hex of str's UTF-8 bytes encrypted with the key.
     */
    public String encrypt(String str) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        byte[] out = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(out.length * 2);
        for (byte b : out) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * encrypt for a file name (hex is safe in any file system); "" when encryption fails.
     */
    public String encryptFileName(String name) {
        try {
            return encrypt(name);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
