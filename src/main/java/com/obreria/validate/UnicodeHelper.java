/*
 * Converts between strings and byte arrays holding two bytes per character, low byte first:
 * Byte2Unicode rebuilds each char from a byte pair and Unicode2Byte writes each char back as a
 * pair, so the two round-trip.
 */
package com.obreria.validate;

public class UnicodeHelper {
    public static String Byte2Unicode(byte[] arrByte) {
        return Byte2Unicode(arrByte, 0, arrByte.length);
    }

    public static String Byte2Unicode(byte[] arrByte, int iLen) {
        return Byte2Unicode(arrByte, 0, iLen);
    }

    /**
     * iLen is compared with the running position rather than added to iOfs, so it works as an end
     * index; bytes 0x41 0x00 give 'A'.
     */
    public static String Byte2Unicode(byte[] arrByte, int iOfs, int iLen) {
        StringBuffer sbText = new StringBuffer("");
        int iPtr = iOfs;

        // Two bytes per character, little-endian
        while (iPtr < iLen) {
            int iLo = arrByte[iPtr++];
            if (iLo < 0) {
                iLo += 256;
            }
            int iHi = arrByte[iPtr++];
            if (iHi < 0) {
                iHi += 256;
            }
            int iCode = iLo + (iHi << 8);

            sbText.append((char) iCode);
        }

        return sbText.toString();
    }

    public static byte[] Unicode2Byte(String strCode) {
        int iLen = strCode.length();

        byte arrByte[] = new byte[iLen << 1];
        int iPtr = 0;

        for (int i = 0; i < iLen; ++i) {
            char ch = strCode.charAt(i);

            arrByte[iPtr++] = (byte) (ch & 0xFF);
            arrByte[iPtr++] = (byte) (ch >> 8);
        }

        return arrByte;
    }
}
