/*
 * Maps a string to one of the same length by XORing each 16-bit char with a keystream, so the same
 * keystream applied again restores the input. The keystream comes from an AES-style block cipher
 * run in output-feedback fashion. The first block is the hash of a class and method name read from
 * the call stack, XORed with seed words, and each later block is the encryption of the one before.
 * The two entry points, all and decrypt, each have their own table builder, frame finder and byte
 * substitution, but they share the static state array. Whichever runs first fills that array, and
 * both then read it.
 */
package com.dorbefen.locationmanager.data.sqlite;

public class StringDecryptor {
    /**
     * Slot layout, which all and decrypt both index by number: 0 is the S-box, 1 to 4 the round
     * tables, 5 the 44 round key words, 6 the seed, and 7 the stack depth.
     */
    private static Object[] state;

    /** Rotates right by the given number of bits. */
    private static final int rotateRight(int x, int amt) {
        int discarded = amt + x >> 24;
        // Bits shifted off the low end wrap into the top, so 0x11223344 rotated by 8 gives
        // 0x44112233.
        return ((x >>> amt) | (x << (32 - amt)));
    }


    /**
     * A new 128-bit block is made at every index divisible by 8. Its four words supply 16 bits per
     * char, so one block covers eight chars.
     */
    static final String all(String encrypted) {
        if (state == null) {
            initTables();
        }

        // The frame at depth state[7] in this call's own stack supplies the key text. The result
        // therefore depends on which class and method sit at that depth, not only on the input.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int caller = ((Integer)state[7]).intValue();
        String key = ((stackTrace[caller].getClassName() + (stackTrace[caller].getMethodName())));
        int keyHash = key.hashCode();
        int k0, k1, k2, k3;
        int d0, d1, d2, d3, d4, d5, d6, d7;

        // The same hash goes into all four seed words to form the first block.
        k0 = keyHash ^ ((int[])state[6])[0];
        k1 = keyHash ^ ((int[])state[6])[1];
        k2 = keyHash ^ ((int[])state[6])[2];
        k3 = keyHash ^ ((int[])state[6])[3];

        char[] chars = encrypted.toCharArray();

        try {
            for (int i=0,l=chars.length;i<l;i++) {
                if (i % 8 == 0) {
                    // Round key words 0 to 3 are mixed in before the first table round.
                    d0 = k0 ^ ((int[]) state[5])[0];
                    d1 = k1 ^ ((int[]) state[5])[1];
                    d2 = k2 ^ ((int[]) state[5])[2];
                    d3 = k3 ^ ((int[]) state[5])[3];

                    // Each round consumes the next four key words, and the counter reaches 44, the
                    // schedule's full length, after the final round.
                    int rk_fd = 4; // - first round already used
                    // Each pass does two rounds, alternating between d0-d3 and d4-d7. Four passes
                    // give eight rounds on key words 4 to 35.
                    for (int l_fd = 0; l_fd < 4; l_fd++) {
                        // Each output word takes the low byte of one input word, the second byte
                        // of the next, the third byte of the next and the top byte of the fourth.
                        // Each byte is looked up in its own table, the results are XORed together,
                        // and one key word is XORed in.
                        d4 = (((int[]) state[1])[d0 & 0xff]) ^
                                (((int[]) state[2])[(d1 >> 8) & 0xff]) ^
                                (((int[]) state[3])[(d2 >> 16) & 0xff]) ^
                                (((int[]) state[4])[d3 >>> 24])
                                ^
                                ((int[]) state[5])[rk_fd++];
                        d5 = (((int[]) state[1])[d1 & 0xff]) ^
                                (((int[]) state[2])[(d2 >> 8) & 0xff]) ^
                                (((int[]) state[3])[(d3 >> 16) & 0xff]) ^
                                (((int[]) state[4])[d0 >>> 24])
                                ^
                                ((int[]) state[5])[rk_fd++];
                        d6 = (((int[]) state[1])[d2 & 0xff]) ^
                                (((int[]) state[2])[(d3 >> 8) & 0xff]) ^
                                (((int[]) state[3])[(d0 >> 16) & 0xff]) ^
                                (((int[]) state[4])[d1 >>> 24])
                                ^
                                ((int[]) state[5])[rk_fd++];
                        d7 = (((int[]) state[1])[d3 & 0xff]) ^
                                (((int[]) state[2])[(d0 >> 8) & 0xff]) ^
                                (((int[]) state[3])[(d1 >> 16) & 0xff]) ^
                                (((int[]) state[4])[d2 >>> 24])
                                ^
                                ((int[]) state[5])[rk_fd++];
                        d0 = (((int[]) state[1])[d4 & 0xff]) ^
                                (((int[]) state[2])[(d5 >> 8) & 0xff]) ^
                                (((int[]) state[3])[(d6 >> 16) & 0xff]) ^
                                (((int[]) state[4])[d7 >>> 24])
                                ^
                                ((int[]) state[5])[rk_fd++];
                        d1 = (((int[]) state[1])[d5 & 0xff]) ^
                                (((int[]) state[2])[(d6 >> 8) & 0xff]) ^
                                (((int[]) state[3])[(d7 >> 16) & 0xff]) ^
                                (((int[]) state[4])[d4 >>> 24])
                                ^
                                ((int[]) state[5])[rk_fd++];
                        d2 = (((int[]) state[1])[d6 & 0xff]) ^
                                (((int[]) state[2])[(d7 >> 8) & 0xff]) ^
                                (((int[]) state[3])[(d4 >> 16) & 0xff]) ^
                                (((int[]) state[4])[d5 >>> 24])
                                ^
                                ((int[]) state[5])[rk_fd++];
                        d3 = (((int[]) state[1])[d7 & 0xff]) ^
                                (((int[]) state[2])[(d4 >> 8) & 0xff]) ^
                                (((int[]) state[3])[(d5 >> 16) & 0xff]) ^
                                (((int[]) state[4])[d6 >>> 24])
                                ^
                                ((int[]) state[5])[rk_fd++];
                    }

                    // A ninth table round, using key words 36 to 39, leaves the state in d4-d7 for
                    // the last round.
                    d4 = (((int[]) state[1])[d0 & 0xff]) ^
                            (((int[]) state[2])[(d1 >> 8) & 0xff]) ^
                            (((int[]) state[3])[(d2 >> 16) & 0xff]) ^
                            (((int[]) state[4])[d3 >>> 24])
                            ^
                            ((int[]) state[5])[rk_fd++];
                    d5 = (((int[]) state[1])[d1 & 0xff]) ^
                            (((int[]) state[2])[(d2 >> 8) & 0xff]) ^
                            (((int[]) state[3])[(d3 >> 16) & 0xff]) ^
                            (((int[]) state[4])[d0 >>> 24])
                            ^
                            ((int[]) state[5])[rk_fd++];
                    d6 = (((int[]) state[1])[d2 & 0xff]) ^
                            (((int[]) state[2])[(d3 >> 8) & 0xff]) ^
                            (((int[]) state[3])[(d0 >> 16) & 0xff]) ^
                            (((int[]) state[4])[d1 >>> 24])
                            ^
                            ((int[]) state[5])[rk_fd++];
                    d7 = (((int[]) state[1])[d3 & 0xff]) ^
                            (((int[]) state[2])[(d0 >> 8) & 0xff]) ^
                            (((int[]) state[3])[(d1 >> 16) & 0xff]) ^
                            (((int[]) state[4])[d2 >>> 24])
                            ^
                            ((int[]) state[5])[rk_fd++];


                    // The last round uses plain S-box bytes without table mixing, plus key words
                    // 40 to 43. Its result replaces k0-k3, so the next eight chars come from
                    // encrypting this block. The top byte is not masked because the shift by 24
                    // drops its sign-extended bits.
                    k0 = (
                            (((int) ((byte[]) state[0])[(d4 & 0xff)]) & 0xFF) ^
                                    (((int) ((byte[]) state[0])[((d5 >> 8) & 0xff)]) & 0xFF) << 8 ^
                                    (((int) ((byte[]) state[0])[((d6 >> 16) & 0xff)]) & 0xFF) << 16 ^
                                    ((int) ((byte[]) state[0])[(d7 >>> 24)]) << 24
                    ) ^ ((int[]) state[5])[rk_fd++];
                    k1 = (
                            (((int) ((byte[]) state[0])[(d5 & 0xff)]) & 0xFF) ^
                                    (((int) ((byte[]) state[0])[((d6 >> 8) & 0xff)]) & 0xFF) << 8 ^
                                    (((int) ((byte[]) state[0])[((d7 >> 16) & 0xff)]) & 0xFF) << 16 ^
                                    ((int) ((byte[]) state[0])[(d4 >>> 24)]) << 24
                    ) ^ ((int[]) state[5])[rk_fd++];
                    k2 = (
                            (((int) ((byte[]) state[0])[(d6 & 0xff)]) & 0xFF) ^
                                    (((int) ((byte[]) state[0])[((d7 >> 8) & 0xff)]) & 0xFF) << 8 ^
                                    (((int) ((byte[]) state[0])[((d4 >> 16) & 0xff)]) & 0xFF) << 16 ^
                                    ((int) ((byte[]) state[0])[(d5 >>> 24)]) << 24
                    ) ^ ((int[]) state[5])[rk_fd++];
                    k3 = (
                            (((int) ((byte[]) state[0])[(d7 & 0xff)]) & 0xFF) ^
                                    (((int) ((byte[]) state[0])[((d4 >> 8) & 0xff)]) & 0xFF) << 8 ^
                                    (((int) ((byte[]) state[0])[((d5 >> 16) & 0xff)]) & 0xFF) << 16 ^
                                    ((int) ((byte[]) state[0])[(d6 >>> 24)]) << 24
                    ) ^ ((int[]) state[5])[rk_fd++];
                }

                // Even positions take the upper 16 bits of a word and odd positions the lower 16,
                // in word order k0 to k3. For example, index 13 gives 13 % 8 = 5, which is the
                // lower half of k2 in the second block.
                switch (i % 8) {
                    case 0: chars[i] = ((char) (chars[i] ^ (int) (k0 >> 16))); break;
                    case 1: chars[i] = ((char) (chars[i] ^ k0)); break;
                    case 2: chars[i] = ((char) (chars[i] ^ (int) (k1 >> 16))); break;
                    case 3: chars[i] = ((char) (chars[i] ^ k1)); break;
                    case 4: chars[i] = ((char) (chars[i] ^ (int) (k2 >> 16))); break;
                    case 5: chars[i] = ((char) (chars[i] ^ k2)); break;
                    case 6: chars[i] = ((char) (chars[i] ^ (int) (k3 >> 16))); break;
                    case 7: chars[i] = ((char) (chars[i] ^ k3)); break;
                }
            }
        } catch (Exception e) {
            // a failing block leaves the remaining characters as they are
        }
        return new String(chars);
    }

    /**
     * Builds the S-box, four round tables, round constants and the key schedule into a new state
     * array, then has persist record the stack depth.
     */
    private static final void initTables() {
        int a;
        int b;

        int ROOT = 0x11B;

        int[] printLog = new int[256];
        byte[] sBox = new byte[256];
        int[] T0 = new int[256];
        int[] T1 = new int[256];
        int[] T2 = new int[256];
        int[] T3 = new int[256];
        int[] rcon = new int[30];

        int t;
        a = 1;

        // Each entry is the previous one XORed with its double, and the double folds in 0x11B
        // whenever bit 7 is set, so values stay within a byte. The first values are 1, 3, 5 and
        // 15.
        for (b = 0; b < 256; b++) {
            printLog[(b)] = a;
            a ^= (a << 1) ^ ((a >>> 7) * ROOT);
        }
        // The loop below fills only slots named by printLog entries, and that sequence starts at 1
        // and never yields 0, so slot 0 is set here.
        sBox[0] = 0x63;
        for (a = 0; a < 255; a++) {
            // Slot printLog[a] gets a value computed from the entry at the mirrored position,
            // printLog[255 - a]. Copying b into the upper byte lets the right shifts act as byte
            // rotations before the cast keeps the low byte.
            b = printLog[255 - a];

            t = (b | (b << 8));
            t = ((t ^ (t >> 4)) ^ (t >> 5) ^ (t >> 6) ^ (t >> 7)) ^ 0x63;

            sBox[(printLog[a])] = (byte) t;
        }
        for (a = 0; a < 256; a++) {
            b = sBox[a] & 0xFF;
            t = (b << 1) ^ ((b >>> 7) * ROOT);

            // From low to high, the word's bytes are t, b, b and b^t, where b is the S-box value
            // and t is its double. T1, T2 and T3 are this word rotated left by 8, 16 and 24 bits,
            // one table per byte position.
            T0[a] = (b << 8) ^ ((b ^ t) << 24 ^ b << 16) ^ t;

            T0[a] = T0[a] & -1;

            T1[a] = T0[a] << 8 | (T0[a] >>> 24);
            T2[a] = T0[a] << 16 | (T0[a] >>> (2 << 3));
            T3[a] = T0[a] << 24 | (T0[a] >>> 8);
        }


        // Each constant is the previous one doubled; past bit 7 it is XORed with 0x1b and masked
        // to a byte, so 0x80 becomes 0x1b. The schedule reads only entries 0 to 9.
        t = 0x01;

        for (a = 0; a < 30; a++) {
            rcon[a] = t;

            t <<= 1;
            if ((t & 0x100) != 0) {
                t = t ^ 0x1b;
            }
            t &= 0xff;
        }

        // placeholder key bytes
        byte[] originalK = new byte[16];

        // expand the 16 key bytes into 44 round key words
        int[] keySch = new int[44];
        int w = 0;
        // Each group of four key bytes forms one word, with the first byte lowest.
        for (int i = 0; i < 16; i += 4) {
            keySch[w++] = (originalK[i] & 0xFF)
                    | (originalK[i + 1] & 0xFF) << 8
                    | (originalK[i + 2] & 0xFF) << 16
                    | originalK[i + 3] << 24;
        }
        // For every fourth word, the previous word is rotated right by 8, substituted byte by byte
        // and XORed with the next round constant. Each word is then XORed with the word four
        // places back, giving 4 + 40 = 44 words, four per round.
        for (int i = 4; i < 44; i++) {
            int temp = keySch[i - 1];
            if (i % 4 == 0) {
                temp = unlock(sBox, rotateRight(temp, 8)) ^ rcon[i / 4 - 1];
            }
            keySch[i] = temp ^ keySch[i - 4];
        }


        int TK_[] = {};
        state = new Object[8];
        state[0] = sBox;
        state[1] = T0; state[2] = T1; state[3] = T2; state[4] = T3;
        state[5] = keySch;
        state[6] = TK_;

        // persist must run after state is assigned, since it writes slot 7 of this array.
        persist();
    }

    /**
     * Walks the stack from index 1 outward and stores in slot 7 the first depth whose class name
     * plus method name has the given hash. A frame that fails to read writes 4 and the walk goes
     * on; a failure of the walk itself writes 3.
     */
    private static final void persist() {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int i=1,l=stackTrace.length;i<l;i++) {
                StringBuilder key = new StringBuilder();
                try {
                    key.append(stackTrace[i].getClassName()).append(stackTrace[i].getMethodName());
                } catch (Exception e) {
                    state[7] = 4;
                }
                if (key.toString().hashCode() == -798039521) {
                    state[7] = i;
                    return;
                }
            }
        } catch (Exception e) {
            state[7] = 3;
        }
    }

    /**
     * Substitutes each of x's four bytes through the S-box, keeping byte order. If that throws, it
     * tries one lookup on the low seven bits shifted right by 8, and failing that it returns the
     * value preset from sBox[14].
     */
    private static final int unlock(byte[] sBox, int x)
    {
        int res = sBox[14] << 16;
        try {
            res = (sBox[((x & 0xFF))] & 0xFF) |
                    (sBox[((x >> 8) & 0xFF)] & 0xFF) << 8 |
                    (sBox[((x >> 16) & 0xFF)] & 0xFF) << 16 |
                    ((sBox[(x >> 24) & 0xFF]) << 24);
            return res;
        } catch(Exception e)  {
            // fall back to the single-byte lookup below
        }

        try  {
            return sBox[((x & 0x7F))] >> 8;
        } catch(Exception e)  {
            // keep the previous result
        }

        return (res);
    }

    // Hash of the class and method name of the stack frame to locate.
    private static final int FRAME_HASH = 170806731;

    // AES-128 key (placeholder value).
    private static final byte[] KEY = new byte[16];

    /**
     * Finds the stack frame index used to identify the caller of decrypt().
     */
    private static void locateFrame() {
        // Searches like persist, but matches FRAME_HASH, so the depth stored depends on which
        // entry point filled state. A Throwable other than an Exception ends the search at that
        // depth only if the partial name matches; otherwise it is rethrown.
        try {
            StackTraceElement[] frames = Thread.currentThread().getStackTrace();
            for (int i = 1; i < frames.length; i++) {
                StringBuilder builder = new StringBuilder();
                try {
                    builder.append(frames[i].getClassName()).append(frames[i].getMethodName());
                } catch (Exception e) {
                    state[7] = 4;
                } catch (Throwable t) {
                    if (builder.toString().hashCode() != FRAME_HASH) {
                        throw t;
                    }
                    state[7] = i;
                    return;
                }
                if (builder.toString().hashCode() == FRAME_HASH) {
                    state[7] = i;
                    return;
                }
            }
        } catch (Exception e) {
            state[7] = 3;
        }
    }

    /**
     * Same byte substitution and fallbacks as unlock, used by init's key schedule.
     */
    private static int subWord(byte[] sbox, int word) {
        int fallback = sbox[14] << 16;
        try {
            return sbox[word & 0xff] & 0xff
                    | (sbox[word >> 8 & 0xff] & 0xff) << 8
                    | (sbox[word >> 16 & 0xff] & 0xff) << 16
                    | sbox[word >> 24 & 0xff] << 24;
        } catch (Exception e) {
            try {
                return sbox[word & 0x7f] >> 8;
            } catch (Exception e2) {
                return fallback;
            }
        }
    }

    /**
     * Builds the S-box, lookup tables and round keys.
     */
    private static void init() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] roundConstants = new int[30];

        int x = 1;
        for (int i = 0; i < 256; i++) {
            powers[i] = x;
            // 283 is 0x11B, so this builds the same sequence as printLog.
            x ^= x << 1 ^ (x >>> 7) * 283;
        }
        sbox[0] = 99;
        try {
            for (int i = 0; i < 255; i++) {
                int inverse = powers[255 - i];
                int v = inverse | inverse << 8;
                sbox[powers[i]] = (byte) (v ^ (v >> 4 ^ v >> 5 ^ v >> 6 ^ v >> 7) ^ 0x63);
            }
            for (int i = 0; i < 256; i++) {
                int s = sbox[i] & 0xff;
                int doubled = s << 1 ^ (s >>> 7) * 283;
                int column = (s << 8 ^ ((s ^ doubled) << 24 ^ s << 16) ^ doubled) & ~0;
                table0[i] = column;
                // A shift count of -8 is masked to its low five bits, giving 24, so these lines
                // rotate left by 8, 16 and 24, as T1 to T3 do.
                table1[i] = column << 8 | column >>> -8;
                table2[i] = column << 16 | column >>> -16;
                table3[i] = column >>> -24 | column << 24;
            }
            int rcon = 1;
            for (int i = 0; i < 30; i++) {
                roundConstants[i] = rcon;
                // No mask is needed here: when bit 7 is set, 283 clears the bit 8 made by the
                // shift, so 0x80 gives 0x1b.
                rcon = (rcon >>> 7) * 283 ^ rcon << 1;
            }
        } catch (Exception ignored) {
        }

        int[] roundKeys = new int[44];
        try {
            for (int word = 0, offset = 0; offset < 16; word++, offset += 4) {
                // Because + binds tighter than &, the index is ((word >> 2) * 4 + word) & 3, which
                // for word 0 to 3 is just word.
                roundKeys[(word >> 2) * 4 + word & 3] = KEY[offset] & 0xff | (KEY[offset + 1] & 0xff) << 8
                        | (KEY[offset + 2] & 0xff) << 16 | KEY[offset + 3] << 24;
            }
        } catch (Exception ignored) {
        }
        try {
            for (int i = 4; i < 44; i++) {
                // For non-negative n, (n >> 2) * 4 + (n & 3) equals n. The indexes here are
                // therefore i - 1, i and i - 4, the same recurrence as in initTables.
                int temp = roundKeys[(i - 1 >> 2) * 4 + (i - 1 & 3)];
                if (i % 4 == 0) {
                    temp = subWord(sbox, rotateRight(temp, 8)) ^ roundConstants[i / 4 - 1];
                }
                roundKeys[(i >> 2) * 4 + (i & 3)] = temp ^ roundKeys[(i - 4 >> 2) * 4 + (i - 4 & 3)];
            }
        } catch (Exception ignored) {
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
        state = values;
        // locateFrame writes slot 7, so state must already hold this array.
        locateFrame();
    }

    /**
     * Picks the low byte of a, the second byte of b, the third byte of c and the top byte of d,
     * one per table. Callers rotate the argument order to get each of the four output words.
     */
    private static int tableColumn(int[][] tables, int a, int b, int c, int d) {
        return tables[0][a & 0xff] ^ tables[1][b >> 8 & 0xff] ^ tables[2][c >> 16 & 0xff] ^ tables[3][d >>> 24];
    }

    /**
     * Makes the same byte picks as tableColumn, but through the S-box alone, for the last round.
     */
    private static int sboxColumn(byte[] sbox, int a, int b, int c, int d) {
        return sbox[a & 0xff] & 0xff ^ (sbox[b >> 8 & 0xff] & 0xff) << 8
                ^ (sbox[c >> 16 & 0xff] & 0xff) << 16 ^ sbox[d >>> 24] << 24;
    }

    static final String decrypt(String s) {
        if (state == null) {
            init();
        }
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        // The hash of the class and method name at depth state[7] in this call's stack seeds every
        // block.
        int callerHash = (frames[((Integer) state[7]).intValue()].getClassName()
                + frames[((Integer) state[7]).intValue()].getMethodName()).hashCode();
        int[] seed = (int[]) state[6];
        int block0 = callerHash ^ seed[0];
        int block1 = callerHash ^ seed[1];
        int block2 = callerHash ^ seed[2];
        int block3 = callerHash ^ seed[3];
        int[] roundKeys = (int[]) state[5];
        int[][] tables = {(int[]) state[1], (int[]) state[2], (int[]) state[3], (int[]) state[4]};
        byte[] sbox = (byte[]) state[0];
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            if (i % 8 == 0) {
                // Encrypt the current block to get the next 8 characters of keystream.
                try {
                    int c0 = block0 ^ roundKeys[0];
                    int c1 = block1 ^ roundKeys[1];
                    int c2 = block2 ^ roundKeys[2];
                    int c3 = roundKeys[3] ^ block3;
                    int round;
                    // Each pass uses key words at round and round + 4, and the loop then adds 4
                    // more. Passes therefore start at 4, 12, 20 and 28, and the loop exits with
                    // round at 36.
                    for (round = 4; round < 36; round += 4) {
                        int d0 = tableColumn(tables, c0, c1, c2, c3) ^ roundKeys[round];
                        int d1 = tableColumn(tables, c1, c2, c3, c0) ^ roundKeys[round + 1];
                        int d2 = tableColumn(tables, c2, c3, c0, c1) ^ roundKeys[round + 2];
                        int d3 = tableColumn(tables, c3, c0, c1, c2) ^ roundKeys[round + 3];
                        round += 4;
                        c0 = tableColumn(tables, d0, d1, d2, d3) ^ roundKeys[round];
                        c1 = tableColumn(tables, d1, d2, d3, d0) ^ roundKeys[round + 1];
                        c2 = tableColumn(tables, d2, d3, d0, d1) ^ roundKeys[round + 2];
                        c3 = tableColumn(tables, d3, d0, d1, d2) ^ roundKeys[round + 3];
                    }
                    // The ninth round uses words 36 to 39. The final S-box round then uses words
                    // 40 to 43, and its output becomes the next block.
                    int d0 = tableColumn(tables, c0, c1, c2, c3) ^ roundKeys[round];
                    int d1 = tableColumn(tables, c1, c2, c3, c0) ^ roundKeys[round + 1];
                    int d2 = tableColumn(tables, c2, c3, c0, c1) ^ roundKeys[round + 2];
                    int d3 = tableColumn(tables, c3, c0, c1, c2) ^ roundKeys[round + 3];
                    int last = round + 4;
                    block0 = roundKeys[last] ^ sboxColumn(sbox, d0, d1, d2, d3);
                    block1 = roundKeys[last + 1] ^ sboxColumn(sbox, d1, d2, d3, d0);
                    block2 = roundKeys[last + 2] ^ sboxColumn(sbox, d2, d3, d0, d1);
                    block3 = roundKeys[last + 3] ^ sboxColumn(sbox, d3, d0, d1, d2);
                } catch (Exception e) {
                    // A failing block ends the loop, so every char from this index on is returned
                    // unchanged.
                    break;
                }
            }
            switch (i % 8) {
                case 0:
                    // >> binds tighter than ^, so even positions take the upper 16 bits. In the
                    // odd cases, ^= casts back to char and keeps only the low 16 bits.
                    chars[i] = (char) (block0 >> 16 ^ chars[i]);
                    break;
                case 1:
                    chars[i] ^= block0;
                    break;
                case 2:
                    chars[i] = (char) (block1 >> 16 ^ chars[i]);
                    break;
                case 3:
                    chars[i] ^= block1;
                    break;
                case 4:
                    chars[i] = (char) (block2 >> 16 ^ chars[i]);
                    break;
                case 5:
                    chars[i] ^= block2;
                    break;
                case 6:
                    chars[i] = (char) (block3 >> 16 ^ chars[i]);
                    break;
                case 7:
                    chars[i] ^= block3;
                    break;
                default:
                    break;
            }
        }
        return new String(chars);
    }
}
