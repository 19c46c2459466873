/*
 * Pairs a listed remote FTPFile with the directory it was listed from; getAbsolutePath joins them
 * with '/', so parent /in and name a.txt give /in/a.txt.
 */
package com.ixbevo.utils.ftp;

import org.apache.commons.net.ftp.FTPFile;

public class FtpFileInfo {

    private String parentDir;
    private FTPFile ftpFile;

    public String getParentDir() {
        return parentDir;
    }

    public void setParentDir(String parentDir) {
        this.parentDir = parentDir;
    }

    public FTPFile getFtpFile() {
        return ftpFile;
    }

    public void setFtpFile(FTPFile ftpFile) {
        this.ftpFile = ftpFile;
    }

    public String getAbsolutePath() {
        return parentDir + "/" + ftpFile.getName();
    }
}
