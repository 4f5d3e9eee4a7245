package com.soltevo.dlm.server;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.handler.Handler;

import org.h2.tools.Server;

import com.soltevo.common.util.Utils;
import com.soltevo.dlm.api.soap.SMO;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.LoginCredentials;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.RepositoryMapping;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.api.soap.common.UserCredentials;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.schema.RepositoryCreator;
import com.soltevo.dlm.server.soap.SessionHandler;
import com.soltevo.dlm.ui.gui.common.GUICredentialManager;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.oracle.database.SampleInstance;

/**
 * A running server as its users meet it, for the tests of a class: a configuration directory with
 * the sign-in stand-in's user oracle (password secret), a stand-in directory with the sample
 * instance ORCL (user scott, password tiger), a repository database server with a new repository,
 * the server on a free port, and a client of the service whose session maps that repository.
 */
public final class ServerFixture {

    public static final String SID = "ORCL";

    public final Path directory;
    public final RepositoryConnectionInfo repositoryConnection;
    public final SnapManagerSession session;
    public final SMO smo;
    public final int port;
    private final Server databaseServer;
    private final SMOServer server;

    public ServerFixture(Path directory) throws Exception {
        this.directory = directory;
        Path config = Files.createDirectories(directory.resolve("config"));
        System.setProperty("dlm.config.dir", config.toString());
        System.setProperty("dlm.standin.dir", directory.resolve("standin").toString());
        Files.write(config.resolve("users"), List.of("oracle secret"));
        SampleInstance.create(SID, "scott", "tiger").close();
        databaseServer = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir", directory.resolve("repositories").toString())
                .start();
        repositoryConnection = new RepositoryConnectionInfo("localhost", databaseServer.getPort(), "repo", "smo", "secret");
        RepositoryCreator.create(new RepositoryDescriptor(repositoryConnection)).close();
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = SMOServer.start("localhost", port);
        List<RepositoryMapping> mappings = new ArrayList<RepositoryMapping>(List.of(new RepositoryMapping(repositoryConnection)));
        session = new SnapManagerSession(new UserCredentials("oracle", mappings), new LoginCredentials("secret", "oracle"));
        smo = client(port, session);
    }

    /**
     * @return a client of the service that sends the session with each call
     */
    public static SMO client(int port, SnapManagerSession session) throws IOException {
        SMO client = Service.create(new URL(SMOServer.getEndPointUrlString("SMO", "localhost", port) + "?wsdl"),
                new QName("http://vendor.example/smai/SMO", "SMOImplService")).getPort(SMO.class);
        ((BindingProvider) client).getBinding().setHandlerChain(List.<Handler>of(new SessionHandler(session)));
        return client;
    }

    /**
     * @return the repository, open
     */
    public Repository openRepository() {
        return Repository.open(new RepositoryDescriptor(repositoryConnection));
    }

    /**
     * Waits until the server runs no operation, the chains begun by the one started included.
     *
     * @return the result of the operation started, or the answer itself when none started
     */
    public SnapManagerResult await(String profileName, SnapManagerResult started) throws InterruptedException {
        List<OperationId> running;
        long deadline = System.currentTimeMillis() + 120000;
        while ((running = smo.getServerStatus().getOutstandingOperations()) != null && !running.isEmpty()) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("Operations still run: " + running);
            }
            Thread.sleep(100);
        }
        return started.getOperationId() == null ? started : smo.getChainedOperationStatus(profileName, started.getOperationId())
                .getOperationStatusResult().getTargetOperationResult();
    }

    /**
     * @return the sample instance, reached with its user
     */
    public static DatabaseConnectionInfo target() {
        return new DatabaseConnectionInfo(SID, Utils.getLocalHostName(), new LoginCredentials("tiger", "scott"), 1521, SID);
    }

    /**
     * Creates a profile of the sample instance, and waits for it.
     */
    public void createProfile(String name) throws InterruptedException {
        await(name, smo.profileCreate(name, "secret", target(), null, null, null, null, null, null, null, null, null, null));
    }

    /**
     * Points the GUI at this server: its port, and a GUI credentials file with the repository, a
     * login on localhost and the password secret of the profile, read anew at the GUI's next use.
     */
    public void useForGui(String profile) throws Exception {
        ConfigManager.getConfigManager().getProperties().setProperty("smo.server.port", String.valueOf(port));
        Files.write(directory.resolve("config/gui-credentials"), List.of("repository.1=smo:secret@localhost:" + repositoryConnection
                .getPort() + "/repo", "host.localhost=oracle:secret", "profile." + profile + "=secret"));
        Field instance = GUICredentialManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public void stop() {
        server.stop();
        databaseServer.stop();
    }
}
