// Stand-in for the FileTool server (the maker's page, which can't be had here): a small working
// replacement written from its caller, Library/WebFileTool, on the JDK alone. It serves one
// folder on 127.0.0.1 and does the real work on it: MAPPATH, DIR, DOWNLOAD, UPLOAD, FILEMOVE,
// FILEDELETE and SETFILELASTWRITE.
//
//   java stubs/server/filetool/FileToolServer.java <folder> <port> <user> <password>
//
// Request: a form POST with the fields User, PassWord, Command, Par1..Par4, each URL-safe base64
// of ISO-8859-1 text with '=' sent as '*'; PassWord is XOR-ed (Strings.SYSSTRENCRIPT) with the
// last path segment of the page, lower-cased. Reply: base64 of one type character ('0' ok,
// 'E' error, with its text) and the payload.
package filetool;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileToolServer {
    private static final char FIELD_SEP = (char) 255;
    private static final char RECORD_SEP = (char) 254;
    private static final String DATE_FORMAT = "yyyyMMddHHmmss";

    private final Path pvpthRoot;
    private final String pvstrUser;
    private final String pvstrPassWord;

    private FileToolServer(Path vlpthRoot, String vlstrUser, String vlstrPassWord) {
        pvpthRoot = vlpthRoot;
        pvstrUser = vlstrUser;
        pvstrPassWord = vlstrPassWord;
    }

    /** Serves the folder on 127.0.0.1 at the port (0 takes a free one); stop it with stop(0). */
    public static HttpServer start(Path vlpthFolder, int vlintPort, String vlstrUser, String vlstrPassWord) throws IOException {
        FileToolServer lcclsTool = new FileToolServer(vlpthFolder.toAbsolutePath().normalize(), vlstrUser, vlstrPassWord);
        HttpServer lcclsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", vlintPort), 0);
        lcclsServer.createContext("/", lcclsTool::handle);
        lcclsServer.start();
        return lcclsServer;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("usage: java FileToolServer.java <folder> <port> <user> <password>");
            System.exit(2);
        }
        HttpServer lcclsServer = start(Paths.get(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
        System.out.println("FileTool stand-in: " + Paths.get(args[0]).toAbsolutePath()
                + " at http://127.0.0.1:" + lcclsServer.getAddress().getPort() + "/filetool.aspx");
    }

    private void handle(HttpExchange vlclsExchange) throws IOException {
        String lcstrReply;
        try {
            Map<String, String> lcclsForm = ReadForm(new String(vlclsExchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            String lcstrPath = vlclsExchange.getRequestURI().getPath();
            String lcstrKey = lcstrPath.substring(lcstrPath.lastIndexOf('/') + 1).toLowerCase();
            if (!pvstrUser.equals(lcclsForm.get("User")) || !pvstrPassWord.equals(Xor(lcclsForm.get("PassWord"), lcstrKey))) {
                lcstrReply = "EAccess denied for user " + lcclsForm.get("User");
            } else {
                lcstrReply = "0" + Execute(lcclsForm.get("Command"), lcclsForm.get("Par1"), lcclsForm.get("Par2"), lcclsForm.get("Par3"));
            }
        } catch (Exception er) {
            lcstrReply = "E" + er;
        }
        byte[] lcbytBody = Base64.getMimeEncoder().encode(lcstrReply.getBytes(StandardCharsets.ISO_8859_1));
        vlclsExchange.sendResponseHeaders(200, lcbytBody.length);
        vlclsExchange.getResponseBody().write(lcbytBody);
        vlclsExchange.close();
    }

    private String Execute(String vlstrCommand, String vlstrPar1, String vlstrPar2, String vlstrPar3) throws Exception {
        switch (vlstrCommand) {
            case "MAPPATH":
                return pvpthRoot + "/";
            case "DIR":
                return Dir(Map(vlstrPar1));
            case "DOWNLOAD": {
                try (RandomAccessFile lcclsFile = new RandomAccessFile(Existing(vlstrPar1).toFile(), "r")) {
                    long lclngPos = Long.parseLong(vlstrPar2);
                    byte[] lcbytBlock = new byte[(int) Math.max(0, Math.min(Long.parseLong(vlstrPar3), lcclsFile.length() - lclngPos))];
                    lcclsFile.seek(lclngPos);
                    lcclsFile.readFully(lcbytBlock);
                    return new String(lcbytBlock, StandardCharsets.ISO_8859_1);
                }
            }
            case "UPLOAD": {
                Path lcpthFile = Map(vlstrPar1);
                Files.createDirectories(lcpthFile.getParent());
                try (RandomAccessFile lcclsFile = new RandomAccessFile(lcpthFile.toFile(), "rw")) {
                    lcclsFile.seek(Long.parseLong(vlstrPar2));
                    lcclsFile.write(vlstrPar3.getBytes(StandardCharsets.ISO_8859_1));
                }
                return "";
            }
            case "FILEDELETE":
                Files.deleteIfExists(Map(vlstrPar1));
                return "";
            case "FILEMOVE": {
                Path lcpthTarget = Map(vlstrPar2);
                Files.createDirectories(lcpthTarget.getParent());
                Files.move(Existing(vlstrPar1), lcpthTarget, StandardCopyOption.REPLACE_EXISTING);
                return "";
            }
            case "SETFILELASTWRITE": {
                SimpleDateFormat lcclsFormat = new SimpleDateFormat(DATE_FORMAT);
                FileTime lcclsLastWrite = FileTime.fromMillis(lcclsFormat.parse(vlstrPar2).getTime());
                FileTime lcclsCreation = vlstrPar3.isEmpty() ? null : FileTime.fromMillis(lcclsFormat.parse(vlstrPar3).getTime());
                Files.getFileAttributeView(Existing(vlstrPar1), BasicFileAttributeView.class).setTimes(lcclsLastWrite, null, lcclsCreation);
                return "";
            }
            default:
                throw new IllegalArgumentException("Unknown command " + vlstrCommand);
        }
    }

    // Every file below the folder: name relative to it, last write, creation, length.
    private String Dir(Path vlpthFolder) throws IOException {
        if (!Files.isDirectory(vlpthFolder)) {
            return "";
        }
        SimpleDateFormat lcclsFormat = new SimpleDateFormat(DATE_FORMAT);
        StringBuilder lcstrList = new StringBuilder();
        List<Path> lclstFiles;
        try (Stream<Path> lcclsWalk = Files.walk(vlpthFolder)) {
            lclstFiles = lcclsWalk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path lcpthFile : lclstFiles) {
            BasicFileAttributes lcclsAttributes = Files.readAttributes(lcpthFile, BasicFileAttributes.class);
            lcstrList.append(vlpthFolder.relativize(lcpthFile).toString().replace('/', '\\')).append(FIELD_SEP)
                    .append(lcclsFormat.format(lcclsAttributes.lastModifiedTime().toMillis())).append(FIELD_SEP)
                    .append(lcclsFormat.format(lcclsAttributes.creationTime().toMillis())).append(FIELD_SEP)
                    .append(lcclsAttributes.size()).append(RECORD_SEP);
        }
        return lcstrList.toString();
    }

    private Path Existing(String vlstrPath) throws IOException {
        Path lcpthFile = Map(vlstrPath);
        if (!Files.isRegularFile(lcpthFile)) {
            throw new IOException("File not found " + vlstrPath);
        }
        return lcpthFile;
    }

    // Paths arrive absolute (the MAPPATH root in front), with '/' and '\' mixed.
    private Path Map(String vlstrPath) throws IOException {
        Path lcpthFile = Paths.get(vlstrPath.replace('\\', '/')).toAbsolutePath().normalize();
        if (!lcpthFile.startsWith(pvpthRoot)) {
            throw new IOException("Path outside the served folder " + vlstrPath);
        }
        return lcpthFile;
    }

    private static Map<String, String> ReadForm(String vlstrBody) {
        Map<String, String> lcclsForm = new HashMap<>();
        for (String lcstrPair : vlstrBody.split("&")) {
            int lcintPos = lcstrPair.indexOf('=');
            if (lcintPos > 0) {
                String lcstrValue = URLDecoder.decode(lcstrPair.substring(lcintPos + 1), StandardCharsets.ISO_8859_1)
                        .replace('-', '+').replace('_', '/').replace('*', '=');
                lcclsForm.put(lcstrPair.substring(0, lcintPos), new String(Base64.getMimeDecoder().decode(lcstrValue), StandardCharsets.ISO_8859_1));
            }
        }
        return lcclsForm;
    }

    // Strings.SYSSTRENCRIPT: XOR with the key and with (i + 1) % 255; applied again it gives the text back.
    private static String Xor(String vlstrText, String vlstrKey) {
        StringBuilder lcstrOut = new StringBuilder();
        for (int lcintI = 0; lcintI < vlstrText.length(); lcintI++) {
            lcstrOut.append((char) ((vlstrText.charAt(lcintI) ^ vlstrKey.charAt(lcintI % vlstrKey.length()) ^ ((lcintI + 1) % 255)) & 0xff));
        }
        return lcstrOut.toString();
    }
}
