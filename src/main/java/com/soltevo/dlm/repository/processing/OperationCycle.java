/*
 * Records one run of an operation: its dates, status, versions, host and the profile version it
 * used. All subclasses share one table. The cycle also reaches the database container and
 * connection it produced, whose rows hold the foreign keys. Deleting a cycle deletes both.
 */
package com.soltevo.dlm.repository.processing;

import java.util.Arrays;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.soltevo.common.util.Utils;
import com.soltevo.dlm.repository.common.RepositoryObject;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.host.Connection;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.utilities.SmoVersion;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The record of one run of an operation: when and where it ran, on which profile version, with
 * which outcome. Its id is the operation's id. Every kind shares one table.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class OperationCycle extends RepositoryObject {
    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;
    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;
    @Enumerated(EnumType.STRING)
    private OperationCycleStatus status;
    /**
     * The repository schema version the cycle was written with (320 for 3.2).
     */
    private int repositoryVersion;
    /**
     * The release that ran the operation, such as 3.2.
     */
    private String smoVersion;
    private String hostRunUpon;
    private String label;
    private String comments;
    private boolean forced;
    @ManyToOne
    private ProfileVersion inputProfileVersion;
    @OneToOne(mappedBy = "forCycle", cascade = CascadeType.REMOVE)
    private DatabaseInstanceContainer databaseInstanceContainer;
    @OneToOne(mappedBy = "forCycle", cascade = CascadeType.REMOVE)
    private Connection connection;

    /**
     * Package-private, so records with values are created only within this package; JPA uses the
     * no-argument constructor. endDate, label, comments and forced start unset.
     */
    OperationCycle(Date startDate, int repositoryVersion, OperationCycleStatus status, ProfileVersion inputProfileVersion,
            String smoVersion) {
        this.startDate = startDate;
        this.repositoryVersion = repositoryVersion;
        this.status = status;
        this.inputProfileVersion = inputProfileVersion;
        this.smoVersion = smoVersion;
        // The host is the one the constructor runs on, not the one the operation targets.
        this.hostRunUpon = Utils.getLocalHostName();
    }

    /**
     * Both this and getOperationStatus return the stored status as is, the same value as
     * getStatus.
     */
    public OperationCycleStatus getCurrentStatus() {
        return status;
    }

    public OperationCycleStatus getOperationStatus() {
        return status;
    }

    /**
     * Splits the text at each dot and parses each part as an int, so 3.2 gives [3, 2]. A part that
     * is not a whole number throws NumberFormatException.
     */
    public SmoVersion getSmoVersionObject() {
        return new SmoVersion(Arrays.stream(smoVersion.split("\\.")).mapToInt(Integer::parseInt).toArray());
    }

    /**
     * Unlike the Lombok-made setForced, this setter calls changed so the flag is written through.
     */
    public void setIsForced(boolean forced) {
        this.forced = forced;
        changed();
    }
}
