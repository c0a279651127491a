/*
 * Runs an embedded Apache FtpServer as a single shared instance and records each finished upload.
 * start builds a new server every time: a listener on PORT, and one user named anonymous, rooted
 * at external storage and given write permission. This object is registered as the ftplet, so the
 * server calls onUploadEnd after each upload. start and stop are synchronized on the one instance,
 * and either may be called when the server is already in that state.
 */
package com.file.fileManage.wifi;

import android.os.Environment;

import com.file.fileManage.dao.TransferFileBean;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi传输：端口3332上的FTP服务，匿名可读写，根目录为外部存储；
 * 每个上传完成的文件记为TransferFileBean(type "wifi")
 */
public class ServerFtplet extends DefaultFtplet {

    public static final int PORT = 3332;

    /**
     * Created on first use by getInstance; the private constructor keeps it the only instance.
     */
    private static ServerFtplet instance;

    private FtpServer mServer;

    public static synchronized ServerFtplet getInstance() {
        if (instance == null) {
            instance = new ServerFtplet();
        }
        return instance;
    }

    private ServerFtplet() {
    }

    /**
     * 启动服务；已在运行时不做任何事
     */
    public synchronized void start() {
        // A server that exists and is running is left alone. A stopped or missing one is replaced
        // by a new build.
        if (mServer != null && !mServer.isStopped()) {
            return;
        }
        try {
            FtpServerFactory serverFactory = new FtpServerFactory();
            ListenerFactory listenerFactory = new ListenerFactory();
            listenerFactory.setPort(PORT);
            serverFactory.addListener("default", listenerFactory.createListener());

            BaseUser user = new BaseUser();
            user.setName("anonymous");
            user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
            List<Authority> authorities = new ArrayList<>();
            authorities.add(new WritePermission());
            user.setAuthorities(authorities);
            // The user manager comes from a default PropertiesUserManagerFactory and gets its one
            // user through save.
            UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
            userManager.save(user);
            serverFactory.setUserManager(userManager);

            Map<String, Ftplet> ftplets = new HashMap<>();
            ftplets.put("transfer", this);
            serverFactory.setFtplets(ftplets);
            mServer = serverFactory.createServer();
            mServer.start();
        } catch (FtpException e) {
            e.printStackTrace();
            // Clearing mServer on failure makes the next start try a full build again.
            mServer = null;
        }
    }

    /**
     * 停止服务；未运行时不做任何事
     */
    public synchronized void stop() {
        if (mServer != null) {
            if (!mServer.isStopped()) {
                mServer.stop();
            }
            // With the field cleared, a later start builds a fresh server.
            mServer = null;
        }
    }

    @Override
    public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) throws FtpException, IOException {
        // request.getArgument() is the file name the client sent; the session's file system view
        // resolves it against the client's current folder.
        Object file = session.getFileSystemView().getFile(request.getArgument()).getPhysicalFile();
        // Only uploads backed by a java.io.File are recorded. A null or other physical object is
        // skipped.
        if (file instanceof File) {
            String path = ((File) file).getAbsolutePath();
            TransferFileBean bean = new TransferFileBean();
            bean.setType("wifi");
            bean.setFilePath(path);
            // The where clause and its two arguments key the record on type wifi and the file's
            // absolute path.
            bean.saveOrUpdate("type=? and filePath=?", "wifi", path);
        }
        return super.onUploadEnd(session, request);
    }
}
