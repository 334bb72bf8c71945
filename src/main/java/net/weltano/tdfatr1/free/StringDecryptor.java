/*
 * Transforms a byte buffer in place and returns it as UTF-8 text in four steps: a position-keyed
 * XOR with xorKeyTable, a per-block swap shuffle driven by permutationTable, a second
 * position-keyed XOR with maskTable, then removal of each block's trailing 24 bytes. Blocks are
 * 1024 bytes long, except that the last may be shorter.
 */
package net.weltano.tdfatr1.free;

import java.io.UnsupportedEncodingException;

public class StringDecryptor {
    // XOR key applied after the block shuffle
    byte[] maskTable = new byte[1024];

    /**
     * The caller's array is overwritten by the XOR and swap steps.
     */
    public String decode(byte[] buffer) {
        int intLength = buffer.length;
        int[] blockShuffleIndices = new int[1024];

        // Counting from 1 means byte k uses key entry (k + 1) mod 1024, so byte 1023 wraps to
        // entry 0; the while loop computes that modulo.
        for (int intCounter = 1; intCounter <= intLength; intCounter++) {
            int intIndex = intCounter;
            while (intIndex >= 1024) {
                intIndex = intIndex - 1024;
            }

            buffer[intCounter - 1] ^= xorKeyTable[intIndex];
        }

        for (int intPosition = 0; intPosition < intLength; intPosition += 1024) {
            int intBlockLength = intLength - intPosition;
            if (intBlockLength > 1024) {
                intBlockLength = 1024;
            }

            int j = 0;
            // Table order is kept: for a 476-byte tail block, only entries below 476 are copied,
            // still in table order.
            for (int i = 0; i <= 1023; i++) {
                // keep only the indices that fall inside this (possibly shorter) block
                if (permutationTable[i] < intBlockLength) {
                    blockShuffleIndices[j] = permutationTable[i];
                    j += 1;
                }
            }

            // Swaps run from the last position down, so their order matters; position i exchanges
            // with the i-th kept index.
            for (int i = intBlockLength - 1; i >= 0; i--) {
                byte temp = buffer[intPosition + i];
                buffer[intPosition + i] = buffer[intPosition + blockShuffleIndices[i]];
                buffer[intPosition + blockShuffleIndices[i]] = temp;
            }
        }

        for (int intCounter = 1; intCounter <= intLength; intCounter++) {
            int intIndex = intCounter;
            while (intIndex >= 1024) {
                intIndex = intIndex - 1024;
            }

            buffer[intCounter - 1] ^= maskTable[intIndex];
        }

        // every block of 1024 bytes carries 24 trailing padding bytes
        int totalInvalidBytes = (intLength - 1) / 1024 * 24 + 24;
        byte[] data = new byte[intLength - totalInvalidBytes];
        int dataIndex = 0;
        for (int intPosition = 0; intPosition < intLength; intPosition++) {
            int blockStart = intPosition / 1024 * 1024;
            int intBlockLength = intLength - blockStart;
            if (intBlockLength > 1024) {
                intBlockLength = 1024;
            }

            // Keeps a byte only if it lies before the last 24 bytes of its own block; in a
            // 1500-byte buffer, positions 1000..1023 and 1476..1499 are skipped.
            if (intPosition < (blockStart + intBlockLength) - 24) {
                data[dataIndex] = buffer[intPosition];
                dataIndex++;
            }
        }

        // This text is returned only if the UTF-8 charset lookup throws, which standard Java
        // runtimes do not do.
        String decoded = "error while decoding";
        try {
            decoded = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return decoded;
    }

    // index order used to shuffle each block
    int[] permutationTable = new int[1024];

    // XOR key applied before the block shuffle
    byte[] xorKeyTable = new byte[1024];

}
