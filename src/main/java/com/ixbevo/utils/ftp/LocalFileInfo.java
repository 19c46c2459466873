/*
 * Holds the result of a download from FtpUtil.downLoadFile: the remote FTPFile entry, the local
 * File written, and the local root it was written under. Only the five-argument overload also sets
 * srcFilePath, the remote absolute path; any field stays null until it is set.
 */
package com.ixbevo.utils.ftp;

import java.io.File;

import org.apache.commons.net.ftp.FTPFile;

public class LocalFileInfo {

    private FTPFile ftpFile;
    private File localFile;
    private String localRoot;
    private String srcFilePath;

    public FTPFile getFtpFile() {
        return ftpFile;
    }

    public void setFtpFile(FTPFile ftpFile) {
        this.ftpFile = ftpFile;
    }

    public File getLocalFile() {
        return localFile;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    public String getLocalRoot() {
        return localRoot;
    }

    public void setLocalRoot(String localRoot) {
        this.localRoot = localRoot;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }
}
