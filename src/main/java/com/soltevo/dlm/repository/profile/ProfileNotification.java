/*
 * Holds a profile's mail alert flags, with an address and subject pattern for success and another
 * pair for failure.
 */
package com.soltevo.dlm.repository.profile;

import javax.persistence.Entity;

import com.soltevo.dlm.repository.common.RepositoryObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whom a profile's operations are mailed to on success and on failure.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class ProfileNotification extends RepositoryObject {
    private boolean profileAlert;
    private boolean successAlert;
    private String successEmailAddress;
    private String successSubjectPattern;
    private boolean failureAlert;
    private String failureEmailAddress;
    private String failureSubjectPattern;

    /**
     * These getIs accessors return the same booleans as Lombok's isProfileAlert, isSuccessAlert
     * and isFailureAlert getters, under a second name.
     */
    public boolean getIsProfileAlert() {
        return profileAlert;
    }

    public boolean getIsSuccessAlert() {
        return successAlert;
    }

    public boolean getIsFailureAlert() {
        return failureAlert;
    }
}
