/*
 * Wraps a JCheckBox whose own text is null; the clickable DescribedField label shows the text
 * instead.
 */
package com.soltevo.dlm.ui.gui.common;

import javax.swing.JCheckBox;

/**
 * A check box with its label and description.
 */
public class DescribedCheckBoxField extends DescribedField<JCheckBox> {

    private static final long serialVersionUID = 1L;

    public DescribedCheckBoxField(String label, String description, boolean selected) {
        // The null text keeps the box textless, so the label is the only text shown.
        super(label, description, new JCheckBox((String) null, selected));
    }

    public boolean isSelected() {
        return getComponent().isSelected();
    }

    public void setSelected(boolean selected) {
        getComponent().setSelected(selected);
    }
}
