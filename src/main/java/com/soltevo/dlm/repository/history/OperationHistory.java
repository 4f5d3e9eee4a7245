package com.soltevo.dlm.repository.history;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.soltevo.dlm.repository.common.RepositoryObject;
import com.soltevo.dlm.repository.profile.Profile;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An entry of a profile's operation history: an operation that ended, kept as long as the
 * profile's history settings for its operation name say.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class OperationHistory extends RepositoryObject {
    @ManyToOne
    private Profile forProfile;
    /**
     * The id of the operation, which is that of its cycle.
     */
    private String operationId;
    private String operationName;
    private String label;
    private String status;
    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;
    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;
    private String hostName;
    @Lob
    private String log;
}
