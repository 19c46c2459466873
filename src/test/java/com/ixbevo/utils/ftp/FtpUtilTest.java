/*
 * Exercises FtpUtil against one FtpTestServer shared by every test, started once on a class-wide
 * temp home and stopped after the last test. Each test keeps apart by using its own subfolder of
 * that home as work dir. Fixtures are written straight onto the server's disk with remote, results
 * are read back from the home or the per-test local folder, and fileInfo turns a server listing
 * into the FtpFileInfo the download methods take.
 */
package com.ixbevo.utils.ftp;

import static com.ixbevo.utils.ftp.FtpTestServer.PASSWORD;
import static com.ixbevo.utils.ftp.FtpTestServer.USER;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.util.StreamUtils;

class FtpUtilTest {

    @TempDir
    static Path home;
    @TempDir
    Path local;

    static FtpTestServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = new FtpTestServer(home.toFile());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * The server exposes its port only through conf, so any base path will do here.
     */
    private static int port() {
        return server.conf("").getPort();
    }

    /**
     * The client's work dir is workDir under the user home, created when missing, as the first
     * test shows.
     */
    private static FTPClient client(String workDir) throws IOException {
        return FtpUtil.createClient(server.conf(workDir));
    }

    /**
     * Writes beside the server rather than through FTP, so a fixture does not depend on the upload
     * code under test.
     */
    private static void remote(String path, String text) throws IOException {
        File file = home.resolve(path).toFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static FtpFileInfo fileInfo(FTPClient client, String parentDir, String name) throws IOException {
        FtpFileInfo info = new FtpFileInfo();
        info.setParentDir(parentDir);
        // If the entry is absent the array is empty and [0] throws, failing the test early.
        info.setFtpFile(client.listFiles(parentDir + "/" + name)[0]);
        return info;
    }

    @Test
    void createClientEntersWorkDirMakingItWhenMissing() throws Exception {
        FTPClient made = client("connect");
        assertEquals("/connect", made.printWorkingDirectory());
        assertTrue(home.resolve("connect").toFile().isDirectory());
        // The client from the argument-list overload must enter the folder the first one made.
        FTPClient entered = FtpUtil.createClient("127.0.0.1", port(), USER, PASSWORD, "connect");
        assertEquals("/connect", entered.printWorkingDirectory());

        FtpUtil.closeClient(made);
        assertFalse(made.isConnected());
        FtpUtil.closeClient(entered);
        // closeClient must accept null without throwing.
        FtpUtil.closeClient(null);
    }

    @Test
    void createClientFailsAtOnceOnWrongPassword() {
        // The last argument allows two retries, yet a rejected login is expected to throw a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> FtpUtil.createClient("127.0.0.1", port(), USER, "wrong", "connect", 0, 2));
    }

    @Test
    void createClientTriesMaxRetryPlusOneTimes() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // A socket that accepts and closes at once makes every connect attempt fail with an
        // IOException; the acceptor counts the attempts, and closing the socket at the end of the
        // try makes accept throw, ending the thread.
        try (ServerSocket closing = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = closing.accept();
                        tries.incrementAndGet();
                        socket.close();
                    }
                } catch (IOException e) {
                    // closed at the end of the test
                }
            });
            acceptor.start();
            assertThrows(IOException.class, () -> FtpUtil.createClient("127.0.0.1", closing.getLocalPort(), USER, PASSWORD, "connect", 0, 2));
        }
        // With a last argument of 2, one first try plus two retries gives 3 connections.
        assertEquals(3, tries.get());
    }

    @Test
    void checkFtpConfigThrowsForWrongPassword() throws Exception {
        FtpUtil.checkFtpConfig("127.0.0.1", port(), USER, PASSWORD, 0, 0);
        // A bad login reaches this caller as an IOException whose cause is a RuntimeException.
        IOException e = assertThrows(IOException.class, () -> FtpUtil.checkFtpConfig("127.0.0.1", port(), USER, "wrong", 2, 0));
        assertInstanceOf(RuntimeException.class, e.getCause());
    }

    @Test
    void createDirectoryMakesEveryLevel() throws Exception {
        FTPClient client = client("dirs");
        // A relative path is built under the current dir and leaves the client in its deepest
        // level; an absolute path is built from the root, reusing levels that exist. An empty path
        // is refused with false.
        FtpUtil.createDirectory(client, "a/b/c");
        assertEquals("/dirs/a/b/c", client.printWorkingDirectory());
        FtpUtil.createDirectory(client, "/dirs/a/x/y");
        assertEquals("/dirs/a/x/y", client.printWorkingDirectory());
        assertTrue(home.resolve("dirs/a/x/y").toFile().isDirectory());

        assertTrue(FtpUtil.changeDirectory(client, "z"));
        assertEquals("/dirs/a/x/y/z", client.printWorkingDirectory());
        assertTrue(FtpUtil.changeDirectory(client, "/dirs/a"));
        assertEquals("/dirs/a", client.printWorkingDirectory());
        assertFalse(FtpUtil.changeDirectory(client, ""));
        FtpUtil.closeClient(client);
    }

    @Test
    void uploadFileStoresAndDeletesLocalWhenAsked() throws Exception {
        FTPClient client = client("up");
        File file = local.resolve("in.txt").toFile();
        Files.write(file.toPath(), "payload".getBytes(StandardCharsets.UTF_8));

        FtpUtil.uploadFile(client, file, "/up", "first.txt", false);
        assertTrue(file.exists());
        // With the flag true the local file is deleted, but only after a stored upload: the target
        // under a missing remote folder fails and the file stays.
        FtpUtil.uploadFile(client, file, "/up", "second.txt", true);
        assertFalse(file.exists());
        assertEquals("payload", read(home.resolve("up/first.txt").toFile()));
        assertEquals("payload", read(home.resolve("up/second.txt").toFile()));
        Files.write(file.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        FtpUtil.uploadFile(client, file, "/up", "no/such/dir.txt", true);
        assertTrue(file.exists());

        Files.write(file.toPath(), "again".getBytes(StandardCharsets.UTF_8));
        // The three-argument form stores into the client's current dir, here /up.
        assertTrue(FtpUtil.uploadFile(client, file, "third.txt"));
        assertEquals("again", read(home.resolve("up/third.txt").toFile()));
        FtpUtil.closeClient(client);
    }

    @Test
    void readsRemoteFileIntoMemory() throws Exception {
        remote("mem/data.bin", "remote bytes");
        FTPClient client = client("mem");
        byte[] expected = "remote bytes".getBytes(StandardCharsets.UTF_8);
        try (InputStream in = FtpUtil.retrieveFile(client, "data.bin")) {
            assertArrayEquals(expected, StreamUtils.copyToByteArray(in));
        }
        // Unlike retrieveFile, this stream leaves the transfer open, so completePendingCommand
        // must follow before the client sends another command.
        try (InputStream in = FtpUtil.retrieveFileStream(client, "data.bin")) {
            assertArrayEquals(expected, StreamUtils.copyToByteArray(in));
        }
        assertTrue(client.completePendingCommand());
        assertThrows(IOException.class, () -> FtpUtil.retrieveFile(client, "missing.bin", 1));
        FtpUtil.closeClient(client);
    }

    @Test
    void downLoadFileMirrorsRemoteSubfolder() throws Exception {
        remote("mirror/sub/f.txt", "mirrored");
        FTPClient client = client("mirror");
        // The local path mirrors the parent dir relative to the base: /mirror/sub under base
        // /mirror puts f.txt at local/sub/f.txt.
        LocalFileInfo copy = FtpUtil.downLoadFile(client, "/mirror", fileInfo(client, "/mirror/sub", "f.txt"), local.toString());
        assertEquals(local.resolve("sub/f.txt").toFile(), copy.getLocalFile());
        assertEquals("mirrored", read(copy.getLocalFile()));

        FtpFileInfo outside = fileInfo(client, "/mirror/sub", "f.txt");
        // A name climbing out of the local root must be refused with null, and nothing written
        // outside it.
        outside.getFtpFile().setName("../../escaped.txt");
        assertNull(FtpUtil.downLoadFile(client, "/mirror", outside, local.resolve("root").toString()));
        assertFalse(local.resolve("escaped.txt").toFile().exists());
        FtpUtil.closeClient(client);
    }

    @Test
    void downLoadFileSavesUnderNewNameAndRejectsEmptyFile() throws Exception {
        remote("named/f.txt", "renamed");
        remote("named/empty.txt", "");
        FTPClient client = client("named");
        LocalFileInfo copy = FtpUtil.downLoadFile(client, fileInfo(client, "/named", "f.txt"), local.toString(), "out", "g.txt");
        assertEquals("renamed", read(local.resolve("out/g.txt").toFile()));
        // The source path records the remote parent dir joined with the entry name.
        assertEquals("/named/f.txt", copy.getSrcFilePath());

        // A zero-length remote file yields null and leaves no local file.
        assertNull(FtpUtil.downLoadFile(client, fileInfo(client, "/named", "empty.txt"), local.toString(), "out", "e.txt"));
        assertFalse(local.resolve("out/e.txt").toFile().exists());
        FtpUtil.closeClient(client);
    }

    @Test
    void downloadFtpFetchesNewestMissingNames() throws Exception {
        for (String name : new String[]{"a.csv", "b.csv", "c.csv", "d.txt"}) {
            remote("sync/" + name, "remote " + name);
        }
        home.resolve("sync/e.csv").toFile().mkdirs();
        Files.write(local.resolve("c.csv"), "local".getBytes(StandardCharsets.UTF_8));

        // With a limit of 3 and suffix .csv, the entries ahead of a.csv (e.csv, c.csv, b.csv) use
        // up the limit even though the folder e.csv and the existing c.csv are skipped, so only
        // b.csv is fetched; d.txt fails the suffix.
        FtpUtil.downloadFtp(client("sync"), local.toString(), 3, ".csv");
        assertFalse(local.resolve("e.csv").toFile().exists());
        assertEquals("local", read(local.resolve("c.csv").toFile()));
        assertEquals("remote b.csv", read(local.resolve("b.csv").toFile()));
        assertFalse(local.resolve("a.csv").toFile().exists());
        assertFalse(local.resolve("d.txt").toFile().exists());
    }

    @Test
    void downloadDirFtpSharesOneBudgetInDescendingOrder() throws Exception {
        for (String path : new String[]{"d3/1.csv", "d2/1.csv", "d2/2.csv", "d1/1.csv", "d1/2.csv"}) {
            remote("tree/src/" + path, path);
        }
        // One limit of 3 spans subfolders taken in descending name order: d3 gives one file, d2
        // two, and d1 none; the local copy keeps the src prefix.
        FtpUtil.downloadDirFtp(client("tree"), "src", local.toString(), 3, ".csv");
        assertEquals("d3/1.csv", read(local.resolve("src/d3/1.csv").toFile()));
        assertEquals(2, local.resolve("src/d2").toFile().list().length);
        assertFalse(local.resolve("src/d1").toFile().exists());
    }

    @Test
    void createCacheFileLiesUnderCacheDir() {
        // The file lies under FtpUtil.CACHE_DIR, and the call makes its parent folder.
        File file = FtpUtil.createCacheFile("cached.txt");
        assertEquals(new File(FtpUtil.CACHE_DIR, "cached.txt"), file);
        assertTrue(file.getParentFile().isDirectory());
    }
}
