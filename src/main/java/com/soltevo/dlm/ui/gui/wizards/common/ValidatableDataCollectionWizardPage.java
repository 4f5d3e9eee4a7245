package com.soltevo.dlm.ui.gui.wizards.common;

import javax.swing.JPanel;
import javax.swing.JTable;

import netapp.sumo.toolkit.gui.wizard.WizardPage;
import netapp.sumo.toolkit.validate.ValidationException;

/**
 * A wizard page that collects settings into its wizard: its content is built by the page and
 * shown when the wizard comes to it, and Next takes the entries once they are checked.
 */
public abstract class ValidatableDataCollectionWizardPage extends WizardPage {

    private static final long serialVersionUID = 1L;

    @Override
    public abstract String getTitle();

    @Override
    public abstract JPanel getPageContent();

    @Override
    public abstract void validateInput() throws ValidationException;

    /**
     * Ends the editing of a row of the table, keeping what was typed.
     *
     * @return whether the row is no longer edited
     */
    public boolean stopCellEditing(JTable table, int row) {
        return !table.isEditing() || table.getEditingRow() != row || table.getCellEditor().stopCellEditing();
    }

    /**
     * @return whether a cell of the table's first rows is blank
     */
    public boolean checkIfExternalArchivelogLocationEmphty(JTable table, int rowCount) {
        for (int row = 0; row < rowCount; row++) {
            stopCellEditing(table, row);
            for (int column = 0; column < table.getColumnCount(); column++) {
                Object value = table.getValueAt(row, column);
                if (value == null || value.toString().trim().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }
}
