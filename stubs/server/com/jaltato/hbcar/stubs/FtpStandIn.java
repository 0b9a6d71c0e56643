/*
 * Stand-in for the app's update FTP server (ftp/FTP.java connects to a fixed address in the code).
 * Test-side only: Apache FtpServer on 127.0.0.1 (a free port), read-only, user and password as
 * FTP.java's default constructor has them, home = stubs/data/ftp/ (so /home/ftp/app_update/... there
 * is what the app asks for). Point the app at it with System.setProperty("hbcar.ftp", "127.0.0.1:" + port()).
 */
package com.jaltato.hbcar.stubs;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;

public class FtpStandIn {
    private static final String USER = "guest";
    private static final String PASSWORD = "YOUR_FTP_PASSWORD";
    private static FtpServer server;
    private static Listener listener;

    /** Starts the server once; returns its port. */
    public static synchronized int start() throws Exception {
        if (server != null) return port();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(0);
        listener = lf.createListener();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(new File("stubs/data/ftp").getAbsolutePath());
        FtpServerFactory sf = new FtpServerFactory();
        sf.addListener("default", listener);
        ConnectionConfigFactory cc = new ConnectionConfigFactory();
        cc.setMaxLogins(200); // FTP.updatechek leaves its connection open; the app reconnects per call
        sf.setConnectionConfig(cc.createConnectionConfig());
        sf.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        sf.getUserManager().save(user);
        server = sf.createServer();
        server.start();
        return port();
    }

    public static synchronized int port() {
        return listener == null ? -1 : listener.getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop();
        server = null;
        listener = null;
    }
}
