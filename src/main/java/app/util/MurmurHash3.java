/*
 * Computes a 32-bit hash of length bytes of data starting at offset, seeded with seed. Whole
 * 4-byte blocks are mixed into the running value one at a time. The one to three leftover bytes
 * are mixed once more, then the length is folded in. Final shift-and-multiply rounds spread the
 * bits across the result.
 */
package app.util;

import androidx.annotation.RecentlyNonNull;

public class MurmurHash3 {
    public static int hash32(@RecentlyNonNull byte[] data, int offset, int length, int seed) {
        int h = seed;
        // length & -4 rounds down to a multiple of four; length 7 gives end = offset + 4, leaving
        // three tail bytes.
        int end = (length & (-4)) + offset;
        for (int pos = offset; pos < end; pos += 4) {
            // Blocks are read little-endian: data[pos] is the low byte and data[pos + 3] the high
            // byte.
            int k = (((data[pos + 3] & 255) << 24) | (data[pos] & 255) | ((data[pos + 1] & 255) << 8) | ((data[pos + 2] & 255) << 16)) * (-862048943);
            h ^= ((k << 15) | (k >>> 17)) * 461845907;
            h = (((h >>> 19) | (h << 13)) * 5) - 430675100;
        }
        int tail;
        switch (length & 3) {
            case 1:
                tail = data[end] & 255;
                break;
            case 2:
                tail = ((data[end + 1] & 255) << 8) | (data[end] & 255);
                break;
            case 3:
                tail = ((data[end + 2] & 255) << 16) | ((data[end + 1] & 255) << 8) | (data[end] & 255);
                break;
            default:
                tail = 0;
                break;
        }
        // A zero tail leaves the hash unchanged
        int k = tail * (-862048943);
        h ^= ((k << 15) | (k >>> 17)) * 461845907;
        int h1 = h ^ length;
        int h2 = (h1 ^ (h1 >>> 16)) * (-2048144789);
        int h3 = (h2 ^ (h2 >>> 13)) * (-1028477387);
        return h3 ^ (h3 >>> 16);
    }
}
