package com.soltevo.dlm.ui.gui.wizards.clone;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.ui.gui.snapmanager.SMGUIFacade;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.ui.gui.wizards.common.LoggingOperationExecutor;
import com.soltevo.dlm.ui.gui.wizards.common.OperationStarter;
import com.soltevo.dlm.ui.gui.wizards.common.SpecificationModel;
import com.soltevo.snapfile.api.SpaceReservation;

import lombok.Getter;
import lombok.Setter;

/**
 * What the clone wizard collects, and the clone of a backup it makes with it.
 */
public class CloneSettings extends LoggingOperationExecutor {

    /**
     * Whether the storage of the clone reserves the space of a full copy.
     */
    public enum SpaceReserveType {
        NO, YES, INHERIT;

        /**
         * @return the reservation, or null for INHERIT: the storage keeps its own setting
         */
        public SpaceReservation toSpaceReservation() {
            return this == INHERIT ? null : SpaceReservation.valueOf(name());
        }
    }

    /**
     * The profile of the database cloned.
     */
    @Getter
    @Setter
    private Profile profile;

    /**
     * The id of the backup cloned.
     */
    @Getter
    @Setter
    private String backupId;

    /**
     * The label of the backup taken for the clone, in a one-click clone.
     */
    @Getter
    @Setter
    private String backupLabel;

    /**
     * The SID of the clone.
     */
    @Getter
    @Setter
    private String newSID;

    /**
     * Set once the SID was entered or changed.
     */
    @Setter
    private boolean sidChanged;

    /**
     * The host the clone is made on.
     */
    @Getter
    @Setter
    private String host;

    /**
     * Whether that host is not the profile's.
     */
    @Setter
    private boolean remote;

    /**
     * The label of the clone.
     */
    @Getter
    @Setter
    private String label;

    @Getter
    @Setter
    private String comment;

    @Getter
    @Setter
    private SpaceReserveType spaceReserveType = SpaceReserveType.NO;

    /**
     * The space reservation as the user chose it, in lower case.
     */
    @Setter
    private String spaceReserve;

    /**
     * Whether the clone is made from the backup's copy on secondary storage.
     */
    @Getter
    @Setter
    private boolean fromSecondary;

    /**
     * The id of that copy, or null for the server's choice.
     */
    @Getter
    @Setter
    private String copyID;

    /**
     * Where the recovery of the clone finds further archive logs.
     */
    @Getter
    @Setter
    private String[] recoverFromLocations;

    /**
     * The same locations, comma-separated.
     */
    @Setter
    private String recoverFromLocationsString;

    /**
     * The clone specification file loaded or saved, or null.
     */
    @Setter
    private String cloneSpecfileName;

    /**
     * Set when the choice between loading and guessing the specification, or the file, changed.
     */
    @Setter
    private boolean loadedChanged;

    @Getter
    private final CloneSpecificationModel cloneSpecificationModel = new CloneSpecificationModel();

    /**
     * The pre and post tasks of the clone.
     */
    @Getter
    private final SpecificationModel taskSpecificationModel = new SpecificationModel();

    /**
     * @return the clone specification file loaded or saved, or null
     */
    public String getFileName() {
        return cloneSpecfileName;
    }

    @Override
    public String getOperationName() {
        return "Clone";
    }

    @Override
    public String getOperationString() {
        return "Profile Name: " + profile.getName()
               + ", Backup: " + backupId
               + ", New SID: " + newSID
               + ", Host: " + host
               + ", Label: " + label
               + ", Comment: " + comment
               + ", Space Reserve: " + spaceReserveType
               + ", From Secondary: " + fromSecondary
               + ", Copy ID: " + copyID
               + ", Clone Specification File: " + cloneSpecfileName;
    }

    /**
     * Clones the backup with the specification the wizard took.
     */
    @Override
    protected SnapManagerResult doExecuteOperation(SMGUIFacade facade, OperationStarter starter) {
        return facade.createClone(starter, profile, backupId, false, newSID, host, label, comment, cloneSpecificationModel.getWrapper()
                .getCloneSpecificationDocument(), spaceReserveType.toSpaceReservation(), fromSecondary, copyID, recoverFromLocations,
                taskSpecificationModel.getWrapper().getTaskSpecificationDocument());
    }
}
