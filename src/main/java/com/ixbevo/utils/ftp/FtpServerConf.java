/*
 * Mutable holder of FTP connection settings, with no checks or defaults beyond Java's: port starts
 * at 0 and the strings at null. FtpTestServer.conf fills one, and FtpUtil.createClient reads it to
 * connect, log in and enter basePath.
 */
package com.ixbevo.utils.ftp;

public class FtpServerConf {

    private String host;
    private int port;
    private String user;
    private String pwd;
    private String basePath;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }
}
