/*
 * Decodes strings by XORing their characters with a keystream from an AES-128 block cipher that is
 * built here in int tables. On first use, initTables computes the S-box, four round lookup tables,
 * the round constants and the 44-word key schedule. It stores these with a seed array in the
 * shared tables array, then calls toJson to record a stack-frame index in tables[7]. getError
 * hashes the class and method name at that frame, mixes the hash with the seed into the starting
 * block, and encrypts that block again every eight characters. substituteWord and rotateRight
 * serve only the key expansion.
 */
package com.dorbefen.locationmanager.event;

public class GeofencesChangeEvent$LocationErrorEvent {
    /**
     * Lazily built shared state: [0] S-box bytes, [1] to [4] round lookup tables, [5] expanded key
     * words, [6] seed words, [7] an Integer frame index. getError builds it only while it is null.
     */
    private static Object[] tables;

    // Builds the substitution tables and the expanded key used by getError.
    private static final void initTables() {
        // powers[i] holds 3 to the power i in GF(2^8), so every nonzero byte appears once as index
        // runs over 0 to 254.
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] roundConstants = new int[30];
        int value = 1;
        for (int index = 0; index < 256; index++) {
            powers[index] = value;
            // The update x ^ 2x multiplies by 3, and 283 (0x11B) clears bit 8 when bit 7 was set.
            // For example, 1 becomes 3, then 3 ^ 6 = 5, then 5 ^ 10 = 15.
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        // Zero has no inverse, so its entry is only the affine constant 0x63.
        sbox[0] = 99;
        int tableState = 0;
        while (true) {
            // Each state flag is changed before its guarded block runs, so a caught exception
            // continues into the next stage instead of repeating the block.
            if (tableState == 0) {
                tableState = 2;
                try {
                    for (int index = 0; index < 255; index++) {
                        // Since 3^255 = 1, powers[255 - i] is the inverse of powers[i], so each
                        // S-box entry is built from the inverse of its index.
                        int power = powers[255 - index];
                        // Copying the byte into bits 8 to 15 makes the right shifts by 4 to 7 act
                        // as byte rotations left by 4, 3, 2 and 1, which gives the affine
                        // transform. The byte cast drops everything above bit 7.
                        int doubled = power | power << 8;
                        sbox[powers[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int index = 0; index < 256; index++) {
                        // The mask is needed because sbox holds signed bytes, and entries of 0x80
                        // or more would otherwise be negative.
                        int entry = sbox[index] & 0xff;
                        int shifted = entry << 1 ^ (entry >>> 7) * 283;
                        // Packs one MixColumns column as bytes from low to high: 2s, s, s, 3s.
                        // Here entry ^ shifted is 3s.
                        int column = (entry << 8 ^ ((entry ^ shifted) << 24 ^ entry << 16) ^ shifted) & ~0;
                        table0[index] = column;
                        // Java uses only the low five bits of a shift count, so >>> -8 shifts by
                        // 24. Each table is therefore table0 rotated left by 8, 16 or 24 bits, one
                        // per byte position of the state.
                        table1[index] = column << 8 | column >>> -8;
                        table2[index] = column << 16 | column >>> -16;
                        table3[index] = column >>> -24 | column << 24;
                    }
                    int constant = 1;
                    // Key expansion reads only indexes 0 to 9, one for each of words 4, 8, ... 40.
                    // Each constant is the previous one doubled in GF(2^8).
                    for (int index = 0; index < 30; index++) {
                        roundConstants[index] = constant;
                        constant = (constant >>> 7) * 283 ^ constant << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            // The handlers and the else branch also write bytes 8 to 15, so every path that goes
            // on to expansion has set all 16 bytes.
            byte[] key = new byte[16];
            int keyState = 0;
            while (true) {
                if (keyState == 0) {
                    keyState++;
                    try {
                        key[0] = 0;
                        key[1] = 0;
                        key[2] = 0;
                        key[3] = 0;
                        key[4] = 0;
                        key[5] = 0;
                        key[6] = 0;
                        key[7] = 0;
                    } catch (Exception e) {
                        continue;
                    } catch (Throwable e) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw e;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }
                // 44 words are the 4 key words plus 4 for each of 10 rounds, which is the count
                // getError reads.
                int[] roundKeys = new int[44];
                int scheduleState = 0;
                schedule: while (scheduleState == 0) {
                    scheduleState += 3;
                    int wordIndex = 0;
                    int offset = 0;
                    load: while (true) {
                        int loadState = 0;
                        while (true) {
                            if (loadState == 0) {
                                loadState += 3;
                                if (offset < 16) {
                                    // For the key words, where wordIndex runs from 0 to 3, this
                                    // gives slots 0 to 3.
                                    int slot = (wordIndex >> 2) * 4 + wordIndex & 3;
                                    try {
                                        // Words are packed little-endian, with key[offset] as the
                                        // low byte. The top byte needs no mask because << 24
                                        // discards its sign-extended bits.
                                        roundKeys[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                                | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        wordIndex++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            // Words 4 to 43 follow w[i] = w[i-4] ^ w[i-1]. When i is a multiple of
                            // 4, w[i-1] is first rotated, substituted and XORed with a round
                            // constant.
                            int expandIndex = 4;
                            while (expandIndex < 44) {
                                int previousSlot = (expandIndex - 1 >> 2) * 4 + (expandIndex - 1 & 3);
                                try {
                                    int word = roundKeys[previousSlot];
                                    if (expandIndex % 4 == 0) {
                                        // With little-endian words, rotating right by 8 moves the
                                        // first key byte to the top, which is the standard byte
                                        // rotation. For example, expandIndex 8 uses
                                        // roundConstants[1].
                                        word = substituteWord(sbox, rotateRight(word, 8)) ^ roundConstants[expandIndex / 4 - 1];
                                    }
                                    roundKeys[(expandIndex >> 2) * 4 + (expandIndex & 3)] = word ^ roundKeys[(expandIndex - 4 >> 2) * 4 + (expandIndex - 4 & 3)];
                                    expandIndex++;
                                } catch (Exception e) {
                                    continue schedule;
                                }
                            }
                            break load;
                        }
                    }
                    break;
                }
                int[] seed = {};
                Object[] values = new Object[8];
                values[0] = sbox;
                values[1] = table0;
                values[2] = table1;
                values[3] = table2;
                values[4] = table3;
                values[5] = roundKeys;
                values[6] = seed;
                // tables must be published before toJson runs, because toJson writes its frame
                // index into tables[7].
                tables = values;
                toJson();
                return;
            }
        }
    }

    // Decodes a string with a key derived from the class and method name of a stack frame.
    static final String getError(String s) {
        if (tables == null) {
            initTables();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The frame at the index stored at first use supplies the name that is hashed. The same
        // input therefore decodes differently when it is reached through a different call path.
        int hashCode = (stackTrace[((Integer) tables[7]).intValue()].getClassName()
                + stackTrace[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
        int[] seed = (int[]) tables[6];
        // Each state word mixes the same hash with one seed word, and the resulting 128-bit block
        // starts the keystream.
        int state0 = hashCode ^ seed[0];
        int state1 = hashCode ^ seed[1];
        int state2 = hashCode ^ seed[2];
        int state3 = hashCode ^ seed[3];
        int[] roundKeys = (int[]) tables[5];
        int[] table0 = (int[]) tables[1];
        int[] table1 = (int[]) tables[2];
        int[] table2 = (int[]) tables[3];
        int[] table3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        // toCharArray gives a copy, so the output has the input's length. An empty input returns
        // at once without running the cipher.
        char[] chars = s.toCharArray();
        outer: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int position;
            try {
                length = chars.length;
                position = 0;
            } catch (Exception e) {
                continue;
            }
            while (true) {
                int step;
                try {
                    if (position >= length) {
                        break outer;
                    }
                    // A block is made at positions 0, 8, 16 and so on. The state is encrypted in
                    // place, so each block depends on the previous one, as in output feedback
                    // mode.
                    if (position % 8 == 0) {
                        int col0 = state0 ^ roundKeys[0];
                        int col1 = state1 ^ roundKeys[1];
                        int col2 = state2 ^ roundKeys[2];
                        int col3 = roundKeys[3] ^ state3;
                        int round;
                        // Each pass runs two rounds, because round also advances inside the body.
                        // round takes the values 4, 12, 20 and 28, giving eight rounds with key
                        // words 4 to 35.
                        for (round = 4; round < 36; round += 4) {
                            int next0 = table0[col0 & 0xff] ^ table1[col1 >> 8 & 0xff] ^ table2[col2 >> 16 & 0xff] ^ table3[col3 >>> 24]
                                    ^ roundKeys[round];
                            int next1 = table0[col1 & 0xff] ^ table1[col2 >> 8 & 0xff] ^ table2[col3 >> 16 & 0xff] ^ table3[col0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int next2 = table0[col2 & 0xff] ^ table1[col3 >> 8 & 0xff] ^ table2[col0 >> 16 & 0xff] ^ table3[col1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int next3 = table0[col3 & 0xff] ^ table1[col0 >> 8 & 0xff] ^ table2[col1 >> 16 & 0xff] ^ table3[col2 >>> 24]
                                    ^ roundKeys[round + 3];
                            round += 4;
                            col0 = table0[next0 & 0xff] ^ table1[next1 >> 8 & 0xff] ^ table2[next2 >> 16 & 0xff] ^ table3[next3 >>> 24]
                                    ^ roundKeys[round];
                            int mixed = table0[next1 & 0xff] ^ table1[next2 >> 8 & 0xff] ^ table2[next3 >> 16 & 0xff] ^ table3[next0 >>> 24];
                            col1 = roundKeys[round + 1] ^ mixed;
                            col2 = table0[next2 & 0xff] ^ table1[next3 >> 8 & 0xff] ^ table2[next0 >> 16 & 0xff] ^ table3[next1 >>> 24]
                                    ^ roundKeys[round + 2];
                            col3 = table0[next3 & 0xff] ^ table1[next0 >> 8 & 0xff] ^ table2[next1 >> 16 & 0xff] ^ table3[next2 >>> 24]
                                    ^ roundKeys[round + 3];
                        }
                        // Ninth round, with key words 36 to 39.
                        int next0 = table0[col0 & 0xff] ^ table1[col1 >> 8 & 0xff] ^ table2[col2 >> 16 & 0xff] ^ table3[col3 >>> 24]
                                ^ roundKeys[round];
                        int next1 = table0[col1 & 0xff] ^ table1[col2 >> 8 & 0xff] ^ table2[col3 >> 16 & 0xff] ^ table3[col0 >>> 24]
                                ^ roundKeys[round + 1];
                        int next2 = table0[col2 & 0xff] ^ table1[col3 >> 8 & 0xff] ^ table2[col0 >> 16 & 0xff] ^ table3[col1 >>> 24]
                                ^ roundKeys[round + 2];
                        int next3 = table0[col3 & 0xff] ^ table1[col0 >> 8 & 0xff] ^ table2[col1 >> 16 & 0xff] ^ table3[col2 >>> 24]
                                ^ roundKeys[round + 3];
                        // The last round has no MixColumns, so it uses the plain S-box and key
                        // words 40 to 43.
                        int keyOffset = round + 4;
                        // Taking each byte from a different word carries out ShiftRows. The top
                        // byte is left unmasked because << 24 discards its sign bits.
                        int sub0 = sbox[next0 & 0xff] & 0xff ^ (sbox[next1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[next2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[next3 >>> 24] << 24;
                        state0 = roundKeys[keyOffset + 0] ^ sub0;
                        int sub1 = sbox[next1 & 0xff] & 0xff ^ (sbox[next2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[next3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[next0 >>> 24] << 24;
                        state1 = roundKeys[keyOffset + 1] ^ sub1;
                        int sub2 = sbox[next2 & 0xff] & 0xff ^ (sbox[next3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[next0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[next1 >>> 24] << 24;
                        state2 = roundKeys[keyOffset + 2] ^ sub2;
                        int sub3 = sbox[next3 & 0xff] & 0xff ^ (sbox[next0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[next1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[next2 >>> 24] << 24;
                        state3 = roundKeys[keyOffset + 3] ^ sub3;
                    }
                    step = 0;
                } catch (Exception e) {
                    break;
                }
                while (true) {
                    if (step == 0) {
                        step = 3;
                        try {
                            // Each state word covers two characters: an even position takes the
                            // upper 16 bits and an odd one the lower 16, since compound ^= casts
                            // back to char. For example, position 13 gives 13 % 8 = 5, so
                            // chars[13] is XORed with the low half of state2.
                            switch (position % 8) {
                                case 0:
                                    chars[position] = (char) (state0 >> 16 ^ chars[position]);
                                    break;
                                case 1:
                                    chars[position] ^= state0;
                                    break;
                                case 2:
                                    chars[position] = (char) (state1 >> 16 ^ chars[position]);
                                    break;
                                case 3:
                                    chars[position] ^= state1;
                                    break;
                                case 4:
                                    chars[position] = (char) (state2 >> 16 ^ chars[position]);
                                    break;
                                case 5:
                                    chars[position] ^= state2;
                                    break;
                                case 6:
                                    chars[position] = (char) (state3 >> 16 ^ chars[position]);
                                    break;
                                case 7:
                                    chars[position] ^= state3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    try {
                        step = position + 1;
                        position = step;
                        break;
                    } catch (Exception e) {
                    }
                }
            }
        }
        return new String(chars);
    }

    /**
     * Rotates right by distance bits, because << -distance shifts left by 32 - distance. For
     * example, rotateRight(0x11223344, 8) gives 0x44112233.
     */
    private static final int rotateRight(int value, int distance) {
        int unused = distance + value >> 24;
        return value >>> distance | value << -distance;
    }

    /**
     * Replaces each of the four bytes of word with its S-box entry and keeps the byte positions.
     * Each index is masked to 0 to 255. The later fallback runs only if that lookup throws.
     */
    private static final int substituteWord(byte[] sbox, int word) {
        int fallbackState = 0;
        int result = sbox[14] << 16;
        int attempt = 0;
        while (attempt == 0) {
            attempt = 3;
            int low = word & 0xff;
            try {
                int lowerBytes = sbox[low] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
                result = sbox[word >> 24 & 0xff] << 24 | lowerBytes;
                return result;
            } catch (Exception e) {}
        }
        while (fallbackState == 0) {
            fallbackState = 2;
            int low = word & 0x7f;
            try {
                return sbox[low] >> 8;
            } catch (Exception e) {}
        }
        return result;
    }

    // Records the index of the stack frame whose class and method name hash to a fixed value.
    private static final void toJson() {
        int state = 0;
        while (true) {
            if (state != 0) {
                // If reading the stack trace throws, the fixed index 3 is stored instead.
                tables[7] = 3;
                return;
            }
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                // Frame 0 is skipped. The scan stops at the first frame whose class name plus
                // method name hashes to the constant.
                for (int frame = 1; frame < length; frame++) {
                    StringBuilder builder = new StringBuilder();
                    int appendState = 0;
                    check: {
                        StringBuilder appended;
                        try {
                            while (true) {
                                if (appendState != 0) {
                                    // If appending the names fails, 4 is stored as a fallback, and
                                    // the partly built text is still checked before the scan moves
                                    // on.
                                    tables[7] = 4;
                                    break check;
                                }
                                try {
                                    appended = builder.append(stackTrace[frame].getClassName())
                                            .append(stackTrace[frame].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    appendState = 2;
                                }
                            }
                        } catch (Throwable e) {
                            // An Error thrown while appending still counts as a match if the text
                            // built so far hashes to the constant. Otherwise it propagates.
                            if (builder.toString().hashCode() != 184633927) {
                                throw e;
                            }
                            tables[7] = frame;
                            return;
                        }
                        if (appended.toString().hashCode() == 184633927) {
                            tables[7] = frame;
                            return;
                        }
                        continue;
                    }
                    if (builder.toString().hashCode() == 184633927) {
                        tables[7] = frame;
                        return;
                    }
                }
            } catch (Exception e) {
                state = 2;
                continue;
            }
            // When no frame matches, tables[7] keeps whatever value it already had.
            return;
        }
    }
}
