/*
 * Runs an end-to-end example. A FileTool server over a temporary "server" folder serves a Player
 * folder, and WebFileTool.DownLoad copies it into a temporary "device" folder. The outcome is
 * printed rather than asserted. Files under Player arrive directly in the local folder, so
 * Settings.ini is read from there with Inis.
 */
package Library;

import com.sun.net.httpserver.HttpServer;
import filetool.FileToolServer;
import java.nio.file.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Library's example: mvn -B test -Dtest=LibraryExample */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    @Rule public TemporaryFolder folders = new TemporaryFolder();

    @Test
    public void copyFolderAndReadSettings() throws Exception {
        // a FileTool server (the stand-in) over a folder with settings and a file in a subfolder
        Path remote = folders.newFolder("server").toPath();
        Files.FileWrite(remote + "/Player/Settings.ini", "Cliente=Talmenia\r\nHorario=0800-2200\r\n");
        Files.FileWrite(remote + "/Player/Media/welcome.txt", "Hello from the server");
        // Port 0 lets the system choose a free port, which is read back from getAddress; the user
        // and password must match those passed to DownLoad.
        HttpServer server = FileToolServer.start(remote, 0, "player", "secret");
        try {
            String page = "http://127.0.0.1:" + server.getAddress().getPort() + "/FileTool.aspx";
            String local = folders.newFolder("device").getAbsolutePath() + "/";

            WebFileTool sync = new WebFileTool();
            // Blocks of 4096, no filter, and hours 0 to 0, which the download tests use to allow
            // copying at any hour.
            sync.DownLoad(page, "player", "secret", "Player/", local, 4096, "", 0, 0);
            System.out.print(sync.GetMessageBox());

            // Each record's field separator becomes a space so the name, date and size print on
            // one line.
            for (String line : Files.GetFilesRec(local, "").split("\u00fe")) {
                System.out.println("arrived: " + line.replace('\u00ff', ' '));
            }
            Inis settings = new Inis(local + "Settings.ini");
            settings.LoadIni();
            System.out.println("Horario = " + settings.ReadKey("Horario"));
        } finally {
            // Stops the server even when the download or the reading throws.
            server.stop(0);
        }
    }
}
