package com.soltevo.dlm.repository.common;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.EmptyInterceptor;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.type.Type;

import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.database.ArchivedLogFileContainer;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.database.FileContainer;
import com.soltevo.dlm.repository.history.OperationHistory;
import com.soltevo.dlm.repository.host.ConnectMappingsContainer;
import com.soltevo.dlm.repository.host.Connection;
import com.soltevo.dlm.repository.host.SnapPointGroup;
import com.soltevo.dlm.repository.processing.ArchivelogBackupConsolidateOperationCycle;
import com.soltevo.dlm.repository.processing.ArchivelogBackupOperationCycle;
import com.soltevo.dlm.repository.processing.ArchivelogPruneOperationCycle;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.CloneOperationCycle;
import com.soltevo.dlm.repository.processing.CloneSplitOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseBackupOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.processing.ProfileOperationCycle;
import com.soltevo.dlm.repository.profile.ArchivelogDataset;
import com.soltevo.dlm.repository.profile.ArchivelogSettings;
import com.soltevo.dlm.repository.profile.Dataset;
import com.soltevo.dlm.repository.profile.HostCredential;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileHistory;
import com.soltevo.dlm.repository.profile.ProfileNotification;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.repository.profile.RMANDatabaseCredential;
import com.soltevo.dlm.repository.profile.RetentionPolicy;
import com.soltevo.dlm.repository.profile.TargetDatabaseCredential;
import com.soltevo.dlm.repository.schedule.NotificationSettings;
import com.soltevo.dlm.repository.schedule.SummaryNotification;

/**
 * An open repository: a Hibernate session on the repository database. Records loaded or created
 * through it are live, and their changes are committed as they are made ("auto commit") unless
 * setAutoCommit(false) groups them until restorePreviousAutoCommit. The session opens on first
 * use; the mapping is checked against the database's tables then.
 */
public class Repository {

    private static final Class<?>[] ENTITIES = {Profile.class, ProfileVersion.class, TargetDatabaseCredential.class,
            HostCredential.class, RMANDatabaseCredential.class, RetentionPolicy.class, ArchivelogSettings.class, Dataset.class,
            ArchivelogDataset.class, ProfileNotification.class, ProfileHistory.class, OperationCycle.class,
            BackupOperationCycle.class, DatabaseBackupOperationCycle.class, ArchivelogBackupOperationCycle.class,
            ArchivelogBackupConsolidateOperationCycle.class, ArchivelogPruneOperationCycle.class, CloneOperationCycle.class,
            CloneSplitOperationCycle.class, ManageOperationCycle.class, ProfileOperationCycle.class,
            DatabaseInstanceContainer.class, FileContainer.class, ArchivedLogFileContainer.class, OperationHistory.class,
            SummaryNotification.class, ConnectMappingsContainer.class, Connection.class, SnapPointGroup.class,
            NotificationSettings.class};

    private static final Map<String, SessionFactory> SESSION_FACTORIES = new ConcurrentHashMap<String, SessionFactory>();

    private static final ThreadLocal<Repository> CURRENT = new ThreadLocal<Repository>();

    private final RepositoryDescriptor repositoryDescriptor;
    private final Deque<Boolean> previousAutoCommits = new ArrayDeque<Boolean>();
    private Session session;
    private Transaction transaction;
    private boolean autoCommit = true;
    private boolean closed;
    private RepositoryManager repositoryManager;

    public Repository(RepositoryDescriptor repositoryDescriptor) {
        this.repositoryDescriptor = repositoryDescriptor;
    }

    /**
     * Opens the repository and makes it this thread's current one, which
     * GlobalContext.getRepositoryFactory() creates records in.
     */
    public static Repository open(RepositoryDescriptor repositoryDescriptor) {
        Repository repository = new Repository(repositoryDescriptor);
        CURRENT.set(repository);
        return repository;
    }

    /**
     * Makes this repository the current one of this thread, as open does for the thread that opens
     * it.
     */
    public void makeCurrent() {
        CURRENT.set(this);
    }

    /**
     * @return the repository this thread opened last and has not closed
     */
    public static Repository getCurrent() {
        return CURRENT.get();
    }

    public RepositoryDescriptor getRepositoryDescriptor() {
        return repositoryDescriptor;
    }

    public synchronized RepositoryManager getRepositoryManager() {
        if (repositoryManager == null) {
            repositoryManager = new RepositoryManager(this);
        }
        return repositoryManager;
    }

    /**
     * @return the Hibernate session, opened with a transaction on first use
     */
    public synchronized Session getSession() {
        if (closed) {
            throw new RepositoryException("The repository " + repositoryDescriptor.getJdbcUrl() + " is closed");
        }
        if (session == null) {
            session = SESSION_FACTORIES.computeIfAbsent(repositoryDescriptor.getJdbcUrl() + " " + repositoryDescriptor.getUsername(),
                    key -> buildSessionFactory()).withOptions().interceptor(new EmptyInterceptor() {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
                            if (entity instanceof RepositoryObject) {
                                ((RepositoryObject) entity).setRepository(Repository.this);
                            }
                            return false;
                        }
                    }).openSession();
            transaction = session.beginTransaction();
        }
        return session;
    }

    /**
     * Stores a new record and writes it through.
     */
    public void save(RepositoryObject record) {
        record.setRepository(this);
        getSession().persist(record);
        autoCommit();
    }

    public void delete(RepositoryObject record) {
        getSession().delete(record);
        autoCommit();
    }

    /**
     * Commits the pending changes, unless changes are being grouped.
     */
    public void autoCommit() {
        if (autoCommit) {
            commit();
        }
    }

    public synchronized void commit() {
        if (session != null) {
            transaction.commit();
            transaction = session.beginTransaction();
        }
    }

    /**
     * Turns committing each change on or off until restorePreviousAutoCommit.
     */
    public synchronized void setAutoCommit(boolean autoCommit) {
        previousAutoCommits.push(this.autoCommit);
        this.autoCommit = autoCommit;
    }

    /**
     * Goes back to the mode before the last setAutoCommit, and commits the grouped changes when
     * that mode commits.
     */
    public synchronized void restorePreviousAutoCommit() {
        autoCommit = previousAutoCommits.isEmpty() || previousAutoCommits.pop();
        autoCommit();
    }

    /**
     * Forgets a record, so that the next query loads it afresh.
     */
    public void evict(Object record) {
        getSession().evict(record);
    }

    /**
     * Forgets every record loaded so far.
     */
    public void clear() {
        getSession().clear();
    }

    /**
     * Reloads a record's state from the database.
     */
    public void refresh(Object record) {
        getSession().refresh(record);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Commits the pending changes and closes the session.
     */
    public synchronized void close() {
        if (session != null && !closed) {
            try {
                // none when the session could not begin one
                if (transaction != null) {
                    transaction.commit();
                }
            } catch (RuntimeException e) {
                transaction.rollback();
            } finally {
                session.close();
            }
        }
        closed = true;
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
    }

    private SessionFactory buildSessionFactory() {
        Configuration configuration = new Configuration()
                .setProperty("hibernate.connection.driver_class", "org.h2.Driver")
                .setProperty("hibernate.connection.url", repositoryDescriptor.getJdbcUrl())
                .setProperty("hibernate.connection.username", repositoryDescriptor.getUsername())
                .setProperty("hibernate.connection.password", repositoryDescriptor.getPassword())
                .setProperty("hibernate.connection.pool_size", "4")
                .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
                .setProperty("hibernate.hbm2ddl.auto", "validate");
        for (Class<?> entity : ENTITIES) {
            configuration.addAnnotatedClass(entity);
        }
        return configuration.buildSessionFactory();
    }
}
