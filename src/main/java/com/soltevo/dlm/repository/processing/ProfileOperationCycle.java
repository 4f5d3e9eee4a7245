/*
 * An operation cycle that also records the profile operation type and an output profile version
 * next to the inherited input one.
 */
package com.soltevo.dlm.repository.processing;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;

import com.soltevo.dlm.repository.profile.ProfileVersion;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The record of a change to a profile, from its input version to its output version.
 */
@Entity
@Getter
@NoArgsConstructor
public class ProfileOperationCycle extends OperationCycle {
    /**
     * Stored by constant name, so reordering the constants leaves saved rows readable.
     */
    @Enumerated(EnumType.STRING)
    private ProfileOperationType profileOperationType;
    @ManyToOne
    private ProfileVersion outputProfileVersion;

    /**
     * Package-private and built through ProcessingFactory, which saves it. The operation type has
     * no setter, so it is fixed here.
     */
    ProfileOperationCycle(Date startDate, int repositoryVersion, OperationCycleStatus status, ProfileOperationType type,
            ProfileVersion inputProfileVersion, ProfileVersion outputProfileVersion, String smoVersion) {
        super(startDate, repositoryVersion, status, inputProfileVersion, smoVersion);
        this.profileOperationType = type;
        this.outputProfileVersion = outputProfileVersion;
    }

    public void setOutputProfileVersion(ProfileVersion outputProfileVersion) {
        this.outputProfileVersion = outputProfileVersion;
        // This is the class's only setter, and it calls the inherited changed() after assigning.
        changed();
    }
}
