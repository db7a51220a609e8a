/*
 * Derives a lowercase hex SHA-1 fingerprint from a parsed license key's contact details, dates,
 * licensed user count, flags, feature ids and SSL key entries. calculateFingerprint feeds these
 * fields in a fixed order through overloaded digest helpers. Strings are fed as UTF-8 bytes, dates
 * as their millisecond counts, and longs as eight big-endian bytes, while null strings and dates
 * are skipped. The hash depends on the order of the updates, so reordering or adding fields
 * changes every fingerprint.
 */
package com.telralix.insight.license;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Named;

import org.sonatype.licensing.feature.Feature;
import org.sonatype.licensing.product.ProductLicenseKey;
import org.sonatype.licensing.product.SslKeyContainer;

@Named
public class LicenseFingerprinter
{
    /**
     * Calculate fingerprint hex hash based on license key properties/components
     *
     * @param key license key
     * @return fingerprint
     */
    public String calculateFingerprint(ProductLicenseKey key) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // should not happen, such alg is typically always available
            throw new IllegalStateException(e);
        }

        List<String> features = new ArrayList<>();
        for (Feature feature : key.getFeatureSet()) {
            features.add(feature.getId());
        }
        // Sorting the feature ids makes the hash independent of the iteration order of the feature
        // set.
        Collections.sort(features);

        // compute fingerprint from key properties/components

        digest(digest, key.getContactCompany());
        digest(digest, key.getContactCountry());
        digest(digest, key.getContactEmailAddress());
        digest(digest, key.getContactName());
        digest(digest, key.getContactTelephone());
        digest(digest, key.getEffectiveDate());
        digest(digest, key.getExpirationDate());
        digest(digest, key.getLicensedUsers());
        // Each boolean always adds exactly one byte, 1 or 0, unlike null strings, which add
        // nothing.
        digest.update((byte) (key.isEvaluation() ? 1 : 0));
        digest.update((byte) (key.isFreeLicense() ? 1 : 0));
        for (String feature : features) {
            digest(digest, feature);
        }
        // Each SSL key contributes its type name, password and entry in that order; the keys are
        // hashed in the order getSslKeys returns them, unsorted.
        for (SslKeyContainer ssl : key.getSslKeys()) {
            digest(digest, ssl.getType().name());
            digest(digest, ssl.getPassword());
            digest(digest, ssl.getEntry());
        }

        // convert bytes to hex
        byte[] bytes = digest.digest();
        StringBuilder buffer = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255; values below 16 get a leading zero, so
            // 0x0A becomes "0a" and the result is always 40 characters for SHA-1's 20 bytes.
            int b = bytes[i] & 0xFF;
            if (b < 16) {
                buffer.append('0');
            }
            buffer.append(Integer.toHexString(b));
        }
        return buffer.toString();
    }

    private void digest(MessageDigest digest, String value) {
        // No separator is written between fields, so a null field and an empty string contribute
        // identically, and "ab" followed by "c" hashes the same as "a" followed by "bc".
        if (value != null) {
            try {
                digest.update(value.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch only wraps
                // the checked exception.
                throw new IllegalStateException(e);
            }
        }
    }

    private void digest(MessageDigest digest, Date value) {
        if (value != null) {
            // The date is reduced to milliseconds since the epoch and hashed through the long
            // overload.
            digest(digest, value.getTime());
        }
    }

    // feeds the value as 8 big-endian bytes
    private void digest(MessageDigest digest, long value) {
        // For example, 258 becomes 00 00 00 00 00 00 01 02, highest byte first.
        byte[] tmp = new byte[8];
        tmp[0] = (byte) ((value >> 56) & 0xFF);
        tmp[1] = (byte) ((value >> 48) & 0xFF);
        tmp[2] = (byte) ((value >> 40) & 0xFF);
        tmp[3] = (byte) ((value >> 32) & 0xFF);
        tmp[4] = (byte) ((value >> 24) & 0xFF);
        tmp[5] = (byte) ((value >> 16) & 0xFF);
        tmp[6] = (byte) ((value >> 8) & 0xFF);
        tmp[7] = (byte) ((value >> 0) & 0xFF);
        digest.update(tmp, 0, 8);
    }
}
