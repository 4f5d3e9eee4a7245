/* Stand-in for the maker's Oracle library (not served by any registry): what a recovery is asked to do. */
package com.soltevo.oracle.database.recovery;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A recovery: how logs are found, where it stops, the USING clause (such as BACKUP CONTROLFILE),
 * the location to read logs from (null for the archive destinations) with other locations beside
 * it, and the scope with its tablespaces or files.
 */
public class RecoveryTarget {

    private RedoLogDefinition redoLogDefinition;
    private RecoveryPoint recoveryPoint;
    private final String usingClause;
    private final String location;
    private final RecoveryScope recoveryScope;
    private final Collection<String> filesOrTableSpaces;
    private Set<String> otherLocations = new LinkedHashSet<String>();

    public RecoveryTarget(RedoLogDefinition redoLogDefinition, RecoveryPoint recoveryPoint, String usingClause, String location,
            RecoveryScope recoveryScope, Collection<String> filesOrTableSpaces) {
        this.redoLogDefinition = redoLogDefinition;
        this.recoveryPoint = recoveryPoint;
        this.usingClause = usingClause;
        this.location = location;
        this.recoveryScope = recoveryScope;
        this.filesOrTableSpaces = filesOrTableSpaces;
    }

    public RecoveryTarget(RecoveryTarget other) {
        this(other.redoLogDefinition, other.recoveryPoint, other.usingClause, other.location, other.recoveryScope,
                other.filesOrTableSpaces);
        this.otherLocations = new LinkedHashSet<String>(other.otherLocations);
    }

    public RedoLogDefinition getRedoLogDefinition() {
        return redoLogDefinition;
    }

    public void setLogDefinition(RedoLogDefinition redoLogDefinition) {
        this.redoLogDefinition = redoLogDefinition;
    }

    public RecoveryPoint getRecoveryPoint() {
        return recoveryPoint;
    }

    public void setRecoveryPoint(RecoveryPoint recoveryPoint) {
        this.recoveryPoint = recoveryPoint;
    }

    public String getUsingClause() {
        return usingClause;
    }

    public String getLocation() {
        return location;
    }

    public RecoveryScope getRecoveryScope() {
        return recoveryScope;
    }

    public Collection<String> getFilesOrTableSpaces() {
        return filesOrTableSpaces;
    }

    public Set<String> getOtherLocations() {
        return otherLocations;
    }

    public void setOtherLocations(Set<String> otherLocations) {
        this.otherLocations = otherLocations;
    }
}
