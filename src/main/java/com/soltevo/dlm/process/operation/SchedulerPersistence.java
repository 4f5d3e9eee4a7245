/*
 * A single shared instance maps each schedule to one XML file and reads or writes
 * ScheduleStatusInfo through one JAXBContext. The path is built from the repository key, the
 * lower-cased profile name and a sanitised lower-cased schedule name, so lookups and saves for the
 * same names meet at the same file. Writes, deletes and the full listing are synchronized on the
 * instance; single reads are not.
 */
package com.soltevo.dlm.process.operation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.schedule.ScheduleState;
import com.soltevo.dlm.utilities.ConfigManager;

/**
 * The stored schedules: an XML file per schedule in schedules/<repository>/<profile> of the
 * configuration directory.
 */
public final class SchedulerPersistence {

    private static final SchedulerPersistence INSTANCE = new SchedulerPersistence();
    /**
     * Root element name for written files; reading unmarshals by class, so it does not depend on
     * this name.
     */
    private static final QName ELEMENT = new QName("schedule");

    /**
     * The context is shared, and a new marshaller or unmarshaller is made for each call because
     * JAXB does not make those thread-safe.
     */
    private final JAXBContext jaxb;

    private SchedulerPersistence() {
        try {
            jaxb = JAXBContext.newInstance(ScheduleStatusInfo.class);
        } catch (JAXBException e) {
            // Thrown while INSTANCE is initialised, so a JAXB setup failure surfaces on first use
            // of the class.
            throw new IllegalStateException(e);
        }
    }

    public static SchedulerPersistence getInstance() {
        return INSTANCE;
    }

    /**
     * @param withEnded whether an ended schedule is given too
     * @return the profile's schedule of that name, or null
     */
    public ScheduleStatusInfo getScheduleStatusInfo(Profile profile, String scheduleName, boolean withEnded) {
        // A missing file reads as null.
        ScheduleStatusInfo schedule = read(file(profile.getRepository().getRepositoryDescriptor(), profile.getName(), scheduleName));
        // With withEnded false, an ENDED schedule is reported as absent.
        return schedule == null || (!withEnded && ScheduleState.fromString(schedule.getState()) == ScheduleState.ENDED) ? null : schedule;
    }

    /**
     * @return the name of the profile's schedule that took a backup, or null when it is gone
     */
    public String getScheduleName(Profile profile, String schedule) {
        ScheduleStatusInfo stored = getScheduleStatusInfo(profile, schedule, true);
        return stored == null ? null : stored.getName();
    }

    public synchronized void save(RepositoryDescriptor repository, ScheduleStatusInfo schedule) {
        // The profile part of the path comes from the schedule's own create info, which the create
        // and update operations fill in doExecute.
        File file = file(repository, schedule.getScheduleCreateInfo().getProfileName(), schedule.getName());
        file.getParentFile().mkdirs();
        try {
            // Overwrites any existing file of the same name.
            jaxb.createMarshaller().marshal(new JAXBElement<ScheduleStatusInfo>(ELEMENT, ScheduleStatusInfo.class, schedule), file);
        } catch (JAXBException e) {
            throw new OperationException(e);
        }
    }

    public synchronized void delete(RepositoryDescriptor repository, String profileName, String scheduleName) {
        // A missing file is ignored, because File.delete just returns false.
        file(repository, profileName, scheduleName).delete();
    }

    /**
     * @return the stored schedules of the repository
     */
    public synchronized List<ScheduleStatusInfo> getSchedules(RepositoryDescriptor repository) {
        List<ScheduleStatusInfo> schedules = new ArrayList<ScheduleStatusInfo>();
        // listFiles returns null when the directory does not exist yet, and that null gives an
        // empty list.
        File[] profiles = directory(repository).listFiles(File::isDirectory);
        for (File profile : profiles == null ? new File[0] : profiles) {
            // Only .xml files inside each profile directory are read; files directly in the
            // repository directory are skipped.
            File[] files = profile.listFiles((dir, name) -> name.endsWith(".xml"));
            for (File file : files == null ? new File[0] : files) {
                schedules.add(read(file));
            }
        }
        return schedules;
    }

    /**
     * True when any profile of the repository has at least one stored file, ended schedules
     * included.
     */
    boolean hasSchedules(RepositoryConnectionInfo repository) {
        return !getSchedules(new RepositoryDescriptor(repository)).isEmpty();
    }

    private ScheduleStatusInfo read(File file) {
        try {
            return file.isFile() ? jaxb.createUnmarshaller().unmarshal(new StreamSource(file), ScheduleStatusInfo.class).getValue() : null;
        } catch (JAXBException e) {
            throw new OperationException(e);
        }
    }

    private static File directory(RepositoryDescriptor repository) {
        return new File(new File(ConfigManager.getConfigDirectory(), "schedules"), RepositoryInfoPersistence.key(repository.getHost(),
                repository.getPort(), repository.getDatabaseName(), repository.getUsername()));
    }

    private static File file(RepositoryDescriptor repository, String profileName, String scheduleName) {
        // Names are lower-cased, and each character outside a-z, 0-9, underscore, dot and dash
        // becomes an underscore, so "Nightly Full" maps to nightly_full.xml. Names that differ
        // only in case or in such characters share one file.
        return new File(new File(directory(repository), profileName.toLowerCase()), scheduleName.toLowerCase().replaceAll("[^a-z0-9_.-]", "_")
                + ".xml");
    }
}
