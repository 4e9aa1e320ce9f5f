/*
 * Turns encoded literals into text with an AES-style block cipher run as a key-stream generator.
 * On first use, initTables builds an S-box, four rotated round tables and a 44-word key schedule.
 * It then calls checkCallerHash, which records the stack depth of a frame whose
 * class-plus-method-name hash equals a fixed value. decode hashes the class and method name at
 * that depth on every call, XORs the hash into the seed words to start the state, encrypts the
 * state again every eight characters and XORs each character with one 16-bit half of a state word.
 * Output therefore depends on which method occupies that stack depth when decode runs. All state
 * lives in the static tables array, which is filled once and then only read.
 */
package com.dorbefen.locationmanager.geofence;

public class TSGeofenceStrings {
    /**
     * Slots 0 to 6 hold the S-box, table0 to table3, the round keys and the seed; slot 7 holds the
     * boxed depth written by checkCallerHash.
     */
    private static Object[] tables;

    /**
     * Java shifts use only the low five bits, so << -distance is a left shift by 32 - distance;
     * with distance 8, this rotates the low byte to the top.
     */
    private static final int rotateRight(int value, int distance) {
        int high = distance + value >> 24;
        return value >>> distance | value << -distance;
    }

    /**
     * Fills every array, expands the key and publishes the arrays in tables before calling
     * checkCallerHash, which writes slot 7 of that array.
     */
    private static final void initTables() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] rcon = new int[30];
        int value = 1;
        // Successive powers of 3 in the byte field: value XOR doubled value, reduced by 283 when
        // bit 7 was set, giving 1, 3, 5, 15 and so on.
        for (int index = 0; index < 256; index++) {
            powers[index] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        // Zero is not a power of 3, so the loop below never reaches it and its entry is set here.
        sbox[0] = 99;
        int state = 0;
        while (true) {
            if (state == 0) {
                state = 2;
                try {
                    // Since the powers repeat every 255 steps, powers[255 - index] inverts
                    // powers[index]. The four shifted XORs of the doubled-up byte plus 0x63 give
                    // the affine step, and the cast keeps eight bits.
                    for (int index = 0; index < 255; index++) {
                        int inverse = powers[255 - index];
                        int spread = inverse | inverse << 8;
                        sbox[powers[index]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
                    }
                    // Each word combines an S-box entry, its field-doubled value and their XOR as
                    // column bytes. table1 to table3 are that word rotated left by 8, 16 and 24,
                    // so a round needs one lookup per state byte.
                    for (int index = 0; index < 256; index++) {
                        int entry = sbox[index] & 0xff;
                        int doubled = entry << 1 ^ (entry >>> 7) * 283;
                        int word = (entry << 8 ^ ((entry ^ doubled) << 24 ^ entry << 16) ^ doubled) & ~0;
                        table0[index] = word;
                        table1[index] = word << 8 | word >>> -8;
                        table2[index] = word << 16 | word >>> -16;
                        table3[index] = word >>> -24 | word << 24;
                    }
                    int roundConstant = 1;
                    // Constants double in the field: 1, 2, 4 up to 128, then 256 XOR 283 gives 27
                    // at index 8. Only indexes 0 to 9 are read.
                    for (int index = 0; index < 30; index++) {
                        rcon[index] = roundConstant;
                        roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            // The 16-byte key is written in two halves, and the second half is written on each
            // path out of the first try, including the rethrowing one.
            byte[] key = new byte[16];
            int keyState = 0;
            while (true) {
                // placeholder key bytes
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
                // Eleven round keys of four words each: one XORed in before the rounds and one for
                // each of ten rounds.
                int[] roundKeys = new int[44];
                int expandState = 0;
                expand: while (expandState == 0) {
                    expandState += 3;
                    int wordIndex = 0;
                    int offset = 0;
                    words: while (true) {
                        int step = 0;
                        while (true) {
                            if (step == 0) {
                                step += 3;
                                if (offset < 16) {
                                    // Because + binds tighter than &, this is ((wordIndex >> 2) *
                                    // 4 + wordIndex) & 3, which is wordIndex itself for 0 to 3;
                                    // for example, wordIndex 3 gives 3.
                                    int slot = (wordIndex >> 2) * 4 + wordIndex & 3;
                                    try {
                                        // Packs four key bytes little-endian; the top byte's sign
                                        // bits are shifted out, so it needs no mask.
                                        roundKeys[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                                                | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        wordIndex++;
                                        // Returns to the words loop, which resets step and loads
                                        // another word; once offset reaches 16, control falls
                                        // through to the expansion.
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            int index = 4;
                            // Each slot expression equals its index (index 9 gives 2 * 4 + 1 = 9),
                            // so word i is word i - 1 XOR word i - 4.
                            while (index < 44) {
                                int previous = (index - 1 >> 2) * 4 + (index - 1 & 3);
                                try {
                                    int temp = roundKeys[previous];
                                    if (index % 4 == 0) {
                                        // At every fourth word, the previous word is rotated right
                                        // by 8, substituted through the S-box and XORed with
                                        // rcon[index / 4 - 1], so index 4 takes rcon[0] = 1 and
                                        // index 40 takes rcon[9].
                                        temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[index / 4 - 1];
                                    }
                                    roundKeys[(index >> 2) * 4 + (index & 3)] = temp ^ roundKeys[(index - 4 >> 2) * 4 + (index - 4 & 3)];
                                    index++;
                                } catch (Exception e) {
                                    continue expand;
                                }
                            }
                            break words;
                        }
                    }
                    break;
                }
                // Becomes slot 6, the seed that decode XORs with the caller hash for the starting
                // state.
                int[] seed = {};
                Object[] parts = new Object[8];
                parts[0] = sbox;
                parts[1] = table0;
                parts[2] = table1;
                parts[3] = table2;
                parts[4] = table3;
                parts[5] = roundKeys;
                parts[6] = seed;
                // The array must be in place before checkCallerHash runs, since that method stores
                // into slot 7.
                tables = parts;
                checkCallerHash();
                return;
            }
        }
    }

    // Decodes a string with a key stream seeded by the calling frame's class and method names.
    static final String decode(String encoded) {
        // Only the first call builds tables; later calls read the shared arrays without changing
        // them.
        if (tables == null) {
            initTables();
        }
        // The stack is read again on each call, so the hash reflects whichever method is at the
        // recorded depth now.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int hashCode = (stackTrace[((Integer) tables[7]).intValue()].getClassName()
                + stackTrace[((Integer) tables[7]).intValue()].getMethodName()).hashCode();
        int[] seed = (int[]) tables[6];
        // The one caller hash is XORed into all four seed words to form the starting 128-bit
        // state.
        int s0 = hashCode ^ seed[0];
        int s1 = hashCode ^ seed[1];
        int s2 = hashCode ^ seed[2];
        int s3 = hashCode ^ seed[3];
        int[] roundKeys = (int[]) tables[5];
        int[] table0 = (int[]) tables[1];
        int[] table1 = (int[]) tables[2];
        int[] table2 = (int[]) tables[3];
        int[] table3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        // toCharArray gives a fresh array, so decoding in place does not touch the argument.
        char[] chars = encoded.toCharArray();
        // A single pass; break decode exits once the position reaches the length.
        decode: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int position;
            Exception lastError;
            try {
                length = chars.length;
                position = 0;
            } catch (Exception error) {
                lastError = error;
                continue;
            }
            while (true) {
                int step;
                try {
                    if (position >= length) {
                        break decode;
                    }
                    // At positions 0, 8, 16 and so on, the current state is encrypted and replaced
                    // by the output, chaining blocks in output-feedback style, so the text must be
                    // processed from the start.
                    if (position % 8 == 0) {
                        int t0 = s0 ^ roundKeys[0];
                        int t1 = s1 ^ roundKeys[1];
                        int t2 = s2 ^ roundKeys[2];
                        int t3 = roundKeys[3] ^ s3;
                        int round;
                        // Two table rounds per pass, with round keys at 4 and 8, 12 and 16, 20 and
                        // 24, then 28 and 32; the loop leaves round at 36 for the ninth round.
                        for (round = 4; round < 36; round += 4) {
                            int u0 = table0[t0 & 0xff] ^ table1[t1 >> 8 & 0xff] ^ table2[t2 >> 16 & 0xff] ^ table3[t3 >>> 24]
                                    ^ roundKeys[round];
                            int u1 = table0[t1 & 0xff] ^ table1[t2 >> 8 & 0xff] ^ table2[t3 >> 16 & 0xff] ^ table3[t0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int u2 = table0[t2 & 0xff] ^ table1[t3 >> 8 & 0xff] ^ table2[t0 >> 16 & 0xff] ^ table3[t1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int u3 = table0[t3 & 0xff] ^ table1[t0 >> 8 & 0xff] ^ table2[t1 >> 16 & 0xff] ^ table3[t2 >>> 24]
                                    ^ roundKeys[round + 3];
                            round += 4;
                            t0 = table0[u0 & 0xff] ^ table1[u1 >> 8 & 0xff] ^ table2[u2 >> 16 & 0xff] ^ table3[u3 >>> 24]
                                    ^ roundKeys[round];
                            int mixed = table0[u1 & 0xff] ^ table1[u2 >> 8 & 0xff] ^ table2[u3 >> 16 & 0xff] ^ table3[u0 >>> 24];
                            t1 = roundKeys[round + 1] ^ mixed;
                            t2 = table0[u2 & 0xff] ^ table1[u3 >> 8 & 0xff] ^ table2[u0 >> 16 & 0xff] ^ table3[u1 >>> 24]
                                    ^ roundKeys[round + 2];
                            t3 = table0[u3 & 0xff] ^ table1[u0 >> 8 & 0xff] ^ table2[u1 >> 16 & 0xff] ^ table3[u2 >>> 24]
                                    ^ roundKeys[round + 3];
                        }
                        // The ninth round uses round keys 36 to 39.
                        int u0 = table0[t0 & 0xff] ^ table1[t1 >> 8 & 0xff] ^ table2[t2 >> 16 & 0xff] ^ table3[t3 >>> 24]
                                ^ roundKeys[round];
                        int u1 = table0[t1 & 0xff] ^ table1[t2 >> 8 & 0xff] ^ table2[t3 >> 16 & 0xff] ^ table3[t0 >>> 24]
                                ^ roundKeys[round + 1];
                        int u2 = table0[t2 & 0xff] ^ table1[t3 >> 8 & 0xff] ^ table2[t0 >> 16 & 0xff] ^ table3[t1 >>> 24]
                                ^ roundKeys[round + 2];
                        int u3 = table0[t3 & 0xff] ^ table1[t0 >> 8 & 0xff] ^ table2[t1 >> 16 & 0xff] ^ table3[t2 >>> 24]
                                ^ roundKeys[round + 3];
                        // The tenth round applies only S-box bytes, with no column mixing, and
                        // then XORs words 40 to 43; the result replaces the state.
                        int last = round + 4;
                        int w0 = sbox[u0 & 0xff] & 0xff ^ (sbox[u1 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u3 >>> 24] << 24;
                        s0 = roundKeys[last + 0] ^ w0;
                        int w1 = sbox[u1 & 0xff] & 0xff ^ (sbox[u2 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u0 >>> 24] << 24;
                        s1 = roundKeys[last + 1] ^ w1;
                        int w2 = sbox[u2 & 0xff] & 0xff ^ (sbox[u3 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u1 >>> 24] << 24;
                        s2 = roundKeys[last + 2] ^ w2;
                        int w3 = sbox[u3 & 0xff] & 0xff ^ (sbox[u0 >> 8 & 0xff] & 0xff) << 8
                                ^ (sbox[u1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[u2 >>> 24] << 24;
                        s3 = roundKeys[last + 3] ^ w3;
                    }
                    step = 0;
                } catch (Exception error) {
                    lastError = error;
                    break;
                }
                while (true) {
                    Exception stepError;
                    if (step == 0) {
                        step = 3;
                        try {
                            // Position % 8 picks the state word and the half. Even positions use
                            // bits 16 to 31, and odd positions use the low 16 bits through the
                            // char cast in ^=. For example, position 3 uses the low half of s1,
                            // and position 8 the high half of the refreshed s0.
                            switch (position % 8) {
                                case 0:
                                    chars[position] = (char) (s0 >> 16 ^ chars[position]);
                                    break;
                                case 1:
                                    chars[position] ^= s0;
                                    break;
                                case 2:
                                    chars[position] = (char) (s1 >> 16 ^ chars[position]);
                                    break;
                                case 3:
                                    chars[position] ^= s1;
                                    break;
                                case 4:
                                    chars[position] = (char) (s2 >> 16 ^ chars[position]);
                                    break;
                                case 5:
                                    chars[position] ^= s2;
                                    break;
                                case 6:
                                    chars[position] = (char) (s3 >> 16 ^ chars[position]);
                                    break;
                                case 7:
                                    chars[position] ^= s3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception caught) {
                            stepError = caught;
                            continue;
                        }
                    }
                    try {
                        // Steps to the next character; the loop above checks the length again and
                        // refreshes the state at each multiple of 8.
                        step = position + 1;
                        position = step;
                        break;
                    } catch (Exception caught) {
                        stepError = caught;
                    }
                }
            }
        }
        return new String(chars);
    }

    // Stores the stack depth of the frame whose class and method name hash matches.
    private static final void checkCallerHash() {
        // state turns nonzero only if reading or walking the stack throws an Exception, and then
        // depth 3 is stored as a fallback.
        int state = 0;
        while (true) {
            if (state != 0) {
                tables[7] = 3;
                return;
            }
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                // Scanning starts at depth 1 and stops at the first frame whose class name
                // followed by its method name hashes to the constant.
                for (int depth = 1; depth < length; depth++) {
                    StringBuilder builder = new StringBuilder();
                    int attempt = 0;
                    frame: {
                        StringBuilder appended;
                        try {
                            while (true) {
                                // Reached only after an append threw. Depth 4 is stored and the
                                // block is left; the partial name is compared, and deeper frames
                                // can still replace the 4.
                                if (attempt != 0) {
                                    tables[7] = 4;
                                    break frame;
                                }
                                try {
                                    appended = builder.append(stackTrace[depth].getClassName())
                                            .append(stackTrace[depth].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    attempt = 2;
                                }
                            }
                        } catch (Throwable e) {
                            if (builder.toString().hashCode() != -446003960) {
                                throw e;
                            }
                            tables[7] = depth;
                            return;
                        }
                        if (appended.toString().hashCode() == -446003960) {
                            tables[7] = depth;
                            return;
                        }
                        continue;
                    }
                    if (builder.toString().hashCode() == -446003960) {
                        tables[7] = depth;
                        return;
                    }
                }
            } catch (Exception e) {
                state = 2;
                continue;
            }
            // No frame matched, so slot 7 keeps its earlier value, which is 4 if an append failed.
            return;
        }
    }

    /**
     * Substitutes each byte of word through the S-box. The masks keep indices within 0 to 255, and
     * the second loop runs only if the first lookup throws.
     */
    private static final int subWord(byte[] sbox, int word) {
        int fallbackState = 0;
        int result = sbox[14] << 16;
        int state = 0;
        while (state == 0) {
            state = 3;
            int low = word & 0xff;
            try {
                int lower = sbox[low] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
                // The top byte needs no mask, as its sign-extended bits fall off the left end.
                result = sbox[word >> 24 & 0xff] << 24 | lower;
                return result;
            } catch (Exception e) {}
        }
        while (fallbackState == 0) {
            fallbackState = 2;
            int masked = word & 0x7f;
            try {
                return sbox[masked] >> 8;
            } catch (Exception e) {}
        }
        return result;
    }
}
