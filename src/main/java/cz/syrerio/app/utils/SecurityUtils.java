package cz.syrerio.app.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecurityUtils {

    /**
     * SHA-256 of the PIN (UTF-8) as lowercase hex, the form the server sends in pinCode.
     */
    public static String getPinCodeHash(String pinCode) {
        try {
            // Same input always gives the same hash, so it can be compared with the server's
            // pinCode.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(pinCode.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // %02x keeps leading zeros and prints negative bytes as two digits, so the result
                // is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
