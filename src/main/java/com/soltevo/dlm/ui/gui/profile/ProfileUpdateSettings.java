package com.soltevo.dlm.ui.gui.profile;

import java.util.Set;

import com.soltevo.dlm.api.soap.ArchivelogSettingsInfo;
import com.soltevo.dlm.api.soap.DatasetInfo;
import com.soltevo.dlm.api.soap.HistoryInfo;
import com.soltevo.dlm.api.soap.RetentionInfo;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * The settings of one update of a profile, as the tabs of its properties put them: a setting left
 * null keeps what the profile has.
 */
@Getter
@Setter
@RequiredArgsConstructor
public class ProfileUpdateSettings {

    private final Profile profile;

    /**
     * How much history is kept, per operation.
     */
    private Set<HistoryInfo> historyinfo;

    private RetentionInfo retentionInfo;

    /**
     * Whether the profile's protection dataset is removed.
     */
    private boolean removeDataset;

    /**
     * The protection policy of the profile's dataset; null for none.
     */
    private DatasetInfo datasetInfo;

    /**
     * The settings of archive logs backed up separately; null when they are not.
     */
    private ArchivelogSettingsInfo archivelogSettingsInfo;

    /**
     * @return whether the profile's database runs on Windows
     */
    public boolean isWindows() {
        return profile.isWindows();
    }
}
