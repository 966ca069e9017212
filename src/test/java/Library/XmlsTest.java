/*
 * Checks that Xmls.XMLfromString parses text into a DOM Document and that XmlToArray lists the
 * text of each item, with the shared StringBuilder emptied on success and given an "Error "
 * message when parsing fails.
 */
package Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class XmlsTest {
    @Test
    public void xml() {
        StringBuilder error = new StringBuilder("old");
        Document doc = Xmls.XMLfromString("<items><item>a</item><item>b<i>c</i></item></items>", error);
        assertEquals("", error.toString());
        // Nested markup is flattened, so the second item's b and its child's c join as bc.
        assertEquals(Arrays.asList("a", "bc"), Xmls.XmlToArray(doc, error));
        doc = Xmls.XMLfromString("<!DOCTYPE items><!-- list --><items><item>a</item></items>", error);
        assertEquals(Arrays.asList("a"), Xmls.XmlToArray(doc, error));

        assertNull(Xmls.XMLfromString("<items><item>", error));
        assertTrue(error.toString().startsWith("Error "));
        assertEquals(0, Xmls.XmlToArray(null, error).size());
        assertEquals("", error.toString());
    }
}
