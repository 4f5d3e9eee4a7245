package com.soltevo.dlm.process.operation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.utilities.ConfigManager;

/**
 * The repositories the server keeps schedules for, with their logins, so that it can restart their
 * schedules: one properties file each in the directory repositories of the configuration
 * directory.
 */
public final class RepositoryInfoPersistence {

    private static final RepositoryInfoPersistence INSTANCE = new RepositoryInfoPersistence();

    private RepositoryInfoPersistence() {}

    public static RepositoryInfoPersistence getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the repository when it is not stored yet, or when its password changed and replacing
     * is asked for.
     *
     * @return whether it was stored
     */
    public synchronized boolean saveRepositoryInfoIfNeeded(RepositoryConnectionInfo repository, boolean replaceChanged) {
        File file = file(repository);
        RepositoryConnectionInfo stored = file.isFile() ? read(file) : null;
        if (stored != null && (!replaceChanged || Objects.equals(stored.getPassword(), repository.getPassword()))) {
            return false;
        }
        Properties properties = new Properties();
        properties.setProperty("host", repository.getHostName());
        properties.setProperty("port", String.valueOf(repository.getPort()));
        properties.setProperty("service", repository.getServiceName());
        properties.setProperty("user", repository.getUserName());
        properties.setProperty("password", repository.getPassword() == null ? "" : repository.getPassword());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    /**
     * @param withoutSchedules whether repositories that have no stored schedule are given too
     * @return the stored repositories
     */
    public synchronized List<RepositoryConnectionInfo> getRepositories(boolean withoutSchedules) {
        List<RepositoryConnectionInfo> repositories = new ArrayList<RepositoryConnectionInfo>();
        File[] files = directory().listFiles((dir, name) -> name.endsWith(".properties"));
        for (File file : files == null ? new File[0] : files) {
            RepositoryConnectionInfo repository = read(file);
            if (withoutSchedules || SchedulerPersistence.getInstance().hasSchedules(repository)) {
                repositories.add(repository);
            }
        }
        return repositories;
    }

    /**
     * @return the name that stands for the repository in the server's files
     */
    static String key(String host, int port, String service, String user) {
        return (host + "_" + port + "_" + service + "_" + user).toLowerCase().replaceAll("[^a-z0-9_.-]", "_");
    }

    private static File directory() {
        return new File(ConfigManager.getConfigDirectory(), "repositories");
    }

    private static File file(RepositoryConnectionInfo repository) {
        return new File(directory(), key(repository.getHostName(), repository.getPort(), repository.getServiceName(),
                repository.getUserName()) + ".properties");
    }

    private static RepositoryConnectionInfo read(File file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new RepositoryConnectionInfo(properties.getProperty("host"), Integer.parseInt(properties.getProperty("port")),
                properties.getProperty("service"), properties.getProperty("user"), properties.getProperty("password"));
    }
}
