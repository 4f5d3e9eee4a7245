package com.soltevo.dlm.ui.gui.common;

import javax.swing.JComboBox;

/**
 * A combo box with its label and description. Selecting an item it does not hold changes nothing.
 */
public class DescribedComboBoxField extends DescribedField<JComboBox<Object>> {

    private static final long serialVersionUID = 1L;

    public DescribedComboBoxField(String label, String description, Object[] items, Object selected) {
        super(label, description, new JComboBox<Object>(items));
        setSelectedItem(selected);
    }

    public Object getSelectedItem() {
        return getComponent().getSelectedItem();
    }

    public void setSelectedItem(Object item) {
        getComponent().setSelectedItem(item);
    }
}
