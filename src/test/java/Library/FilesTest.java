package Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private String root;

    @Before
    public void setUp() {
        // The trailing slash lets paths be built by plain concatenation; folders such as "data" do
        // not exist yet, so FileWrite is expected to create missing parents.
        root = folder.getRoot().getPath() + "/";
    }

    private static TreeSet<String> names(String listing) {
        TreeSet<String> names = new TreeSet<>();
        // An empty listing splits into a single empty string, which the check below skips; Java's
        // split already drops the empty tail after the last separator.
        for (String record : listing.split("\u00fe")) {
            if (!record.isEmpty()) names.add(Strings.SYSSTRPARSE(record, "\u00ff", 1));
        }
        return names;
    }

    @Test
    public void files() {
        String file = root + "data/a.txt";
        Files.FileWrite(file, "hello\u00e9");
        assertEquals("hello\u00e9", Files.FileLoad(file));
        Files.FileWrite(file, -1, "!!");
        Files.FileWrite(file, 0, "J");
        assertEquals("Jello\u00e9!!", Files.FileLoad(file));
        StringBuilder error = new StringBuilder();
        // Reads 3 characters starting at position 2, giving "llo"; the next call asks for 10 from
        // position 6, gets the 2 that remain, and shows overlong reads are clipped.
        assertEquals("llo", Files.FileLoad(file, 2, 3, error));
        assertEquals("!!", Files.FileLoad(file, 6, 10, error));
        // Offset -2 replaces the whole content, so the file shrinks to the 3 characters of "new".
        Files.FileWrite(file, -2, "new");
        assertEquals(3, Files.FileLen(file));
        // A missing file yields an empty string and writes the reason into the error builder.
        assertEquals("", Files.FileLoad(root + "none.txt", 0, 3, error));
        assertEquals("File doesn't exist.", error.toString());

        Date date = Dates.SYSSTRTODATE("20250102030405", "yyyyMMddHHmmss");
        // A timestamp with whole seconds must round-trip exactly through set and get.
        assertTrue(Files.FileModifiedSet(file, date));
        assertEquals(date, Files.FileModifiedGet(file));
        assertTrue(Files.FileCopy(file, root + "b.txt"));
        // After the move the source is gone and the copied content is at the new path in another
        // folder.
        assertTrue(Files.FileMove(root + "b.txt", root + "data/c.txt"));
        assertFalse(Files.FileExist(root + "b.txt"));
        assertEquals("new", Files.FileLoad(root + "data/c.txt"));
        assertTrue(Files.FileDelete(root + "data/c.txt"));
        // Deleting a file that is already gone returns false rather than throwing.
        assertFalse(Files.FileDelete(root + "data/c.txt"));

        Files.Trace(root + "trace.log", "one");
        Files.Trace(root + "trace.log", "two");
        // Each Trace call appends one line: a HH:mm:ss.SSS time, a space, the text and CRLF, in
        // call order.
        assertTrue(Files.FileLoad(root + "trace.log").matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} one\r\n\\d\\d:\\d\\d:\\d\\d\\.\\d{3} two\r\n"));

        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        Files.Serialize(root + "list.bin", list);
        assertEquals(list, Files.Deserialize(root + "list.bin"));
        // SerializeM and DeserializeM round-trip an object through memory without a file.
        assertEquals("hello", Files.DeserializeM(Files.SerializeM("hello")));
    }

    @Test
    public void listingsAndEmptyFolders() {
        Files.FileWrite(root + "a.txt", "1");
        Files.FileWrite(root + "b.log", "22");
        Files.FileWrite(root + "sub/c.txt", "333");
        Files.DirectoryCreate(root + "empty/deeper");
        assertTrue(Files.DirectoryExists(root + "empty/deeper"));

        // GetFiles lists only this folder's own files, not subfolders; an empty filter keeps every
        // file and ".txt" keeps only a.txt.
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "b.log")), new TreeSet<>(Arrays.asList(Files.GetFiles(root, ""))));
        assertEquals(Arrays.asList("a.txt"), Arrays.asList(Files.GetFiles(root, ".txt")));
        // GetFilesRec descends into subfolders and names nested files relative to the root with a
        // forward slash.
        assertEquals(new TreeSet<>(Arrays.asList("a.txt", "sub/c.txt")), names(Files.GetFilesRec(root, ".txt")));
        String record = Files.GetFilesRec(root + "sub/", "");
        // A full record is name, modified time as yyyyMMddHHmmss and size, for example "c.txt",
        // the time, "3" and the record end.
        assertEquals("c.txt\u00ff" + Strings.SYSFORMAT(Files.FileModifiedGet(root + "sub/c.txt"), "yyyyMMddHHmmss") + "\u00ff3\u00fe", record);
        // GetDirectoriesRec includes nested empty folders; GetDirectory lists both folders and
        // files of one level.
        assertEquals(new TreeSet<>(Arrays.asList("empty", "empty/deeper", "sub")), names(Files.GetDirectoriesRec(root)));
        assertEquals(new TreeSet<>(Arrays.asList("empty", "sub", "a.txt", "b.log")), names(Files.GetDirectory(root, "")));

        // The prune removes "empty" together with its empty child "deeper", but keeps "sub"
        // because it holds a file; DirectoryRemove then refuses the non-empty "sub".
        Files.DeleteEmptyDirectories(root);
        assertFalse(Files.DirectoryExists(root + "empty"));
        assertTrue(Files.DirectoryExists(root + "sub"));
        assertFalse(Files.DirectoryRemove(root + "sub"));
    }
}
