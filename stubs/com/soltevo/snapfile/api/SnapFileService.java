/*
 * Stand-in for the maker's storage library (not served by any registry): snapshot storage kept as
 * a directory tree under <stand-in dir>/storage. A volume is the directory <controller>/<volume>;
 * a file lies in the volume whose directory holds it. A snapshot copies the volume's files to
 * <volume>/.snapshot/<name>; the secondary copy of a snapshot lies in the same place under the
 * controller <controller>-secondary. Connecting copies files of a snapshot into a new volume beside
 * the source volume, which records its parent snapshot in a ".parent" file until it is split off.
 * Entries of a volume whose names begin with a dot are the storage's own and are never copied.
 */
package com.soltevo.snapfile.api;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.soltevo.common.util.StandIn;
import com.soltevo.snapfile.api.connect.mapping.ConnectMappings;
import com.soltevo.snapfile.api.restore.RestoreResult;

public class SnapFileService {

    /**
     * The one secondary copy the stand-in keeps of a snapshot.
     */
    public static final int SECONDARY_COPY_ID = 1;

    static final String SNAPSHOTS = ".snapshot";
    static final String PARENT = ".parent";
    static final String SECONDARY = "-secondary";
    static final long SPLIT_MILLIS_PER_FILE = 1000;

    public static File getStorageRoot() {
        return StandIn.getDirectory("storage");
    }

    /**
     * @return the volume (controller:volume) that holds the file, or null when it is not on the
     *         storage
     */
    public static String volumeOf(String path) {
        Path relative = relativeToRoot(path);
        return relative == null || relative.getNameCount() < 3 ? null : relative.getName(0) + ":" + relative.getName(1);
    }

    /**
     * @return the file's path inside its volume
     */
    static String pathInVolume(String path) {
        Path relative = relativeToRoot(path);
        return relative.subpath(2, relative.getNameCount()).toString();
    }

    public static File volumeDirectory(String volume) {
        String[] parts = volume.split(":");
        return new File(new File(getStorageRoot(), parts[0]), parts[1]);
    }

    static File snapshotDirectory(String volume, String snapshot, boolean secondary) {
        String[] parts = volume.split(":");
        File controller = new File(getStorageRoot(), parts[0] + (secondary ? SECONDARY : ""));
        return new File(new File(new File(controller, parts[1]), SNAPSHOTS), snapshot);
    }

    /**
     * Takes a snapshot of each volume that holds one of the files.
     */
    public SnapPointGroupArtifact createSnapPointGroup(String name, Collection<String> files) {
        Set<String> volumes = new LinkedHashSet<String>();
        for (String file : files) {
            volumes.add(requireVolume(file));
        }
        for (String volume : volumes) {
            File snapshot = snapshotDirectory(volume, name, false);
            if (snapshot.exists()) {
                throw new StorageException("Snapshot " + name + " of volume " + volume + " exists already");
            }
            copyVolume(volumeDirectory(volume), snapshot);
        }
        return new SnapPointGroupArtifact(name, new ArrayList<String>(volumes));
    }

    /**
     * Deletes the group's primary snapshots, its secondary copy, or both; refused for a snapshot
     * that a connected volume still depends on.
     */
    public void deleteSnapPointGroup(SnapPointGroupArtifact group, boolean primary, boolean secondary) {
        for (String volume : group.getVolumes()) {
            if (primary) {
                String dependent = findDependent(volume, group.getName());
                if (dependent != null) {
                    throw new StorageException("Snapshot " + group.getName() + " of volume " + volume + " is busy: volume " + dependent
                            + " depends on it");
                }
            }
        }
        for (String volume : group.getVolumes()) {
            if (primary) {
                delete(snapshotDirectory(volume, group.getName(), false));
            }
            if (secondary) {
                delete(snapshotDirectory(volume, group.getName(), true));
            }
        }
    }

    /**
     * Copies the group's snapshots to secondary storage.
     */
    public void protect(SnapPointGroupArtifact group) {
        for (String volume : group.getVolumes()) {
            File secondary = snapshotDirectory(volume, group.getName(), true);
            if (!secondary.exists()) {
                copyVolume(requireSnapshot(volume, group.getName(), false, null), secondary);
            }
        }
    }

    /**
     * Connects files of the group's snapshots (or of their secondary copy) to this host: each
     * volume's files are copied into a volume of their own, at the place the mappings give or a
     * new one.
     */
    public ConnectResult connect(SnapPointGroupArtifact group, Collection<String> files, ConnectMappings mappings,
            SpaceReservation spaceReservation, boolean fromSecondary, Integer copyId, boolean readWrite) {
        Map<String, List<String>> filesByVolume = new LinkedHashMap<String, List<String>>();
        for (String file : files) {
            String volume = requireVolume(file);
            if (!group.getVolumes().contains(volume)) {
                throw new StorageException("File " + file + " is not in snap point group " + group.getName());
            }
            filesByVolume.computeIfAbsent(volume, key -> new ArrayList<String>()).add(pathInVolume(file));
        }
        ConnectMappings used = new ConnectMappings();
        List<File> made = new ArrayList<File>();
        try {
            for (Map.Entry<String, List<String>> volumeFiles : filesByVolume.entrySet()) {
                String volume = volumeFiles.getKey();
                File snapshot = requireSnapshot(volume, group.getName(), fromSecondary, copyId);
                File mountPoint = mappings != null && mappings.getMountPoints().containsKey(volume)
                        ? new File(mappings.getMountPoints().get(volume)) : newVolumeBeside(snapshot.getParentFile().getParentFile(), group.getName());
                if (mountPoint.exists()) {
                    throw new StorageException("Cannot connect volume " + volume + " at " + mountPoint + ": it is in use");
                }
                made.add(mountPoint);
                for (String file : volumeFiles.getValue()) {
                    File target = new File(mountPoint, file);
                    copy(new File(snapshot, file).toPath(), target.toPath());
                    target.setWritable(readWrite);
                }
                Files.write(new File(mountPoint, PARENT).toPath(), (snapshot.getParentFile().getParentFile().getName() + "/" + group.getName())
                        .getBytes(StandardCharsets.UTF_8));
                used.getMountPoints().put(volume, mountPoint.getPath());
            }
        } catch (IOException | RuntimeException e) {
            made.forEach(SnapFileService::delete);
            throw e instanceof StorageException ? (StorageException) e : new StorageException("Connect failed: " + e.getMessage(), e);
        }
        return new ConnectResult(new ConnectionArtifact(group, fromSecondary, used.getMountPoints()), used);
    }

    /**
     * Removes the connected volumes.
     */
    public void disconnect(ConnectionArtifact connection) {
        for (String mountPoint : connection.getMountPoints().values()) {
            delete(new File(mountPoint));
        }
    }

    /**
     * @return the bytes a split of the connection copies
     */
    public long estimateSplit(ConnectionArtifact connection) {
        long bytes = 0;
        for (String mountPoint : connection.getMountPoints().values()) {
            try (Stream<Path> files = Files.walk(new File(mountPoint).toPath())) {
                bytes += files.filter(Files::isRegularFile).mapToLong(file -> file.toFile().length()).sum();
            } catch (IOException e) {
                throw new StorageException("Cannot read " + mountPoint, e);
            }
        }
        return bytes;
    }

    /**
     * Starts a job that makes the connected volumes independent of the snapshots they were
     * connected from. The stand-in's connected files are copies already, so the job only takes
     * SPLIT_MILLIS_PER_FILE for each file, as a copy of the blocks they share would, and then cuts
     * the link to the snapshot. The job's state is
     * kept in <storage>/.splits/<job id> as "<files done> <files> <state>".
     *
     * @return the job's id
     */
    public String startSplit(ConnectionArtifact connection) {
        List<File> files = new ArrayList<File>();
        for (String mountPoint : connection.getMountPoints().values()) {
            if (!new File(mountPoint, PARENT).exists()) {
                throw new StorageException("Volume " + mountPoint + " is not a connected snapshot");
            }
            try (Stream<Path> tree = Files.walk(new File(mountPoint).toPath())) {
                tree.filter(Files::isRegularFile).filter(path -> !path.getFileName().toString().startsWith(".")).forEach(path -> files.add(
                        path.toFile()));
            } catch (IOException e) {
                throw new StorageException("Cannot read " + mountPoint, e);
            }
        }
        String jobId = java.util.UUID.randomUUID().toString();
        writeSplitJob(jobId, 0, files.size(), SplitJob.RUNNING);
        Thread job = new Thread(() -> {
            for (int done = 0; done < files.size(); done++) {
                try {
                    Thread.sleep(SPLIT_MILLIS_PER_FILE);
                } catch (InterruptedException e) {
                    writeSplitJob(jobId, done, files.size(), SplitJob.FAILED);
                    return;
                }
                synchronized (SnapFileService.class) {
                    if (!SplitJob.RUNNING.equals(getSplitJob(jobId).getState())) {
                        return;
                    }
                    writeSplitJob(jobId, done + 1, files.size(), SplitJob.RUNNING);
                }
            }
            synchronized (SnapFileService.class) {
                if (SplitJob.RUNNING.equals(getSplitJob(jobId).getState())) {
                    connection.getMountPoints().values().forEach(mountPoint -> delete(new File(mountPoint, PARENT)));
                    writeSplitJob(jobId, files.size(), files.size(), SplitJob.SUCCESS);
                }
            }
        }, "split " + jobId);
        job.setDaemon(true);
        job.start();
        return jobId;
    }

    /**
     * How far a split job got.
     */
    @lombok.Value
    public static class SplitJob {
        public static final String RUNNING = "RUNNING";
        public static final String SUCCESS = "SUCCESS";
        public static final String FAILED = "FAILED";
        public static final String STOPPED = "STOPPED";

        /**
         * Percent done.
         */
        int progress;
        String state;
    }

    public SplitJob getSplitJob(String jobId) {
        String[] job = readSplitJob(jobId);
        int files = Integer.parseInt(job[1]);
        return new SplitJob(files == 0 ? 100 : Integer.parseInt(job[0]) * 100 / files, job[2]);
    }

    /**
     * Stops a running split job; the volumes stay connected to their snapshots.
     */
    public void stopSplit(String jobId) {
        synchronized (SnapFileService.class) {
            if (!SplitJob.RUNNING.equals(getSplitJob(jobId).getState())) {
                throw new StorageException("Split job " + jobId + " is not running");
            }
            String[] job = readSplitJob(jobId);
            writeSplitJob(jobId, Integer.parseInt(job[0]), Integer.parseInt(job[1]), SplitJob.STOPPED);
        }
    }

    private static String[] readSplitJob(String jobId) {
        try {
            return new String(Files.readAllBytes(splitJobFile(jobId).toPath()), StandardCharsets.UTF_8).trim().split(" ");
        } catch (IOException e) {
            throw new StorageException("There is no split job " + jobId, e);
        }
    }

    private static void writeSplitJob(String jobId, int done, int files, String state) {
        try {
            Path written = Files.createDirectories(splitJobFile(jobId).toPath().getParent()).resolve(jobId + ".new");
            Files.write(written, (done + " " + files + " " + state).getBytes(StandardCharsets.UTF_8));
            Files.move(written, splitJobFile(jobId).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new StorageException("Cannot record split job " + jobId, e);
        }
    }

    private static File splitJobFile(String jobId) {
        return new File(new File(getStorageRoot(), ".splits"), jobId);
    }

    /**
     * Copies files back from the group's snapshots; with wholeVolumes, the content of each volume
     * that holds one of the files is replaced by its snapshot's.
     */
    public List<RestoreResult> restore(SnapPointGroupArtifact group, Collection<String> files, boolean wholeVolumes,
            boolean fromSecondary, Integer copyId) {
        List<RestoreResult> results = new ArrayList<RestoreResult>();
        if (wholeVolumes) {
            Set<String> volumes = new LinkedHashSet<String>();
            files.forEach(file -> volumes.add(requireVolume(file)));
            for (String volume : volumes) {
                File snapshot = requireSnapshot(volume, group.getName(), fromSecondary, copyId);
                File directory = volumeDirectory(volume);
                for (File entry : listData(directory)) {
                    delete(entry);
                }
                copyVolume(snapshot, directory);
            }
        }
        for (String file : files) {
            String volume = requireVolume(file);
            if (!wholeVolumes) {
                try {
                    copy(new File(requireSnapshot(volume, group.getName(), fromSecondary, copyId), pathInVolume(file)).toPath(),
                            new File(file).toPath());
                } catch (IOException e) {
                    throw new StorageException("Cannot restore " + file + " from snapshot " + group.getName() + ": " + e.getMessage(), e);
                }
            }
            results.add(new RestoreResult(file, wholeVolumes ? RestoreResult.VOLUME : RestoreResult.FILE, true));
        }
        return results;
    }

    /**
     * @return the names of the storage controllers, secondary ones included
     */
    public List<String> getControllers() {
        List<String> controllers = new ArrayList<String>();
        for (File controller : listData(getStorageRoot())) {
            if (!Files.isSymbolicLink(controller.toPath())) {
                controllers.add(controller.getName());
            }
        }
        controllers.sort(Comparator.naturalOrder());
        return controllers;
    }

    /**
     * Renames a storage controller, and its secondary controller with it; the host still reaches
     * its volumes at the old paths, which lead to the new ones.
     */
    public void renameController(String oldName, String newName) {
        File controller = new File(getStorageRoot(), oldName);
        if (!controller.isDirectory()) {
            throw new StorageException("There is no storage controller " + oldName);
        }
        if (new File(getStorageRoot(), newName).exists()) {
            throw new StorageException("A storage controller " + newName + " exists already");
        }
        rename(controller, new File(getStorageRoot(), newName));
        try {
            Files.createSymbolicLink(controller.toPath(), Path.of(newName));
        } catch (IOException e) {
            throw new StorageException("Cannot keep the paths of " + oldName + ": " + e.getMessage(), e);
        }
        File secondary = new File(getStorageRoot(), oldName + SECONDARY);
        if (secondary.isDirectory()) {
            rename(secondary, new File(getStorageRoot(), newName + SECONDARY));
        }
    }

    /**
     * @return the snapshot's directory; a secondary one must be the copy asked for
     */
    static File requireSnapshot(String volume, String snapshot, boolean secondary, Integer copyId) {
        if (secondary && copyId != null && copyId != SECONDARY_COPY_ID) {
            throw new StorageException("There is no secondary copy " + copyId + " of snapshot " + snapshot);
        }
        File directory = snapshotDirectory(volume, snapshot, secondary);
        if (!directory.isDirectory()) {
            throw new StorageException("There is no " + (secondary ? "secondary copy of snapshot " : "snapshot ") + snapshot + " of volume "
                    + volume);
        }
        return directory;
    }

    /**
     * @return the files and directories of a directory whose names do not begin with a dot
     */
    static List<File> listData(File directory) {
        List<File> entries = new ArrayList<File>();
        File[] all = directory.listFiles();
        for (File entry : all == null ? new File[0] : all) {
            if (!entry.getName().startsWith(".")) {
                entries.add(entry);
            }
        }
        return entries;
    }

    private static String requireVolume(String file) {
        String volume = volumeOf(file);
        if (volume == null) {
            throw new StorageException("File " + file + " is not on snapshot storage (" + getStorageRoot() + ")");
        }
        return volume;
    }

    private static Path relativeToRoot(String path) {
        Path root = realPath(getStorageRoot().toPath());
        Path file = realPath(new File(path).toPath());
        return file.startsWith(root) ? root.relativize(file) : null;
    }

    /**
     * @return the path with the links of its existing part followed
     */
    private static Path realPath(Path path) {
        Path absolute = path.toAbsolutePath().normalize();
        Path existing = absolute;
        while (existing != null && !Files.exists(existing)) {
            existing = existing.getParent();
        }
        try {
            return existing == null ? absolute : existing.toRealPath().resolve(existing.relativize(absolute));
        } catch (IOException e) {
            return absolute;
        }
    }

    /**
     * @return the volume that depends on the snapshot of the volume, or null
     */
    private static String findDependent(String volume, String snapshot) {
        File controller = volumeDirectory(volume).getParentFile();
        for (File candidate : listData(controller)) {
            File parent = new File(candidate, PARENT);
            try {
                if (parent.isFile() && new String(Files.readAllBytes(parent.toPath()), StandardCharsets.UTF_8).equals(
                        volumeDirectory(volume).getName() + "/" + snapshot)) {
                    return candidate.getName();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return null;
    }

    private static File newVolumeBeside(File volume, String snapshot) {
        for (int n = 1;; n++) {
            File candidate = new File(volume.getParentFile(), volume.getName() + "_" + snapshot + "_" + n);
            if (!candidate.exists()) {
                return candidate;
            }
        }
    }

    private static void copyVolume(File from, File to) {
        try {
            Files.createDirectories(to.toPath());
            for (File entry : listData(from)) {
                Path source = entry.toPath();
                try (Stream<Path> tree = Files.walk(source)) {
                    for (Path path : (Iterable<Path>) tree::iterator) {
                        Path target = to.toPath().resolve(from.toPath().relativize(path));
                        if (Files.isDirectory(path)) {
                            Files.createDirectories(target);
                        } else {
                            copy(path, target);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new StorageException("Cannot copy " + from + " to " + to + ": " + e.getMessage(), e);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        if (Files.exists(to)) {
            to.toFile().setWritable(true);
        }
        Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
    }

    static void delete(File file) {
        if (!file.exists()) {
            return;
        }
        try (Stream<Path> tree = Files.walk(file.toPath())) {
            for (Path path : (Iterable<Path>) tree.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(path);
            }
        } catch (IOException e) {
            throw new StorageException("Cannot delete " + file + ": " + e.getMessage(), e);
        }
    }

    private static void rename(File from, File to) {
        try {
            Files.move(from.toPath(), to.toPath());
        } catch (IOException e) {
            throw new StorageException("Cannot rename " + from + " to " + to + ": " + e.getMessage(), e);
        }
    }
}
