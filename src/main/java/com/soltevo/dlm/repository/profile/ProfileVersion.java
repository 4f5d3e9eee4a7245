package com.soltevo.dlm.repository.profile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.soltevo.dlm.repository.common.RepositoryObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The settings of a profile from one update to the next: credentials, retention, datasets,
 * archive-log settings and notification.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class ProfileVersion extends RepositoryObject {
    @ManyToOne
    private Profile forProfile;
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate = new Date();
    @ManyToOne
    private TargetDatabaseCredential targetDatabaseCredential;
    @ManyToOne
    private HostCredential oracleHostCredential;
    @ManyToOne
    private RMANDatabaseCredential rmanCredential;
    @ManyToOne
    private Dataset dataset;
    @ManyToOne
    private ArchivelogDataset archivelogDataset;
    @ManyToOne
    private ArchivelogSettings archivelogSettings;
    @ManyToOne
    private ProfileNotification profileNotification;
    @OneToMany(mappedBy = "forProfileVersion")
    private List<RetentionPolicy> retentionPolicies = new ArrayList<RetentionPolicy>();

    /**
     * @return the retention policies, hourly first and unlimited last
     */
    public List<RetentionPolicy> getRetentionPolicysSorted() {
        List<RetentionPolicy> sorted = new ArrayList<RetentionPolicy>(retentionPolicies);
        sorted.sort(Comparator.comparing(RetentionPolicy::getRetentionClass));
        return sorted;
    }

    /**
     * @return the operation history settings, which the profile keeps across its versions
     */
    public Set<ProfileHistory> getProfileHistory() {
        return forProfile.getProfileHistorySet();
    }
}
