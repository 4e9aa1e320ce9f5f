/*
 * Turns a string back into readable text using a keystream built from AES-style rounds. On the
 * first call, initState builds the S-box, four column tables and a 44-word expanded key and stores
 * them in the shared state array. findCallerIndex then records one stack depth in that array.
 * decrypt seeds a 128-bit block from the frame at that depth, encrypts the block again every eight
 * characters and XORs it into the characters. Because the last step is an XOR, running it twice
 * with the same caller and state gives back the input. The slot order (0 S-box, 1–4 tables, 5
 * round keys, 6 seed constants, 7 stack index) is fixed, so the writer and the reader must agree
 * on it.
 */
package com.dorbefen.locationmanager.scheduler;

public class ScheduleAlarmReceiver$Schedule
{
  /**
   * Null until the first decrypt call. initState fills it in one assignment at its end, and
   * findCallerIndex then writes slot 7.
   */
  private static Object[] state;

  static final String decrypt(String input)
  {
    if (state == null)
    {
      initState();
    }
    // The keystream is seeded from the hash of the calling class and method
    StackTraceElement[] elements = Thread.currentThread().getStackTrace();
    // The depth stored in state[7] chooses which stack entry's class name plus method name is
    // hashed. The output therefore depends on which method calls decrypt and how deep that frame
    // sits.
    int caller = (elements[((Integer) state[7]).intValue()].getClassName()
        + elements[((Integer) state[7]).intValue()].getMethodName()).hashCode();
    int[] constants = (int[]) state[6];
    // Each of the four block words is the caller hash XORed with one constant from state[6]. This
    // block is the input to the first encryption, at index 0.
    int word0 = caller ^ constants[0];
    int word1 = caller ^ constants[1];
    int word2 = caller ^ constants[2];
    int word3 = caller ^ constants[3];
    int[] keys = (int[]) state[5];
    int[] Te0 = (int[]) state[1];
    int[] Te1 = (int[]) state[2];
    int[] Te2 = (int[]) state[3];
    int[] Te3 = (int[]) state[4];
    byte[] SBox = (byte[]) state[0];
    char[] CBytes = input.toCharArray();
    // The labeled one-pass loop and the try blocks only route control. Breaking out to decode ends
    // the work, and the char array changed in place is returned.
    decode: for (int pass = 0; pass == 0; pass = 1)
    {
      int length;
      int index;
      Exception error;
      try
      {
        length = CBytes.length;
        index = 0;
      }
      catch (Exception e)
      {
        error = e;
        continue;
      }
      while (true)
      {
        int step;
        try
        {
          if (index >= length)
          {
            break decode;
          }
          // Every eight characters the keystream block is encrypted again
          if (index % 8 == 0)
          {
            // The first round-key addition uses keys 0–3 and takes in the words left by the
            // previous block. Each block is therefore the encryption of the one before, starting
            // from the seed.
            int t0 = word0 ^ keys[0];
            int t1 = word1 ^ keys[1];
            int t2 = word2 ^ keys[2];
            int t3 = keys[3] ^ word3;
            int round;
            // Each pass runs two full rounds, because round also grows by 4 inside the body.
            // Passes start at 4, 12, 20 and 28, use keys 4 to 35 and leave round at 36.
            for (round = 4; round < 36; round += 4)
            {
              // A full round takes byte 0 of one word, byte 1 of the next, byte 2 and byte 3 of
              // the following words through Te0 to Te3 and adds the round key. Drawing bytes from
              // rotating words is the row shift.
              int u0 = Te0[t0 & 0xff] ^ Te1[t1 >> 8 & 0xff] ^ Te2[t2 >> 16 & 0xff] ^ Te3[t3 >>> 24]
                  ^ keys[round];
              int u1 = Te0[t1 & 0xff] ^ Te1[t2 >> 8 & 0xff] ^ Te2[t3 >> 16 & 0xff] ^ Te3[t0 >>> 24]
                  ^ keys[round + 1];
              int u2 = Te0[t2 & 0xff] ^ Te1[t3 >> 8 & 0xff] ^ Te2[t0 >> 16 & 0xff] ^ Te3[t1 >>> 24]
                  ^ keys[round + 2];
              int u3 = Te0[t3 & 0xff] ^ Te1[t0 >> 8 & 0xff] ^ Te2[t1 >> 16 & 0xff] ^ Te3[t2 >>> 24]
                  ^ keys[round + 3];
              round += 4;
              t0 = Te0[u0 & 0xff] ^ Te1[u1 >> 8 & 0xff] ^ Te2[u2 >> 16 & 0xff] ^ Te3[u3 >>> 24]
                  ^ keys[round];
              int mixed = Te0[u1 & 0xff] ^ Te1[u2 >> 8 & 0xff] ^ Te2[u3 >> 16 & 0xff] ^ Te3[u0 >>> 24];
              t1 = keys[round + 1] ^ mixed;
              t2 = Te0[u2 & 0xff] ^ Te1[u3 >> 8 & 0xff] ^ Te2[u0 >> 16 & 0xff] ^ Te3[u1 >>> 24]
                  ^ keys[round + 2];
              t3 = Te0[u3 & 0xff] ^ Te1[u0 >> 8 & 0xff] ^ Te2[u1 >> 16 & 0xff] ^ Te3[u2 >>> 24]
                  ^ keys[round + 3];
            }
            // A ninth full round uses keys 36 to 39. After it, last is 40 and the final round uses
            // keys 40 to 43, the end of the 44-word schedule.
            int u0 = Te0[t0 & 0xff] ^ Te1[t1 >> 8 & 0xff] ^ Te2[t2 >> 16 & 0xff] ^ Te3[t3 >>> 24]
                ^ keys[round];
            int u1 = Te0[t1 & 0xff] ^ Te1[t2 >> 8 & 0xff] ^ Te2[t3 >> 16 & 0xff] ^ Te3[t0 >>> 24]
                ^ keys[round + 1];
            int u2 = Te0[t2 & 0xff] ^ Te1[t3 >> 8 & 0xff] ^ Te2[t0 >> 16 & 0xff] ^ Te3[t1 >>> 24]
                ^ keys[round + 2];
            int u3 = Te0[t3 & 0xff] ^ Te1[t0 >> 8 & 0xff] ^ Te2[t1 >> 16 & 0xff] ^ Te3[t2 >>> 24]
                ^ keys[round + 3];
            int last = round + 4;
            // Final round uses the plain S-box
            int sub0 = SBox[u0 & 0xff] & 0xff ^ (SBox[u1 >> 8 & 0xff] & 0xff) << 8
                ^ (SBox[u2 >> 16 & 0xff] & 0xff) << 16 ^ SBox[u3 >>> 24] << 24;
            // Writing back into word0 to word3 makes the result both this block's keystream and
            // the next block's input. The top byte needs no 0xff mask, since shifting left by 24
            // drops the sign bits.
            word0 = keys[last + 0] ^ sub0;
            int sub1 = SBox[u1 & 0xff] & 0xff ^ (SBox[u2 >> 8 & 0xff] & 0xff) << 8
                ^ (SBox[u3 >> 16 & 0xff] & 0xff) << 16 ^ SBox[u0 >>> 24] << 24;
            word1 = keys[last + 1] ^ sub1;
            int sub2 = SBox[u2 & 0xff] & 0xff ^ (SBox[u3 >> 8 & 0xff] & 0xff) << 8
                ^ (SBox[u0 >> 16 & 0xff] & 0xff) << 16 ^ SBox[u1 >>> 24] << 24;
            word2 = keys[last + 2] ^ sub2;
            int sub3 = SBox[u3 & 0xff] & 0xff ^ (SBox[u0 >> 8 & 0xff] & 0xff) << 8
                ^ (SBox[u1 >> 16 & 0xff] & 0xff) << 16 ^ SBox[u2 >>> 24] << 24;
            word3 = keys[last + 3] ^ sub3;
          }
          // Step 0 tells the inner loop to XOR the current character before index moves on.
          step = 0;
        }
        catch (Exception e)
        {
          error = e;
          break;
        }
        while (true)
        {
          Exception failure;
          if (step == 0)
          {
            step = 3;
            try
            {
              // Each keystream word covers two characters: high half, then low half
              switch (index % 8)
              {
                // Example: index 13 gives 13 % 8 = 5, so the low 16 bits of word2 are XORed in.
                // Index 12 would take word2 >> 16.
                case 0:
                  CBytes[index] = (char) (word0 >> 16 ^ CBytes[index]);
                  break;
                case 1:
                  // The compound ^= casts back to char, so only the low 16 bits of word0 are used.
                  CBytes[index] ^= word0;
                  break;
                case 2:
                  CBytes[index] = (char) (word1 >> 16 ^ CBytes[index]);
                  break;
                case 3:
                  CBytes[index] ^= word1;
                  break;
                case 4:
                  CBytes[index] = (char) (word2 >> 16 ^ CBytes[index]);
                  break;
                case 5:
                  CBytes[index] ^= word2;
                  break;
                case 6:
                  CBytes[index] = (char) (word3 >> 16 ^ CBytes[index]);
                  break;
                case 7:
                  CBytes[index] ^= word3;
                  break;
                default:
                  break;
              }
            }
            catch (Exception e)
            {
              failure = e;
              continue;
            }
          }
          try
          {
            // Moving index on and leaving to the outer loop makes the next pass check the bounds
            // and the eight-character boundary first.
            step = index + 1;
            index = step;
            break;
          }
          catch (Exception e)
          {
            failure = e;
          }
        }
      }
    }
    // The result has the same length as the input.
    return new String(CBytes);
  }

  private static final int rotateRight(int value, int distance)
  {
    int mixed = distance + value >> 24;
    // Java masks shift distances to five bits, so value << -distance shifts left by 32 - distance.
    // With distance 8 the low byte moves to the top.
    return value >>> distance | value << -distance;
  }

  /**
   * Runs each of the four bytes of word through the S-box and puts them back in the same places.
   * The later paths run only if that first lookup throws.
   */
  private static final int subWord(byte[] sbox, int word)
  {
    int fallbackPass = 0;
    int result = sbox[14] << 16;
    int pass = 0;
    while (pass == 0)
    {
      pass = 3;
      int low = word & 0xff;
      try
      {
        int lower = sbox[low] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
        result = sbox[word >> 24 & 0xff] << 24 | lower;
        return result;
      }
      catch (Exception e) {}
    }
    while (fallbackPass == 0)
    {
      fallbackPass = 2;
      int masked = word & 0x7f;
      try
      {
        return sbox[masked] >> 8;
      }
      catch (Exception e) {}
    }
    return result;
  }

  // Builds the S-box, lookup tables, round constants and expanded key
  private static final void initState()
  {
    int[] powers = new int[256];
    byte[] SBox = new byte[256];
    int[] Te0 = new int[256];
    int[] Te1 = new int[256];
    int[] Te2 = new int[256];
    int[] Te3 = new int[256];
    int[] rcon = new int[30];
    int value = 1;
    for (int i = 0; i < 256; i++)
    {
      powers[i] = value;
      // This multiplies value by 3 in GF(2^8) modulo 283 (0x11B): value XOR value doubled, where
      // (value >>> 7) * 283 clears the overflow bit. Sequence: 1, 3, 5, 15, 17.
      value ^= value << 1 ^ (value >>> 7) * 283;
    }
    SBox[0] = 99;
    int pass = 0;
    while (true)
    {
      if (pass == 0)
      {
        pass = 2;
        try
        {
          for (int i = 0; i < 255; i++)
          {
            // powers[i] times powers[255 - i] is powers[255], which is 1, so inverse is the field
            // inverse of powers[i]. Zero has no inverse, which is why SBox[0] is set apart.
            int inverse = powers[255 - i];
            // Copying the byte into bits 8 to 15 lets the right shifts by 4 to 7 act as byte
            // rotations. XORing them with 0x63 and cutting to a byte is the affine step.
            int doubled = inverse | inverse << 8;
            SBox[powers[i]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
          }
          for (int i = 0; i < 256; i++)
          {
            int s = SBox[i] & 0xff;
            int s2 = s << 1 ^ (s >>> 7) * 283;
            // Te0 packs s*2, s, s and s*3 from the low byte up. Te1 to Te3 are Te0 rotated left by
            // 8, 16 and 24 bits, and >>> -8 equals >>> 24.
            int column = (s << 8 ^ ((s ^ s2) << 24 ^ s << 16) ^ s2) & ~0;
            Te0[i] = column;
            Te1[i] = column << 8 | column >>> -8;
            Te2[i] = column << 16 | column >>> -16;
            Te3[i] = column >>> -24 | column << 24;
          }
          int rconValue = 1;
          // Repeated doublings starting at 1 give 1, 2, 4 up to 128, then 27 after reduction. Only
          // entries 0 to 9 are read, through k / 4 - 1 for k from 4 to 40.
          for (int i = 0; i < 30; i++)
          {
            rcon[i] = rconValue;
            rconValue = (rconValue >>> 7) * 283 ^ rconValue << 1;
          }
        }
        catch (Exception e)
        {
          continue;
        }
      }
      // Every path through these try blocks sets all sixteen key bytes before expansion starts.
      byte[] key = new byte[16];
      int keyPass = 0;
      while (true)
      {
        if (keyPass == 0)
        {
          keyPass++;
          try
          {
            key[0] = 0;
            key[1] = 0;
            key[2] = 0;
            key[3] = 0;
            key[4] = 0;
            key[5] = 0;
            key[6] = 0;
            key[7] = 0;
          }
          catch (Exception e)
          {
            continue;
          }
          catch (Throwable e)
          {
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
        }
        else
        {
          key[8] = 0;
          key[9] = 0;
          key[10] = 0;
          key[11] = 0;
          key[12] = 0;
          key[13] = 0;
          key[14] = 0;
          key[15] = 0;
        }
        // The first four words come from the key bytes with the lowest offset in the low byte.
        // Each later word is derived from the words before it.
        int[] roundKeys = new int[44];
        int expandPass = 0;
        expand: while (expandPass == 0)
        {
          expandPass += 3;
          int column = 0;
          int offset = 0;
          load: while (true)
          {
            int step = 0;
            while (true)
            {
              if (step == 0)
              {
                step += 3;
                if (offset < 16)
                {
                  int target = (column >> 2) * 4 + column & 3;
                  try
                  {
                    roundKeys[target] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                        | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                    offset += 4;
                    column++;
                    break;
                  }
                  catch (Exception e)
                  {
                    continue;
                  }
                }
              }
              // This is the AES-128 schedule: word k is word k-1 XOR word k-4. At each fourth k,
              // word k-1 is first rotated right by 8, passed through the S-box and XORed with
              // rcon. Example: k = 8 uses rcon[1], which is 2.
              int k = 4;
              while (k < 44)
              {
                int previous = (k - 1 >> 2) * 4 + (k - 1 & 3);
                try
                {
                  int temp = roundKeys[previous];
                  if (k % 4 == 0)
                  {
                    temp = subWord(SBox, rotateRight(temp, 8)) ^ rcon[k / 4 - 1];
                  }
                  roundKeys[(k >> 2) * 4 + (k & 3)] = temp ^ roundKeys[(k - 4 >> 2) * 4 + (k - 4 & 3)];
                  k++;
                }
                catch (Exception e)
                {
                  continue expand;
                }
              }
              break load;
            }
          }
          break;
        }
        int[] ivWords = {};
        // decrypt reads slots back in this order. Slot 7 stays null until findCallerIndex fills
        // it.
        Object[] tables = new Object[8];
        tables[0] = SBox;
        tables[1] = Te0;
        tables[2] = Te1;
        tables[3] = Te2;
        tables[4] = Te3;
        tables[5] = roundKeys;
        tables[6] = ivWords;
        state = tables;
        // This must run after state is assigned, because it writes into state[7].
        findCallerIndex();
        return;
      }
    }
  }

  // Stores the stack depth of the frame whose class and method hash matches the expected caller
  private static final void findCallerIndex()
  {
    // Walks the stack from index 1, hashing each frame's class name plus method name, and stores
    // the first index whose hash equals the fixed constant. If reading the stack throws, 3 is
    // stored. A failed append stores 4 but keeps checking later frames.
    int failed = 0;
    while (true)
    {
      if (failed != 0)
      {
        state[7] = 3;
        return;
      }
      try
      {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        int length = elements.length;
        for (int i = 1; i < length; i++)
        {
          StringBuilder builder = new StringBuilder();
          int appendFailed = 0;
          append: {
            StringBuilder appended;
            try
            {
              while (true)
              {
                if (appendFailed != 0)
                {
                  state[7] = 4;
                  break append;
                }
                try
                {
                  appended = builder.append(elements[i].getClassName())
                      .append(elements[i].getMethodName());
                  break;
                }
                catch (Exception e)
                {
                  appendFailed = 2;
                }
              }
            }
            catch (Throwable e)
            {
              if (builder.toString().hashCode() != -1566804961)
              {
                throw e;
              }
              state[7] = i;
              return;
            }
            if (appended.toString().hashCode() == -1566804961)
            {
              state[7] = i;
              return;
            }
            continue;
          }
          if (builder.toString().hashCode() == -1566804961)
          {
            state[7] = i;
            return;
          }
        }
      }
      catch (Exception e)
      {
        failed = 2;
        continue;
      }
      return;
    }
  }
}
