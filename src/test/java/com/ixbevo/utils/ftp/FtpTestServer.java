/*
 * Builds an Apache FtpServer through its factory: one loopback listener and one user saved into
 * the factory's user manager, then creates and starts the server, all in the constructor. conf is
 * only meaningful after construction, because it reports the port that is fixed at start.
 */
package com.ixbevo.utils.ftp;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Apache FtpServer started in-process on 127.0.0.1, on a free port, with one user who may write
 * under home. Used by the tests and the example.
 */
public class FtpTestServer {

    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    private final FtpServer server;
    private final int port;

    public FtpTestServer(File home) throws FtpException {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick any free port, so runs do not collide; the real number is
        // read back only after start, once the listener is bound.
        listener.setPort(0);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());

        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(home.getAbsolutePath());
        // Without WritePermission the user could only read, and the upload and mkdir steps would
        // be denied.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);

        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
    }

    /**
     * Each call returns a new config for the same server and user; basePath is passed through
     * unchanged.
     */
    public FtpServerConf conf(String basePath) {
        FtpServerConf conf = new FtpServerConf();
        conf.setHost("127.0.0.1");
        conf.setPort(port);
        conf.setUser(USER);
        conf.setPwd(PASSWORD);
        conf.setBasePath(basePath);
        return conf;
    }

    public void stop() {
        server.stop();
    }
}
