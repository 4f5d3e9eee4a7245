package com.soltevo.dlm.repository.profile;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import com.soltevo.dlm.repository.common.RepositoryObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How long a profile keeps the history of one kind of operation: a count, or a number of days,
 * weeks or months.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class ProfileHistory extends RepositoryObject {
    @ManyToOne
    private Profile forProfile;
    private String operationName;
    private String retentionClass;
    private int count;
}
