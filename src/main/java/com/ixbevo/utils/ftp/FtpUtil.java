/*
 * Static helpers around the Apache Commons Net FTPClient: they open logged-in clients with
 * retries, download single files or mirror remote directories to local folders, upload files, and
 * build remote directory trees. A client from createClient is logged in, in passive mode and
 * binary type, and placed in its work directory. Most methods resolve names against the client's
 * current working directory, so the order of changeWorkingDirectory calls matters. downloadFtp and
 * downloadDirFtp close the client when they finish, while the other methods leave closing to the
 * caller through closeClient. Local target paths are checked with isInsideDir in deltaCopy,
 * downloadDirFtp and the four-argument downLoadFile.
 */
package com.ixbevo.utils.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FastByteArrayOutputStream;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class FtpUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(FtpUtil.class);

    /**
     * Seconds slept between connection attempts; createClient multiplies it by 1000 for
     * Thread.sleep.
     */
    private static final int DEFAULT_RETRY_INTERVAL = 3;

    /**
     * With the loop's retry >= 0 test, 4 gives five connection attempts in total.
     */
    private static final int DEFAULT_MAX_RETRY_COUNT = 4;

    /**
     * Ends with '/', so createCacheFile can append a file name by plain concatenation.
     */
    public static final String CACHE_DIR = "/var/tmp/";

    /**
     * Takes host, port, user, pwd and basePath from conf and uses the default retry settings.
     */
    public static FTPClient createClient(FtpServerConf conf) throws IOException {
        return createClient(conf.getHost(), conf.getPort(), conf.getUser(), conf.getPwd(), conf.getBasePath());
    }

    public static FTPClient createClient(String host, int port, String user, String password, String workDir) throws IOException {
        return createClient(host, port, user, password, workDir, DEFAULT_RETRY_INTERVAL, DEFAULT_MAX_RETRY_COUNT);
    }

    /**
     * Loops until a client is connected, logged in and set up, or the retries run out; a maxRetry
     * of -1 retries forever. Example: maxRetry 4 tries with retry at 4, 3, 2, 1 and 0, which is
     * five attempts, sleeping retryInterval seconds after each IOException. Only IOException is
     * retried: the RuntimeException thrown on a rejected login leaves the method at once.
     */
    public static FTPClient createClient(String host, int port, String user, String password, String workDir, int retryInterval, int maxRetry) throws IOException {
        FTPClient ftpClient = null;
        boolean unLimited = (maxRetry == -1); //won't stop retry
        int retry = maxRetry;

        while (ftpClient == null && (unLimited || retry >= 0)) {
            try {
                ftpClient = new FTPClient();

                // All three timeouts are 3,000,000 ms, which is 50 minutes; the socket timeout
                // applies to an open connection, so it is set after connect.
                ftpClient.setDataTimeout(3000000);
                ftpClient.setConnectTimeout(3000000);
                ftpClient.connect(host, port);
                ftpClient.setSoTimeout(3000000);
                // Asks for a 50 MB socket receive buffer, 50 * 1024 * 1024 = 52,428,800 bytes.
                ftpClient.setReceiveBufferSize(50 * 1024 * 1024);

                //是否成功登录服务器
                boolean succ = ftpClient.login(user, password);
                // The socket is disconnected before the throw; this exception is not an
                // IOException, so the catch below does not handle it.
                if (!succ) {
                    ftpClient.disconnect();
                    throw new RuntimeException("mlog in failed " + user);
                }
                // Passive mode and binary type are set after login; binary transfers keep the
                // bytes of non-text files unchanged.
                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                //cd dir
                if (!ftpClient.changeWorkingDirectory(workDir)) {
                    // When workDir cannot be entered, it is created as one level and entered;
                    // failures are only logged, so the client can be returned in another
                    // directory.
                    if (ftpClient.makeDirectory(workDir)) {
                        if (!ftpClient.changeWorkingDirectory(workDir)) {
                            LOGGER.error("Change work dir error when init client: {}", workDir);
                        }
                    } else {
                        LOGGER.error("Make dir error when init client: {}", workDir);
                    }
                }
                // On success ftpClient is non-null, so the return after the loop is taken.
                break;
            } catch (IOException e) {
                e.printStackTrace();

                if (ftpClient != null) {
                    ftpClient.disconnect();
                }

                // Nulling the client keeps the loop condition true for the next attempt.
                ftpClient = null;

                // In unlimited mode the counter is left at -1, so only a success ends the loop.
                if (!unLimited) {
                    retry--;
                }
                try {
                    // retryInterval is in seconds; an interrupt is printed and the next attempt
                    // starts without the full wait.
                    Thread.sleep(retryInterval * 1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (ftpClient != null) {
            return ftpClient;
        }
        // Reached only after every limited attempt has failed, since the unlimited loop exits only
        // with a client.
        throw new IOException("connect ftp server failed after " + maxRetry + "retry times");
    }

    /**
     * Logs out before disconnecting; any exception is swallowed, so if logout throws, disconnect
     * is not reached.
     */
    public static void closeClient(FTPClient client) {
        if (client == null) {
            return;
        }
        try {
            client.logout();
            client.disconnect();
        } catch (Exception e) {
            //Do nothing
        }
    }

    public static InputStream retrieveFile(FTPClient client, String file) throws IOException {
        // Uses 200 as the buffer block size in MB for the in-memory copy.
        return retrieveFile(client, file, 200);
    }

    /**
     * Downloads the whole file into memory and returns a stream over those bytes, so the client
     * can take other commands while the stream is read.
     */
    public static InputStream retrieveFile(FTPClient client, String file, int mb) throws IOException {
        FastByteArrayOutputStream bos = receiveFileOutputStream(client, file, mb);
        InputStream in = bos.getInputStream();
        bos.close();
        return in;
    }

    /**
     * Reads straight from the data connection; with Apache Commons Net the caller closes the
     * stream and calls completePendingCommand before sending other commands on this client.
     */
    public static InputStream retrieveFileStream(FTPClient client, String file) throws IOException {
        return client.retrieveFileStream(file);
    }

    /**
     * mb sets the first block size of the buffer, not a cap, since the buffer grows for larger
     * files. mb must stay below 2048, because 2048 * 1024 * 1024 exceeds Integer.MAX_VALUE.
     */
    public static FastByteArrayOutputStream receiveFileOutputStream(FTPClient client, String file, int mb) throws IOException {
        //ToDo: 文件超过200M就不要再继续下载了
        FastByteArrayOutputStream bos = new FastByteArrayOutputStream(mb * 1024 * 1024);

        boolean success = client.retrieveFile(file, bos);
        // A false result, for example from a missing remote file, becomes an IOException.
        if (!success) {
            throw new IOException("retrieve ftp file failed.");
        }

        bos.flush();
        return bos;
    }

    /**
     * Copies from the client's current directory and closes the client at the end, so the client
     * cannot be reused afterwards.
     */
    public static void downloadFtp(FTPClient client, String targetDirPath, int limitNum, String endStr) throws IOException {
        client.enterLocalPassiveMode();
        String ftpDir = client.printWorkingDirectory();
        FTPFile[] ftpFiles = client.listFiles(ftpDir);
        // Keeps names ending in endStr, sorts them descending and takes the first limitNum: from
        // a.log, b.log and c.log with a limit of 2 it copies c.log and b.log.
        List<String> fileNames = Arrays.stream(ftpFiles).filter(f -> f.getName().endsWith(endStr)).map(FTPFile::getName).sorted(Comparator.reverseOrder()).limit(limitNum).collect(Collectors.toList());
        deltaCopy(client, fileNames, targetDirPath);
        closeClient(client);
    }

    /**
     * Mirrors the subdirectories of sourceDir, relative to the current directory, into
     * targetDirPath/sourceDir/<dir>, highest name first, with limitNum as a file budget for the
     * directories.
     */
    public static void downloadDirFtp(FTPClient client, String sourceDir, String targetDirPath, int limitNum, String endStr) throws IOException {
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        String ftpDir = client.printWorkingDirectory();
        String workDir = ftpDir + "/" + sourceDir;
        FTPFile[] files = client.listFiles(workDir);
        // Only directories are walked, in descending name order; plain files directly inside
        // sourceDir are not copied.
        List<FTPFile> dirList = Arrays.stream(files).filter(FTPFile::isDirectory).sorted(Comparator.comparing(FTPFile::getName).reversed()).collect(Collectors.toList());

        int size = 0;
        for (FTPFile dir : dirList) {
            // The budget is reduced by the previous directory's count: a limit of 5 with 3 files
            // in the first directory leaves 2 for the next. size starts at 0, so the first pass
            // uses the full limit.
            limitNum -= size;
            if (limitNum <= 0) {
                break;
            }

            String dirName = dir.getName();
            // Rejects names such as '..' that resolve outside the local sourceDir folder; a
            // skipped directory sets size to 0, so it uses none of the budget.
            if (!isInsideDir(new File(targetDirPath + File.separator + sourceDir), new File(targetDirPath + File.separator + sourceDir + File.separator + dirName))) {
                LOGGER.error("Skip remote dir outside target dir: {}", dirName);
                size = 0;
                continue;
            }
            String dirPath = workDir + "/" + dirName;
            FTPFile[] ftpFiles = client.listFiles(dirPath);
            // limitNum is positive here because of the check above, so limit() gets a valid count.
            List<String> fileNames = Arrays.stream(ftpFiles).filter(f -> f.getName().endsWith(endStr)).map(FTPFile::getName).sorted(Comparator.reverseOrder()).limit(limitNum).collect(Collectors.toList());
            size = fileNames.size();
            // deltaCopy fetches files by bare name, so the server's working directory has to be
            // this subdirectory first.
            client.changeWorkingDirectory(dirPath);
            String targetPath = targetDirPath + File.separator + sourceDir + File.separator + dirName;
            deltaCopy(client, fileNames, targetPath);
        }
        closeClient(client);
    }


    /**
     * Downloads each listed name into targetDirPath unless a local entry with that name already
     * exists; the match is by name only, not by size or date. An error on one file is printed and
     * the remaining files still run.
     */
    private static void deltaCopy(FTPClient client, List<String> fileNames, String targetDirPath) {

        File targetDir = new File(targetDirPath);

        if (!targetDir.exists() || !targetDir.isDirectory()) {
            targetDir.mkdirs();
        }

        File[] fileArray = targetDir.listFiles();
        // If the directory still does not exist, listFiles returns null, fileStr is null and every
        // name is tried.
        List<String> fileStr = Objects.isNull(fileArray) ? null : Arrays.stream(fileArray).map(File::getName).collect(Collectors.toList());
        fileNames.forEach(fileName -> {
            if (Objects.isNull(fileStr) || !fileStr.contains(fileName)) {
                File file = new File(targetDirPath + File.separator + fileName);

                try {
                    if (!isInsideDir(targetDir, file)) {
                        LOGGER.error("Skip remote file outside target dir: {}", fileName);
                        // Inside the lambda, return skips only this file.
                        return;
                    }
                    boolean retrieved = false;
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // The name's GB2312 bytes are carried in an ISO-8859-1 string, so a
                        // control connection using ISO-8859-1 sends exactly those bytes to the
                        // server.
                        retrieved = client.retrieveFile(new String(fileName.getBytes("GB2312"), "ISO-8859-1"), fos);
                    } finally {
                        // A failed or partial copy is removed so that the next sync fetches it again.
                        if (!retrieved) {
                            file.delete();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links. A trailing separator is
     * added, so /tmp/ab does not count as inside /tmp/a, and the base itself does not count as
     * inside. Example: base /tmp/out with file /tmp/out/../x gives /tmp/x, which fails.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * 下载单个文件
     *
     * @param ftpClient
     * @param remoteRootDir
     * @param fileInfo
     * @param localRootDir
     * @return
     * @throws IOException
     */
    public static LocalFileInfo downLoadFile(FTPClient ftpClient, String remoteRootDir, FtpFileInfo fileInfo, String localRootDir) throws IOException {
        //切换目录
        ftpClient.changeWorkingDirectory(fileInfo.getParentDir());

        // 创建本地子目录
        String localDir = fileInfo.getParentDir().replace(remoteRootDir, "");
        // Example: remoteRootDir /data and parent /data/a/b/ give /a/b/, which is trimmed to /a/b
        // and becomes localRootDir + /a/b. String.replace removes every occurrence of
        // remoteRootDir, not only a leading one.
        if (localDir.endsWith("/")) {
            localDir = localDir.substring(0, localDir.length() - 1);
        }
        localDir = localRootDir + (localDir.startsWith("/") ? localDir : "/" + localDir);
        File localDirFile = new File(localDir);

        //下载文件
        File localFile = new File(localDir + File.separator + fileInfo.getFtpFile().getName());
        // Checked before mkdirs, so no folder is created for a path outside localRootDir; the
        // method returns null instead of throwing.
        if (!isInsideDir(new File(localRootDir), localFile)) {
            LOGGER.error("file download failed because path is outside local root:" + fileInfo.getParentDir() + "/" + fileInfo.getFtpFile().getName());
            return null;
        }
        localDirFile.mkdirs();
        // The stream is closed before the size check, so the file length on disk is final.
        try (FileOutputStream fos = new FileOutputStream(localFile)) {
            ftpClient.retrieveFile(fileInfo.getFtpFile().getName(), fos);
        }
        //判断是否下载成功
        if (localFile.length() != fileInfo.getFtpFile().getSize()) {
            // Success is judged only by comparing the local length with the listed remote size,
            // since the boolean from retrieveFile is not used; a file of the wrong size stays on
            // disk.
            LOGGER.error("file download failed:" + fileInfo.getParentDir() + "/" + fileInfo.getFtpFile().getName());
            return null;
        }

        // 生成返回值
        LocalFileInfo localFileInfo = new LocalFileInfo();
        // srcFilePath is left null here, unlike the five-argument overload.
        localFileInfo.setFtpFile(fileInfo.getFtpFile());
        localFileInfo.setLocalFile(localFile);
        localFileInfo.setLocalRoot(localRootDir);
        return localFileInfo;
    }

    /**
     * Writes to localRootDir/localPath/localName, a name given by the caller rather than the
     * remote one, with no isInsideDir check on the path. A failed copy is deleted and the method
     * returns null.
     */
    public static LocalFileInfo downLoadFile(FTPClient ftpClient, FtpFileInfo fileInfo, String localRootDir, String localPath, String localName) throws IOException {
        //切换目录
        ftpClient.changeWorkingDirectory(fileInfo.getParentDir());
        // 创建本地子目录
        String localDir = localRootDir + (localPath.startsWith("/") ? localPath : "/" + localPath);

        File localDirFile = new File(localDir);
        localDirFile.mkdirs();

        //下载文件
        File localFile = new File(localDir + File.separator + localName);
        try (FileOutputStream fos = new FileOutputStream(localFile)) {
            ftpClient.retrieveFile(fileInfo.getFtpFile().getName(), fos);
        }
        //判断是否下载成功
        if (localFile.length() != fileInfo.getFtpFile().getSize()) {
            LOGGER.error("file download failed because file size mismatch:" + fileInfo.getParentDir() + "/" + fileInfo.getFtpFile().getName());
            //下载失败直接删除
            localFile.delete();
            return null;
        }

        // Reached only when the sizes already match, so this also rejects remote files of size 0.
        if (localFile.length() == 0) {
            LOGGER.error("file download failed because size is 0:" + fileInfo.getParentDir() + "/" + fileInfo.getFtpFile().getName());
            //下载失败直接删除
            localFile.delete();
            return null;
        }

        // 生成返回值
        LocalFileInfo localFileInfo = new LocalFileInfo();
        localFileInfo.setFtpFile(fileInfo.getFtpFile());
        localFileInfo.setLocalFile(localFile);
        localFileInfo.setLocalRoot(localRootDir);
        // Stores the remote path from getAbsolutePath, which joins parentDir and the name with
        // '/'.
        localFileInfo.setSrcFilePath(fileInfo.getAbsolutePath());
        return localFileInfo;
    }

    /**
     * 上传单个文件
     *
     * @param ftpClient
     * @param localFile
     * @param destDir
     * @param destFilePath
     * @param deleteLocal
     */
    public static void uploadFile(FTPClient ftpClient, File localFile, String destDir, String destFilePath, boolean deleteLocal) throws IOException {
        //切换目录
        ftpClient.changeWorkingDirectory(destDir);
        // destFilePath is resolved relative to destDir after the change; the local file is deleted
        // only when deleteLocal is set and storeFile succeeded.
        boolean stored;
        try (InputStream in = new FileInputStream(localFile)) {
            stored = ftpClient.storeFile(destFilePath, in);
        }
        if (deleteLocal && stored) {
            localFile.delete();
        }
    }

    /**
     * remoteFile is resolved against the current working directory. FileInputStream is opened
     * outside the try, so a missing local file throws, while an IOException from storeFile is
     * printed and gives false.
     */
    public static boolean uploadFile(FTPClient ftpClient, File localFile, String remoteFile) throws IOException {
        boolean flag = false;
        InputStream in = new FileInputStream(localFile);
        // Same byte handling as deltaCopy but with GBK: the name's GBK bytes are carried in an
        // ISO-8859-1 string.
        String remote = new String(remoteFile.getBytes("GBK"), "iso-8859-1");
        try {
            flag = ftpClient.storeFile(remote, in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            in.close();
        }

        return flag;
    }

    /**
     * Tests the connection: it connects, logs in and disconnects, making maxRetry + 1 attempts
     * (maxRetry 2 gives 3) with retryInterval seconds between them. Only IOException is retried; a
     * refused login or any other exception is wrapped in an IOException and thrown at once.
     */
    public static void checkFtpConfig(String host, int port, String user, String password, int maxRetry, int retryInterval) throws IOException {
        FTPClient ftpClient = null;
        int retry = maxRetry + 1;
        while (retry > 0) {
            try {
                ftpClient = new FTPClient();
                // Shorter timeouts than createClient: 500,000 ms for data and 60,000 ms for
                // connect and socket.
                ftpClient.setDataTimeout(500000);
                ftpClient.setConnectTimeout(60000);
                ftpClient.connect(host, port);
                ftpClient.setSoTimeout(60000);
                ftpClient.setReceiveBufferSize(1024 * 1024);

                //是否成功登录服务器
                boolean succ = ftpClient.login(user, password);
                if (!succ) {
                    throw new RuntimeException("mlog in failed " + user);
                }
                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                ftpClient.disconnect();
                return;
            } catch (IOException e) {
                e.printStackTrace();

                ftpClient.disconnect();
                retry--;
                try {
                    Thread.sleep(retryInterval * 1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception re) {
                if (ftpClient != null) {
                    ftpClient.disconnect();
                }
                throw new IOException(re);
            }
        }

        throw new IOException("connect ftp server failed after " + maxRetry + "retry times");
    }


    /**
     * Creates a directory path (note 'path' singular) on a remote FTP server.  This method creates nested directories
     * as required.  For example, if the working directory on the server is '/home/someuser/test' and the remote
     * path string passed into the 'dirTree' parameter is 'photos/2011/March/cats', the following directories
     * would be created beneath the test dir...the full remote path would look like '/home/someuser/test/photos/2011/March/cats
     *
     * @param dirTree directory path to create on the server (relative to the current working dir on the server
     * @throws IOException thrown if any remote file i/o errors occur creating the directories
     */
    public static void createDirectory(FTPClient client, String dirTree) throws IOException {
        // Stays true while each level can be entered; after the first missing level it is false,
        // so every deeper level is created without first trying to enter it.
        boolean dirExists = true;

        //tokenize the string and attempt to change into each directory level.  If you cannot, then start creating.
        if (StringUtils.hasText(dirTree) && dirTree.startsWith("/")) {
            // An absolute path starts from the server root; otherwise levels are made under the
            // current directory. dirTree must not be null, because split is called on it.
            client.changeWorkingDirectory("/");
        }
        // Leading, doubled or trailing '/' give empty parts, which the isEmpty test skips; for
        // example '/a//b/' splits into '', 'a', '', 'b'.
        String[] directories = dirTree.split("/");
        // When the loop ends, the client is left inside the deepest directory of dirTree.
        for (String dir : directories) {
            if (!dir.isEmpty()) {
                if (dirExists) {
                    dirExists = client.changeWorkingDirectory(dir);
                }
                if (!dirExists) {
                    if (!client.makeDirectory(dir)) {
                        throw new IOException("Unable to create remote directory '" + dir + "'.  error='" + client.getReplyString() + "'");
                    }
                    LOGGER.info(String.format("path [%s] create dir %s success!", dirTree,dir));
                    if (!client.changeWorkingDirectory(dir)) {
                        throw new IOException("Unable to change into newly created remote directory '" + dir + "'.  error='" + client.getReplyString() + "'");
                    }
                }
            }
        }
    }

    /**
     * Returns a File under CACHE_DIR without creating it; only the folder is made, and fileName is
     * appended as given.
     */
    public static File createCacheFile(String fileName) {

        File folder = new File(CACHE_DIR);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(CACHE_DIR + fileName);
    }

    /**
     * Enters folder and creates it with one makeDirectory call if entering fails; returns false
     * for an empty name, a failed create or enter, or any exception.
     */
    public static boolean changeDirectory(FTPClient client, String folder) {
        if (ObjectUtils.isEmpty(folder)) {
            return false;
        }
        try {
            if (client.changeWorkingDirectory(folder)) {
                return true;
            } else {
                if (!client.makeDirectory(folder)) {
                    return false;
                }
                return client.changeWorkingDirectory(folder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
