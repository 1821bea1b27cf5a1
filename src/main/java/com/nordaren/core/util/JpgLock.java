/*
 * Locks and unlocks camera pictures with a password. kindOf and opens can inspect a file before
 * unlock is tried. The header stores only a check of the key, so a password can be verified
 * without decoding the body.
 */
package com.nordaren.core.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * The lock a camera puts on its pictures: "XMJL", the kind of key (1 the security password,
 * 2 the owner's password of the camera), the first 8 bytes of the key's SHA-256 to check a
 * password against, then the picture XOR-ed with that SHA-256 over and over. A file without the
 * header is a plain picture (kind 0).
 */
public class JpgLock {

    public static final int KIND_SECURITY = 1;
    public static final int KIND_OWNER = 2;

    private static final byte[] MAGIC = {'X', 'M', 'J', 'L'};
    /**
     * The 4 magic bytes, 1 kind byte and 8-byte key check make a 13-byte header.
     */
    private static final int HEADER = MAGIC.length + 1 + 8;

    private static byte[] digest(String psw) {
        try {
            // A password is hashed as its UTF-8 bytes, giving a 32-byte key; every Java platform
            // must provide SHA-256, so the catch should not run.
            return MessageDigest.getInstance("SHA-256").digest(psw.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * XOR-ing twice with the same key restores the bytes, so lock and unlock share this; byte i
     * uses key byte i % 32, so byte 40 uses key byte 8.
     */
    private static byte[] xor(byte[] src, int from, byte[] key) {
        byte[] out = new byte[src.length - from];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (src[from + i] ^ key[i % key.length]);
        }
        return out;
    }

    public static byte[] lock(byte[] picture, int kind, String psw) {
        byte[] key = digest(psw);
        byte[] body = xor(picture, 0, key);
        // A 100-byte picture gives 113 bytes out.
        byte[] out = new byte[HEADER + body.length];
        System.arraycopy(MAGIC, 0, out, 0, MAGIC.length);
        out[MAGIC.length] = (byte) kind;
        System.arraycopy(key, 0, out, MAGIC.length + 1, 8);
        System.arraycopy(body, 0, out, HEADER, body.length);
        return out;
    }

    public static int kindOf(byte[] data) {
        if (data == null || data.length < HEADER || !Arrays.equals(Arrays.copyOf(data, MAGIC.length), MAGIC)) {
            return 0;
        }
        return data[MAGIC.length];
    }

    /** A null password opens nothing. */
    public static boolean opens(byte[] data, String psw) {
        return psw != null && Arrays.equals(Arrays.copyOfRange(data, MAGIC.length + 1, HEADER),
                Arrays.copyOf(digest(psw), 8));
    }

    public static byte[] unlock(byte[] data, String psw) {
        // Does no check of its own: a wrong password gives scrambled bytes rather than an error,
        // so call opens first.
        return xor(data, HEADER, digest(psw));
    }
}
