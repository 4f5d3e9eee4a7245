/*
 * Stand-in for the maker's Oracle library (not served by any registry): an Oracle instance on this
 * host, kept under <stand-in dir>/oracle/<SID>. Its dictionary (the V$ views the project queries,
 * its users and its state) is an embedded H2 database in Oracle mode. Its data files, control
 * files, online redo logs and archived logs are ordinary text files wherever the dictionary names
 * them. A data file starts with the header "CHECKPOINT <change> RESETLOGS <incarnation> [FUZZY]"
 * followed by one "<change> <text>" line per change made to it. A redo log starts with
 * "THREAD 1 SEQUENCE <n> FIRST <change> [NEXT <change>] RESETLOGS <incarnation> TIME <millis>"
 * followed by one "<change> <millis> <file#> <text>" line per change; file# 0 marks the end of an
 * online backup. Recovery applies those lines to the data files.
 */
package com.soltevo.oracle.database;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.soltevo.common.util.Utils;
import com.soltevo.oracle.common.OracleException;
import com.soltevo.oracle.common.OracleState;
import com.soltevo.oracle.database.recovery.DateRecoveryPoint;
import com.soltevo.oracle.database.recovery.RecoveryPoint;
import com.soltevo.oracle.database.recovery.RecoveryScope;
import com.soltevo.oracle.database.recovery.RecoveryTarget;
import com.soltevo.oracle.database.recovery.RedoLogRequest;
import com.soltevo.oracle.database.recovery.SCNRecoveryPoint;
import com.soltevo.oracle.jdbc.JDBCTemplate;
import com.soltevo.oracle.platform.OracleEnvironment;

import lombok.Value;

public class OracleDatabaseInstance implements AutoCloseable {

    private static final String[] DICTIONARY = {
        "CREATE TABLE V$INSTANCE (INSTANCE_NAME VARCHAR(30), HOST_NAME VARCHAR(255), STATUS VARCHAR(12), THREAD# BIGINT, VERSION VARCHAR(17))",
        "CREATE TABLE V$DATABASE (DBID BIGINT, NAME VARCHAR(30), LOG_MODE VARCHAR(12), CURRENT_SCN BIGINT, CHECKPOINT_CHANGE# BIGINT,"
                + " RESETLOGS_CHANGE# BIGINT, CONTROLFILE_TYPE VARCHAR(7))",
        "CREATE TABLE V$PARAMETER (NAME VARCHAR(80), VALUE VARCHAR(4000))",
        "CREATE TABLE V$TABLESPACE (TS# BIGINT, NAME VARCHAR(30))",
        "CREATE TABLE V$DATAFILE (FILE# BIGINT, TS# BIGINT, NAME VARCHAR(1024))",
        "CREATE TABLE V$BACKUP (FILE# BIGINT, STATUS VARCHAR(18), CHANGE# BIGINT)",
        "CREATE TABLE V$CONTROLFILE (NAME VARCHAR(1024))",
        "CREATE TABLE V$LOG (GROUP# BIGINT, THREAD# BIGINT, SEQUENCE# BIGINT, STATUS VARCHAR(16), FIRST_CHANGE# BIGINT)",
        "CREATE TABLE V$LOGFILE (GROUP# BIGINT, MEMBER VARCHAR(1024))",
        "CREATE TABLE V$ARCHIVED_LOG (THREAD# BIGINT, SEQUENCE# BIGINT, NAME VARCHAR(1024), FIRST_CHANGE# BIGINT, NEXT_CHANGE# BIGINT,"
                + " FIRST_TIME TIMESTAMP, NEXT_TIME TIMESTAMP, RESETLOGS_CHANGE# BIGINT, DELETED VARCHAR(3))"};

    private static final Map<String, Object> LOCKS = new ConcurrentHashMap<String, Object>();
    private static final long THREAD = 1;

    private final OracleEnvironment environment;
    private Connection connection;

    /**
     * A data file as the control file names it.
     */
    @Value
    public static class DataFile {
        long number;
        String tablespace;
        String name;
    }

    /**
     * Attaches to an instance that exists.
     */
    public OracleDatabaseInstance(OracleEnvironment environment) {
        this.environment = environment;
        if (!exists(environment)) {
            throw new OracleException("ORA-01034: ORACLE not available: there is no instance " + environment.getSID() + " on this host");
        }
    }

    public static boolean exists(OracleEnvironment environment) {
        return new File(environment.getInstanceDirectory(), "dictionary.mv.db").isFile();
    }

    /**
     * Creates an instance with its parameters (db_name, control_files, log_archive_dest_n, ...),
     * started without a database mounted.
     */
    public static OracleDatabaseInstance create(OracleEnvironment environment, Map<String, String> parameters) {
        if (exists(environment)) {
            throw new OracleException("ORA-01081: cannot start already-running ORACLE: instance " + environment.getSID() + " exists");
        }
        environment.getInstanceDirectory().mkdirs();
        OracleDatabaseInstance instance = new OracleDatabaseInstance(environment, true);
        JDBCTemplate dictionary = instance.dictionary();
        for (String table : DICTIONARY) {
            dictionary.update(table);
        }
        dictionary.update("INSERT INTO V$INSTANCE VALUES (?, ?, ?, 1, '19.0.0.0.0')", environment.getSID(), Utils.getLocalHostName(),
                OracleState.NOMOUNT.getStatus());
        parameters.forEach((name, value) -> dictionary.update("INSERT INTO V$PARAMETER VALUES (?, ?)", name, value));
        return instance;
    }

    /**
     * For an instance being created.
     */
    private OracleDatabaseInstance(OracleEnvironment environment, boolean created) {
        this.environment = environment;
    }

    public String getSID() {
        return environment.getSID();
    }

    public OracleEnvironment getEnvironment() {
        return environment;
    }

    /**
     * @return SQL on the instance's views, refused while the instance is shut down
     */
    public JDBCTemplate getJDBCTemplate() {
        return new JDBCTemplate(() -> {
            if (getState() == OracleState.SHUTDOWN) {
                throw new OracleException("ORA-01034: ORACLE not available: instance " + getSID() + " is shut down");
            }
            return connection();
        });
    }

    public OracleState getState() {
        return OracleState.fromStatus(dictionary().queryForOne("SELECT STATUS FROM V$INSTANCE", row -> row.getString("STATUS")));
    }

    /**
     * @return the parameter's value, or null
     */
    public String getParameter(String name) {
        return dictionary().queryForOne("SELECT VALUE FROM V$PARAMETER WHERE NAME = ?", row -> row.getString("VALUE"), name);
    }

    public long getCurrentChangeNumber() {
        return database("CURRENT_SCN");
    }

    /**
     * The database's users are kept, as in a real dictionary, in the SYSTEM tablespace: each
     * "USER <name> <password>" change there sets one, so copies of the database (restores,
     * clones) have them too.
     */
    public boolean checkPassword(String user, String password) {
        Long fileNumber = dictionary().queryForOne("SELECT MIN(d.FILE#) N FROM V$DATAFILE d JOIN V$TABLESPACE t ON d.TS# = t.TS#"
                + " WHERE t.NAME = 'SYSTEM'", row -> row.getLong("N"));
        String stored = null;
        for (String line : fileNumber == null ? Collections.<String>emptyList() : readLines(new File(dataFileName(fileNumber)))) {
            String[] change = line.split(" ", 4);
            if (change.length == 4 && "USER".equals(change[1]) && change[2].equalsIgnoreCase(user)) {
                stored = change[3];
            }
        }
        return stored != null && stored.equals(password);
    }

    /**
     * CREATE USER, on an open database.
     */
    public void addUser(String user, String password) {
        write("SYSTEM", "USER " + user.toUpperCase() + " " + password);
    }

    /**
     * Moves the instance up or down to the state, through the states between: mounting needs the
     * control files, opening needs data files that need no recovery; going down from OPEN takes a
     * checkpoint.
     */
    public void transitionState(OracleState wanted) {
        synchronized (lock()) {
            OracleState state = getState();
            while (state != wanted) {
                OracleState next = OracleState.values()[state.ordinal() + (wanted.compareTo(state) > 0 ? 1 : -1)];
                if (next == OracleState.MOUNTED && state == OracleState.NOMOUNT) {
                    assertMountable();
                } else if (next == OracleState.OPEN) {
                    assertOpenable(false);
                } else if (state == OracleState.OPEN) {
                    checkpoint(nextChangeNumber());
                }
                setState(next);
                state = next;
            }
        }
    }

    /**
     * Creates the control files of a database from its data files and online log groups (each a
     * list of members) and mounts it. Data files that do not exist are created empty; the
     * database's checkpoint is the newest of its files'. With resetlogs (CREATE CONTROLFILE ...
     * RESETLOGS, for files copied from elsewhere) the control file knows no online redo: recovery
     * runs on archived logs alone and the database opens only with resetlogs.
     */
    public void createControlFile(String databaseName, List<DataFile> dataFiles, List<List<String>> logGroups, boolean archivelogMode,
            boolean resetlogs) {
        synchronized (lock()) {
            if (getState() != OracleState.NOMOUNT) {
                throw new OracleException("ORA-01100: database already mounted");
            }
            List<String> created = new ArrayList<String>(Arrays.asList(getParameter("control_files").split(",")));
            logGroups.forEach(created::addAll);
            for (String file : created) {
                if (new File(file.trim()).exists()) {
                    throw new OracleException("ORA-01276: cannot create file " + file.trim() + ": it exists");
                }
            }
            JDBCTemplate dictionary = dictionary();
            long checkpoint = 1;
            long incarnation = 1;
            Map<String, Long> tablespaces = new LinkedHashMap<String, Long>();
            for (DataFile dataFile : dataFiles) {
                Header header = Header.read(new File(dataFile.getName()), dataFile.getNumber());
                if (header == null) {
                    writeLines(new File(dataFile.getName()), Collections.singletonList(new Header(1, 1, false).toString()), false);
                } else {
                    checkpoint = Math.max(checkpoint, header.checkpoint);
                    incarnation = Math.max(incarnation, header.incarnation);
                }
                Long ts = tablespaces.computeIfAbsent(dataFile.getTablespace(), name -> (long) tablespaces.size());
                dictionary.update("INSERT INTO V$DATAFILE VALUES (?, ?, ?)", dataFile.getNumber(), ts, dataFile.getName());
                dictionary.update("INSERT INTO V$BACKUP VALUES (?, 'NOT ACTIVE', NULL)", dataFile.getNumber());
            }
            tablespaces.forEach((name, ts) -> dictionary.update("INSERT INTO V$TABLESPACE VALUES (?, ?)", ts, name));
            dictionary.update("INSERT INTO V$DATABASE VALUES (?, ?, ?, ?, ?, ?, ?)", ThreadLocalRandom.current().nextLong(1, 1L << 32),
                    databaseName.toUpperCase(), archivelogMode ? "ARCHIVELOG" : "NOARCHIVELOG", checkpoint, checkpoint, incarnation,
                    resetlogs ? "BACKUP" : "CURRENT");
            for (int group = 0; group < logGroups.size(); group++) {
                for (String member : logGroups.get(group)) {
                    dictionary.update("INSERT INTO V$LOGFILE VALUES (?, ?)", group + 1, member);
                }
                dictionary.update("INSERT INTO V$LOG VALUES (?, ?, 0, 'UNUSED', NULL)", group + 1, THREAD);
            }
            for (String controlFile : getParameter("control_files").split(",")) {
                dictionary.update("INSERT INTO V$CONTROLFILE VALUES (?)", controlFile.trim());
            }
            startLog(1, 1, checkpoint);
            writeControlFiles();
            setState(OracleState.MOUNTED);
        }
    }

    /**
     * A change made by the database's users: the next change number, written to the first data
     * file of the tablespace and to the current online log.
     *
     * @return the change number
     */
    public long write(String tablespace, String text) {
        synchronized (lock()) {
            requireState(OracleState.OPEN);
            Long fileNumber = dictionary().queryForOne("SELECT MIN(d.FILE#) N FROM V$DATAFILE d JOIN V$TABLESPACE t ON d.TS# = t.TS#"
                    + " WHERE t.NAME = ?", row -> row.getLong("N"), tablespace);
            if (fileNumber == null) {
                throw new OracleException("ORA-00959: tablespace '" + tablespace + "' does not exist");
            }
            long change = nextChangeNumber();
            String line = text.replaceAll("\\R", " ");
            writeLines(new File(dataFileName(fileNumber)), Collections.singletonList(change + " " + line), true);
            writeRedo(change + " " + System.currentTimeMillis() + " " + fileNumber + " " + line);
            return change;
        }
    }

    /**
     * ALTER DATABASE BEGIN BACKUP: a checkpoint, then the data files' headers stay at it, marked
     * fuzzy, until the backup ends.
     */
    public void beginBackup() {
        synchronized (lock()) {
            requireState(OracleState.OPEN);
            if (inBackup()) {
                throw new OracleException("ORA-01146: cannot start online backup - file already in backup");
            }
            long change = nextChangeNumber();
            checkpoint(change);
            for (DataFile dataFile : getDataFiles()) {
                setHeader(dataFile, new Header(change, incarnation(), true));
            }
            dictionary().update("UPDATE V$BACKUP SET STATUS = 'ACTIVE', CHANGE# = ?", change);
        }
    }

    /**
     * ALTER DATABASE END BACKUP: marks the end of the backup in the redo and takes a checkpoint.
     *
     * @return the change number of the end of the backup
     */
    public long endBackup() {
        synchronized (lock()) {
            if (!inBackup()) {
                throw new OracleException("ORA-01142: cannot end online backup - none of the files are in backup");
            }
            long change = nextChangeNumber();
            writeRedo(change + " " + System.currentTimeMillis() + " 0 END BACKUP");
            dictionary().update("UPDATE V$BACKUP SET STATUS = 'NOT ACTIVE'");
            for (DataFile dataFile : getDataFiles()) {
                setHeader(dataFile, new Header(change, incarnation(), false));
            }
            checkpoint(change);
            return change;
        }
    }

    /**
     * ALTER SYSTEM ARCHIVE LOG CURRENT: archives the current online log to each archive
     * destination (in ARCHIVELOG mode), starts the next log and takes a checkpoint.
     *
     * @return the sequence number of the log archived
     */
    public long switchLogfile() {
        synchronized (lock()) {
            requireState(OracleState.OPEN);
            long change = nextChangeNumber();
            Map<String, Long> current = currentLog();
            long group = current.get("GROUP#");
            long sequence = current.get("SEQUENCE#");
            List<String> log = readLines(new File(logMembers(group).get(0)));
            String[] first = log.get(0).split(" ");
            long firstTime = Long.parseLong(first[first.length - 1]);
            if ("ARCHIVELOG".equals(dictionary().queryForOne("SELECT LOG_MODE FROM V$DATABASE", row -> row.getString("LOG_MODE")))) {
                long now = System.currentTimeMillis();
                List<String> archived = new ArrayList<String>(log);
                archived.set(0, "THREAD " + THREAD + " SEQUENCE " + sequence + " FIRST " + current.get("FIRST_CHANGE#") + " NEXT " + change
                        + " RESETLOGS " + incarnation() + " TIME " + firstTime);
                for (String destination : getArchiveDestinations()) {
                    File file = new File(destination, getSID() + "_" + THREAD + "_" + sequence + "_" + incarnation() + ".arc");
                    writeLines(file, archived, false);
                    dictionary().update("INSERT INTO V$ARCHIVED_LOG VALUES (?, ?, ?, ?, ?, ?, ?, ?, 'NO')", THREAD, sequence, file.getPath(),
                            current.get("FIRST_CHANGE#"), change, new Timestamp(firstTime), new Timestamp(now), incarnation());
                }
            }
            dictionary().update("UPDATE V$LOG SET STATUS = 'INACTIVE' WHERE GROUP# = ?", group);
            long groups = dictionary().queryForOne("SELECT COUNT(*) N FROM V$LOG", row -> row.getLong("N"));
            startLog(group % groups + 1, sequence + 1, change);
            checkpoint(change);
            return sequence;
        }
    }

    /**
     * @return the archive log destinations' directories: each log_archive_dest_n given as
     *         LOCATION=, with USE_DB_RECOVERY_FILE_DEST standing for db_recovery_file_dest
     */
    public List<String> getArchiveDestinations() {
        List<String> destinations = new ArrayList<String>();
        for (String value : dictionary().query("SELECT VALUE FROM V$PARAMETER WHERE NAME LIKE 'log_archive_dest_%' ORDER BY NAME",
                row -> row.getString("VALUE"))) {
            if (value != null && value.toUpperCase().startsWith("LOCATION=")) {
                String location = value.substring("LOCATION=".length()).trim();
                destinations.add("USE_DB_RECOVERY_FILE_DEST".equalsIgnoreCase(location) ? getParameter("db_recovery_file_dest") : location);
            }
        }
        return destinations;
    }

    /**
     * Recovers the data files of the target's scope (RECOVER AUTOMATIC ... UNTIL ...), on a
     * mounted instance: applies the redo after each file's checkpoint, from the archived logs found
     * under the given directories of connected backups, the target's locations and, unless only
     * those may be used, the archive destinations and the online logs, until the recovery point.
     *
     * @return the log needed next when none of those holds it, or null when the point was reached
     */
    public RedoLogRequest recover(RecoveryTarget target, Collection<File> backupLogDirectories, boolean onlyFromBackups) {
        synchronized (lock()) {
            requireState(OracleState.MOUNTED);
            List<DataFile> files = scope(target);
            Map<Long, Header> headers = new LinkedHashMap<Long, Header>();
            Map<Long, List<String>> contents = new LinkedHashMap<Long, List<String>>();
            for (DataFile file : files) {
                Header header = Header.read(new File(file.getName()), file.getNumber());
                if (header == null) {
                    throw new OracleException("ORA-01157: cannot identify/lock data file " + file.getNumber() + " - " + file.getName());
                }
                headers.put(file.getNumber(), header);
                contents.put(file.getNumber(), readLines(new File(file.getName())));
            }
            List<File> directories = new ArrayList<File>(backupLogDirectories);
            if (target.getLocation() != null) {
                directories.add(new File(target.getLocation()));
                target.getOtherLocations().forEach(location -> directories.add(new File(location)));
            }
            if (!onlyFromBackups) {
                getArchiveDestinations().forEach(destination -> directories.add(new File(destination)));
            }
            boolean toEndOfRedo = !onlyFromBackups && "CURRENT".equals(controlfileType());
            List<RedoLog> logs = findLogs(directories, !toEndOfRedo);
            long current = getCurrentChangeNumber();
            long applied = headers.values().stream().mapToLong(header -> header.checkpoint).min().orElse(current);
            long newest = headers.values().stream().mapToLong(header -> header.checkpoint).max().orElse(current);
            long incarnation = headers.isEmpty() ? incarnation() : headers.values().iterator().next().incarnation;
            RecoveryPoint point = target.getRecoveryPoint();
            Date lastTime = null;
            RedoLogRequest request = null;
            boolean reached = false;
            while (!reached) {
                boolean fuzzy = headers.values().stream().anyMatch(header -> header.fuzzy);
                if ((toEndOfRedo && applied >= current) || (point instanceof SCNRecoveryPoint && applied >= ((SCNRecoveryPoint) point).getChangeNumber())
                        || (point.isEarliestConsistent() && !fuzzy && applied >= newest)) {
                    break;
                }
                RedoLog log = null;
                for (RedoLog candidate : logs) {
                    if (candidate.incarnation == incarnation && candidate.first <= applied && applied < candidate.next) {
                        log = candidate;
                    }
                }
                if (log == null) {
                    request = new RedoLogRequest(THREAD, applied, lastTime);
                    break;
                }
                List<String> lines = readLines(log.file);
                for (String line : lines.subList(1, lines.size())) {
                    String[] record = line.split(" ", 4);
                    long change = Long.parseLong(record[0]);
                    Date time = new Date(Long.parseLong(record[1]));
                    if (change <= applied) {
                        continue;
                    }
                    if ((point instanceof SCNRecoveryPoint && change > ((SCNRecoveryPoint) point).getChangeNumber())
                            || (point instanceof DateRecoveryPoint && time.after(((DateRecoveryPoint) point).getDate()))) {
                        reached = true;
                        break;
                    }
                    long fileNumber = Long.parseLong(record[2]);
                    if (fileNumber == 0) {
                        headers.replaceAll((number, header) -> new Header(header.checkpoint, header.incarnation, false));
                    } else if (contents.containsKey(fileNumber) && change > headers.get(fileNumber).checkpoint
                            && !contents.get(fileNumber).contains(change + " " + record[3])) {
                        contents.get(fileNumber).add(change + " " + record[3]);
                    }
                    applied = change;
                    lastTime = time;
                    if (fileNumber == 0 && point.isEarliestConsistent()) {
                        reached = applied >= newest;
                    }
                }
                if (!reached) {
                    applied = Math.max(applied, log.next == Long.MAX_VALUE ? current : log.next);
                }
            }
            if (point instanceof SCNRecoveryPoint && request == null) {
                long until = ((SCNRecoveryPoint) point).getChangeNumber();
                applied = Math.max(applied, toEndOfRedo ? Math.min(until, current) : until);
            }
            if (applied > current) {
                dictionary().update("UPDATE V$DATABASE SET CURRENT_SCN = ?", applied);
            }
            for (DataFile file : files) {
                Header header = headers.get(file.getNumber());
                List<String> content = contents.get(file.getNumber());
                content.set(0, new Header(Math.max(header.checkpoint, applied), header.incarnation, header.fuzzy).toString());
                writeLines(new File(file.getName()), content, false);
            }
            return request;
        }
    }

    /**
     * ALTER DATABASE OPEN RESETLOGS after an incomplete recovery: the files must be consistent;
     * a new incarnation starts at the next change number, with its online logs cleared.
     */
    public void openResetlogs() {
        synchronized (lock()) {
            requireState(OracleState.MOUNTED);
            assertOpenable(true);
            long change = nextChangeNumber();
            dictionary().update("UPDATE V$DATABASE SET RESETLOGS_CHANGE# = ?, CHECKPOINT_CHANGE# = ?, CONTROLFILE_TYPE = 'CURRENT'", change,
                    change);
            for (DataFile dataFile : getDataFiles()) {
                setHeader(dataFile, new Header(change, change, false));
            }
            dictionary().update("UPDATE V$LOG SET STATUS = 'UNUSED', SEQUENCE# = 0, FIRST_CHANGE# = NULL");
            startLog(1, 1, change);
            setState(OracleState.OPEN);
        }
    }

    /**
     * @return the newest change any data file holds, which a recovery of those files must reach
     *         before they are consistent
     */
    public long getNewestChangeInDataFiles() {
        long newest = 0;
        for (DataFile dataFile : getDataFiles()) {
            for (String line : readLines(new File(dataFile.getName()))) {
                String[] words = line.split(" ");
                newest = Math.max(newest, Long.parseLong(words[words[0].equals("CHECKPOINT") ? 1 : 0]));
            }
        }
        return newest;
    }

    /**
     * @return the data files, by file number
     */
    public List<DataFile> getDataFiles() {
        return dictionary().query("SELECT d.FILE#, t.NAME TS, d.NAME FROM V$DATAFILE d JOIN V$TABLESPACE t ON d.TS# = t.TS# ORDER BY d.FILE#",
                row -> new DataFile(row.getLong("FILE#"), row.getString("TS"), row.getString("NAME")));
    }

    /**
     * Shuts the instance down and removes it (its dictionary); the database's files stay.
     */
    public void destroy() {
        synchronized (lock()) {
            transitionState(OracleState.SHUTDOWN);
            close();
            try (Stream<Path> tree = Files.walk(environment.getInstanceDirectory().toPath())) {
                for (Path path : (Iterable<Path>) tree.sorted(Collections.reverseOrder())::iterator) {
                    Files.delete(path);
                }
            } catch (IOException e) {
                throw new OracleException("Cannot remove instance " + getSID() + ": " + e.getMessage(), e);
            }
        }
    }

    @Override
    public synchronized void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                throw new OracleException(e.getMessage(), e);
            }
            connection = null;
        }
    }

    private JDBCTemplate dictionary() {
        return new JDBCTemplate(this::connection);
    }

    private synchronized Connection connection() {
        try {
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection("jdbc:h2:file:" + new File(environment.getInstanceDirectory(), "dictionary")
                        .getAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE;AUTO_SERVER=TRUE", "sa", "");
            }
            return connection;
        } catch (SQLException e) {
            throw new OracleException("ORA-01034: ORACLE not available: " + e.getMessage(), e);
        }
    }

    private Object lock() {
        return LOCKS.computeIfAbsent(environment.getInstanceDirectory().getAbsolutePath(), key -> new Object());
    }

    private void requireState(OracleState state) {
        OracleState current = getState();
        if (current != state) {
            throw new OracleException("ORA-01507: instance " + getSID() + " is " + current + ", the request needs it " + state);
        }
    }

    private void setState(OracleState state) {
        dictionary().update("UPDATE V$INSTANCE SET STATUS = ?", state.getStatus());
    }

    private long database(String column) {
        return dictionary().queryForOne("SELECT " + column + " FROM V$DATABASE", row -> row.getLong(column));
    }

    private String controlfileType() {
        return dictionary().queryForOne("SELECT CONTROLFILE_TYPE FROM V$DATABASE", row -> row.getString("CONTROLFILE_TYPE"));
    }

    private long incarnation() {
        return database("RESETLOGS_CHANGE#");
    }

    private long nextChangeNumber() {
        dictionary().update("UPDATE V$DATABASE SET CURRENT_SCN = CURRENT_SCN + 1");
        return getCurrentChangeNumber();
    }

    private boolean inBackup() {
        return dictionary().queryForOne("SELECT COUNT(*) N FROM V$BACKUP WHERE STATUS = 'ACTIVE'", row -> row.getLong("N")) > 0;
    }

    /**
     * The database's checkpoint moves to the change, and with it the headers of the files not in
     * an online backup; a file that is missing or damaged is left as it is.
     */
    private void checkpoint(long change) {
        dictionary().update("UPDATE V$DATABASE SET CHECKPOINT_CHANGE# = ?", change);
        for (DataFile dataFile : getDataFiles()) {
            try {
                Header header = Header.read(new File(dataFile.getName()), dataFile.getNumber());
                if (header != null && !header.fuzzy) {
                    setHeader(dataFile, new Header(change, header.incarnation, false));
                }
            } catch (OracleException | NumberFormatException e) {
                continue;
            }
        }
    }

    private void assertMountable() {
        if (dictionary().queryForOne("SELECT COUNT(*) N FROM V$DATABASE", row -> row.getLong("N")) == 0) {
            throw new OracleException("ORA-00205: error in identifying control file: instance " + getSID() + " has no database");
        }
        for (String controlFile : dictionary().query("SELECT NAME FROM V$CONTROLFILE", row -> row.getString("NAME"))) {
            if (!new File(controlFile).isFile()) {
                throw new OracleException("ORA-00205: error in identifying control file " + controlFile);
            }
        }
    }

    /**
     * Normal open needs each file at the database's checkpoint and incarnation; open with
     * resetlogs needs the files consistent with each other.
     */
    private void assertOpenable(boolean resetlogs) {
        long checkpoint = database("CHECKPOINT_CHANGE#");
        Set<Long> checkpoints = new HashSet<Long>();
        for (DataFile dataFile : getDataFiles()) {
            Header header = Header.read(new File(dataFile.getName()), dataFile.getNumber());
            if (header == null) {
                throw new OracleException("ORA-01157: cannot identify/lock data file " + dataFile.getNumber() + " - " + dataFile.getName());
            }
            if (header.fuzzy) {
                throw new OracleException("ORA-01195: online backup of file " + dataFile.getNumber() + " needs more recovery to be consistent");
            }
            if (!resetlogs && "BACKUP".equals(controlfileType())) {
                throw new OracleException("ORA-01589: must use RESETLOGS option for database open");
            }
            if (!resetlogs && (header.checkpoint < checkpoint || header.incarnation != incarnation())) {
                throw new OracleException("ORA-01113: file " + dataFile.getNumber() + " needs media recovery: " + dataFile.getName());
            }
            checkpoints.add(header.checkpoint);
        }
        if (resetlogs && checkpoints.size() > 1) {
            throw new OracleException("ORA-01194: the data files need more recovery to be consistent: checkpoints " + checkpoints);
        }
    }

    private List<DataFile> scope(RecoveryTarget target) {
        Collection<String> named = target.getFilesOrTableSpaces();
        return getDataFiles().stream().filter(file -> target.getRecoveryScope() == null || target.getRecoveryScope() == RecoveryScope.DATABASE
                || (target.getRecoveryScope() == RecoveryScope.TABLESPACES ? named.contains(file.getTablespace()) : named.contains(file.getName())))
                .collect(Collectors.toList());
    }

    private String dataFileName(long fileNumber) {
        return dictionary().queryForOne("SELECT NAME FROM V$DATAFILE WHERE FILE# = ?", row -> row.getString("NAME"), fileNumber);
    }

    private void setHeader(DataFile dataFile, Header header) {
        List<String> content = readLines(new File(dataFile.getName()));
        content.set(0, header.toString());
        writeLines(new File(dataFile.getName()), content, false);
    }

    private Map<String, Long> currentLog() {
        return dictionary().queryForOne("SELECT GROUP#, SEQUENCE#, FIRST_CHANGE# FROM V$LOG WHERE STATUS = 'CURRENT'", row -> {
            Map<String, Long> log = new LinkedHashMap<String, Long>();
            for (String column : new String[] {"GROUP#", "SEQUENCE#", "FIRST_CHANGE#"}) {
                log.put(column, row.getLong(column));
            }
            return log;
        });
    }

    private List<String> logMembers(long group) {
        return dictionary().query("SELECT MEMBER FROM V$LOGFILE WHERE GROUP# = ?", row -> row.getString("MEMBER"), group);
    }

    private void startLog(long group, long sequence, long firstChange) {
        dictionary().update("UPDATE V$LOG SET STATUS = 'CURRENT', SEQUENCE# = ?, FIRST_CHANGE# = ? WHERE GROUP# = ?", sequence, firstChange,
                group);
        for (String member : logMembers(group)) {
            writeLines(new File(member), Collections.singletonList("THREAD " + THREAD + " SEQUENCE " + sequence + " FIRST " + firstChange
                    + " RESETLOGS " + incarnation() + " TIME " + System.currentTimeMillis()), false);
        }
    }

    private void writeRedo(String record) {
        for (String member : logMembers(currentLog().get("GROUP#"))) {
            writeLines(new File(member), Collections.singletonList(record), true);
        }
    }

    private void writeControlFiles() {
        List<String> content = new ArrayList<String>();
        content.add("CONTROLFILE " + dictionary().queryForOne("SELECT NAME FROM V$DATABASE", row -> row.getString("NAME")));
        getDataFiles().forEach(file -> content.add("DATAFILE " + file.getNumber() + " " + file.getTablespace() + " " + file.getName()));
        for (String controlFile : dictionary().query("SELECT NAME FROM V$CONTROLFILE", row -> row.getString("NAME"))) {
            writeLines(new File(controlFile), content, false);
        }
    }

    /**
     * @return the archived logs under the directories and, unless left out, the current online
     *         log (which reaches to the current change)
     */
    private List<RedoLog> findLogs(List<File> directories, boolean withoutOnlineLog) {
        List<RedoLog> logs = new ArrayList<RedoLog>();
        for (File directory : directories) {
            if (!directory.isDirectory()) {
                continue;
            }
            try (Stream<Path> tree = Files.walk(directory.toPath())) {
                for (Path path : (Iterable<Path>) tree.filter(path -> path.toString().endsWith(".arc"))::iterator) {
                    logs.add(RedoLog.read(path.toFile(), 0));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (!withoutOnlineLog) {
            File online = new File(logMembers(currentLog().get("GROUP#")).get(0));
            if (online.isFile()) {
                logs.add(RedoLog.read(online, Long.MAX_VALUE));
            }
        }
        return logs;
    }

    static List<String> readLines(File file) {
        try {
            return new ArrayList<String>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new OracleException("ORA-00313: cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    static void writeLines(File file, List<String> lines, boolean append) {
        try {
            Files.createDirectories(file.toPath().getParent());
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE, append ? StandardOpenOption.APPEND
                    : StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            throw new OracleException("ORA-01119: cannot write " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * The header of a data file.
     */
    private static final class Header {
        final long checkpoint;
        final long incarnation;
        final boolean fuzzy;

        Header(long checkpoint, long incarnation, boolean fuzzy) {
            this.checkpoint = checkpoint;
            this.incarnation = incarnation;
            this.fuzzy = fuzzy;
        }

        /**
         * @return the header, or null when the file is missing
         */
        static Header read(File file, long fileNumber) {
            if (!file.isFile()) {
                return null;
            }
            String[] words = readLines(file).get(0).split(" ");
            if (words.length < 4 || !"CHECKPOINT".equals(words[0])) {
                throw new OracleException("ORA-01251: unknown file header version read for file number " + fileNumber + ": " + file);
            }
            return new Header(Long.parseLong(words[1]), Long.parseLong(words[3]), words.length > 4);
        }

        @Override
        public String toString() {
            return "CHECKPOINT " + checkpoint + " RESETLOGS " + incarnation + (fuzzy ? " FUZZY" : "");
        }
    }

    /**
     * A redo log file: its range of changes [first, next) and incarnation.
     */
    private static final class RedoLog {
        final File file;
        final long first;
        final long next;
        final long incarnation;

        RedoLog(File file, long first, long next, long incarnation) {
            this.file = file;
            this.first = first;
            this.next = next;
            this.incarnation = incarnation;
        }

        /**
         * @param openNext the end of a log that names none (the online log)
         */
        static RedoLog read(File file, long openNext) {
            List<String> words = java.util.Arrays.asList(readLines(file).get(0).split(" "));
            int next = words.indexOf("NEXT");
            return new RedoLog(file, Long.parseLong(words.get(words.indexOf("FIRST") + 1)), next < 0 ? openNext
                    : Long.parseLong(words.get(next + 1)), Long.parseLong(words.get(words.indexOf("RESETLOGS") + 1)));
        }
    }
}
