/*
 * Keeps a local folder and a folder on a remote file service in step through HTTP form posts.
 * Every remote operation goes through FileToolRequestPost, which encodes a command and up to four
 * parameters, posts them, and splits the decoded reply into an error-type character and a payload.
 * DownLoad and UpLoad each first ask the service for its root path with MAPPATH and list the
 * remote folder with DIR. They narrow that listing to files whose length or time differ, then move
 * each file in blocks through a .Part file that is renamed once complete. A volatile end flag lets
 * another thread stop a transfer between blocks, and DEBUG and ERROR collect progress text that
 * GetMessageBox hands out and clears.
 */
package Library;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebFileTool {
    // region Constantes
    static char pvchrFF = 255;
    /**
     * Separates one listing line from the next, in server replies, in GetFilesRec output and in
     * the filtered arrays built here.
     */
    static char pvchrFE = 254;
    static char pvchrDirSep = '\\';

    // endregion

    // region Atributos
    private volatile boolean pvbooEnd = false;
    /**
     * Prefix put before every logged line; it stays empty until SetDebugID is called.
     */
    private String pvstrDebugID = "";
    /**
     * Accumulated log text; each DEBUG or ERROR call appends one CRLF-terminated line.
     */
    private String pvstrMessageBox = "";
    /**
     * Passed to every Net.WebPost call made by FileToolRequestPost.
     */
    private String pvstrProxy = "";

    // endregion

    // region Metodos Generales
    public void End() {
        // The transfer loops check this flag before each file and each block, so a call from
        // another thread stops a running DownLoad or UpLoad at the next check. Both methods clear
        // the flag when they start, so calling End before them has no effect.
        pvbooEnd = true;
    }

    public void ClearEnd() {
        pvbooEnd = false;
    }

    public void SetDebugID(String vlstrDebugID) {
        // The separator is stored with the ID, so SetDebugID("A") makes DEBUG("x") log "A - x".
        pvstrDebugID = vlstrDebugID + " - ";
    }

    public void SetProxy(String vlstrProxy) {
        pvstrProxy = vlstrProxy;
    }

    public String GetMessageBox() {
        // Hands out the text gathered since the previous call and starts a fresh buffer, so each
        // line is returned once.
        String lcstrMessageBox = pvstrMessageBox;
        pvstrMessageBox = "";
        return lcstrMessageBox;
    }

    private void DEBUG(String vlstrMessage) {
        pvstrMessageBox += pvstrDebugID + vlstrMessage + "\r\n";
    }

    // endregion

    private void ERROR(String vlstrMessage) {
        // Same format as DEBUG with an "Error " prefix, e.g. "Error A - x" after SetDebugID("A").
        pvstrMessageBox += "Error " + pvstrDebugID + vlstrMessage + "\r\n";
    }

    /**
     * Returns the payload of a successful reply, or "" otherwise. Both StringBuilders are emptied
     * first, so callers can reuse one pair across calls and read only the latest outcome.
     * rfstrErrorType gets the reply's first character, with "0" meaning success, or "1" when an
     * exception is caught; an empty command leaves both builders empty.
     */
    public String FileToolRequestPost(String vlstrPage, String vlstrUser, String vlstrPass, String vlstrCommand, String vlstrPar1, String vlstrPar2, String vlstrPar3, String vlstrPar4, StringBuilder rfstrErrorType, StringBuilder rfstrError) {
        rfstrErrorType.delete(0, rfstrErrorType.length());
        rfstrError.delete(0, rfstrError.length());
        String lcstrResponse = "";
        try {

            if (!vlstrCommand.equals("")) {
                // The field of the page address chosen by the '/' count from SYSSTRPARSECOUNT,
                // lowercased, is the key the password is encrypted with.
                String lcstrKey = Strings.SYSSTRPARSE(vlstrPage, "/", Strings.SYSSTRPARSECOUNT(vlstrPage, "/")).toLowerCase();

                // Every value, empty parameters included, is sent Base64Url-encoded; the password
                // is encrypted with the page key before encoding.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("User", Strings.SYSSTRTOBASE64Url(vlstrUser)));
                nameValuePairs.add(new BasicNameValuePair("PassWord", Strings.SYSSTRTOBASE64Url(Strings.SYSSTRENCRIPT(vlstrPass, lcstrKey))));
                nameValuePairs.add(new BasicNameValuePair("Command", Strings.SYSSTRTOBASE64Url(vlstrCommand)));
                nameValuePairs.add(new BasicNameValuePair("Par1", Strings.SYSSTRTOBASE64Url(vlstrPar1)));
                nameValuePairs.add(new BasicNameValuePair("Par2", Strings.SYSSTRTOBASE64Url(vlstrPar2)));
                nameValuePairs.add(new BasicNameValuePair("Par3", Strings.SYSSTRTOBASE64Url(vlstrPar3)));
                nameValuePairs.add(new BasicNameValuePair("Par4", Strings.SYSSTRTOBASE64Url(vlstrPar4)));

                String lcstrHttpResponse = Net.WebPost(vlstrPage, nameValuePairs, rfstrError, pvstrProxy);
                // An empty body is not parsed, so the method returns "" with rfstrErrorType empty
                // and rfstrError holding only what Net.WebPost wrote to it.
                if (lcstrHttpResponse.length() > 0) {
                    String lcstrResult = Strings.SYSSTRFROMBASE64(lcstrHttpResponse);
                    // The decoded reply is one status character followed by the rest: "0" plus
                    // text is a success payload, and any other first character marks the rest as
                    // error text, e.g. "Eno such file" gives type "E".
                    String lcstrRespError = Strings.SYSSTRLEFT(lcstrResult, 1);
                    rfstrErrorType.append(lcstrRespError);
                    String lcstrRespResto = Strings.SYSSTRMID(lcstrResult, 1);
                    if (!lcstrRespError.equals("0")) {
                        rfstrError.append(lcstrRespResto);
                    } else {
                        lcstrResponse = lcstrRespResto;
                    }
                }
            }
        } catch (Exception er) {
            // An exception reports type "1" and the message prefixed with the method name, and the
            // result stays "".
            rfstrErrorType.append("1");
            rfstrError.append("FileToolRequestPost " + er.getMessage());
        }
        return lcstrResponse;
    }

    public String DirDownLoad(String vlstrFileToolPage, String vlstrUser, String vlstrPassword, String vlstrPath, StringBuilder rfstrErrorType, StringBuilder rfstrError) {
        // Lists vlstrPath with the pattern "*.*" and a third parameter of "1"; DownLoad and UpLoad
        // read each reply line as field 1 (relative path), field 2 (time as yyyyMMddHHmmss) and
        // field 4 (length).
        return FileToolRequestPost(vlstrFileToolPage, vlstrUser, vlstrPassword, "DIR", vlstrPath, "*.*", "1", "", rfstrErrorType, rfstrError);
    }

    public String FileDownLoad(String vlstrFileToolPage, String vlstrUser, String vlstrPassword, String vlstrFileName, long vllngPos, int vlintLongitudBloque, StringBuilder rfstrErrorType, StringBuilder rfstrError) {
        // Requests the block of vlintLongitudBloque at offset vllngPos; both travel as decimal
        // text, e.g. 4096 becomes "4096". DownLoad treats an empty payload as the end of the data.
        return FileToolRequestPost(vlstrFileToolPage, vlstrUser, vlstrPassword, "DOWNLOAD", vlstrFileName, "" + vllngPos, "" + vlintLongitudBloque, "", rfstrErrorType, rfstrError);
    }

    public String FileUpLoad(String vlstrFileToolPage, String vlstrUser, String vlstrPassword, String vlstrFileName, long vllngPos, String vlstrData, StringBuilder rfstrErrorType, StringBuilder rfstrError) {
        // Writes vlstrData at offset vllngPos of the remote file; UpLoad always targets a ".Part"
        // name and renames it once every block is written.
        return FileToolRequestPost(vlstrFileToolPage, vlstrUser, vlstrPassword, "UPLOAD", vlstrFileName, "" + vllngPos, "" + vlstrData, "", rfstrErrorType, rfstrError);
    }

    public String FileMove(String vlstrFileToolPage, String vlstrUser, String vlstrPassword, String vlstrFileNameSource, String vlstrFileNameTarget, StringBuilder rfstrErrorType, StringBuilder rfstrError) {
        // UpLoad uses this to rename the finished .Part file onto its real name after deleting the
        // old target.
        return FileToolRequestPost(vlstrFileToolPage, vlstrUser, vlstrPassword, "FILEMOVE", vlstrFileNameSource, vlstrFileNameTarget, "", "", rfstrErrorType, rfstrError);
    }

    public String FileDelete(String vlstrFileToolPage, String vlstrUser, String vlstrPassword, String vlstrFileNameSource, StringBuilder rfstrErrorType, StringBuilder rfstrError) {
        return FileToolRequestPost(vlstrFileToolPage, vlstrUser, vlstrPassword, "FILEDELETE", vlstrFileNameSource, "", "", "", rfstrErrorType, rfstrError);
    }

    public String SetFileLastWrite(String vlstrFileToolPage, String vlstrUser, String vlstrPassword, String vlstrFileNameSource, String vlstrLastWrite, String vlstrLastCreation, StringBuilder rfstrErrorType, StringBuilder rfstrError) {
        // UpLoad passes the local modification time, formatted yyyyMMddHHmmss, as both the write
        // and the creation time.
        return FileToolRequestPost(vlstrFileToolPage, vlstrUser, vlstrPassword, "SETFILELASTWRITE", vlstrFileNameSource, vlstrLastWrite, vlstrLastCreation, "", rfstrErrorType, rfstrError);
    }

    public String MapPath(String vlstrFileToolPage, String vlstrUser, String vlstrPassword, StringBuilder rfstrErrorType, StringBuilder rfstrError) {
        // The returned remote root is put in front of vlstrFilesRemotePath; an empty result makes
        // DownLoad and UpLoad skip the transfer.
        return FileToolRequestPost(vlstrFileToolPage, vlstrUser, vlstrPassword, "MAPPATH", "", "", "", "", rfstrErrorType, rfstrError);
    }

    /**
     * Returns the listing lines that need downloading, and records every listed file in
     * rfdicArchivosDelServidor, keyed by its local full path, for the cleanup in DownLoad. A line
     * is kept when the local file is missing, its length differs from field 4, or its time differs
     * from field 2 by more than 5 seconds; e.g. a local time 4 seconds off is skipped, 6 seconds
     * off is fetched again.
     */
    private String[] FiltradoDeArchivosDownLoad(String vlstrFilesLocalPath, String[] vlstrDirectoryResponseArray, Hashtable<String, String> rfdicArchivosDelServidor) {
        StringBuilder lcstrDirectoryFilesTemp = new StringBuilder();
        for (String lcstrDirectoryLine : vlstrDirectoryResponseArray) {
            // Backslashes become '/' so the table key matches the local paths scanned later.
            String lcstrFile = Strings.SYSSTRPARSE(lcstrDirectoryLine, "" + pvchrFF, 1).replace("\\", "/");
            String lcstrModified = Strings.SYSSTRPARSE(lcstrDirectoryLine, "" + pvchrFF, 2);
            long lclngLongitudTotal = Strings.SYSVALLONG(Strings.SYSSTRPARSE(lcstrDirectoryLine, "" + pvchrFF, 4));
            rfdicArchivosDelServidor.put(vlstrFilesLocalPath + lcstrFile, "1");
            boolean lcbooEntrar = false;
            if (Files.FileExist(vlstrFilesLocalPath + lcstrFile)) {
                if (Files.FileLen(vlstrFilesLocalPath + lcstrFile) != lclngLongitudTotal) {
                    lcbooEntrar = true;
                } else {
                    Date lcdatLocalFileMod;
                    Date lcdatRemoteFileMod = Dates.SYSSTRTODATE(lcstrModified, "yyyyMMddHHmmss");
                    // A .moddate file, written when setting the file time failed, holds the server
                    // time and is preferred over the file system date, so such files are not
                    // fetched again on every run.
                    if (Files.FileExist(vlstrFilesLocalPath + lcstrFile + ".moddate")) {
                        lcdatLocalFileMod = Dates.SYSSTRTODATE(Files.FileLoad(vlstrFilesLocalPath + lcstrFile + ".moddate"), "yyyyMMddHHmmss");
                    } else {
                        lcdatLocalFileMod = Files.FileModifiedGet(vlstrFilesLocalPath + lcstrFile);
                    }
                    if (Math.abs(Dates.SYSDATEDIFF(Dates.DiffType.Segundos, lcdatLocalFileMod, lcdatRemoteFileMod)) > 5.0) {
                        lcbooEntrar = true;
                    }
                }
            } else {
                lcbooEntrar = true;
            }
            if (lcbooEntrar) {
                // Kept lines are joined with the line separator and split again; with nothing kept
                // the split yields one empty string, which DownLoad skips.
                lcstrDirectoryFilesTemp.append(lcstrDirectoryLine + pvchrFE);
            }
        }
        return lcstrDirectoryFilesTemp.toString().split("" + pvchrFE);
    }

    /**
     * Fetches new or changed files block by block, then deletes local files the server no longer
     * lists. vlstrFiltros is a comma list of first-level folder names to include, empty meaning
     * all; vlintSyncStart and vlintSyncEnd are hours of the day limiting when blocks may be
     * fetched, both 0 meaning any time.
     */
    public void DownLoad(String vlstrFileToolPage, String vlstrUser, String vlstrPassword, String vlstrFilesRemotePath, String vlstrFilesLocalPath, int vlintLongitudBloque, String vlstrFiltros, int vlintSyncStart, int vlintSyncEnd) {
        try {
            pvbooEnd = false;
            StringBuilder lcstrErrorType = new StringBuilder(), lcstrError = new StringBuilder();
            // Extensions never downloaded; the commas on both sides let indexOf match whole names,
            // so "db" does not match "dbx".
            String lcstrExclude = ",log,trace,dat,error,status,db,sql,part,"; //PART es para identificar al archivo mientras se descarga
            String lcstrRemoteUrl = MapPath(vlstrFileToolPage, vlstrUser, vlstrPassword, lcstrErrorType, lcstrError);
            // Success is judged by empty error text, which covers both a non-"0" reply and a
            // caught exception.
            if (!lcstrError.toString().equals("")) {
                ERROR(lcstrError.toString());
                return;
            }
            if (lcstrRemoteUrl.equals("")) {
                return;
            }
            // The same two builders serve every request; FileToolRequestPost empties them first,
            // so each check sees only the latest call.
            String lcstrResponse = DirDownLoad(vlstrFileToolPage, vlstrUser, vlstrPassword, lcstrRemoteUrl + vlstrFilesRemotePath, lcstrErrorType, lcstrError);
            if (!lcstrError.toString().equals("")) {
                ERROR(lcstrError.toString());
                return;
            }
            if (lcstrResponse.equals("")) {
                return;
            }

            String lcstrFiltrosTrim = vlstrFiltros.trim();
            // Surrounding commas make matches whole-name: "Music,Video" becomes ",music,video,",
            // which contains ",music," but not ",mus,".
            String lcstrFiltros = "," + lcstrFiltrosTrim.toLowerCase() + ",";

            String[] lcstrDirectoryResponseArray = lcstrResponse.split("" + pvchrFE);

            //Genero una tabla con todos los archivos del servidor.
            Hashtable<String, String> lcdicArchivosDelServidor = new Hashtable<String, String>();
            // Replaces the full listing with only the lines that need transfer, while the table
            // still receives every listed file.
            lcstrDirectoryResponseArray = FiltradoDeArchivosDownLoad(vlstrFilesLocalPath, lcstrDirectoryResponseArray, lcdicArchivosDelServidor);

            for (String lcstrDirectoryLine : lcstrDirectoryResponseArray) {
                if (pvbooEnd) {
                    break;
                }                

                if (!lcstrDirectoryLine.equals("")) {
                    
                    String lcstrFile = Strings.SYSSTRPARSE(lcstrDirectoryLine, "" + pvchrFF, 1).replace("\\", "/");

                    // The extension is the last '.'-separated field, compared in lowercase, so
                    // "a/b.LOG" gives "log" and is skipped.
                    String lcstrFileExt = Strings.SYSSTRPARSE(lcstrFile, ".", Strings.SYSSTRPARSECOUNT(lcstrFile, "."));
                    if (lcstrFileExt.equals("") || lcstrExclude.indexOf("," + lcstrFileExt.toLowerCase() + ",") < 0) {
                        // Filters match the first path segment, e.g. "Music/a.mp3" is kept when
                        // vlstrFiltros contains "music".
                        String lcstrFilePathStartsWith = Strings.SYSSTRPARSE(lcstrFile, "/", 1).toLowerCase();
                        if (lcstrFiltrosTrim.equals("") || lcstrFiltros.indexOf("," + lcstrFilePathStartsWith + ",") >= 0) {
                            String lcstrModified = Strings.SYSSTRPARSE(lcstrDirectoryLine, "" + pvchrFF, 2);
                            long lclngLongitudTotal = Strings.SYSVALLONG(Strings.SYSSTRPARSE(lcstrDirectoryLine, "" + pvchrFF, 4));
                            long lclngLongitudProcesada = 0;
                            // An existing .Part file from an interrupted run sets the resume
                            // offset to its length.
                            if (Files.FileExist(vlstrFilesLocalPath + lcstrFile + ".Part")) {
                                lclngLongitudProcesada = Files.FileLen(vlstrFilesLocalPath + lcstrFile + ".Part");
                            }
                            // A zero total skips the loop and goes straight to the completion step
                            // with nothing written.
                            while (lclngLongitudProcesada < lclngLongitudTotal && !pvbooEnd) {
                                //Si no esta dentro del rango de descarga aborto la descarga; los .Part quedan para reanudarla.
                                Calendar lcclsCalendar = Calendar.getInstance();
                                int lcintHour = lcclsCalendar.get(Calendar.HOUR_OF_DAY);
                                if (vlintSyncStart != 0 || vlintSyncEnd != 0) {
                                    // The run continues when the hour is inside [start, end), or,
                                    // for a window crossing midnight (start greater than end),
                                    // when it is at or after start or before end. With 22 and 6,
                                    // hours 23 and 3 continue while hour 10 sets the end flag,
                                    // which also stops later files and skips the cleanup.
                                    if (!(lcintHour >= vlintSyncStart && lcintHour < vlintSyncEnd) && !(vlintSyncStart > vlintSyncEnd && !(lcintHour < vlintSyncStart && lcintHour >= vlintSyncEnd))) {
                                        pvbooEnd = true;
                                        break;
                                    }
                                }
                                String lcstrBloque = FileDownLoad(vlstrFileToolPage, vlstrUser, vlstrPassword, lcstrRemoteUrl + vlstrFilesRemotePath + lcstrFile, lclngLongitudProcesada, vlintLongitudBloque, lcstrErrorType, lcstrError);
                                if (lcstrError.toString().equals("")) {
                                    // The block is written at the offset it was requested from,
                                    // and the offset then grows by its character count.
                                    Files.FileWrite(vlstrFilesLocalPath + lcstrFile + ".Part", lclngLongitudProcesada, lcstrBloque);
                                    lclngLongitudProcesada += lcstrBloque.length();
                                    // An empty block ends this file; the offset stays short of the
                                    // total, so the file is not renamed.
                                    if (lcstrBloque.length() == 0) {
                                        break;
                                    }

                                    // Progress is an integer percentage, e.g. 300 of 1200 logs
                                    // [25%].
                                    DEBUG(vlstrFilesLocalPath + lcstrFile + " [" + (int) ((((double) lclngLongitudProcesada) / lclngLongitudTotal) * 100) + "%]");
                                } else {
                                    ERROR(vlstrFilesLocalPath + lcstrFile + " [" + (int) ((((double) lclngLongitudProcesada) / lclngLongitudTotal) * 100) + "%]" + lcstrError.toString());
                                    // Type "E" discards the partial file and gives up on it,
                                    // resetting the offset so the completion step does not run;
                                    // any other failure waits 5 seconds and retries the same
                                    // offset.
                                    if (lcstrErrorType.toString().equals("E")) {
                                        Files.FileDelete(vlstrFilesLocalPath + lcstrFile + ".Part");
                                        lclngLongitudProcesada = 0;
                                        break;
                                    }
                                    Thread.sleep(5 * 1000);
                                }
                            }
                            // Runs only when the offset reached exactly the listed length.
                            if (lclngLongitudProcesada == lclngLongitudTotal) {
                                Files.FileMove(vlstrFilesLocalPath + lcstrFile + ".Part", vlstrFilesLocalPath + lcstrFile);
                                if (!Files.FileModifiedSet(vlstrFilesLocalPath + lcstrFile, Dates.SYSSTRTODATE(lcstrModified, "yyyyMMddHHmmss"))) {
                                    //No pudo modificar la fecha del archivo entonces grabo el archivo ".moddate"
                                    Files.FileWrite(vlstrFilesLocalPath + lcstrFile + ".moddate", -2, lcstrModified);
                                }
                                //Avisa que el APK descargado debe reinstalarse
                                String lcstrAPKFileName = vlstrFilesLocalPath + lcstrFile;
                                // Both the folder text and the ".apk" suffix are matched
                                // case-sensitively; the only effect is a marker line in the log.
                                if (lcstrAPKFileName.indexOf("NCCPlayer/Data/Player/") >= 0 && lcstrAPKFileName.endsWith(".apk")) {
                                    DEBUG("***ReInstall*** " + lcstrAPKFileName);
                                }
                            }
                        }
                    }
                }
            }
            //si no fue abortada la descarga analizo archivos a eliminar localmente.
            if (!pvbooEnd) {
                //Luego de la descarga controlo los archivos sobrantes y los elimino.
                String lcstrFilesRec = Files.GetFilesRec(vlstrFilesLocalPath, "");
                // Each local path not in the server table is deleted, except .moddate files, which
                // go only together with their data file. A .Part left by an unfinished file is
                // removed here too unless the server lists that name.
                String[] lcstrFilesRecVec = lcstrFilesRec.split("" + pvchrFE);
                for (String lcstrLocalFileLine : lcstrFilesRecVec) {
                    String lcstrLocalFile = Strings.SYSSTRPARSE(lcstrLocalFileLine, "" + pvchrFF, 1);
                    if (!lcstrLocalFile.endsWith(".moddate")) {
                        if (!lcdicArchivosDelServidor.containsKey(vlstrFilesLocalPath + lcstrLocalFile)) {
                            boolean lcbooDeleted = Files.FileDelete(vlstrFilesLocalPath + lcstrLocalFile);
                            if (lcbooDeleted) {
                                DEBUG(vlstrFilesLocalPath + lcstrLocalFile + " Borrado.");
                                if (Files.FileExist(vlstrFilesLocalPath + lcstrLocalFile + ".moddate")) {
                                    Files.FileDelete(vlstrFilesLocalPath + lcstrLocalFile + ".moddate");
                                }
                            }
                        }
                    }
                }
                // Called after the deletions, so folders they emptied are included.
                Files.DeleteEmptyDirectories(vlstrFilesLocalPath);
            }
        } catch (Exception er) {
            // Any exception ends the run and is logged; no cleanup follows.
            ERROR("DownLoad " + er.getMessage());
        }
    }

    /**
     * First stores every server file as "length|time", then scans the local files and returns the
     * relative paths of those missing remotely or differing in length or by more than 5 seconds in
     * time. Server ".Part" entries stay in the table, and UpLoad reads them to resume a partial
     * upload.
     */
    private String[] FiltradoDeArchivosUpLoad(String vlstrFilesLocalPath, String[] vlstrDirectoryResponseArray, Hashtable<String, String> rfdicArchivosDelServidor) {
        for (String lcstrDirectoryLine : vlstrDirectoryResponseArray) {
            if (lcstrDirectoryLine.length() > 0) {
                String lcstrFile = Strings.SYSSTRPARSE(lcstrDirectoryLine, "" + pvchrFF, 1).replace("\\", "/");
                String lcstrlastModified = Strings.SYSSTRPARSE(lcstrDirectoryLine, "" + pvchrFF, 2);
                long lclngLongitudTotal = Strings.SYSVALLONG(Strings.SYSSTRPARSE(lcstrDirectoryLine, "" + pvchrFF, 4));
                rfdicArchivosDelServidor.put(vlstrFilesLocalPath + lcstrFile, lclngLongitudTotal + "|" + lcstrlastModified);
            }
        }

        StringBuilder lcstrDirectoryFilesTemp = new StringBuilder();

        String lcstrFilesRec = Files.GetFilesRec(vlstrFilesLocalPath, "");
        String[] lcstrFilesRecVec = lcstrFilesRec.split("" + pvchrFE);
        for (String lcstrLocalFileLine : lcstrFilesRecVec) {
            if (lcstrLocalFileLine.length() > 0) {
                String lcstrLocalFile = Strings.SYSSTRPARSE(lcstrLocalFileLine, "" + pvchrFF, 1);

                boolean lcbooEntrar = false;
                if (rfdicArchivosDelServidor.containsKey(vlstrFilesLocalPath + lcstrLocalFile)) {

                    String lcstrRemoteFileLine = rfdicArchivosDelServidor.get(vlstrFilesLocalPath + lcstrLocalFile);
                    long lclonRemoteFileLen = Strings.SYSVALLONG(Strings.SYSSTRPARSE(lcstrRemoteFileLine, "|", 1));
                    Date lcdatRemoteFileMod = Dates.SYSSTRTODATE(Strings.SYSSTRPARSE(lcstrRemoteFileLine, "|", 2), "yyyyMMddHHmmss");

                    if (Files.FileLen(vlstrFilesLocalPath + lcstrLocalFile) != lclonRemoteFileLen) {
                        lcbooEntrar = true;
                    } else {
                        Date lcdatLocalFileMod = Files.FileModifiedGet(vlstrFilesLocalPath + lcstrLocalFile);
                        if (Math.abs(Dates.SYSDATEDIFF(Dates.DiffType.Segundos, lcdatLocalFileMod, lcdatRemoteFileMod)) > 5.0) {
                            lcbooEntrar = true;
                        }
                    }
                } else {
                    lcbooEntrar = true;
                }

                if (lcbooEntrar) {
                    lcstrDirectoryFilesTemp.append(lcstrLocalFile + pvchrFE);
                }
            }
        }

        // The items are bare relative paths rather than listing lines; UpLoad still takes field 1
        // from them, which is the whole path.
        return lcstrDirectoryFilesTemp.toString().split("" + pvchrFE);
    }

    /**
     * Sends new or changed local files, each written first as a remote .Part file and then renamed
     * onto its real name. BorraLogs runs at the end whatever happened, even after an exception.
     */
    public void UpLoad(String vlstrFileToolPage, String vlstrUser, String vlstrPassword, String vlstrFilesRemotePath, String vlstrFilesLocalPath, int vlintLongitudBloque) {
        try {
            pvbooEnd = false;
            StringBuilder lcstrErrorType = new StringBuilder(), lcstrError = new StringBuilder();
            // Temporary extensions are skipped; BorraLogs later renames stale .Temp and .SqlTemp
            // files to .Log and .Sql, which are then uploaded.
            String lcstrExclude = ",temp,sqltemp,jpgtemp,"; //excluye los archivos temporales
            String lcstrRemoteUrl = MapPath(vlstrFileToolPage, vlstrUser, vlstrPassword, lcstrErrorType, lcstrError);
            if (!lcstrError.toString().equals("")) {
                // A MAPPATH failure is logged through DEBUG, so it lacks the "Error " prefix, and
                // no transfer happens.
                DEBUG(lcstrError.toString());
            } else if (!lcstrRemoteUrl.equals("")) {
                String lcstrResponse = DirDownLoad(vlstrFileToolPage, vlstrUser, vlstrPassword, lcstrRemoteUrl + vlstrFilesRemotePath, lcstrErrorType, lcstrError);
                if (!lcstrError.toString().equals("")) {
                    ERROR(lcstrError.toString());
                } else {

                    //Genero una tabla con todos los archivos del servidor.
                    Hashtable<String, String> lcdicArchivosDelServidor = new Hashtable<String, String>();

                    String[] lcstrDirectoryResponseArray = lcstrResponse.split("" + pvchrFE);
                    lcstrDirectoryResponseArray = FiltradoDeArchivosUpLoad(vlstrFilesLocalPath, lcstrDirectoryResponseArray, lcdicArchivosDelServidor);

                    for (String lcstrDirectoryLine : lcstrDirectoryResponseArray) {
                        if (!lcstrDirectoryLine.equals("")) {
                            if (pvbooEnd) {
                                break;
                            }

                            String lcstrFile = Strings.SYSSTRPARSE(lcstrDirectoryLine, "" + pvchrFF, 1).replace("\\", "/");

                            String lcstrFileExt = Strings.SYSSTRPARSE(lcstrFile, ".", Strings.SYSSTRPARSECOUNT(lcstrFile, "."));
                            if (lcstrFileExt.equals("") || lcstrExclude.indexOf("," + lcstrFileExt.toLowerCase() + ",") < 0) {

                                long lclngLongitudTotal = Files.FileLen(vlstrFilesLocalPath + lcstrFile);
                                // Empty local files are never uploaded.
                                if (lclngLongitudTotal > 0) {
                                    // The time is read before sending, so the remote copy gets the
                                    // time the file had when its upload began.
                                    String lcstrlastModified = Strings.SYSFORMAT(Files.FileModifiedGet(vlstrFilesLocalPath + lcstrFile), "yyyyMMddHHmmss");
                                    long lclngLongitudProcesada = 0;

                                    // A remote .Part of the same file means an earlier run stopped
                                    // midway; its listed length becomes the resume offset, e.g.
                                    // 8192 of 20000 resumes at 8192.
                                    if (lcdicArchivosDelServidor.containsKey(vlstrFilesLocalPath + lcstrFile + ".Part")) {

                                        String lcstrRemoteFileLine = lcdicArchivosDelServidor.get(vlstrFilesLocalPath + lcstrFile + ".Part");
                                        long lclonRemoteFileLen = Strings.SYSVALLONG(Strings.SYSSTRPARSE(lcstrRemoteFileLine, "|", 1));
                                        lclngLongitudProcesada = lclonRemoteFileLen;
                                    }
                                    while (lclngLongitudProcesada < lclngLongitudTotal && !pvbooEnd) {
                                        StringBuilder lcstrBloqueError = new StringBuilder();
                                        // A local read error abandons this file without retry; the
                                        // remote .Part stays for a later run.
                                        String lcstrBloque = Files.FileLoad(vlstrFilesLocalPath + lcstrFile, lclngLongitudProcesada, vlintLongitudBloque, lcstrBloqueError);
                                        if (!lcstrBloqueError.toString().equals("")) {
                                            ERROR(vlstrFilesLocalPath + lcstrFile + " [" + (int) ((((double) lclngLongitudProcesada) / lclngLongitudTotal) * 100) + "]" + lcstrBloqueError.toString());
                                            break;
                                        }
                                        // Remote paths use backslashes, the reverse of the
                                        // conversion applied to listing lines.
                                        FileUpLoad(vlstrFileToolPage, vlstrUser, vlstrPassword, lcstrRemoteUrl + vlstrFilesRemotePath + lcstrFile.replace("/", "\\") + ".Part", lclngLongitudProcesada, lcstrBloque, lcstrErrorType, lcstrError);
                                        if (lcstrError.toString().equals("")) {
                                            lclngLongitudProcesada += lcstrBloque.length();

                                            DEBUG(vlstrFilesLocalPath + lcstrFile + " [" + (int) ((((double) lclngLongitudProcesada) / lclngLongitudTotal) * 100) + "%]");
                                        } else {
                                            ERROR(vlstrFilesLocalPath + lcstrFile + " [" + (int) ((((double) lclngLongitudProcesada) / lclngLongitudTotal) * 100) + "%]" + lcstrError.toString());
                                            // Type "E" abandons the file and keeps the remote
                                            // .Part; other failures wait 5 seconds and resend the
                                            // same block.
                                            if (lcstrErrorType.toString().equals("E")) {
                                                break;
                                            }
                                            Thread.sleep(5 * 1000);
                                        }
                                    }
                                    if (lclngLongitudProcesada == lclngLongitudTotal) {
                                        // The old remote file is deleted first so the move can
                                        // take its name; the move then clears the builders, so
                                        // only its own outcome remains.
                                        FileDelete(vlstrFileToolPage, vlstrUser, vlstrPassword, lcstrRemoteUrl + vlstrFilesRemotePath + lcstrFile.replace("/", "\\"), lcstrErrorType, lcstrError);
                                        FileMove(vlstrFileToolPage, vlstrUser, vlstrPassword, lcstrRemoteUrl + vlstrFilesRemotePath + lcstrFile.replace("/", "\\") + ".Part", lcstrRemoteUrl + vlstrFilesRemotePath + lcstrFile.replace("/", "\\"), lcstrErrorType, lcstrError);
                                        // Only the move decides success; the time setting below
                                        // runs even when the move failed.
                                        boolean lcbooMoved = lcstrError.toString().equals("");
                                        if (!lcbooMoved) {
                                            ERROR(vlstrFilesLocalPath + lcstrFile + " " + lcstrError.toString());
                                        }
                                        SetFileLastWrite(vlstrFileToolPage, vlstrUser, vlstrPassword, lcstrRemoteUrl + vlstrFilesRemotePath + lcstrFile.replace("/", "\\"), lcstrlastModified, lcstrlastModified, lcstrErrorType, lcstrError);
                                        // The suffixes are matched case-sensitively: only ".Log"
                                        // and ".Sql" files are removed locally, and only after a
                                        // successful move.
                                        if (lcbooMoved && (lcstrFile.endsWith(".Log") || lcstrFile.endsWith(".Sql"))) {
                                            Files.FileDelete(vlstrFilesLocalPath + lcstrFile); //borra los log ya enviados
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception er) {
            ERROR(er.getMessage());
        }

        // Sits outside the try, so stale temporaries are renamed and old files purged even after
        // an upload error.
        BorraLogs(vlstrFilesLocalPath);
    }

    /**
     * Walks every file under the folder: a .SqlTemp unchanged for 10 minutes becomes .Sql, a .Temp
     * unchanged for 30 minutes becomes .Log, and any other file unchanged for 8 days is deleted.
     * E.g. a .Temp last written at 10:00 is renamed on the first run after 10:30.
     */
    private void BorraLogs(String vlstrFilesLocalPath) {
        try {
            //Renombra los temporales vencidos y elimina los archivos de mas de 8 dias.
            String lcstrFilesRec = Files.GetFilesRec(vlstrFilesLocalPath, "");
            Calendar lcdatFile;
            Calendar lcdatNow;
            String[] lcstrFilesRecVec = lcstrFilesRec.split("" + pvchrFE);
            for (String lcstrLocalFileLine : lcstrFilesRecVec) {
                String lcstrLocalFile = Strings.SYSSTRPARSE(lcstrLocalFileLine, "" + pvchrFF, 1);
                if (!lcstrLocalFile.equals("")) {
                    lcstrLocalFile = vlstrFilesLocalPath + lcstrLocalFile;
                    if (Files.FileExist(lcstrLocalFile)) {
                        lcdatFile = Calendar.getInstance();
                        lcdatNow = Calendar.getInstance();
                        lcdatFile.setTime(Files.FileModifiedGet(lcstrLocalFile));
                        if (lcstrLocalFile.endsWith(".SqlTemp")) {
                            lcdatFile.add(Calendar.MINUTE, 10);
                            if (lcdatFile.getTimeInMillis() < lcdatNow.getTimeInMillis()) {
                                // String.replace swaps every ".SqlTemp" in the path; an existing
                                // target is deleted first so the move can take its name.
                                String lcstrNewFile = lcstrLocalFile.replace(".SqlTemp", ".Sql");
                                if (Files.FileExist(lcstrNewFile)) {
                                    Files.FileDelete(lcstrNewFile);
                                }
                                Files.FileMove(lcstrLocalFile, lcstrNewFile);
                                DEBUG("Rename: " + lcstrNewFile);
                            }
                        } else if (lcstrLocalFile.endsWith(".Temp")) {
                            lcdatFile.add(Calendar.MINUTE, 30);
                            if (lcdatFile.getTimeInMillis() < lcdatNow.getTimeInMillis()) {
                                String lcstrNewFile = lcstrLocalFile.replace(".Temp", ".Log");
                                if (Files.FileExist(lcstrNewFile)) {
                                    Files.FileDelete(lcstrNewFile);
                                }
                                Files.FileMove(lcstrLocalFile, lcstrNewFile);
                                DEBUG("Rename: " + lcstrNewFile);
                            }
                        } else {
                            // This branch covers every other file, .Log, .Sql and downloaded data
                            // alike.
                            lcdatFile.add(Calendar.DAY_OF_MONTH, 8);
                            if (lcdatFile.getTimeInMillis() < lcdatNow.getTimeInMillis()) {
                                DEBUG("Remove Log " + lcstrLocalFile);
                                Files.FileDelete(lcstrLocalFile);
                            }
                        }
                    }
                }
            }
        } catch (Exception er) {
            // A failure stops the walk for the remaining files and is logged.
            ERROR("BorraLogs Error : " + er.getMessage());
        }
    }
}
