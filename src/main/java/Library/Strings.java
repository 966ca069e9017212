/*
 * Static text helpers: pattern-based number and date formatting, radix text, parsers that answer 0
 * on bad input, padding, substrings, 1-based field access on delimited strings, CSV splitting,
 * character stuffing, Base64 variants over ISO-8859-1 bytes, {placeholder} templates and MD5 hex.
 * The class has no fields, so no state is kept between calls. Most substring work goes through
 * SYSSTRMID2, which clamps or empties bad ranges instead of throwing, and the padding, field and
 * stuffing routines rely on that to pass unchecked indexes. SYSSTRPARSE, SYSSTRPARSEREPLACE and
 * SYSSTRPARSEREMOVE share one walk that counts fields from 1, and several helpers report caught
 * errors through Files.ERROR.
 */
package Library;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Strings {
    /*
    Functions for formatting
     */
    public static String SYSFORMAT(Date vldatNow, String vlstrFormat) {
        // Formats the date with a SimpleDateFormat pattern; an invalid pattern makes the
        // constructor throw, and the catch then falls back to Date.toString(), so a bad pattern
        // still yields text rather than an exception.
        String lcstrReturn;
        try {
            DateFormat lcclsDateFormat = new SimpleDateFormat(vlstrFormat);
            lcstrReturn = lcclsDateFormat.format(vldatNow);
        } catch (Exception e) {
            lcstrReturn = vldatNow.toString();
        }
        return lcstrReturn;
    } // SYSFORMAT

    /**
     * Applies a DecimalFormat pattern, e.g. 5 with "000" gives "005"; if the pattern is rejected
     * the plain decimal digits are returned instead. The double, long and float overloads below
     * follow the same rule.
     */
    public static String SYSFORMAT(int vlintValor, String vlstrFormat) {
        String lcstrReturn;
        try {
            NumberFormat lcclsNumberFormat = new DecimalFormat(vlstrFormat);
            lcstrReturn = lcclsNumberFormat.format(vlintValor);
        } catch (Exception e) {
            lcstrReturn = "" + vlintValor;
        }
        return lcstrReturn;
    } // SYSFORMAT

    public static String SYSFORMAT(double vldblValor, String vlstrFormat) {
        String lcstrReturn;
        try {
            DecimalFormat lcclsDecimalFormat = new DecimalFormat(vlstrFormat);
            lcstrReturn = lcclsDecimalFormat.format(vldblValor);
        } catch (Exception e) {
            lcstrReturn = "" + vldblValor;
        }
        return lcstrReturn;
    } // SYSFORMAT

    public static String SYSFORMAT(long vllngValor, String vlstrFormat) {
        String lcstrReturn;
        try {
            DecimalFormat lcclsDecimalFormat = new DecimalFormat(vlstrFormat);
            lcstrReturn = lcclsDecimalFormat.format(vllngValor);
        } catch (Exception e) {
            lcstrReturn = "" + vllngValor;
        }
        return lcstrReturn;
    } // SYSFORMAT

    public static String SYSFORMAT(float vlsinValor, String vlstrFormat) {
        String lcstrReturn;
        try {
            DecimalFormat lcclsDecimalFormat = new DecimalFormat(vlstrFormat);
            lcstrReturn = lcclsDecimalFormat.format(vlsinValor);
        } catch (Exception e) {
            lcstrReturn = "" + vlsinValor;
        }
        return lcstrReturn;
    } // SYSFORMAT

    /**
     * Gives two's-complement digits for base 2, 8 or 16 only, so -1 in base 16 becomes "ffffffff";
     * any other base falls through the switch and returns the empty string.
     */
    public static String SYSFORMAT(int vlintValor, int vlintBase) {
        String lcstrReturn = "";
        switch (vlintBase) {
            case 2:
                try {
                    lcstrReturn = Integer.toBinaryString(vlintValor);
                } catch (Exception e) {
                    lcstrReturn = "";
                }
                break;
            case 8:
                try {
                    lcstrReturn = Integer.toOctalString(vlintValor);
                } catch (Exception e) {
                    lcstrReturn = "";
                }
                break;
            case 16:
                try {
                    lcstrReturn = Integer.toHexString(vlintValor);
                } catch (Exception e) {
                    lcstrReturn = "";
                }
                break;
        }
        return lcstrReturn;
    } // SYSFORMAT

    /**
     * Long counterpart of the radix formatter; negative values use all 64 bits, so -1 in base 16
     * gives sixteen 'f' characters, and unsupported bases return "".
     */
    public static String SYSFORMAT(long vllngValor, int vlintBase) {
        String lcstrReturn = "";
        switch (vlintBase) {
            case 2:
                try {
                    lcstrReturn = Long.toBinaryString(vllngValor);
                } catch (Exception e) {
                    lcstrReturn = "";
                }
                break;
            case 8:
                try {
                    lcstrReturn = Long.toOctalString(vllngValor);
                } catch (Exception e) {
                    lcstrReturn = "";
                }
                break;
            case 16:
                try {
                    lcstrReturn = Long.toHexString(vllngValor);
                } catch (Exception e) {
                    lcstrReturn = "";
                }
                break;
        }
        return lcstrReturn;
    } // SYSFORMAT

    /**
     * A zero or negative count skips the loop and yields "", which PadLeft and PadRight rely on
     * when the text is already at least the target length.
     */
    public static String RepeatChar(char vlchrChar, int vlintCount) {
        StringBuilder lcstrTexto = new StringBuilder();
        for (int lcintI = 0; lcintI < vlintCount; lcintI++) {
            lcstrTexto.append(vlchrChar);
        }
        return lcstrTexto.toString();
    }

    // Pad Left
    public static String PadLeft(String vlstrText, int vlintLen, char vlchrChar) {
        // Trims first, then prepends (vlintLen minus trimmed length) pad chars and keeps only the
        // rightmost vlintLen characters: " 42" to 5 with '0' gives "00042", while "123456" to 4
        // gives "3456" because the pad count is negative and SYSSTRRIGHT cuts from the left.
        String lcstrText = vlstrText.trim();
        return RepeatChar(vlchrChar, vlintLen - lcstrText.length()) + Strings.SYSSTRRIGHT(lcstrText, vlintLen);
    } // PadLeft

    // Pad Right
    public static String PadRight(String vlstrText, int vlintLen, char vlchrChar) {
        // Mirror of PadLeft: SYSSTRLEFT keeps the leftmost vlintLen characters, so "abc" to 5 with
        // '*' gives "abc**" and "abcdef" to 4 gives "abcd". An empty or all-blank text becomes
        // vlintLen pad characters.
        String lcstrText = vlstrText.trim();
        return Strings.SYSSTRLEFT(lcstrText, vlintLen) + RepeatChar(vlchrChar, vlintLen - lcstrText.length());
    } // PadRight

    // Adjust
    public static String SYSSTRADJUST(String vlstrValor, int vlintLen, char vlchrCar, int vlintSide) {
        // Side 1 pads on the right and every other side value pads on the left; if padding throws,
        // as for a null text, the input is returned untouched.
        String lcstrValor = vlstrValor;
        try {
            if (vlintSide == 1) {
                lcstrValor = PadRight(lcstrValor, vlintLen, vlchrCar);
            } else {
                lcstrValor = PadLeft(lcstrValor, vlintLen, vlchrCar);
            } // if
        } catch (Exception e) {
            lcstrValor = vlstrValor;
        } // try
        return lcstrValor;
    } // SYSSTRADJUST

    /*
    Functions for parsing depending on type
     */
    //Values
    public static double SYSVALDOUBLE(String vlstrValor) {
        // The SYSVAL parsers below share one rule: null, empty or malformed text returns 0, as
        // does out-of-range text for the integer types, so 0 cannot tell a bad value from a real
        // "0". Overloads with a base use the radix parser, e.g. "ff" with 16 gives 255.
        double lcdblResp = 0;
        try {
            lcdblResp = Double.parseDouble(vlstrValor);
        } catch (Exception er) {
            lcdblResp = 0;
        }
        return lcdblResp;
    } // SYSVALDOUBLE

    public static float SYSVALFLOAT(String vlstrValor) {
        float lcsinResp = 0;
        try {
            lcsinResp = Float.parseFloat(vlstrValor);
        } catch (Exception er) {
            lcsinResp = 0;
        }
        return lcsinResp;
    } // SYSVALFLOAT

    public static int SYSVALINT32(String vlstrValor) {
        int lcintResp = 0;
        try {
            lcintResp = Integer.parseInt(vlstrValor);
        } catch (Exception er) {
            lcintResp = 0;
        }
        return lcintResp;
    } // SYSVALINT32

    public static long SYSVALLONG(String vlstrValor) {
        long lclngResp = 0L;
        try {
            lclngResp = Long.parseLong(vlstrValor);
        } catch (Exception er) {
            lclngResp = 0L;
        }
        return lclngResp;
    } // SYSVALLONG

    public static long SYSVALLONG(String vlstrValor, int vlintBase) {
        long lclngResp = 0L;
        try {
            lclngResp = Long.parseLong(vlstrValor, vlintBase);
        } catch (Exception er) {
            lclngResp = 0L;
        }
        return lclngResp;
    } // SYSVALLONG

    public static int SYSVALINT32(String vlstrValor, int vlintBase) {
        int lcintResp = 0;
        try {
            lcintResp = Integer.parseInt(vlstrValor, vlintBase);
        } catch (Exception er) {
            lcintResp = 0;
        }
        return lcintResp;
    } // SYSVALINT32

    public static short SYSVALSHORT(String vlstrValor) {
        short lcshrResp = 0;
        try {
            lcshrResp = Short.parseShort(vlstrValor);
        } catch (Exception er) {
            lcshrResp = 0;
        }
        return lcshrResp;
    } // SYSVALSHORT

    public static short SYSVALSHORT(String vlstrValor, int vlintBase) {
        short lcshrResp = 0;
        try {
            lcshrResp = Short.parseShort(vlstrValor, vlintBase);
        } catch (Exception er) {
            lcshrResp = 0;
        }
        return lcshrResp;
    } // SYSVALSHORT

    // Low-order byte first, then high-order byte
    public static byte[] SYSVALTOBIG(short vlshrValue) {
        // Packs a short into two bytes with the low-order byte at index 0: 0x1234 gives {0x34,
        // 0x12}, and -1 gives two 0xFF bytes.
        byte lcbytLo = (byte) (vlshrValue & 0xff);
        byte lcbytHi = (byte) ((vlshrValue >> 8) & 0xff);
        byte[] lcbytArray = {lcbytLo, lcbytHi};
        return lcbytArray;
    } // SYSVALTOBIG

    /**
     * The low byte is masked to 0..255 while the high byte keeps its sign, which restores negative
     * values: {0x34, 0x12} gives 18*256+52 = 4660 (0x1234) and {0xFF, 0xFF} gives -256+255 = -1,
     * so this inverts SYSVALTOBIG.
     */
    public static short SYSVALFROMBIG(byte vlbytLo, byte vlbytHi) {
        short lcshrValue;
        lcshrValue = (short) (vlbytHi * 256 + (vlbytLo & 0xff));
        return lcshrValue;
    } // SYSVALFROMBIG

    /**
     * Masks the byte to 0..255, prints it as two hex digits and looks each digit up in the
     * four-bit table: (byte)0xA5 gives "a5", then "1010" + "0101" = "10100101".
     */
    public static String SYSVALBYTETOBINARY(byte vlbytVal) {
        String[] lcstrVec = {"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"};
        String lcstrVal = String.format("%02x", vlbytVal & 0xff);
        return lcstrVec[Byte.parseByte("" + lcstrVal.charAt(0), 16)] + lcstrVec[Byte.parseByte("" + lcstrVal.charAt(1), 16)];
    } // SYSVALBYTETOBINARY

    /**
     * Parses base-2 text and keeps the low eight bits, so "10100101" (165) becomes the byte -91;
     * text that is not binary throws NumberFormatException to the caller.
     */
    public static byte SYSVALBINARYTOBYTE(String vlstrVal) {
        return (byte) Integer.parseInt(vlstrVal, 2);
    } // SYSVALBINARYTOBYTE

    /*
        String functions
    */
    public static boolean SYSSTRISNUMERIC(String vlstrValor) {
        // True only when the whole text parses as a long, so "-7" passes while "12.5", " 1", ""
        // and values beyond the long range fail.
        boolean lcbooResp = true;
        try {
            Long.parseLong(vlstrValor);
        } catch (Exception er) {
            lcbooResp = false;
        }
        return lcbooResp;
    } // SYSSTRISNUMERIC

    /**
     * Replaces vlchrCar only outside double-quoted spans. Each quote flips the state before the
     * test, so the quotes themselves are copied: a,"b,c",d with ',' and ";" gives a;"b,c";d.
     */
    public static String SYSSTRREPLACE(String vlstrTrama, char vlchrCar, String vlstrReplace) {
        boolean lcbooCom = false;
        StringBuilder lcstrSalida = new StringBuilder();
        for (char lcchrCar : vlstrTrama.toCharArray()) {
            if (lcchrCar == '\"') {
                if (lcbooCom) {
                    lcbooCom = false;
                } else {
                    lcbooCom = true;
                }
            } // if

            if (!lcbooCom) {
                if (vlchrCar == lcchrCar) {
                    lcstrSalida.append(vlstrReplace);
                } else {
                    lcstrSalida.append(lcchrCar);
                }
            } else {
                lcstrSalida.append(lcchrCar);
            } // if
        } // for
        return lcstrSalida.toString();
    } // SYSSTRREPLACE

    public static String SYSSTRTRIM2(String vlstrTrama) {
        // Splitting on single spaces leaves empty tokens inside runs of spaces; skipping them
        // collapses each run to one space, so "  a   b " gives "a b". Tabs and other whitespace
        // inside the text stay as they are.
        vlstrTrama = vlstrTrama.trim();
        StringBuilder lcstrSalida = new StringBuilder();
        String[] lcstrTramaVec = vlstrTrama.split(" ");
        for (String lcstrToken : lcstrTramaVec) {
            if (lcstrToken.length() > 0) {
                lcstrSalida.append(lcstrToken + " ");
            } // if
        } // for
        return lcstrSalida.toString().trim();
    } // SYSSTRTRIM2

    public static String SYSSTRTRIM3(String vlstrTrama) {
        // The default set treats space, tab, CR and LF as separators.
        return SYSSTRTRIM3(vlstrTrama, " \t\r\n");
    } // SYSSTRTRIM3

    public static String SYSSTRTRIM3(String vlstrTrama, String vlstrChars) {
        vlstrTrama = vlstrTrama.trim();
        StringBuilder lcstrSalida = new StringBuilder();
        // Pattern.quote puts the listed characters into the class literally, so each one splits
        // the text and becomes a space when the tokens are rejoined; "a" tab "b" gives "a b".
        String[] lcstrTramaVec = vlstrTrama.split("[" + Pattern.quote(vlstrChars) + "]");
        for (String lcstrToken : lcstrTramaVec) {
            lcstrSalida.append(lcstrToken + " ");
        } // for
        return lcstrSalida.toString().trim();
    } // SYSSTRTRIM3

    public static String SYSSTRTOTALTRIM(String vlstrTrama) {
        int lcintPos;
        String lcstrTrama = vlstrTrama.trim();
        boolean lcbooBuscando = true;
        // Each pass removes the first space still left, so the loop ends once no code-32 character
        // remains; the initial trim already dropped leading and trailing whitespace of any kind,
        // but tabs and newlines inside the text stay.
        while (lcbooBuscando) {
            lcintPos = lcstrTrama.indexOf((char) 32); // Primer blanco
            if (lcintPos == -1) {
                lcbooBuscando = false;
            } else {
                lcstrTrama = RemoveCharAt(lcstrTrama, lcintPos);
            } // if
        } // while
        return lcstrTrama;
    } // SYSSTRTOTALTRIM

    /**
     * vlintPos must lie in 0..length-1; at the length or beyond, substring(vlintPos + 1) throws
     * StringIndexOutOfBoundsException.
     */
    public static String ReplaceCharAt(String vlstrTexto, int vlintPos, char vlchrChar) {
        return vlstrTexto.substring(0, vlintPos) + vlchrChar + vlstrTexto.substring(vlintPos + 1);
    } // ReplaceCharAt

    /**
     * Same index rule as ReplaceCharAt: one character is dropped and the rest close up.
     */
    public static String RemoveCharAt(String vlstrTexto, int vlintPos) {
        return vlstrTexto.substring(0, vlintPos) + vlstrTexto.substring(vlintPos + 1);
    } // RemoveCharAt

    /**
     * Drops every occurrence of the char, where RemoveCharAt drops one position.
     */
    public static String RemoveChar(String vlstrTexto, char vlchrChar) {
        StringBuilder lcstrTexto = new StringBuilder();
        for (int lcintI = 0; lcintI < vlstrTexto.length(); lcintI++) {
            if (vlstrTexto.charAt(lcintI) != vlchrChar) {
                lcstrTexto.append(vlstrTexto.charAt(lcintI));
            }
        }
        return lcstrTexto.toString();
    } // RemoveChar

    /**
     * Splits one line into fields on vlchrSep, keeping separators that sit between quote
     * characters as text. Quote characters are dropped, and a backslash before a quote keeps it as
     * a literal quote: a,"b,c",d with ',' and '"' gives [a, b,c, d].
     */
    public static ArrayList<String> SYSSTRCSVPARSE(String vlstrTrama, char vlchrSep, char vlchrComilla) {
        ArrayList<String> lcstrSalida = new ArrayList<>();
        try {
            // The extra separator flushes the final field inside the loop, so an empty line still
            // yields one empty field.
            vlstrTrama += vlchrSep;
            // Escaped quotes become a NUL placeholder so they do not flip the quoted state; the
            // flush below turns every NUL back into the quote char, so NUL characters already in
            // the input also come out as quotes.
            vlstrTrama = vlstrTrama.replace("\\" + vlchrComilla, "" + ((char) 0));
            boolean lcbooComilla = false;
            StringBuilder lcstrCampo = new StringBuilder();
            for (char lcchrCar : vlstrTrama.toCharArray()) {
                if (lcchrCar == vlchrComilla) {
                    if (lcbooComilla) {
                        lcbooComilla = false;
                    } else {
                        lcbooComilla = true;
                    } // if
                } else if ((lcchrCar == vlchrSep) && (!lcbooComilla)) {
                    lcstrSalida.add(lcstrCampo.toString().replace("" + ((char) 0), "" + vlchrComilla));  // Add an \0 represents \" (scaped)
                    lcstrCampo = new StringBuilder();
                } else {
                    lcstrCampo.append(lcchrCar);
                } // if
            } // for
        } catch (Exception e) {
        } // try
        return lcstrSalida;
    } // SYSSTRCSVPARSE

    /**
     * XORs the low byte of each char with the cycling key char and with (index+1) % 255. Running
     * the result through again with the same key restores text whose chars are all below 128,
     * provided it starts from the first char so the position term lines up. An empty key with
     * non-empty text throws at charAt(0).
     */
    public static String SYSSTRENCRIPT(String vlstrTrama, String vlstrClave) {
        short lcshoKeyIndex = 0;
        StringBuilder lcstrSalida = new StringBuilder();
        for (int lcintI = 0; lcintI < vlstrTrama.length(); lcintI++) {
            // The XOR of sign-extended bytes is negative when bit 7 is set, and the char cast then
            // gives values from 0xFF80 up; the second pass again takes only the low byte, which is
            // why the round trip holds.
            lcstrSalida.append((char) ((byte) vlstrTrama.charAt(lcintI) ^ (byte) vlstrClave.charAt(lcshoKeyIndex) ^ (byte) ((lcintI + 1) % 255)));
            lcshoKeyIndex++;
            if (lcshoKeyIndex >= vlstrClave.length()) {
                lcshoKeyIndex = 0;
            } // if
        } // for
        return lcstrSalida.toString();
    } // SYSSTRENCRIPT

    /**
     * Returns the 1-based field vlintCont. For ("a|bb|c", "|", 2) the first separator is at 1, so
     * the field start moves to 2 and the next separator is at 4, giving chars 2..3, "bb". Field 3
     * has no closing separator and runs from 5 to the end. A count of 0, a negative count, one
     * past the last field or an empty separator gives ""; a null text is reported through
     * Files.ERROR.
     */
    public static String SYSSTRPARSE(String vlstrIn, String vlstrCarSep, int vlintCont) {
        int lcintPos, lcintLen, lcintI, lcintPosant;
        String lcstrResp = "";
        String lcstrStr = vlstrIn;

        try {
            lcintPos = lcstrStr.indexOf(vlstrCarSep);
            lcintPosant = 0;
            lcintI = 1;  // contador multi //
            lcintLen = vlstrCarSep.length();
            if (lcintLen > 0) {
                while ((lcintPos >= 0)) {
                    if (lcintI == vlintCont) {
                        lcstrResp = SYSSTRMID2(lcstrStr, lcintPosant, lcintPos);
                        break;
                    } else {
                        lcintPosant = (lcintPos + lcintLen);
                        lcintPos = lcstrStr.indexOf(vlstrCarSep, lcintPos + lcintLen);
                        lcintI++;
                    }
                }
                // lcintPos is negative here only if the separators ran out before the field was
                // reached; the counter then names the last field, which is taken only if it is the
                // one asked for.
                if (lcintPos < 0) { // el ultimo campo
                    if (vlintCont == lcintI) {
                        lcstrResp = SYSSTRMID(lcstrStr, lcintPosant);
                    } else {
                        lcstrResp = "";
                    } // if
                } // if
            } else {
                lcstrResp = "";
            } // if
        } catch (Exception er) {
            Files.ERROR("", "SYSSTRPARSE " + er.toString());
        } // try
        return lcstrResp;
    } // SYSSTRPARSE

    /**
     * Counts fields as separators plus one, so "a|b|" has 3 and text without the separator has 1;
     * empty text or an empty separator gives 0. Each search restarts after the whole separator, so
     * "|||" with "||" counts 2.
     */
    public static int SYSSTRPARSECOUNT(String vlstrIn, String vlstrCarSep) {
        int lcintPos, lcintResp, lcintLen;
        String lcstrStr;
        lcstrStr = vlstrIn;
        lcintPos = lcstrStr.indexOf(vlstrCarSep);
        lcintResp = 1;
        lcintLen = vlstrCarSep.length();
        if (lcintLen > 0) {
            if (lcstrStr.length() > 0) {
                while (lcintPos >= 0) {
                    lcintPos = lcstrStr.indexOf(vlstrCarSep, lcintPos + lcintLen);
                    lcintResp++;
                }
            } else {
                lcintResp = 0;
            }
        } else {
            lcintResp = 0;
        }
        return lcintResp;
    } // SYSSTRPARSECOUNT

    /**
     * Swaps field N for vlstrValor, keeping the separators around it and walking fields as
     * SYSSTRPARSE does. ("a|bb|c", "|", 2, "X") keeps "a|" up to field start 2, adds X and resumes
     * at the separator at 4, giving a|X|c; field 3 gives a|bb|X. A missing field or an empty
     * separator returns the input unchanged.
     */
    public static String SYSSTRPARSEREPLACE(String vlstrIn, String vlstrCarSep, int vlintCont, String vlstrValor) {
        int lcintPos, lcintPosant, lcintI, lcintLen;
        String lcstrResp, lcstrStr;

        lcstrStr = vlstrIn;
        lcintPos = lcstrStr.indexOf(vlstrCarSep);
        lcintPosant = 0;
        lcintI = 1;  // contador multi //
        lcstrResp = "";
        lcintLen = vlstrCarSep.length();
        if (lcintLen > 0) {
            while (lcintPos >= 0) {
                if (lcintI == vlintCont) {
                    // For field 1 the prefix is SYSSTRMID2 from 0 to 0, which is empty, so the
                    // value starts the result.
                    lcstrResp = SYSSTRMID2(lcstrStr, 0, lcintPosant) + vlstrValor + SYSSTRMID(lcstrStr, lcintPos);
                    break;
                } else {
                    lcintPosant = (lcintPos + lcintLen);
                    lcintPos = lcstrStr.indexOf(vlstrCarSep, lcintPos + lcintLen);
                    lcintI++;
                }
            } // while
            if (lcintPos < 0) { // el ultimo campo
                if (vlintCont == lcintI) {
                    lcstrResp = SYSSTRMID2(lcstrStr, 0, lcintPosant) + vlstrValor;
                } else {
                    lcstrResp = lcstrStr;
                } // if
            } // if
        } else {
            lcstrResp = vlstrIn;
        } // if
        return lcstrResp;
    } // SYSSTRPARSEREPLACE

    /**
     * Deletes field N with one adjoining separator: a first or middle field loses the separator
     * after it, so ("a|bb|c", "|", 2) gives a|c and field 1 gives bb|c.
     */
    public static String SYSSTRPARSEREMOVE(String vlstrIn, String vlstrCarSep, int vlintCont) {
        int lcintPos, lcintPosant, lcintI, lcintLen;
        String lcstrResp, lcstrStr;

        lcstrStr = vlstrIn;
        lcintPos = lcstrStr.indexOf(vlstrCarSep);
        lcintPosant = 0;
        lcintI = 1;  // contador multi //
        lcstrResp = "";
        lcintLen = vlstrCarSep.length();
        if (lcintLen > 0) {
            while (lcintPos >= 0) {
                if (lcintI == vlintCont) {
                    lcstrResp = SYSSTRMID2(lcstrStr, 0, lcintPosant) + SYSSTRMID(lcstrStr, lcintPos + lcintLen);
                    break;
                } else {
                    lcintPosant = (lcintPos + lcintLen);
                    lcintPos = lcstrStr.indexOf(vlstrCarSep, lcintPos + lcintLen);
                    lcintI++;
                }
            }

            if (lcintPos < 0) { // el ultimo campo
                if (vlintCont == lcintI) {
                    // The last field loses the separator before it, because the prefix stops one
                    // separator length short of the field start: field 3 gives a|bb. A
                    // single-field text asked for field 1 becomes "" since the end index is
                    // negative.
                    lcstrResp = SYSSTRMID2(lcstrStr, 0, lcintPosant - lcintLen);
                } else {
                    lcstrResp = lcstrStr;
                } // if
            } // if
        } else {
            lcstrResp = vlstrIn;
        } // if
        return lcstrResp;
    } // SYSSTRPARSEREMOVE

    /**
     * Returns the 1-based number of the first field equal to vlstrName, or -1. Wrapping the text
     * in separators lets the name, with a separator on each side, match only whole fields, first
     * and last included. ("a|bb|c", "|", "bb") searches "|a|bb|c|" and finds "|bb|" at 2; stepping
     * the separator position from 0 to 2 raises the count from 1 to 2.
     */
    public static int SYSSTRPARSEFIND(String vlstrIn, String vlstrCarSep, String vlstrName) {
        int lcintCount = -1;
        String lcstrIn = vlstrCarSep + vlstrIn + vlstrCarSep;
        int lcintPosIni = lcstrIn.indexOf(vlstrCarSep + vlstrName + vlstrCarSep);
        if (lcintPosIni >= 0) {
            lcintCount = 1;
            int lcintPos = lcstrIn.indexOf(vlstrCarSep);
            while (lcintPos < lcintPosIni) {
                lcintPos = lcstrIn.indexOf(vlstrCarSep, lcintPos + 1);
                lcintCount++;
            }
        } // if
        return lcintCount;
    } // SYSSTRPARSEFIND

    /**
     * Turns a length into an end index for SYSSTRMID2, so ("hello", 1, 3) gives "ell" and any
     * overshoot is clamped there.
     */
    public static String SYSSTRMID(String vlstrTexto, int vlintIni, int vlintLen) {
        return SYSSTRMID2(vlstrTexto, vlintIni, vlintIni + vlintLen);
    } // SYSSTRMID

    /**
     * Returns the tail from vlintIni, or "" when the start is negative or at or past the end; a
     * null text is caught, reported through Files.ERROR and also gives "".
     */
    public static String SYSSTRMID(String vlstrTexto, int vlintIni) {
        String lcstrReturn;
        try {
            if ((vlintIni >= 0) && (vlintIni < vlstrTexto.length()) && (vlstrTexto.length() != 0 )) {
                lcstrReturn = vlstrTexto.substring(vlintIni);
            } else {
                lcstrReturn = "";
            } // if
        } catch (Exception er) {
            lcstrReturn = "";
            Files.ERROR("", "SYSSTRMID " + er.toString());
        }
        return lcstrReturn;
    } // SYSSTRMID

    /**
     * Half-open range from vlintIni up to but not including vlintFin that never throws for bad
     * indexes: an end past the text is clamped, so ("hello", 1, 10) gives "ello", while an end at
     * or before the start, a start outside the text or an empty text gives "".
     */
    public static String SYSSTRMID2(String vlstrTexto, int vlintIni, int vlintFin) {
        String lcstrReturn;
        try {
            if ((vlintFin >= 0) && (vlintIni >= 0) && (vlintIni < vlstrTexto.length()) && (vlintFin > vlintIni) && (vlstrTexto.length() != 0)) {
                if (vlintFin > vlstrTexto.length()) {
                    lcstrReturn = vlstrTexto.substring(vlintIni);
                } else {
                    lcstrReturn = vlstrTexto.substring(vlintIni, vlintFin);
                }
            } else {
                lcstrReturn = "";
            }
        } catch (Exception er) {
            lcstrReturn = "";
            Files.ERROR("", "SYSSTRMID2 " + er.toString());
        }
        return lcstrReturn;
    } // SYSSTRMID2

    /**
     * A negative length gives "" and a length past the end gives the whole text.
     */
    public static String SYSSTRLEFT(String vlstrTexto, int vlintLen) {
        return (SYSSTRMID(vlstrTexto, 0, vlintLen));
    } // SYSSTRLEFT

    /**
     * Returns the last vlintLen characters, or the whole text when it is shorter; a length of 0
     * gives "" because the start then equals the text length.
     */
    public static String SYSSTRRIGHT(String vlstrTexto, int vlintLen) {
        String lcstrReturn;
        if ((vlstrTexto.length() - vlintLen) >= 0) {
            lcstrReturn = SYSSTRMID(vlstrTexto, vlstrTexto.length() - vlintLen);
        } else {
            lcstrReturn = vlstrTexto;
        }
        return lcstrReturn;
    } // SYSSTRRIGHT

    /**
     * Replaces vlintLen characters at vlintPos with vlstrToInsert: ("abcdef", 2, 3, "XY") keeps
     * "ab", inserts XY and resumes at 5, giving abXYf; a position past the end appends the insert.
     */
    public static String SYSSTRXMID(String vlstrTexto, int vlintPos, int vlintLen, String vlstrToInsert) {
        return SYSSTRMID(vlstrTexto, 0, vlintPos) + vlstrToInsert + SYSSTRMID(vlstrTexto, vlintPos + vlintLen);
    } // SYSSTRXMID

    /**
     * Returns the text between the first vlstrCar1 at or after vlintStart and the next vlstrCar2,
     * without either delimiter, or "" if one is missing; an empty vlstrCar2 runs to the end and a
     * negative start searches from 0. With "k=[v1] x", "[" and "]" the opener is at 2 and the
     * closer at 5, so 5-2-1 = 2 chars from 3 give v1.
     */
    public static String SYSSTREXTRACT(int vlintStart, String vlstrTrama, String vlstrCar1, String vlstrCar2) {
        String lsresp = "";
        int llpos1, llpos2;
        boolean lbToEnd;

        llpos1 = vlstrTrama.indexOf(vlstrCar1, (vlintStart < 0) ? 0 : vlintStart);
        if (llpos1 >= 0) {
            lbToEnd = vlstrCar2.equals("");
            if (lbToEnd) {
                llpos2 = vlstrTrama.length();
            } else {
                llpos2 = vlstrTrama.indexOf(vlstrCar2, vlstrCar1.length() + llpos1);
            }
            if (llpos2 >= 0) {
                lsresp = SYSSTRMID(vlstrTrama, vlstrCar1.length() + llpos1, (llpos2 - llpos1) - vlstrCar1.length());
            }
        }
        return lsresp;
    } // SYSSTREXTRACT

    /**
     *
     * @param vlstrTexto the array
     * @param vlintPos the position
     * @return the Validated String
     */
    public static String SYSSTRSPLITVALIDATED(String[] vlstrTexto, int vlintPos) {
        // Bounds-checked read of a split result; NameValuePairFromString uses it for lines that
        // have no '='.
        return ((vlintPos < vlstrTexto.length) && (vlintPos >= 0)) ? vlstrTexto[vlintPos] : "";
    } // SYSSTRSPLITVALIDATED

    /**
     * Escapes each C1 as C1 C1 and each CR as C1 C2, taking whichever occurs first at each step.
     */
    public static String SYSSTRSTUFF(String vlstrTexto, int CR, int C1, int C2) {
        int lcintI, lcintJ, lcintPos;
        try {
            lcintI = vlstrTexto.indexOf((char) CR);
            lcintJ = vlstrTexto.indexOf((char) C1);
            while ((lcintI >= 0) || (lcintJ >= 0)) {
                // When both are found the earlier one is handled and the C1 branch wins a tie;
                // each search resumes after the pair just written so it is not escaped again. With
                // CR '#', C1 '!' and C2 'h', a!b#c becomes a!!b#c, then a!!b!hc.
                if ((lcintJ >= 0) && ((lcintI < 0) || (lcintJ < 0) || (lcintI >= lcintJ))) {
                    vlstrTexto = SYSSTRMID(vlstrTexto, 0, lcintJ) + ((char) C1) + ((char) C1) + SYSSTRMID(vlstrTexto, lcintJ + 1);
                    lcintPos = lcintJ + 2;
                } else {
                    vlstrTexto = SYSSTRMID(vlstrTexto, 0, lcintI) + ((char) C1) + ((char) C2) + SYSSTRMID(vlstrTexto, lcintI + 1);
                    lcintPos = lcintI + 2;
                } // if
                lcintI = vlstrTexto.indexOf((char) CR, lcintPos);
                lcintJ = vlstrTexto.indexOf((char) C1, lcintPos);
            } // while
        } catch (Exception e) {
            // Any exception during the scan yields "" rather than a partly escaped text.
            vlstrTexto = "";
        } // try
        return vlstrTexto;
    } // SYSSTRSTUFF

    /**
     * Inverse of SYSSTRSTUFF: C1 C1 becomes C1 and C1 C2 becomes CR, scanning left to right and
     * resuming just after the char produced, so a!!b!hc returns to a!b#c. An exception yields "".
     */
    public static String SYSSTRDESTUFF(String vlstrTexto, int CR, int C1, int C2) {
        int lcintI, lcintJ, lcintPos;
        try {
            lcintI = vlstrTexto.indexOf("" + ((char) C1) + ((char) C2));
            lcintJ = vlstrTexto.indexOf("" + ((char) C1) + ((char) C1));
            while ((lcintI >= 0) || (lcintJ >= 0)) {
                if ((lcintJ >= 0) && ((lcintI < 0) || (lcintJ < 0) || (lcintI >= lcintJ))) { // SI EL C1C1 EXISTE
                    vlstrTexto = SYSSTRMID(vlstrTexto, 0, lcintJ) + ((char) C1) + SYSSTRMID(vlstrTexto, lcintJ + 2);
                    lcintPos = lcintJ + 1;
                } else { // si estan los 2
                    vlstrTexto = SYSSTRMID(vlstrTexto, 0, lcintI) + ((char) CR) + SYSSTRMID(vlstrTexto, lcintI + 2);
                    lcintPos = lcintI + 1;
                } // if
                lcintI = vlstrTexto.indexOf("" + ((char) C1) + ((char) C2), lcintPos);
                lcintJ = vlstrTexto.indexOf("" + ((char) C1) + ((char) C1), lcintPos);
            } // while
        } catch (Exception e) {
            vlstrTexto = "";
        } // try
        return vlstrTexto;
    } // SYSSTRDESTUFF

    /*
    BASE64
     */
    public static String SYSSTRTOBASE64(String vlstrMsg) {
        // ISO-8859-1 maps each char 0..255 to one byte, so text in that range round-trips through
        // SYSSTRFROMBASE64. Base64.DEFAULT wraps output lines at 76 characters and ends with a
        // newline. Any failure leaves "".
        String lcstrResp = "";
        byte[] lcbytVec;
        try {
            lcbytVec = vlstrMsg.getBytes("ISO-8859-1");
            lcstrResp = Base64.encodeToString(lcbytVec, Base64.DEFAULT);
        } catch (Exception er) {
        }
        return lcstrResp;
    } // SYSSTRTOBASE64

    /**
     * Malformed Base64 makes decode throw; the empty catch then leaves "".
     */
    public static String SYSSTRFROMBASE64(String vlstrMsg) {
        String lcstrResp = "";
        byte[] lcbytVec;
        try {
            if (vlstrMsg != "") {
                lcbytVec = Base64.decode(vlstrMsg, Base64.DEFAULT);
                lcstrResp = new String(lcbytVec, "ISO-8859-1");
            } else {
                lcstrResp = "";
            } // if
        } catch (Exception er) {
        }
        return lcstrResp;
    } // SYSSTRFROMBASE64

    /*This produces a URL-safe encoded string.
    The '+' and '/' characters from the normal Base64 encoding are replaced with '-' and '_' respectively,
    and '=' is replaced with '*'.*/
    public static String SYSSTRTOBASE64Url(String vlstrMsg) {
        // URL_SAFE selects the '-' and '_' alphabet, and the '=' padding is rewritten as '*';
        // lines still wrap because NO_WRAP is not set.
        String lcstrResp = "";
        byte[] lcbytVec;
        try {
            lcbytVec = vlstrMsg.getBytes("ISO-8859-1");
            lcstrResp = Base64.encodeToString(lcbytVec, Base64.URL_SAFE).replace("/", "_").replace("+", "-").replace("=", "*");
        } catch (Exception er) {
        }
        return lcstrResp;
    } // SYSSTRTOBASE64Url

    /**
     * Restores '/', '+' and '=' before decoding with the standard alphabet, which reverses
     * SYSSTRTOBASE64Url output.
     */
    public static String SYSSTRFROMBASE64Url(String vlstrMsg) {
        String lcstrResp = "";
        byte[] lcbytVec;
        try {
            if (vlstrMsg != "") {
                lcbytVec = Base64.decode(vlstrMsg.replace("_", "/").replace("-", "+").replace("*", "="), Base64.DEFAULT);
                lcstrResp = new String(lcbytVec, "ISO-8859-1");
            } else {
                lcstrResp = "";
            } // if
        } catch (Exception er) {
        }
        return lcstrResp;
    } // SYSSTRFROMBASE64Url

    /*
    URL-escaped variant:
    %2B is used for +
    %2F is used for /
    %3D is used for =
     */
    public static String SYSSTRTOBASE64Url2(String vlstrMsg) {
        // Percent-escapes any '/', '+' and '=' left in the URL-safe output, so the padding appears
        // as %3D.
        String lcstrResp = "";
        byte[] lcbytVec;
        try {
            lcbytVec = vlstrMsg.getBytes("ISO-8859-1");
            lcstrResp = Base64.encodeToString(lcbytVec, Base64.URL_SAFE).replace("/", "%2F").replace("+", "%2B").replace("=", "%3D");
        } catch (Exception er) {
        }
        return lcstrResp;
    } // SYSSTRTOBASE64Url2

    /**
     * Undoes the percent escapes, then decodes with the URL-safe alphabet.
     */
    public static String SYSSTRFROMBASE64Url2(String vlstrMsg) {
        String lcstrResp = "";
        byte[] lcbytVec;
        try {
            if (vlstrMsg != "") {
                lcbytVec = Base64.decode(vlstrMsg.replace("%2F", "/").replace("%2B", "+").replace("%3D", "="), Base64.URL_SAFE);
                lcstrResp = new String(lcbytVec, "ISO-8859-1");
            } else {
                lcstrResp = "";
            } // if
        } catch (Exception er) {
        }
        return lcstrResp;
    } // SYSSTRFROMBASE64Url2

    /**
     * CRLF makes the wrapped lines end in a carriage return and line feed instead of a lone
     * newline.
     */
    public static String SYSSTRTOBASE64LB(String vlstrMsg) {
        String lcstrResp = "";
        byte[] lcbytVec;
        try {
            lcbytVec = vlstrMsg.getBytes("ISO-8859-1");
            lcstrResp = Base64.encodeToString(lcbytVec, Base64.CRLF);
        } catch (Exception er) {
        }
        return lcstrResp;
    } // SYSSTRTOBASE64LB

    /**
     * Each byte becomes the char with the same code 0..255, matching ISO-8859-1, so multi-byte
     * text such as UTF-8 is not decoded. Closing the buffered stream also closes the stream passed
     * in. A null stream gives ""; a read error is reported through Files.ERROR and the text read
     * so far is returned.
     */
    public static String InputStreamToString(InputStream vlclsInputStream) {
        int lcintByte;
        StringBuilder lcstrOutput = new StringBuilder();

        if (vlclsInputStream != null) {
            try {
                // create a buffered stream for reading
                BufferedInputStream lcclsBufferedInputStream = new BufferedInputStream(vlclsInputStream);
                // loop until reaching the end
                do {
                    lcintByte = lcclsBufferedInputStream.read();
                    if (lcintByte != -1) {
                        lcstrOutput.append((char) lcintByte);
                    }
                } while (lcintByte != -1);

                lcclsBufferedInputStream.close();
            } catch (Exception e) {
                Files.ERROR("", e.toString());
            }
        }
        return lcstrOutput.toString();
    } // InputStreamToString

    /**
     * ISO-8859-1 maps each byte to one char and back, so this and SYSSTRSTRINGTOBYTEARRAY are
     * inverses for chars up to 255; errors are rethrown to the caller.
     */
    public static String SYSSTRBYTEARRAYTOSTRING(byte[] byteArray) throws java.lang.Exception {
        String lcstrValor = "";
        try {
            lcstrValor = new String(byteArray, "ISO-8859-1");
        } catch (java.lang.Exception exception) {
            throw exception;
        } // try
        return lcstrValor;
    } // SYSSTRBYTEARRAYTOSTRING

    public static byte[] SYSSTRSTRINGTOBYTEARRAY(String vlstrText) throws java.lang.Exception {
        byte[] byteArray = null;
        try {
            byteArray = vlstrText.getBytes("ISO-8859-1");
        } catch (java.lang.Exception exception) {
            throw exception;
        } // try
        return byteArray;
    } // SYSSTRSTRINGTOBYTEARRAY

    /*
    BUILDERS
     */
    // {K} with K=ASCII code
    public static String SYSSTRASCREPLACE(String vlstrRptData) {
        // Replaces each {n} with the char whose code is n, so "x{65}y" gives "xAy". The Matcher
        // keeps scanning the original text after the variable is reassigned, and replace changes
        // every copy of a placeholder at once, so a later match of the same placeholder finds
        // nothing left to change.
        try {
            Pattern lcclsRE = Pattern.compile("\\{(.+?)\\}");
            Matcher lcclsMC = lcclsRE.matcher(vlstrRptData);
            int lcintChar;
            while (lcclsMC.find()) {
                if (lcclsMC.groupCount() > 0) {
                    lcintChar = Strings.SYSVALINT32(lcclsMC.group(1));
                    vlstrRptData = vlstrRptData.replace("{" + lcintChar + "}", "" + ((char) lcintChar));
                } // if
            } // while
        } catch (Exception e) {
        } // try
        return vlstrRptData;
    } // SYSSTRASCREPLACE

    // {K} with K=vlclsVars key
    public static String SYSSTRVARREPLACE(String vlstrRptData, Hashtable<String, String> vlclsVars) {
        // Replaces {key} with its value from vlclsVars and leaves unknown keys as written:
        // "{a}-{b}" with only a=1 gives "1-{b}". Matching runs over the original text while
        // replacements build up in the variable.
        try {
            Pattern lcclsRE = Pattern.compile("\\{(.+?)\\}");
            Matcher lcclsMC = lcclsRE.matcher(vlstrRptData);
            String lcstrKey;
            while (lcclsMC.find()) {
                if (lcclsMC.groupCount() > 0) {
                    lcstrKey = lcclsMC.group(1);
                    if (vlclsVars.containsKey(lcstrKey)) {
                        vlstrRptData = vlstrRptData.replace("{" + lcstrKey + "}", "" + vlclsVars.get(lcstrKey));
                    } // if
                } // if
            } // while
        } catch (Exception e) {
        } // try
        return vlstrRptData;
    } //SYSSTRVARREPLACE

    // {N} with N=1-based index of the field in vlstrSource
    public static String SYSSTRREPLACEFIELDS(String vlstrText, String vlstrSource, String vlstrSep) {
        // Maps field numbers to values, so source "a;b" with ";" turns "{2}-{1}" into "b-a". The
        // separator is quoted so regex characters split literally; String.split drops trailing
        // empty fields, so their placeholders stay in the text.
        Hashtable<String, String> lcclsHashTable = new Hashtable<>();
        String[] lcstrFields = vlstrSource.split(Pattern.quote(vlstrSep));
        for (int lcintI = 0; lcintI < lcstrFields.length; lcintI++) {
            lcclsHashTable.put("" + (lcintI + 1), lcstrFields[lcintI]);
        } // for
        return SYSSTRVARREPLACE(vlstrText, lcclsHashTable);
    } // SYSSTRREPLACEFIELDS

    // key=value\nkey=value --> name/value pair
    public static List<NameValuePair> NameValuePairFromString(String vlstrTexto, String vlstrSepLines) {
        // vlstrSepLines is a regular expression. Each line is split on '=': the part before the
        // first '=' is the name and the part up to any second '=' is the value, with "" when a
        // line has no '='; empty text yields one pair with an empty name.
        List<NameValuePair> lcclsNameValuePairs = new ArrayList<>();
        String[] lcstrLines = vlstrTexto.split(vlstrSepLines);
        String lcstrValues[];
        for (String lcstrLine : lcstrLines) {
            lcstrValues = lcstrLine.split("=");
            lcclsNameValuePairs.add(new BasicNameValuePair(lcstrValues[0], SYSSTRSPLITVALIDATED(lcstrValues, 1)));
        } // for
        return lcclsNameValuePairs;
    } // NameValuePairFromString

    /**
     * Hashes the ISO-8859-1 bytes and prints the 128-bit digest in lowercase hex; BigInteger drops
     * leading zeros, so the loop pads back to 32 digits. A failure returns "".
     */
    public static String MD5(String vlstrInput) {
        String lcstrResp = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(vlstrInput.getBytes("ISO-8859-1"));
            BigInteger number = new BigInteger(1, messageDigest);
            lcstrResp = number.toString(16);
            while (lcstrResp.length() < 32) {
                lcstrResp = "0" + lcstrResp;
            }
        } catch (Exception e) {
        }
        return lcstrResp;
    } // MD5
} // Strings
