/*
 * Pins down the Strings helpers by example: formatting, padding and numeric parsing, two-byte and
 * bit-string conversion, substrings and trimming, CSV parsing and delimited fields addressed from
 * 1, escape stuffing, several Base64 forms, a reversible cipher and MD5, placeholder substitution,
 * form-pair parsing and byte-to-char conversion.
 */
package Library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringsTest {
    @Test
    public void text() {
        assertEquals("2026-03-04 05:06", Strings.SYSFORMAT(new GregorianCalendar(2026, Calendar.MARCH, 4, 5, 6).getTime(), "yyyy-MM-dd HH:mm"));
        assertEquals("3.14", Strings.SYSFORMAT(3.14159, "0.00"));
        // An integer with a radix formats in that base: 255 in base 16 is "ff", and 5 in base 2 is
        // "101".
        assertEquals("ff", Strings.SYSFORMAT(255, 16));
        assertEquals("101", Strings.SYSFORMAT(5L, 2));
        // The input is trimmed to "42" before being padded on the left with zeros to length 5.
        assertEquals("00042", Strings.PadLeft(" 42 ", 5, '0'));
        assertEquals("ab..", Strings.PadRight("ab", 4, '.'));
        // A last argument of 1 pads on the right and 0 pads on the left.
        assertEquals("700", Strings.SYSSTRADJUST("7", 3, '0', 1));
        assertEquals("007", Strings.SYSSTRADJUST("7", 3, '0', 0));

        assertEquals(255, Strings.SYSVALINT32("ff", 16));
        // Text that is not wholly numeric, such as "12a", gives 0 rather than throwing.
        assertEquals(0, Strings.SYSVALINT32("12a"));
        assertEquals(1.5, Strings.SYSVALDOUBLE("1.5"), 0);
        assertEquals(20261212L, Strings.SYSVALLONG("20261212"));
        // The low byte comes first: 0x1234 becomes 34 12, and -300, which is 0xFED4, becomes D4
        // FE.
        assertArrayEquals(new byte[] {0x34, 0x12}, Strings.SYSVALTOBIG((short) 0x1234));
        assertEquals((short) 0x1234, Strings.SYSVALFROMBIG((byte) 0x34, (byte) 0x12));
        assertArrayEquals(new byte[] {(byte) 0xD4, (byte) 0xFE}, Strings.SYSVALTOBIG((short) -300));
        // Bits are written most significant first, so 0xA5 is "10100101".
        assertEquals("10100101", Strings.SYSVALBYTETOBINARY((byte) 0xA5));
        assertEquals((byte) 0xA5, Strings.SYSVALBINARYTOBYTE("10100101"));

        // SYSSTRMID counts from 0, so 3 characters from index 2 of "abcdef" give "cde"; SYSSTRLEFT
        // clips a length beyond the text.
        assertEquals("cde", Strings.SYSSTRMID("abcdef", 2, 3));
        assertEquals("abc", Strings.SYSSTRLEFT("abc", 5));
        assertEquals("ef", Strings.SYSSTRRIGHT("abcdef", 2));
        // The 2 characters at index 1, "bc", are replaced by "XY".
        assertEquals("aXYdef", Strings.SYSSTRXMID("abcdef", 1, 2, "XY"));
        assertEquals("x", Strings.SYSSTREXTRACT(0, "<b>x</b><b>y</b>", "<b>", "</b>"));
        // TRIM2 collapses runs of spaces and trims the ends, TRIM3 also turns tabs and newlines
        // into spaces, and TOTALTRIM removes every space.
        assertEquals("a b", Strings.SYSSTRTRIM2("  a    b "));
        assertEquals("a b c", Strings.SYSSTRTRIM3("a\tb\nc"));
        assertEquals("ab", Strings.SYSSTRTOTALTRIM(" a b "));
        // Only spaces outside double quotes are replaced, so "c d" keeps its space.
        assertEquals("a_b_\"c d\"", Strings.SYSSTRREPLACE("a b \"c d\"", ' ', "_"));
        // A quoted field keeps its comma, and a backslash makes the next quote a literal.
        assertEquals(Arrays.asList("a", "b,c", "d\"e"), Strings.SYSSTRCSVPARSE("a,\"b,c\",d\\\"e", ',', '"'));

        String text = "a\\b\nc\\n";
        String stuffed = Strings.SYSSTRSTUFF(text, '\n', '\\', 'n');
        // The escape char doubles and a newline becomes backslash-n, so "a\b", newline, "c\n"
        // stuffs to "a\\b\nc\\n", keeping a literal "\n" distinct from a real newline when
        // destuffed.
        assertEquals("a\\\\b\\nc\\\\n", stuffed);
        assertEquals(text, Strings.SYSSTRDESTUFF(stuffed, '\n', '\\', 'n'));
    }

    @Test
    public void parseFamilyOnAbc() {
        assertEquals(3, Strings.SYSSTRPARSECOUNT("a|b|c", "|"));
        // An empty string counts as 0 fields, not 1.
        assertEquals(0, Strings.SYSSTRPARSECOUNT("", "|"));
        assertEquals("a", Strings.SYSSTRPARSE("a|b|c", "|", 1));
        assertEquals("b", Strings.SYSSTRPARSE("a|b|c", "|", 2));
        assertEquals("c", Strings.SYSSTRPARSE("a|b|c", "|", 3));
        // Positions start at 1, and a position past the last field gives "".
        assertEquals("", Strings.SYSSTRPARSE("a|b|c", "|", 4));
        assertEquals("a|X|c", Strings.SYSSTRPARSEREPLACE("a|b|c", "|", 2, "X"));
        assertEquals("a|b|X", Strings.SYSSTRPARSEREPLACE("a|b|c", "|", 3, "X"));
        // Replacing a field beyond the count leaves the text unchanged.
        assertEquals("a|b|c", Strings.SYSSTRPARSEREPLACE("a|b|c", "|", 5, "X"));
        // Removing a field also drops one adjacent delimiter, whether the field comes first, in
        // the middle or last, and multi-character delimiters work too.
        assertEquals("b|c", Strings.SYSSTRPARSEREMOVE("a|b|c", "|", 1));
        assertEquals("a|c", Strings.SYSSTRPARSEREMOVE("a|b|c", "|", 2));
        assertEquals("a|b", Strings.SYSSTRPARSEREMOVE("a|b|c", "|", 3));
        assertEquals("a::c", Strings.SYSSTRPARSEREMOVE("a::b::c", "::", 2));
        assertEquals("a::b", Strings.SYSSTRPARSEREMOVE("a::b::c", "::", 3));
        // FIND gives the field's position from 1, or -1 when no field matches.
        assertEquals(2, Strings.SYSSTRPARSEFIND("a|b|c", "|", "b"));
        assertEquals(-1, Strings.SYSSTRPARSEFIND("a|b|c", "|", "d"));
    }

    @Test
    public void encodings() throws Exception {
        // The trim allows whitespace after the encoded text.
        assertEquals("SGk=", Strings.SYSSTRTOBASE64("Hi").trim());
        assertEquals("Hi\u00e9", Strings.SYSSTRFROMBASE64(Strings.SYSSTRTOBASE64("Hi\u00e9")));
        for (String text : new String[] {"??>", "\u00ff\u00fe"}) {
            String url = Strings.SYSSTRTOBASE64Url(text);
            // Each indexOf is at least -1, so the sum plus 2 equals -1 only if all three
            // characters are absent; "??>" is picked because standard Base64 gives "Pz8+".
            assertEquals(-1, url.indexOf('=') + url.indexOf('+') + url.indexOf('/') + 2);
            assertEquals(text, Strings.SYSSTRFROMBASE64Url(url));
            assertEquals(text, Strings.SYSSTRFROMBASE64Url2(Strings.SYSSTRTOBASE64Url2(text)));
        }
        String lines = Strings.SYSSTRTOBASE64LB(Strings.RepeatChar('x', 100));
        // Encoded lines are wrapped at 76 characters, so the first CRLF sits at index 76 and the
        // sum is 78; decoding accepts the line breaks.
        assertEquals(78, lines.indexOf("\r\n") + 2);
        assertEquals(Strings.RepeatChar('x', 100), Strings.SYSSTRFROMBASE64(lines));

        String secret = Strings.SYSSTRENCRIPT("p4ssword", "filetool.aspx");
        assertNotEquals("p4ssword", secret);
        // Encrypting a second time with the same key restores the original, so one call serves
        // both directions.
        assertEquals("p4ssword", Strings.SYSSTRENCRIPT(secret, "filetool.aspx"));
        // The MD5 digest is returned as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Strings.MD5("abc"));

        // "{66}" is replaced by the character with code 66, which is "B".
        assertEquals("ABC", Strings.SYSSTRASCREPLACE("A{66}C"));
        Hashtable<String, String> vars = new Hashtable<>();
        vars.put("name", "Ana");
        // Unknown placeholders stay as they are.
        assertEquals("Hi Ana, {other}", Strings.SYSSTRVARREPLACE("Hi {name}, {other}", vars));
        // "{n}" is replaced by field n of the delimited text, counting from 1.
        assertEquals("b-a-c", Strings.SYSSTRREPLACEFIELDS("{2}-{1}-{3}", "a|b|c", "|"));

        NameValuePair second = Strings.NameValuePairFromString("User=ana\nCommand=DIR", "\n").get(1);
        assertEquals("Command=DIR", second.getName() + "=" + second.getValue());
        NameValuePair empty = Strings.NameValuePairFromString("User=ana\nPar1=\nPar2", "\n").get(2);
        // A pair with no equals sign gets an empty value, just as "Par1=" does.
        assertEquals("Par2=", empty.getName() + "=" + empty.getValue());
        assertEquals("\u00e9a", Strings.InputStreamToString(new ByteArrayInputStream(new byte[] {(byte) 0xE9, 'a'})));
        assertArrayEquals(new byte[] {(byte) 0xE9}, Strings.SYSSTRSTRINGTOBYTEARRAY(Strings.SYSSTRBYTEARRAYTOSTRING(new byte[] {(byte) 0xE9})));
    }
}
