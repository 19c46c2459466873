/*
 * Runs in a fixed order: argument check, server on a fresh temp home, client from that server's
 * config, then upload, listing and download. The finally block closes the client before stopping
 * the server, so both are released even when a step throws.
 */
package com.ixbevo.utils.ftp;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Starts Apache FtpServer on 127.0.0.1, uploads the file named on the command line with FtpUtil,
 * downloads it back into a temporary folder and prints where the copy landed.
 */
public class FtpExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 1 || !new File(args[0]).isFile()) {
            System.out.println("usage: mvn -q test-compile exec:java -Dexec.args=<file to upload>");
            return;
        }
        File source = new File(args[0]);
        FtpTestServer server = new FtpTestServer(Files.createTempDirectory("ftp-home").toFile());
        FTPClient client = FtpUtil.createClient(server.conf("example"));
        try {
            FtpUtil.uploadFile(client, source, "/example", source.getName(), false);

            FtpFileInfo fileInfo = new FtpFileInfo();
            fileInfo.setParentDir("/example");
            // Listing the exact uploaded path yields its single entry, which the download needs as
            // a server-side FTPFile.
            fileInfo.setFtpFile(client.listFiles("/example/" + source.getName())[0]);
            String localRoot = Files.createTempDirectory("ftp-download").toString();
            // The entry's parent dir equals the base dir "/example", so the copy lands directly
            // under localRoot; null means nothing was saved.
            LocalFileInfo copy = FtpUtil.downLoadFile(client, "/example", fileInfo, localRoot);
            if (copy == null) {
                System.out.println("download failed");
            } else {
                System.out.println("downloaded " + copy.getLocalFile() + " (" + copy.getLocalFile().length() + " bytes)");
            }
        } finally {
            FtpUtil.closeClient(client);
            server.stop();
        }
    }
}
