// Stand-in for the hwutils library's ByteUtil (not served by any registry): hex conversions.
package com.licheedev.hwutils;

public class ByteUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex of bytes[offset, offset + count), two characters a byte.
     */
    public static String bytes2HexStr(byte[] bytes, int offset, int count) {
        StringBuilder sb = new StringBuilder(count * 2);
        for (int i = offset; i < offset + count; i++) {
            sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Bytes of a hex string (either case). An odd length is read with a leading "0".
     */
    public static byte[] hexStr2bytes(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
