/*
 * Shows a read-only summary of a scheduled backup operation, read from the ScheduleProperties
 * passed to the constructor. The constructor builds a FormRowPanel with a general row, and adds a
 * second row only for a non-full backup. The general row is a two-column GridBagLayout grid:
 * displayProperty places localized captions in column 0 and the matching values in column 1, and a
 * shared row counter moves down one step per entry. The second row lists the requested tablespaces
 * or data files. The validation, refresh and update hooks are empty, so the panel keeps whatever
 * it showed when it was built.
 */
package com.soltevo.dlm.ui.gui.schedule.tab;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.ScheduledBackupCreateOperation;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.PartialScopeType;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.ui.gui.backup.BackupMode;
import com.soltevo.dlm.ui.gui.common.FocusableList;
import com.soltevo.dlm.ui.gui.common.FocusableScrollPane;
import com.soltevo.dlm.ui.gui.schedule.ScheduleProperties;
import com.soltevo.dlm.ui.gui.schedule.ScheduleUpdateSettings;
import com.soltevo.dlm.ui.gui.snapmanager.model.ScheduledOperation;
import com.soltevo.dlm.utilities.GuiMsgKey;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import netapp.sumo.toolkit.gui.form.FormRow;
import netapp.sumo.toolkit.gui.form.FormRowPanel;
import netapp.sumo.toolkit.validate.ValidationException;

/**
 * Tab displaying the settings of a scheduled backup operation.
 */
public class OperationTab extends ValidatableScheduleTab
{    

    /**
     * Creates the tab for the scheduled operation held by the given properties.
     *
     * @param props ScheduleProperties
     */
    public OperationTab(ScheduleProperties props)
    {
        super(props);
        // Dereferences the scheduled operation and its backup operation without null checks, so
        // both must be present when the tab is created.
        ScheduledOperation scheduledOperation = props.getScheduledOperation();
        ScheduledBackupCreateOperation operation = scheduledOperation.getOperation();
        setLayout(new BorderLayout());
        FormRowPanel frp = new FormRowPanel();
        frp.addFormRow(getGeneralRow());
        // Only a non-full backup gets a second row; it lists the backup requests that make up the
        // partial scope.
        if (!operation.isFull())
        {
            frp.addFormRow(getSelectiveScopeRow());
        }
        // finish is called once, after every row has been added to the panel.
        frp.finish();
        add(frp, BorderLayout.CENTER);
    }

    /**
     * Builds the caption/value grid for the operation. Each entry increments ycount before placing
     * its caption, then places its value on that same row. Optional entries therefore add rows
     * only when they are shown, and later entries move up to fill the space.
     */
    private FormRow getGeneralRow()
    {
        ScheduleProperties props = getProperties();
        ScheduledOperation scheduledOperation = props.getScheduledOperation();
        ScheduledBackupCreateOperation operation = scheduledOperation.getOperation();
        // xcount never changes, so captions always go in column 0 and values in column xcount + 1
        // = 1. includeCount and pruneCount count the archivelog destinations placed in their lists
        // and are later added to ycount.
        int xcount = 0, ycount = 0;
        int includeCount = 0;
        int pruneCount = 0;
        FormRow backupAction = new FormRow();    
        backupAction.setTitle(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_SCHEDULE_BACKUP_CONFIGURATION_INFORMATION));
        GridBagLayout gblayout = new GridBagLayout();
        JPanel labelsPanel = new JPanel(gblayout);
        labelsPanel.setOpaque(false);

        // The first entry sits at row 0. Its value is fixed localized text, not data read from the
        // operation.
        displayProperty(labelsPanel, 
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_LABEL_LABEL), 
                        xcount, ycount, 
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
        displayProperty(labelsPanel, 
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_AUTO_GENERATED_LABEL), 
                        xcount + 1, ycount, 
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));
        
        displayProperty(labelsPanel, 
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_COMMENT_LABEL),
                        xcount, ++ycount, 
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
        
        displayProperty(labelsPanel, 
                        operation.getComment(), 
                        xcount + 1, ycount, 
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));        
        
        displayProperty(labelsPanel, 
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_TYPE_LABEL), 
                        xcount, ++ycount, 
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));    
        
        String backupModeString = operation.getBackupMode();
        // With no backup mode, the type caption is still placed but its value cell stays empty.
        if (backupModeString != null)
        {
            // The stored mode is an initial. It is turned into a BackupMode, and that name is
            // camel-cased for display.
            backupModeString = Utils.getCamelCase(BackupMode.getModeFromInitial(operation.getBackupMode())
                .toString());
            displayProperty(labelsPanel, 
                            backupModeString, 
                            xcount + 1, ycount, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));
        }
        
        
        displayProperty(labelsPanel, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_RETENTION_LABEL), 
                xcount, ++ycount, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
        
        displayProperty(labelsPanel, 
                Utils.getCamelCase(operation.getBackupRetentionClass()), 
                xcount + 1, ycount, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));
        
        displayProperty(labelsPanel, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_SCOPE), 
                xcount, ++ycount, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
        
        displayProperty(labelsPanel, 
                getBackupScope(scheduledOperation), 
                xcount + 1, ycount, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));
        
        displayProperty(labelsPanel, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_VERIFY_LABEL), 
                xcount, ++ycount, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));  
        
        displayProperty(labelsPanel, 
                getBooleanText(operation.isVerify()), 
                xcount + 1, ycount, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));        
        
        displayProperty(labelsPanel, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_FORCE_LABEL),
                xcount, ++ycount, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
        
        displayProperty(labelsPanel,
                getBooleanText(operation.isForce()), 
                xcount + 1, ycount, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));
        
        displayProperty(labelsPanel, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_PROTECT_LABEL), 
                xcount, ++ycount, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
        
        // Shows yes when either protect or protect-now is set on the operation.
        displayProperty(labelsPanel, 
                getBooleanText(operation.isProtect() || operation.isProtectNow()), 
                xcount + 1, ycount, 
                MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));
        
        // The append-archivelogs entry needs an archivelog backup whose scope string contains the
        // name of the data scope.
        if (operation.isArchivelogsBackup()
         && operation.getScope() != null
         && (operation.getScope().contains(DatabaseOperationScope.DATA.name())))
        {
            displayProperty(labelsPanel, 
                    MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_ALM_APPEND_ARCHIVELOGS_BACKUP_LABEL),
                    xcount, ++ycount, 
                    MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
            
            displayProperty(labelsPanel, 
                    MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_SCHEDULE_IS_APPEND_ARCHIVELOG), 
                    xcount + 1, ycount, 
                    MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));                  
        }
        
        // The archivelog section adds a configuration entry, the included destinations, and, when
        // prune information exists, a prune entry with its destinations and prune scope.
        if (operation.isArchivelogsBackup())
        {
            displayProperty(labelsPanel, 
                    MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_ALM_ARCHIVELOGS_BACKUP_CONFIGURATION_LABEL),
                    xcount, ++ycount, 
                    MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION)); 
            displayProperty(labelsPanel, 
                    MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_SCHEDULE_IS_ARCHIVELOG), 
                    xcount + 1, ycount, 
                    MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));
            
            // The colon is added here because this caption has no value cell; the destinations
            // listed below it act as its values.
            String destinationsIncludedLabel = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_ALM_ARCHIVELOG_DESTINATIONS_INCLUDED) + ":";
            
            displayProperty(labelsPanel, destinationsIncludedLabel, xcount,
                    ++ycount,
                    MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
            
            if (operation.getIncludedArchivelogDestinations() != null)
            {                       
                for (String includeDestination : operation.getIncludedArchivelogDestinations())
                {
                    // Null destinations are skipped and do not advance either counter.
                    if (includeDestination != null)
                    {
                        String destination = includeDestination.toString();
                        
                        // The gridy value is ycount (pre-incremented) plus includeCount. If the
                        // header sits on row 5, three destinations land on rows 6, 8 and 10.
                        // GridBagLayout gives no height to rows that hold no component, so only
                        // the order of the entries shows on screen.
                        displayProperty(labelsPanel, destination, xcount,
                                     ++ycount + includeCount,
                                     MessageBundle.localizeMessage(
                                            GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
                         includeCount++;
                    }
                }
            }
            // Moves the counter past the destination rows. In the three-destination example,
            // ycount is 8 after the loop and becomes 11, so the next entry goes below row 10.
            ycount = ycount + includeCount;
            
            if (operation.getArchivelogPruneInfo() != null)
            {
                displayProperty(labelsPanel, 
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_SCHEDULE_ARCHIVELOG_PRUNE),
                        xcount, ++ycount, 
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
                displayProperty(labelsPanel, 
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_SCHEDULE_ARCHIVELOG_ENABLED), 
                        xcount + 1, ycount, 
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));
                
                String destinationsPrunedLabel = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_ALM_ARCHIVELOG_DESTINATIONS_PRUNED) + ":";
                displayProperty(labelsPanel, destinationsPrunedLabel, xcount,
                        ++ycount,
                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
                
                // When the prune list is null or empty, the loop is skipped, pruneCount stays 0,
                // and ycount is left as it was.
                if ((operation.getArchivelogPruneInfo().getPruneDestinationsList() != null) 
                        && (operation.getArchivelogPruneInfo().getPruneDestinationsList().length > 0))
                {       
                    for (String pruneDestinations : operation.getArchivelogPruneInfo().getPruneDestinationsList())
                    {
                        if (pruneDestinations != null)
                        {
                            String pruneDestinationLabel = pruneDestinations+":";
                            // Uses the same spacing as the included destinations: row ycount +
                            // pruneCount, with pruneCount counting only from this list.
                            displayProperty(labelsPanel, pruneDestinationLabel, xcount,
                                    ++ycount + pruneCount,
                                    MessageBundle.localizeMessage(
                                           GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
                            pruneCount++;
                        }
                    }
                }
                ycount = ycount + pruneCount;
                
                // The prune-scope checks are independent of each other. All, until-SCN,
                // until-sequence and before-date can each add an entry, in that order.
                if (operation.getArchivelogPruneInfo().isAll())
                {
                    displayProperty(labelsPanel, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_SCHEDULE_PRUNE_SCOPE),
                            xcount, ++ycount, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
                    displayProperty(labelsPanel, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_SCHEDULE_PRUNE_SCOPE_ALL), 
                            xcount + 1, ycount, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));
                }
                
                if (operation.getArchivelogPruneInfo().getUntilSCN() != null)
                {
                    displayProperty(labelsPanel, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_SCHEDULE_PRUNE_SCOPE_UNTIL_SCN),
                            xcount, ++ycount, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
                    displayProperty(labelsPanel, 
                            operation.getArchivelogPruneInfo().getUntilSCN().toString(), 
                            xcount + 1, ycount, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));
                }
                
                if (operation.getArchivelogPruneInfo().getUntilSequence() != null)
                {
                    displayProperty(labelsPanel, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_SCHEDULE_PRUNE_SCOPE_UNTIL_SEQUENCE),
                            xcount, ++ycount, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
                    displayProperty(labelsPanel, operation.getArchivelogPruneInfo().getUntilSequence().toString(), 
                            xcount + 1, ycount, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));
                }
                
                // Shows the before-date entry only when the duration info and its date are both
                // present, since the value is taken from both.
                if ((operation.getArchivelogPruneInfo().getPruneBeforeDurationInfo() != null)
                    && (operation.getArchivelogPruneInfo().getPruneBeforeDurationInfo().getBeforeDate() != null))
                {
                    displayProperty(labelsPanel, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_SCHEDULE_PRUNE_SCOPE_UNTIL_DATE),
                            xcount, ++ycount, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION));
                    displayProperty(labelsPanel, operation.getArchivelogPruneInfo()
                            .getPruneBeforeDurationInfo()
                            .getBeforeDate()
                            .toString(), 
                            xcount + 1, ycount, 
                            MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_PANEL_VALUE_LOCATION));
                }              
            }
        }
        // The whole grid goes into the form row as a single component.
        backupAction.addComponent(labelsPanel);
        return backupAction;
    }
    
    /**
     * @param scheduledOperation
     * @return type of backup scope
     */
    private String getBackupScope(ScheduledOperation scheduledOperation)
    {
        ScheduledBackupCreateOperation operation = scheduledOperation.getOperation();
        // Without a stored scope, the name is derived from the operation. A full backup under a
        // profile that separates archivelogs reports DATA, any other full backup reports FULL, and
        // a non-full backup reports PARTIAL.
        if (operation.getScope() == null)
        {
            if (scheduledOperation.getProfile().isArchivelogsSeparated() && operation.isFull())
            {
                return DatabaseOperationScope.DATA.getName();
            }
            else if (operation.isFull())
            {
                return DatabaseOperationScope.FULL.getName();
            }
            else
            {
                return DatabaseOperationScope.PARTIAL.getName();
            }
        }
        
        // A stored FULL scope is also shown as DATA when the profile separates archivelogs. Every
        // other stored scope string is returned as it is.
        if (operation.getScope().equals(DatabaseOperationScope.FULL.getName()) 
            && scheduledOperation.getProfile().isArchivelogsSeparated())
        {
            return DatabaseOperationScope.DATA.getName();
        }
        return operation.getScope();
    }

    /**
     * Adds one JLabel to the panel at the given grid cell. The anchor string chooses the side of
     * the cell the label aligns to.
     */
    private static void displayProperty(JPanel panel, 
                                        String labelDescription, 
                                        int xposition, 
                                        int yposition,
                                        String anchorString)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        JLabel label = new JLabel(labelDescription);
        gbc = new GridBagConstraints();
        gbc.gridx = xposition;
        gbc.gridy = yposition;
        // Every label gets weightx 1.0, so both columns share any extra horizontal space.
        gbc.weightx = 1.0;
        gbc.gridwidth = 1;
        // Only the localized variable-location text gives WEST alignment; any other anchor string
        // gives EAST. This is how callers put captions on the left and values on the right.
        if (anchorString.equals(MessageBundle.localizeMessage(
                                    GuiMsgKey.UI_GUI_WIZARDS_PANEL_VARIABLE_LOCATION)))
            {gbc.anchor = GridBagConstraints.WEST;} 
        else 
            {gbc.anchor = GridBagConstraints.EAST;
        }
        panel.add(label, gbc);
    }
    
    /**
     * @return FormRow of backup objects
     */
    private FormRow getSelectiveScopeRow()
    { 
        // Builds a titled row holding a scrolling list of the operation's backup requests.
        FormRow fr = new FormRow();
        ScheduleProperties props = getProperties();
        ScheduledOperation scheduledOperation = props.getScheduledOperation();
        ScheduledBackupCreateOperation operation = scheduledOperation.getOperation();
        // The list returned here is iterated below without a null check, so a non-full operation
        // must have a backup request list.
        List <String> strings = operation.getBackupRequests();

        // The title depends on the partial scope type: tablespaces or data files. Any other value
        // leaves the row without a title.
        if (PartialScopeType.TABLESPACES.toString().equals(operation.getPartialScopeType()))
        {
            fr.setTitle(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_SCHEDULE_TABLESPACES_TO_BACKUP));
        }
        else if (PartialScopeType.FILES.toString().equals(operation.getPartialScopeType()))
        {
            fr.setTitle(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_SCHEDULE_DATAFILES_TO_BACKUP));
        }

        FocusableList files = new FocusableList();
        // The list asks for four visible rows; longer request lists scroll.
        files.setVisibleRowCount(4);
        FocusableScrollPane listScrollPane = new FocusableScrollPane(files);
        files.setScrollPane(listScrollPane);
        // Fixes the scroll pane's preferred size at the value it reports now, before the model is
        // filled. Later list contents therefore do not change the size it asks for.
        listScrollPane.setPreferredSize(listScrollPane.getPreferredSize());
        DefaultListModel listModel = new DefaultListModel();
        
        // Each request is copied into the model in order. An empty list gives an empty box.
        for (String string : strings)
        {
            listModel.addElement(string);
        }
        files.setModel(listModel);
        fr.addComponent(listScrollPane);  
  
        return fr;
    }
    
    /**
     * Helper method to get Yes/No text for labels
     * @param isTrue
     * @return Yes/No
     */
    protected String getBooleanText(boolean isTrue)
    {
        // Returns the localized yes or no text, used for the verify, force and protect values in
        // the general row.
        return isTrue ? MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_YES)
                     : MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_NO);
    }
    
    /**
     * This tab has no host name to report and always returns an empty string.
     */
    public String getHostName()
    {
        return "";
    }

    /**
     * Does nothing; the enabled state of the tab's components is never changed by this call.
     */
    @Override
    public void setEnabledAll(boolean state)
    {
        
    }

    /**
     * Nothing to validate; the tab only displays settings.
     */
    public void validateInput() throws ValidationException
    {
    }

    /**
     * Nothing to refresh; the tab only displays settings.
     */
    @Override
    public void refreshGUI(ScheduleUpdateSettings settings)
    {
    }

    /**
     * Nothing to update; the tab only displays settings.
     */
    @Override
    public void updateSettings(ScheduleUpdateSettings settings) throws ValidationException
    {
    }
}
