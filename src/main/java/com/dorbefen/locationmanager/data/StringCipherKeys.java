/*
 * Decodes strings the same way StringCipher does, by XORing characters with a keystream from an
 * AES-style table cipher whose tables and expanded key initState builds once into the shared state
 * array. findCallerIndex then records the depth of a stack frame matching its own hash value,
 * -517505007, and each decrypt call seeds the cipher from the class and method name found at that
 * depth. In LocationModel, the output of this decrypt is passed straight into
 * StringCipher.decrypt, so the two classes run in sequence on every message.
 */
package com.dorbefen.locationmanager.data;

public class StringCipherKeys
{
    /**
     * Layout: slot 0 is the S-box, slots 1 to 4 the round tables, 5 the expanded key, 6 the seed
     * words and 7 the boxed stack depth; it remains null until decrypt first runs initState.
     */
    private static Object[] state;

    /**
     * Builds the S-box, the lookup tables and the round constants, expands the
     * cipher key and stores everything in {@link #state}.
     */
    private static final void initState() {
        // Entry i is 3 raised to the power i in the 256-element field, so the entry at 255 - i is
        // its inverse.
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] rcon = new int[30];
        int power = 1;
        for (int index = 0; index < 256; index++) {
            powers[index] = power;
            // Multiplication by 3: the value XOR its double, where doubling reduces by 283 when
            // bit 7 overflows; the first values are 1, 3, 5, 15, 17.
            power ^= power << 1 ^ (power >>> 7) * 283;
        }
        // Zero has no field inverse, so its S-box entry is fixed to 0x63 and the loop below covers
        // the other 255 bytes.
        sbox[0] = 99;
        int tablesBuilt = 0;
        while (true) {
            if (tablesBuilt == 0) {
                tablesBuilt = 2;
                try {
                    for (int index = 0; index < 255; index++) {
                        // Inverse of powers[index], then the affine step: with the byte copied
                        // into bits 8 to 15, shifting right by 4 to 7 rotates it, and the cast to
                        // byte keeps only the low eight bits.
                        int inverse = powers[255 - index];
                        int doubled = inverse | inverse << 8;
                        sbox[powers[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int index = 0; index < 256; index++) {
                        // Column bytes, low to high: twice the S-box value, the value, the value,
                        // three times the value; value 1 packs to 0x03010102.
                        int value = sbox[index] & 0xff;
                        int doubledValue = value << 1 ^ (value >>> 7) * 283;
                        int column = (value << 8 ^ ((value ^ doubledValue) << 24 ^ value << 16) ^ doubledValue) & ~0;
                        table0[index] = column;
                        // Rotations of that column left by 8, 16 and 24 bits; a shift by -8 is a
                        // shift by 24 since counts are taken mod 32.
                        table1[index] = column << 8 | column >>> -8;
                        table2[index] = column << 16 | column >>> -16;
                        table3[index] = column >>> -24 | column << 24;
                    }
                    // Thirty doublings starting from 1 (1, 2, 4 up to 128, then 27); only indices
                    // 0 to 9 are read during expansion.
                    int constant = 1;
                    for (int index = 0; index < 30; index++) {
                        rcon[index] = constant;
                        constant = (constant >>> 7) * 283 ^ constant << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            // Sixteen bytes of key material, packed below into expanded-key words 0 to 3.
            byte[] key = new byte[16];
            int keyLoaded = 0;
            while (true) {
                if (keyLoaded == 0) {
                    keyLoaded++;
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
                // Room for whitening plus ten rounds, four words each, 4 + 40 = 44.
                int[] KW = new int[44];
                int expanded = 0;
                expansion: while (expanded == 0) {
                    expanded += 3;
                    int wordIndex = 0;
                    int keyOffset = 0;
                    loading: while (true) {
                        int loaded = 0;
                        while (true) {
                            if (loaded == 0) {
                                loaded += 3;
                                // Each trip through the loading loop packs one more word; after
                                // four trips keyOffset is 16 and control moves on to the expansion
                                // loop.
                                if (keyOffset < 16) {
                                    int slot = (wordIndex >> 2) * 4 + wordIndex & 3;
                                    try {
                                        // Little-endian packing, byte 0 lowest; the unmasked last
                                        // byte is fine because its sign-extended bits fall beyond
                                        // bit 31.
                                        KW[slot] = key[keyOffset] & 0xff | (key[keyOffset + 1] & 0xff) << 8
                                                | (key[keyOffset + 2] & 0xff) << 16 | key[keyOffset + 3] << 24;
                                        keyOffset += 4;
                                        wordIndex++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            int word = 4;
                            while (word < 44) {
                                // (w >> 2) * 4 + (w & 3) reduces to w for non-negative w, for
                                // example 9 gives 2 * 4 + 1 = 9, so this is simply the previous
                                // word.
                                int previous = (word - 1 >> 2) * 4 + (word - 1 & 3);
                                try {
                                    int t = KW[previous];
                                    // At multiples of four the previous word is rotated a byte,
                                    // substituted byte by byte and XORed with rcon[word / 4 - 1];
                                    // word 40 uses rcon[9], the last one read.
                                    if (word % 4 == 0) {
                                        t = subWord(sbox, rotate(t, 8)) ^ rcon[word / 4 - 1];
                                    }
                                    // The new word is the (possibly transformed) previous word XOR
                                    // the word four places earlier.
                                    KW[(word >> 2) * 4 + (word & 3)] = t ^ KW[(word - 4 >> 2) * 4 + (word - 4 & 3)];
                                    word++;
                                } catch (Exception e) {
                                    continue expansion;
                                }
                            }
                            break loading;
                        }
                    }
                    break;
                }
                int[] iv = {};
                // findCallerIndex fills slot 7 after this array is published, so the call must
                // follow the assignment.
                Object[] tables = new Object[8];
                tables[0] = sbox;
                tables[1] = table0;
                tables[2] = table1;
                tables[3] = table2;
                tables[4] = table3;
                tables[5] = KW;
                tables[6] = iv;
                state = tables;
                findCallerIndex();
                return;
            }
        }
    }

    /**
     * Stores in state[7] the stack depth of the frame whose class and method name
     * match the expected hash; falls back to a fixed depth on failure.
     */
    private static final void findCallerIndex() {
        int failed = 0;
        while (true) {
            if (failed != 0) {
                // Fallback after an exception while walking the stack: depth 3.
                state[7] = 3;
                return;
            }
            try {
                StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                int length = trace.length;
                // Skips depth 0, the getStackTrace frame, and returns at the first frame whose
                // concatenated class and method names hash to the expected value.
                for (int depth = 1; depth < length; depth++) {
                    StringBuilder b = new StringBuilder();
                    int appendFailed = 0;
                    frame: {
                        StringBuilder appended;
                        try {
                            while (true) {
                                if (appendFailed != 0) {
                                    // A failed append stores depth 4 and moves on; a matching
                                    // frame found later replaces it.
                                    state[7] = 4;
                                    break frame;
                                }
                                try {
                                    appended = b.append(trace[depth].getClassName())
                                            .append(trace[depth].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    appendFailed = 2;
                                }
                            }
                        } catch (Throwable e) {
                            // A Throwable from the append is dropped only if the partial text
                            // already hashes to the expected value; any other one propagates.
                            if (b.toString().hashCode() != -517505007) {
                                throw e;
                            }
                            state[7] = depth;
                            return;
                        }
                        // A match: record this depth and stop searching.
                        if (appended.toString().hashCode() == -517505007) {
                            state[7] = depth;
                            return;
                        }
                        // Otherwise continue with the next frame; the check after this block runs
                        // only after break frame.
                        continue;
                    }
                    if (b.toString().hashCode() == -517505007) {
                        state[7] = depth;
                        return;
                    }
                }
            } catch (Exception e) {
                failed = 2;
                continue;
            }
            return;
        }
    }

    /**
     * Right rotation by n bits, with the left shift by -n acting as 32 - n; rotate(0xAABBCCDD, 8)
     * yields 0xDDAABBCC.
     */
    private static final int rotate(int input, int n) {
        int oo = input + n;
        oo >>= 24;
        int yyy = -n;
        int rr = input >>> n;
        int left = input << yyy;
        return rr | left;
    }

    /**
     * Passes all four bytes of input through the S-box, keeping each in its position; the top
     * byte's sign bits drop out past bit 31, so it needs no mask.
     */
    private static final int subWord(byte[] SBOX, int input) {
        int fallbackTried = 0;
        int w = SBOX[14] << 16;
        int attempted = 0;
        while (attempted == 0) {
            attempted = 3;
            int low = input & 0xff;
            try {
                int lower = SBOX[low] & 0xff | (SBOX[input >> 8 & 0xff] & 0xff) << 8 | (SBOX[input >> 16 & 0xff] & 0xff) << 16;
                w = SBOX[input >> 24 & 0xff] << 24 | lower;
                return w;
            } catch (Exception e) {}
        }
        while (fallbackTried == 0) {
            fallbackTried = 2;
            int masked = input & 0x7f;
            try {
                return SBOX[masked] >> 8;
            } catch (Exception e) {}
        }
        return w;
    }

    /**
     * XORs the characters with a keystream obtained by repeatedly encrypting a block
     * derived from the caller's frame; a new block is produced every 8 characters.
     */
    static final String decrypt(String word) {
        if (state == null) {
            initState();
        }
        // The frame at the stored depth supplies the hash, so output differs with the calling
        // class and method.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        int hash = (elements[((Integer) state[7]).intValue()].getClassName()
                + elements[((Integer) state[7]).intValue()].getMethodName()).hashCode();
        int[] iv = (int[]) state[6];
        // Seed words: the frame hash XOR each stored seed word, forming the first block to
        // encrypt.
        int s0 = hash ^ iv[0];
        int s1 = hash ^ iv[1];
        int s2 = hash ^ iv[2];
        int s3 = hash ^ iv[3];
        int[] KW = (int[]) state[5];
        int[] T0 = (int[]) state[1];
        int[] T1 = (int[]) state[2];
        int[] T2 = (int[]) state[3];
        int[] T3 = (int[]) state[4];
        byte[] Sbox = (byte[]) state[0];
        // toCharArray hands back a new array, so the characters are changed in place without
        // touching the input String.
        char[] chars = word.toCharArray();
        // A single pass; an exception in the setup just ends it via continue.
        outer: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int index;
            Exception error;
            try {
                length = chars.length;
                index = 0;
            } catch (Exception e) {
                error = e;
                continue;
            }
            while (true) {
                int step;
                try {
                    // Exit once every character is done.
                    if (index >= length) {
                        break outer;
                    }
                    // Blocks are refreshed at indices 0, 8, 16 and so on; each yields eight 16-bit
                    // halves, so a 17-character string needs three blocks.
                    if (index % 8 == 0) {
                        // Whitening with key words 0 to 3.
                        int t0 = s0 ^ KW[0];
                        int t1 = s1 ^ KW[1];
                        int t2 = s2 ^ KW[2];
                        int t3 = KW[3] ^ s3;
                        int round;
                        // Two rounds per iteration (keys at round and round + 4); after four
                        // iterations, eight rounds are done and round is 36.
                        for (round = 4; round < 36; round += 4) {
                            // Byte 0 of each result comes from its own word and bytes 1 to 3 from
                            // the next three words in turn; >>> 24 prevents a negative index when
                            // the top bit is set.
                            int u0 = T0[t0 & 0xff] ^ T1[t1 >> 8 & 0xff] ^ T2[t2 >> 16 & 0xff] ^ T3[t3 >>> 24]
                                    ^ KW[round];
                            int u1 = T0[t1 & 0xff] ^ T1[t2 >> 8 & 0xff] ^ T2[t3 >> 16 & 0xff] ^ T3[t0 >>> 24]
                                    ^ KW[round + 1];
                            int u2 = T0[t2 & 0xff] ^ T1[t3 >> 8 & 0xff] ^ T2[t0 >> 16 & 0xff] ^ T3[t1 >>> 24]
                                    ^ KW[round + 2];
                            int u3 = T0[t3 & 0xff] ^ T1[t0 >> 8 & 0xff] ^ T2[t1 >> 16 & 0xff] ^ T3[t2 >>> 24]
                                    ^ KW[round + 3];
                            round += 4;
                            t0 = T0[u0 & 0xff] ^ T1[u1 >> 8 & 0xff] ^ T2[u2 >> 16 & 0xff] ^ T3[u3 >>> 24]
                                    ^ KW[round];
                            int mixed = T0[u1 & 0xff] ^ T1[u2 >> 8 & 0xff] ^ T2[u3 >> 16 & 0xff] ^ T3[u0 >>> 24];
                            t1 = KW[round + 1] ^ mixed;
                            t2 = T0[u2 & 0xff] ^ T1[u3 >> 8 & 0xff] ^ T2[u0 >> 16 & 0xff] ^ T3[u1 >>> 24]
                                    ^ KW[round + 2];
                            t3 = T0[u3 & 0xff] ^ T1[u0 >> 8 & 0xff] ^ T2[u1 >> 16 & 0xff] ^ T3[u2 >>> 24]
                                    ^ KW[round + 3];
                        }
                        // Ninth full round, keys 36 to 39.
                        int u0 = T0[t0 & 0xff] ^ T1[t1 >> 8 & 0xff] ^ T2[t2 >> 16 & 0xff] ^ T3[t3 >>> 24]
                                ^ KW[round];
                        int u1 = T0[t1 & 0xff] ^ T1[t2 >> 8 & 0xff] ^ T2[t3 >> 16 & 0xff] ^ T3[t0 >>> 24]
                                ^ KW[round + 1];
                        int u2 = T0[t2 & 0xff] ^ T1[t3 >> 8 & 0xff] ^ T2[t0 >> 16 & 0xff] ^ T3[t1 >>> 24]
                                ^ KW[round + 2];
                        int u3 = T0[t3 & 0xff] ^ T1[t0 >> 8 & 0xff] ^ T2[t1 >> 16 & 0xff] ^ T3[t2 >>> 24]
                                ^ KW[round + 3];
                        // Words 40 to 43 serve as the final round keys.
                        int last = round + 4;
                        // The last round substitutes through the S-box without mixing; masks strip
                        // sign extension from the lower three bytes, while the top byte's extra
                        // bits shift away.
                        int out0 = Sbox[u0 & 0xff] & 0xff ^ (Sbox[u1 >> 8 & 0xff] & 0xff) << 8
                                ^ (Sbox[u2 >> 16 & 0xff] & 0xff) << 16 ^ Sbox[u3 >>> 24] << 24;
                        // Feeding the output back into the state makes each block the encryption
                        // of the one before it.
                        s0 = KW[last + 0] ^ out0;
                        int out1 = Sbox[u1 & 0xff] & 0xff ^ (Sbox[u2 >> 8 & 0xff] & 0xff) << 8
                                ^ (Sbox[u3 >> 16 & 0xff] & 0xff) << 16 ^ Sbox[u0 >>> 24] << 24;
                        s1 = KW[last + 1] ^ out1;
                        int out2 = Sbox[u2 & 0xff] & 0xff ^ (Sbox[u3 >> 8 & 0xff] & 0xff) << 8
                                ^ (Sbox[u0 >> 16 & 0xff] & 0xff) << 16 ^ Sbox[u1 >>> 24] << 24;
                        s2 = KW[last + 2] ^ out2;
                        int out3 = Sbox[u3 & 0xff] & 0xff ^ (Sbox[u0 >> 8 & 0xff] & 0xff) << 8
                                ^ (Sbox[u1 >> 16 & 0xff] & 0xff) << 16 ^ Sbox[u2 >>> 24] << 24;
                        s3 = KW[last + 3] ^ out3;
                    }
                    step = 0;
                } catch (Exception e) {
                    error = e;
                    break;
                }
                while (true) {
                    Exception switchError;
                    if (step == 0) {
                        step = 3;
                        try {
                            // Even positions XOR with bits 16 to 31 and odd positions with bits 0
                            // to 15 of the current word; index 3 uses the low half of s1, index 4
                            // the high half of s2. Since XOR is its own inverse, the same seed
                            // reverses the change.
                            switch (index % 8) {
                                case 0:
                                    chars[index] = (char) (s0 >> 16 ^ chars[index]);
                                    break;
                                case 1:
                                    // Narrowing through the compound assignment keeps just the low
                                    // 16 bits of s0.
                                    chars[index] ^= s0;
                                    break;
                                case 2:
                                    chars[index] = (char) (s1 >> 16 ^ chars[index]);
                                    break;
                                case 3:
                                    chars[index] ^= s1;
                                    break;
                                case 4:
                                    chars[index] = (char) (s2 >> 16 ^ chars[index]);
                                    break;
                                case 5:
                                    chars[index] ^= s2;
                                    break;
                                case 6:
                                    chars[index] = (char) (s3 >> 16 ^ chars[index]);
                                    break;
                                case 7:
                                    chars[index] ^= s3;
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            switchError = e;
                            continue;
                        }
                    }
                    try {
                        // Advances to the next character, briefly holding the index in step.
                        step = index + 1;
                        index = step;
                        break;
                    } catch (Exception e) {
                        switchError = e;
                    }
                }
            }
        }
        return new String(chars);
    }
}
