package com.soltevo.dlm.repository.profile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import com.soltevo.dlm.repository.common.RepositoryObject;
import com.soltevo.oracle.platform.OracleEnvironment;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A target database under management: its name and password, and its versions, the current one
 * holding the settings in force.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class Profile extends RepositoryObject {
    private String name;
    private String password;
    private String comments;
    private String snapnamePattern;
    private boolean archivelogBackupSeparated;
    /**
     * The profile whose clone this profile was generated for, or null for a profile created by a
     * user.
     */
    private String autoGenProfile;
    @ManyToOne
    private ProfileVersion currentVersion;
    @OneToMany(mappedBy = "forProfile")
    @OrderBy("createdDate")
    private List<ProfileVersion> versions = new ArrayList<ProfileVersion>();
    @OneToMany(mappedBy = "forProfile")
    private Set<ProfileHistory> profileHistorySet = new HashSet<ProfileHistory>();

    public TargetDatabaseCredential lookupTargetDatabaseCredential() {
        return currentVersion.getTargetDatabaseCredential();
    }

    /**
     * @return the current version's operating-system account, or null
     */
    public HostCredential lookupOracleHostCredential() {
        return currentVersion.getOracleHostCredential();
    }

    /**
     * @return the current version's RMAN credential, or null when RMAN is not used
     */
    public RMANDatabaseCredential lookupRMANDatabaseCredential() {
        return currentVersion.getRmanCredential();
    }

    /**
     * Drops a version; when it was the current one, the newest remaining version becomes current.
     */
    public void removeVersion(ProfileVersion version) {
        versions.remove(version);
        if (version.equals(currentVersion)) {
            currentVersion = versions.isEmpty() ? null : versions.get(versions.size() - 1);
        }
        changed();
    }

    /**
     * @param platform the operating system of the database's host
     * @return the Oracle home and SID of the target database's instance; the stand-in's Oracle home
     *         is the same on every platform
     */
    public OracleEnvironment lookupTargetDbOracleEnvironment(String platform) {
        return new OracleEnvironment(lookupTargetDatabaseCredential().getSid());
    }

    public boolean passwordMatches(String candidate) {
        return Objects.equals(password, candidate);
    }

    public void setPlaintextPassword(String password) {
        this.password = password;
        changed();
    }

    public void setComments(String comments) {
        this.comments = comments;
        changed();
    }

    public void setSnapnamePattern(String snapnamePattern) {
        this.snapnamePattern = snapnamePattern;
        changed();
    }

    public boolean getIsArchivelogBackupSeparated() {
        return archivelogBackupSeparated;
    }

    public void setIsArchivelogBackupSeparated(boolean separated) {
        this.archivelogBackupSeparated = separated;
        changed();
    }
}
