/*
 * Checks that decode inverts an encoding built inline from random tables. The text is UTF-8
 * encoded and split into 1024-byte blocks that each carry 1000 data bytes and 24 zero bytes. The
 * buffer is then XORed with maskTable by position plus one, each block is swap-shuffled by
 * permutationTable, and the result is XORed with xorKeyTable.
 */
package net.weltano.tdfatr1.free;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import org.junit.Test;

public class StringDecryptorTest {

    @Test
    public void decodesFullAndShortBlocksWithMadeUpKey() {
        // The fixed seed makes the tables and the shuffle repeat on every run.
        Random random = new Random(42);
        StringDecryptor decryptor = new StringDecryptor();
        random.nextBytes(decryptor.maskTable);
        random.nextBytes(decryptor.xorKeyTable);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 1024; i++) {
            order.add(i);
        }
        Collections.shuffle(order, random);
        for (int i = 0; i < 1024; i++) {
            decryptor.permutationTable[i] = order.get(i);
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            builder.append("Grüße ").append(i).append(' ');
        }
        String text = builder.toString();
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);

        // The text is 3490 bytes, so this gives 4 blocks and a 3586-byte buffer, whose last block
        // is 514 bytes: 490 data and 24 zeros.
        int blocks = (plain.length + 999) / 1000;
        byte[] buffer = new byte[plain.length + blocks * 24];
        for (int b = 0; b < blocks; b++) {
            int length = Math.min(1000, plain.length - b * 1000);
            System.arraycopy(plain, b * 1000, buffer, b * 1024, length);
        }
        for (int p = 0; p < buffer.length; p++) {
            buffer[p] ^= decryptor.maskTable[(p + 1) % 1024];
        }
        for (int start = 0; start < buffer.length; start += 1024) {
            int length = Math.min(1024, buffer.length - start);
            int[] index = new int[length];
            int j = 0;
            // Keeping only entries below length, in table order, gives a short block such as 514
            // bytes its own permutation of valid offsets.
            for (int entry : decryptor.permutationTable) {
                if (entry < length) {
                    index[j++] = entry;
                }
            }
            for (int i = 0; i < length; i++) {
                byte temp = buffer[start + i];
                buffer[start + i] = buffer[start + index[i]];
                buffer[start + index[i]] = temp;
            }
        }
        for (int p = 0; p < buffer.length; p++) {
            buffer[p] ^= decryptor.xorKeyTable[(p + 1) % 1024];
        }

        assertEquals(text, decryptor.decode(buffer));
    }
}
