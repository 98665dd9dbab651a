/*
 * Computes one-time codes. The public method turns the clock into a step count, and the package
 * method hashes that step with the decoded key and reduces the hash to a fixed-width decimal code.
 */
package com.wellato.console.tools.util;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

import com.wellato.console.tools.api.MobileFabricException;

/**
 * Time-based one-time passwords (RFC 6238: HMAC-SHA1, 30 second steps, 6 digits) from a Base32
 * secret key, as authenticator apps compute them.
 */
public final class TimeBasedOTPHelper {

    private static final long TIME_STEP_MILLIS = 30_000L;
    private static final int DIGITS = 6;

    private TimeBasedOTPHelper() {
    }

    /**
     * @param offset number of time steps added to the current one (0 for now)
     */
    public static String getTOTPCode(String secretKey, int offset) throws MobileFabricException {
        return getTOTPCode(secretKey, System.currentTimeMillis() / TIME_STEP_MILLIS + offset);
    }

    static String getTOTPCode(String secretKey, long timeStep) throws MobileFabricException {
        byte[] key = new Base32().decode(secretKey.replace(" ", "").toUpperCase());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(Long.BYTES).putLong(timeStep).array());
            // The low four bits of the last byte pick a start between 0 and 15, so with a 20-byte
            // SHA-1 hash start+3 is at most 18 and stays in range.
            int offset = hash[hash.length - 1] & 0x0f;
            // Masking the top byte with 0x7f clears the sign bit, so binary is non-negative and
            // the remainder has no minus sign.
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            // Binary 1234567 gives remainder 234567, and binary 42 gives "000042" through the zero
            // padding.
            return String.format("%0" + DIGITS + "d", binary % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new MobileFabricException("Failed to generate the MFA code.", e);
        }
    }
}
