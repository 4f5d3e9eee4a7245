package com.soltevo.dlm.ui.gui.wizards.restore;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.BackupLocationInfo;
import com.soltevo.dlm.utilities.GuiMsgKey;

/**
 * A copy of a backup on secondary storage as a combo box shows it, or the choice to let the server
 * pick the copy.
 */
public class BackupLocationWrapper {

    /**
     * The choice to let the server pick the copy: it holds no location.
     */
    public static final BackupLocationWrapper AUTOSELECT_BACKUP_LOCATION_WRAPPER = new BackupLocationWrapper(null);

    private final BackupLocationInfo backupLocationInfo;

    public BackupLocationWrapper(BackupLocationInfo backupLocationInfo) {
        this.backupLocationInfo = backupLocationInfo;
    }

    /**
     * @return the copy, or null for the server's choice
     */
    public BackupLocationInfo getBackupLocationInfo() {
        return backupLocationInfo;
    }

    /**
     * @return the copy id and the node holding the copy, or the text of the server's choice
     */
    @Override
    public String toString() {
        return backupLocationInfo == null ? MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_RESTORE_BACKUP_LOCATION_AUTOSELECT)
                : MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_RESTORE_BACKUP_LOCATION, backupLocationInfo.getBackupCopyId(),
                        backupLocationInfo.getNodeName());
    }
}
