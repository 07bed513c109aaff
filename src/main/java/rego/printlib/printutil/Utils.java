package rego.printlib.printutil;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 功能: 十六进制文本转字节，如 "1B40" 得到 {0x1B, 0x40}
     * Case does not matter. Characters that are not hex digits, such as spaces, are skipped, so
     * "1b 40" gives the same bytes. A lone digit left at the end is dropped. null gives an empty
     * array.
     */
    public static byte[] stringToHex(String strHex) {
        if (strHex == null)
            return new byte[0];

        StringBuilder digits = new StringBuilder(strHex.length());
        for (int i = 0; i < strHex.length(); i++) {
            char c = strHex.charAt(i);
            if (Character.digit(c, 16) != -1)
                digits.append(c);
        }

        byte[] btRet = new byte[digits.length() / 2];
        for (int i = 0; i < btRet.length; i++) {
            int high = Character.digit(digits.charAt(i * 2), 16);
            int low = Character.digit(digits.charAt(i * 2 + 1), 16);
            btRet[i] = (byte) ((high << 4) | low);
        }
        return btRet;
    }

    /**
     * 功能: 字节转十六进制文本，每个字节两位大写，无分隔符，如 {0x1B, 0x40} 得到 "1B40"
     * null gives "".
     */
    public static String byteToHexStr(byte[] btData) {
        if (btData == null)
            return "";

        StringBuilder strRet = new StringBuilder(btData.length * 2);
        for (byte one : btData) {
            appendHex(strRet, one);
        }
        return strRet.toString();
    }

    /**
     * Same output as the byte[] form, for values kept in an Integer array: only the low 8 bits of
     * each element are written, and a null element is written as "00". This is the hex payload of
     * the CPCL "EG" graphic command.
     */
    public static String byteToHexStr(Integer[] btData) {
        if (btData == null)
            return "";

        StringBuilder strRet = new StringBuilder(btData.length * 2);
        for (Integer one : btData) {
            appendHex(strRet, one == null ? 0 : one.intValue());
        }
        return strRet.toString();
    }

    /**
     * 功能: 日志用，前 len 个字节转成以空格分隔的十六进制文本，如 "1B 40"
     * len is clipped to the array length; null or len <= 0 gives "".
     */
    public static String byte2HexStr(byte[] btData, int len) {
        if (btData == null || len <= 0)
            return "";
        if (len > btData.length)
            len = btData.length;

        StringBuilder strRet = new StringBuilder(len * 3);
        for (int i = 0; i < len; i++) {
            if (i > 0)
                strRet.append(' ');
            appendHex(strRet, btData[i]);
        }
        return strRet.toString();
    }

    /**
     * 功能: 生成 ESC/POS CODE128 (GS k 73) 的数据，数据前加代码集选择
     * An even number of digits, at least four, uses code set C, "{C" followed by one character
     * per digit pair with the pair's value, so "123456" becomes "{C" and the chars 12, 34, 56.
     * Anything else uses code set B: "{B", then the text with every '{' doubled, as GS k
     * requires; characters outside printable ASCII (0x20 to 0x7E) are left out. null gives "{B".
     */
    public static String MakeCode128String(String strData) {
        if (strData == null)
            return "{B";

        boolean bDigits = strData.length() >= 4 && strData.length() % 2 == 0;
        for (int i = 0; bDigits && i < strData.length(); i++) {
            char c = strData.charAt(i);
            if (c < '0' || c > '9')
                bDigits = false;
        }

        StringBuilder strRet = new StringBuilder(strData.length() + 4);
        if (bDigits) {
            strRet.append("{C");
            for (int i = 0; i < strData.length(); i += 2) {
                int iPair = (strData.charAt(i) - '0') * 10 + (strData.charAt(i + 1) - '0');
                strRet.append((char) iPair);
            }
        } else {
            strRet.append("{B");
            for (int i = 0; i < strData.length(); i++) {
                char c = strData.charAt(i);
                if (c < 0x20 || c > 0x7e)
                    continue;
                if (c == '{')
                    strRet.append('{');
                strRet.append(c);
            }
        }
        return strRet.toString();
    }

    /**
     * 功能: 保存位图到文件（调试用）
     * A relative name is put in the temporary directory, which on Android is the app's cache
     * directory. The format follows the extension: .jpg or .jpeg gives JPEG, .webp gives WEBP,
     * anything else PNG. Returns false instead of throwing when the bitmap is null or recycled or
     * the file cannot be written.
     */
    public static boolean saveBitmap(Bitmap bmp, String strName) {
        if (bmp == null || bmp.isRecycled() || strName == null || strName.length() == 0)
            return false;

        File file = new File(strName);
        if (!file.isAbsolute())
            file = new File(System.getProperty("java.io.tmpdir", "."), strName);

        String lower = strName.toLowerCase();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
            format = Bitmap.CompressFormat.JPEG;
        else if (lower.endsWith(".webp"))
            format = Bitmap.CompressFormat.WEBP;

        FileOutputStream fos = null;
        boolean bRet = false;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            fos = new FileOutputStream(file);
            bRet = bmp.compress(format, 100, fos);
            fos.flush();
        } catch (Exception e) {
            Log.d("REGOLIB", "saveBitmap failed: " + e.getMessage());
            bRet = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    bRet = false;
                }
            }
        }
        return bRet;
    }

    private static void appendHex(StringBuilder strBuf, int iValue) {
        strBuf.append(HEX_DIGITS[(iValue >> 4) & 0x0f]);
        strBuf.append(HEX_DIGITS[iValue & 0x0f]);
    }
}
