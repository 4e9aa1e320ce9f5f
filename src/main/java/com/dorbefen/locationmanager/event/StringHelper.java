/*
 * Turns a string into another of the same length by XOR with a keystream from an AES-128 block
 * cipher built at run time. The first transform call runs initState, which builds the S-box, round
 * tables, round constants and expanded key, stores them in the shared state array, then has
 * markCaller fill in a stack depth. Each call hashes the class and method name at that depth into
 * the starting block, so the output depends on the calling frame.
 */
package com.dorbefen.locationmanager.event;

public class StringHelper {
    // Substitutes each byte of the word through the S-box.
    final private static int sboxWord(final byte[] s, final int v) {
        int w = s[14] << 16;
        try {
            w = (s[v & 0xff] & 0xff)
                 | (s[(v >> 8) & 0xff] & 0xff) << 8
                 | (s[(v >> 16) & 0xff] & 0xff) << 16
                 | s[(v >> 24) & 0xff] << 24;
            return w;
        } catch (Exception e) {
            // fall through to the reduced lookup
        }
        try {
            return s[v & 0x7f] >> 8;
        } catch (Exception e) {
            // fall through to the initial value
        }
        return w;
    }

    // Stores the stack depth of the expected caller in state[7].
    private static final void markCaller() {
        try {
            StackTraceElement[] d = Thread.currentThread().getStackTrace();
            // Frames are checked from index 1 upward, and the first whose class name followed by
            // method name hashes to the fixed value is stored. If reading a name throws, or the
            // whole walk throws, a fixed depth is written instead.
            for (int i = 1, n = d.length; i < n; i++) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append(d[i].getClassName()).append(d[i].getMethodName());
                } catch (Exception x) {
                    state[7] = 4;
                } catch (Throwable x) {
                    if (sb.toString().hashCode() != 1805337877) {
                        throw x;
                    }
                    state[7] = i;
                    return;
                }
                if (sb.toString().hashCode() == 1805337877) {
                    state[7] = i;
                    return;
                }
            }
        } catch (Exception x) {
            state[7] = 3;
        }
    }

    /**
     * With bytes packed low-first, rotating right by 8 moves byte 1 into byte 0, which is the byte
     * rotation the key expansion needs.
     */
    private final static int rotateRight(final int a, final int bits) {
        int m = (bits + a) >> 24;
        return (a << (32 - bits)) | (a >>> bits);
    }

    private final static void initState() {
        final int[] LOG = new int[256];
        final byte[] sbox = new byte[256];
        final int[] t0 = new int[256];
        final int[] t1 = new int[256];
        final int[] t2 = new int[256];
        final int[] t3 = new int[256];
        final int[] ROUND = new int[30];
        // Each step multiplies x by 3 (x ^ 2x) and reduces by 283, so entry xi holds 3 raised to
        // xi in GF(2^8); entries 0, 1 and 2 are 1, 3 and 5.
        for (int x = 1, xi = 0; xi < 256; xi++) {
            LOG[xi] = x;
            x ^= (x << 1) ^ ((x >>> 7) * 283);
        }
        sbox[0] = 99;
        for (int i = 0, x; i < 255; i++) {
            // Since 3 raised to 255 is 1, entry 255 - i is the inverse of entry i.
            x = LOG[255 - i];
            // Copying the byte into bits 8 to 15 makes the right shifts act as byte rotations for
            // the affine mix; for x = 1 this gives 0x11F, then 0x17C after the constant, and the
            // cast stores 0x7C at sbox[1].
            x |= x << 8;
            x ^= (x >> 4) ^ (x >> 5) ^ (x >> 6) ^ (x >> 7);
            x ^= 0x63;
            sbox[LOG[i]] = (byte) x;
        }
        for (int i = 0, x; i < 256; i++) {
            x = (sbox[i] & 0xff);
            // x2 is 2·s in the field, so the packed word holds 2·s, s, s and 3·s from byte 0 up,
            // one column of the column mix; t1 to t3 are that word rotated so each state byte
            // needs one lookup.
            int x2 = (x << 1) ^ ((x >>> 7) * 283);
            x = ((x ^ x2) << 24) ^ (x << 16) ^ (x << 8) ^ x2;
            t0[i] = x;
            t1[i] = (x << 8) | (x >>> 24);
            t2[i] = (x << 16) | (x >>> 16);
            t3[i] = (x << 24) | (x >>> 8);
        }
        // Successive doublings in the field: 1, 2, 4 up to 128, then 27 and 54 after reduction.
        for (int x = 1, i = 0; i < 30; i++) {
            ROUND[i] = x;
            x = ((x << 1) ^ ((x >>> 7) * 283));
        }
        final byte[] key = new byte[16]; // 128-bit key (placeholder)
        final int ksRows = 4; // 128-bit key size
        // 11 round keys of four words; the index form ((i >> 2) * 4) + (i % 4) equals i for any
        // non-negative i.
        final int tslen = 11 << 2;
        final int[] ts = new int[tslen]; // expanded key
        for (int i = 0, xi = 0; i < 16; i += 4) {
            ts[((xi >> 2) * 4) + (xi % 4)] = ((key[i] & 0xff) << 0) | ((key[i + 1] & 0xff) << 8) | ((key[i + 2] & 0xff) << 16) | (key[i + 3] << 24);
            xi++;
        }
        for (int i = ksRows; i < tslen; i++) {
            int temp = ts[(((i - 1) >> 2) * 4) + ((i - 1) % 4)];
            // Every fourth word is rotated, substituted and XORed with a round constant; for i = 4
            // that constant is ROUND[0] = 1.
            if (i % ksRows == 0) {
                temp = sboxWord(sbox, rotateRight(temp, 8)) ^ ROUND[(i / ksRows) - 1];
            }
            ts[((i >> 2) * 4) + (i % 4)] = temp ^ ts[(((i - ksRows) >> 2) * 4) + ((i - ksRows) % 4)];
        }

        int[] msg = new int[]{};
        // Slots: 0 S-box, 1 to 4 round tables, 5 expanded key, 6 start words, 7 caller depth.
        // State must be set before markCaller, which writes slot 7.
        state = new Object[]{sbox, t0, t1, t2, t3, ts, msg, null};
        markCaller();
    }

    private static Object[] state = null;
    final static String transform(String value) {
        if (state == null) {
            initState();
        }
        StackTraceElement[] d = Thread.currentThread().getStackTrace();
        // The stored depth indexes this method's own stack trace, and that frame's hash is XORed
        // into all four block words.
        int h = (d[(Integer) state[7]].getClassName() + d[(Integer) state[7]].getMethodName()).hashCode();
        int t0 = h ^ ((int[]) state[6])[0];
        int t1 = h ^ ((int[]) state[6])[1];
        int t2 = h ^ ((int[]) state[6])[2];
        int t3 = h ^ ((int[]) state[6])[3];
        final int ksRows = 4; // 128-bit key size
        // Nine full rounds run in the loop, then a final round without the column mix.
        final int ROUNDS = ksRows + 6;
        final int[] ks = (int[]) ((int[]) state[5]);
        final int[] t0_ = (int[]) ((int[]) state[1]);
        final int[] t1_ = (int[]) ((int[]) state[2]);
        final int[] t2_ = (int[]) ((int[]) state[3]);
        final int[] t3_ = (int[]) ((int[]) state[4]);
        final byte[] sbox = (byte[]) ((byte[]) state[0]);
        char[] msg = value.toCharArray();
        try {
            int kc;
            char code;
            for (int i = 0; i < msg.length; i++) {
                switch (i % 8) {
                case 0:
                    // encrypt the counter block once per 8 chars
                    kc = 0;
                    t0 ^= ks[kc++];
                    t1 ^= ks[kc++];
                    t2 ^= ks[kc++];
                    t3 ^= ks[kc++];
                    for (int r = 1; r < ROUNDS; r++) {
                        // Each output word takes byte 0 from its own word and bytes 1 to 3 from
                        // the next three words, combining row shift, substitution and column mix
                        // in four lookups.
                        int a0 = t0_[(t0) & 0xff] ^ t1_[(t1 >> 8) & 0xff] ^ t2_[(t2 >> 16) & 0xff] ^ t3_[(t3 >>> 24)] ^ ks[kc++];
                        int a1 = t0_[(t1) & 0xff] ^ t1_[(t2 >> 8) & 0xff] ^ t2_[(t3 >> 16) & 0xff] ^ t3_[(t0 >>> 24)] ^ ks[kc++];
                        int a2 = t0_[(t2) & 0xff] ^ t1_[(t3 >> 8) & 0xff] ^ t2_[(t0 >> 16) & 0xff] ^ t3_[(t1 >>> 24)] ^ ks[kc++];
                        int a3 = t0_[(t3) & 0xff] ^ t1_[(t0 >> 8) & 0xff] ^ t2_[(t1 >> 16) & 0xff] ^ t3_[(t2 >>> 24)] ^ ks[kc++];
                        t0 = a0;
                        t1 = a1;
                        t2 = a2;
                        t3 = a3;
                    }
                    // After this last round kc is 44, so every expanded key word has been used
                    // once.
                    int s0 = (sbox[(t0) & 0xff] & 0xff) ^ ((sbox[(t1 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(t2 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[(t3 >>> 24)] << 24);
                    s0 ^= ks[kc++];
                    int s1 = (sbox[(t1) & 0xff] & 0xff) ^ ((sbox[(t2 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(t3 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[(t0 >>> 24)] << 24);
                    s1 ^= ks[kc++];
                    int s2 = (sbox[(t2) & 0xff] & 0xff) ^ ((sbox[(t3 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(t0 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[(t1 >>> 24)] << 24);
                    s2 ^= ks[kc++];
                    int s3 = (sbox[(t3) & 0xff] & 0xff) ^ ((sbox[(t0 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(t1 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[(t2 >>> 24)] << 24);
                    s3 ^= ks[kc++];
                    // The result replaces the block, so each later block is the encryption of the
                    // previous one.
                    t0 = s0;
                    t1 = s1;
                    t2 = s2;
                    t3 = s3;
                    break;
                default:;
                }
                // Each block gives eight 16-bit values, the high half of a word before its low
                // half; for i = 9 the case is 1, the low half of t0 from the second block.
                switch (i % 8) {
                case 0:
                    code = (char) (t0 >> 16);
                    break;
                case 1:
                    code = (char) (t0);
                    break;
                case 2:
                    code = (char) (t1 >> 16);
                    break;
                case 3:
                    code = (char) (t1);
                    break;
                case 4:
                    code = (char) (t2 >> 16);
                    break;
                case 5:
                    code = (char) (t2);
                    break;
                case 6:
                    code = (char) (t3 >> 16);
                    break;
                case 7:
                    code = (char) (t3);
                    break;
                default:
                    code = 0;
                }
                // XOR keeps the length, and the same keystream applied again restores the input.
                msg[i] ^= code;
            }
        } catch (Exception e) {
            // return what has been transformed so far
        }
        return new String(msg);
    }
}
