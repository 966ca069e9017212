/*
 * Checks Inis settings: parsing CRLF text from a file or a string, key lookup that ignores case,
 * edits, saving and reloading, and the ReadKeys filters. A line is split at its first equals sign
 * only. The key is trimmed while the value keeps the space after the sign, and lines without an
 * equals sign are dropped.
 */
package Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Hashtable;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InisTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void settings() throws Exception {
        String path = new File(folder.getRoot(), "Player.ini").getPath();
        Files.FileWrite(path, "Cliente=Talmenia\r\n Zona.1 = a=b\r\nno equals\r\n");
        Inis ini = new Inis(path);
        ini.LoadIni();
        assertEquals("Talmenia", ini.ReadKey("CLIENTE"));
        assertEquals(" a=b", ini.ReadKey("zona.1"));
        // Only two keys survive, because "no equals" has no separator.
        assertEquals(2, ini.Get().size());
        assertEquals("", ini.ReadKey("missing"));
        // The second argument is the default for a missing key, while the one-argument form gives
        // "".
        assertEquals("none", ini.ReadKey("missing", "none"));

        ini.WriteKey("Horario", "0800-2200");
        ini.DeleteKey("Zona.1");
        assertFalse(ini.ContainsKey("zona.1"));
        assertTrue(ini.SaveIni());
        // SaveIni leaves no .tmp file beside the target once it succeeds.
        assertFalse(new File(path + ".tmp").exists());
        Inis reloaded = new Inis(path);
        reloaded.LoadIni();
        assertEquals(ini.Get(), reloaded.Get());
        // The saved file is exactly as long as the text IniToText produces.
        assertEquals(ini.IniToText().length(), Files.FileLen(path));

        Inis fromText = new Inis();
        fromText.LoadIni(ini.IniToText());
        assertEquals(ini.Get(), fromText.Get());
        // Loading a file that does not exist keeps keys written before the load instead of
        // clearing them.
        Inis missing = new Inis(path + ".missing");
        missing.WriteKey("kept", "yes");
        missing.LoadIni();
        assertTrue(missing.ContainsKey("kept"));
    }

    @Test
    public void readKeysFilters() {
        Inis ini = new Inis();
        ini.LoadIni("a.x=1\r\na.y=2\r\nb.x=3\r\nab=4");
        // Each row is a pattern and the sorted keys it selects under the KeyType at the same index
        // in types. For example, Inicio with "a" gives "a.x a.y ab" while No_Inicio gives "b.x".
        // Contiene with "B" matching "ab b.x" shows matching ignores case.
        String[][] expected = {
            {"a.x", "a.x a.y ab b.x"}, {"ab", "a.x a.y b.x"}, {"a", "a.x a.y ab"}, {"a", "b.x"},
            {".x", "a.x b.x"}, {".x", "a.y ab"}, {"B", "ab b.x"}, {"B", "a.x a.y"}, {"B.X", "b.x"}};
        Inis.KeyType[] types = {Inis.KeyType.Todas, Inis.KeyType.Diferente, Inis.KeyType.Inicio, Inis.KeyType.No_Inicio,
            Inis.KeyType.Final, Inis.KeyType.No_Final, Inis.KeyType.Contiene, Inis.KeyType.No_Contiene, Inis.KeyType.Igual};
        for (int i = 0; i < types.length; i++) {
            Hashtable<String, String> keys = ini.ReadKeys(expected[i][0], types[i]);
            assertEquals(types[i].name(), expected[i][1], String.join(" ", new TreeSet<>(keys.keySet())));
        }
    }
}
