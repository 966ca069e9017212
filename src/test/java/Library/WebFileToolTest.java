/*
 * Tests WebFileTool's DownLoad and UpLoad against a FileTool server run in the same process on a
 * free port, with a fresh server folder and device folder for each test. serverFile writes a
 * server-side file and stamps it with SERVER_DATE, so dates copied to the device can be compared
 * exactly. DownLoad mirrors a server folder into the local folder: new and changed files arrive,
 * and files or folders no longer on the server are removed locally. UpLoad sends finished local
 * files and deletes them once sent.
 */
package Library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import filetool.FileToolServer;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WebFileTool against the FileTool stand-in, started in-process on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebFileToolTest {
    private static final Date SERVER_DATE = Dates.SYSSTRTODATE("20250102030405", "yyyyMMddHHmmss");
    @Rule public TemporaryFolder folders = new TemporaryFolder();
    private HttpServer server;
    private Path remote;
    private String page;
    private String local;
    /**
     * One WebFileTool serves every call in a test, and GetMessageBox reads back its messages.
     */
    private final WebFileTool sync = new WebFileTool();

    @Before
    public void setUp() throws Exception {
        remote = folders.newFolder("server").toPath();
        server = FileToolServer.start(remote, 0, "player", "p4ss");
        page = "http://127.0.0.1:" + server.getAddress().getPort() + "/FileTool.aspx";
        local = folders.newFolder("device").getPath() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serverFile(String name, byte[] data) throws Exception {
        Path file = remote.resolve(name);
        java.nio.file.Files.createDirectories(file.getParent());
        java.nio.file.Files.write(file, data);
        java.nio.file.Files.setLastModifiedTime(file, FileTime.fromMillis(SERVER_DATE.getTime()));
    }

    private byte[] localBytes(String name) throws Exception {
        return java.nio.file.Files.readAllBytes(new File(local, name).toPath());
    }

    @Test
    public void downLoadFollowsTheServerFolder() throws Exception {
        // All 256 byte values show the transfer is byte-exact; with blocks of 100 the file takes
        // three blocks.
        byte[] every = new byte[256];
        for (int i = 0; i < 256; i++) every[i] = (byte) i;
        serverFile("Data/bytes.bin", every);
        serverFile("Data/sub/note.txt", "note".getBytes());
        // The assertions below expect this .log file to stay on the server, even with an empty
        // filter.
        serverFile("Data/skip.log", "not copied".getBytes());
        // A file that exists only on the device is expected to be removed by the mirror.
        Files.FileWrite(local + "extra.txt", "only here");

        sync.DownLoad(page, "player", "p4ss", "Data/", local, 100, "", 0, 0);
        assertArrayEquals(every, localBytes("bytes.bin"));
        assertEquals("note", Files.FileLoad(local + "sub/note.txt"));
        assertEquals(SERVER_DATE, Files.FileModifiedGet(local + "bytes.bin"));
        assertFalse(Files.FileExist(local + "skip.log"));
        assertFalse(Files.FileExist(local + "extra.txt"));

        // The second run must replace the changed content, and it must remove the deleted file
        // along with its now empty folder.
        serverFile("Data/bytes.bin", "changed".getBytes());
        java.nio.file.Files.delete(remote.resolve("Data/sub/note.txt"));
        sync.DownLoad(page, "player", "p4ss", "Data/", local, 100, "", 0, 0);
        assertEquals("changed", Files.FileLoad(local + "bytes.bin"));
        assertFalse(Files.FileExist(local + "sub/note.txt"));
        assertFalse(Files.DirectoryExists(local + "sub"));
        assertFalse(sync.GetMessageBox().contains("Error"));
    }

    @Test
    public void downLoadOutsideItsHoursKeepsThePartialFile() throws Exception {
        serverFile("Data/big.bin", "0123456789".getBytes());
        // The .Part file holds the first five bytes, as if an earlier transfer had stopped.
        Files.FileWrite(local + "big.bin.Part", "01234");
        // The allowed window runs from the next hour to the one after, which excludes the current
        // hour, so nothing is fetched and the partial stays; at 23 o'clock the modulo makes it 0
        // to 1.
        int next = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        sync.DownLoad(page, "player", "p4ss", "Data/", local, 4, "", next, (next + 1) % 24);
        assertEquals("01234", Files.FileLoad(local + "big.bin.Part"));
        // Hours 0 to 0 allow any time, so this run completes the file.
        sync.DownLoad(page, "player", "p4ss", "Data/", local, 4, "", 0, 0);
        assertEquals("0123456789", Files.FileLoad(local + "big.bin"));
    }

    @Test
    public void upLoadSendsLogsAndKeepsTemporaries() throws Exception {
        String log = Strings.RepeatChar('L', 250) + "\u00ff\r\n";
        Files.FileWrite(local + "Log/20250102.Log", log);
        Files.FileModifiedSet(local + "Log/20250102.Log", SERVER_DATE);
        // A .Temp file is left on the device and never sent.
        Files.FileWrite(local + "Log/20250103.Temp", "still writing");
        Files.FileWrite(local + "Log/20250104.Log", "name taken");
        // A folder already holds this name on the server, so this log cannot be written there and
        // its local copy must remain.
        java.nio.file.Files.createDirectories(remote.resolve("Upload/Log/20250104.Log/old"));

        sync.UpLoad(page, "player", "p4ss", "Upload/", local, 100);
        Path sent = remote.resolve("Upload/Log/20250102.Log");
        assertEquals(log, Files.FileLoad(sent.toString()));
        // The local modification time is carried over to the uploaded file.
        assertEquals(SERVER_DATE.getTime(), java.nio.file.Files.getLastModifiedTime(sent).toMillis());
        assertFalse(Files.FileExist(local + "Log/20250102.Log"));
        assertFalse(java.nio.file.Files.exists(remote.resolve("Upload/Log/20250103.Temp")));
        assertTrue(Files.FileExist(local + "Log/20250103.Temp"));
        assertTrue(Files.FileExist(local + "Log/20250104.Log"));
    }

    @Test
    public void wrongPasswordCopiesNothing() throws Exception {
        serverFile("Data/bytes.bin", "secret".getBytes());
        sync.DownLoad(page, "player", "wrong", "Data/", local, 100, "", 0, 0);
        String message = sync.GetMessageBox();
        // A wrong password yields an "Error " message mentioning "Access denied", and the local
        // folder stays empty.
        assertTrue(message, message.startsWith("Error ") && message.contains("Access denied"));
        assertEquals("", Files.GetFilesRec(local, ""));
    }
}
