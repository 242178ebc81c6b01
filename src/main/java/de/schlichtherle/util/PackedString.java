package de.schlichtherle.util;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/** 
 * A simple utility to conceal text strings from the eyes of snoopers. 
 */
public final class PackedString {

    /**
     * The encoding we use for the encryption algorithm:
     * UTF8
     */
    private static final String CHARSET = new String(
    new char[] { 'U', 'T', 'F', '8'});

    private final String value;

    /** Reads up a long number from the given byte array. */
    private static final long read(final byte[] buf, int off) {
        // Reads up to 8 bytes in little-endian order. Bytes past the array end count as zero:
        // {0x01, 0x02} at offset 0 gives 0x0201.
        int len = Math.min(buf.length, off + 8);
        long l = 0;
        while (--len >= off) l = l << 8 | 0xFF & buf[len];
        return l;
    }

    /** Writes a long number to the given byte array. */
    private static final void write(long l, final byte[] buf, int off) {
        final int len = Math.min(buf.length, off + 8);
        for (int i = off; i < len; i++) {
            // The low byte is written first, matching read. Writing stops at the array end.
            buf[i] = (byte) l;
            l >>= 8;
        }
    }

    /**
     * A convenience method used to convert strings into packed strings.
     */
    private static String encode(String s) {
        // NUL characters are rejected because the constructor cuts the decoded value at the first
        // zero character.
        if (s.indexOf(0) != -1)
            throw new IllegalArgumentException(
            new PackedString(new long[] {
                2598583114197433456L ,
                -2532951909540716745L,
                1850312903926917213L,
                -7324743161950196342L,
                3319654553699491298L,
            }).toString());
        byte[] buf;
        try {
            buf = s.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        final Random r = new Random();
        long key;
        while ((key = r.nextLong()) == 0);
        // Reseeding with key makes the mask sequence reproducible from key alone. The constructor
        // does the same with longs[0].
        r.setSeed(key);
        final StringBuffer sb = new StringBuffer(
        new PackedString(new long[] {
            -6733388613909857970L,
            -557652741307719956L,
            563088487624542180L,
            5623833171491374716L,
            -2309350771052518321L,
            2627844803624578169L,
        }).toString());
        appendHex(sb, key);
        // One mask is drawn per 8-byte block. A short last block is padded with zero bytes by
        // read.
        for (int off = 0; off < buf.length; off += 8) {
            final long mask = r.nextLong();
            final long l = read(buf, off) ^ mask;
            sb.append(", ");
            appendHex(sb, l);
        }
        sb.append(new PackedString(new long[] {
            4756003162039514438L,
            -7241174029104351587L,
            2576762727660584163L,
            2432800632635846553L,
        }).toString());
        sb.append(s.replaceAll("\\\\", new PackedString(new long[] {
            7866777055383403009L,
            -5101749501440392498L,
        }).toString()).replaceAll("\"", new PackedString(new long[] {
            -8797265930671803829L,
            -5738757606858957305L,
        }).toString()));
        sb.append(new PackedString(new long[] {
            -4228881123273879289L,
            1823585417647083411L,
        }).toString());
        return sb.toString();
    }

    private static final void appendHex(StringBuffer sb, long l) {
        sb.append("0x");
        sb.append(Long.toHexString(l).toUpperCase());
        sb.append('L');
    }

    /**
     * Constructs a new packed string containing the bytes of the given 
     * {@code longs} decrypted with a random number generator seeded with
     * the long read at the array index zero.
     * 
     * @throws AssertionError Should never occur.
     */
    public PackedString(final long[] longs) {
        // longs[0] is the seed, and each further long yields 8 bytes. Three longs give a 16-byte
        // buffer.
        final int len = longs.length - 1;
        final byte[] buf = new byte[len * 8];
        final Random r = new Random(longs[0]);
        for (int i = 0; i < len;) {
            final long mask = r.nextLong();
            // i is incremented before use, so the first pass reads longs[1].
            final long l = longs[++i] ^ mask;
            // Subtraction binds tighter than the shift, so this is (i - 1) * 8, the block offset.
            write(l, buf, i - 1 << 3);
        }
        String value;
        try {
            value = new String(buf, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        // Padding zero bytes decode to NUL characters. Everything from the first one on is cut
        // off.
        final int off = value.indexOf(0);
        if (off != -1) value = value.substring(0, off);
        this.value = value;
    }

    /** Returns the unpacked contents of this packed string. */
    public final String toString() {
        return value;
    }
}
