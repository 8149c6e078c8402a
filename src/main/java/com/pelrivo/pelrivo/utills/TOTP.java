/*
 * Turns a Base32 shared secret and the current time into a six-digit one-time code. gen derives
 * the 30-second step count from the clock, base32Decode unpacks the seed into key bytes, and code
 * runs HMAC-SHA1 over that count and truncates the hash to six digits.
 */
package com.pelrivo.pelrivo.utills;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time codes (RFC 6238): HMAC-SHA1, 30 second window, 6 digits.
 * The seed is the shared secret as a Base32 string (RFC 4648 alphabet, no padding).
 */
public class TOTP {

    private static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static String gen(Context context, String seed) {
        // Counts whole 30-second steps since the epoch: at 95,000 ms this is 95 / 30 = 3.
        long counter = System.currentTimeMillis() / 1000 / 30;
        return code(base32Decode(seed), counter);
    }

    private static String code(byte[] key, long counter) {
        byte[] message = new byte[8];
        // Writes the count big-endian, with its lowest byte in message[7].
        for (int i = 7; i >= 0; i--) {
            message[i] = (byte) counter;
            counter >>>= 8;
        }

        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            hash = mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }

        // dynamic truncation
        int offset = hash[hash.length - 1] & 0x0f;
        // The last hash byte's low nibble picks an offset of 0 to 15, so offset + 3 stays inside
        // the 20-byte hash. Masking with 0x7f clears the sign bit, so the remainder below is never
        // negative, and %06d pads it: 42 becomes 000042.
        int binary = ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);

        return String.format(Locale.US, "%06d", binary % 1000000);
    }

    private static byte[] base32Decode(String seed) {
        String text = seed.toUpperCase(Locale.US);
        // Each character carries 5 bits, and trailing bits short of a byte are dropped: 16
        // characters give 80 bits, exactly 10 bytes. Lower case is accepted, but any other
        // character, padding included, throws.
        byte[] out = new byte[text.length() * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int index = 0;
        for (int i = 0; i < text.length(); i++) {
            int value = BASE32_ALPHABET.indexOf(text.charAt(i));
            if (value < 0) {
                throw new IllegalArgumentException("Not a Base32 seed: " + seed);
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out[index++] = (byte) (buffer >> bits);
                buffer &= (1 << bits) - 1;
            }
        }
        return out;
    }
}
