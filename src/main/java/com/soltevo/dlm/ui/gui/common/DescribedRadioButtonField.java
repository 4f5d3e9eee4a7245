/*
 * Wraps a JRadioButton whose own text is null and puts it into the caller's ButtonGroup.
 */
package com.soltevo.dlm.ui.gui.common;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * A radio button of a group, with its label and description.
 */
public class DescribedRadioButtonField extends DescribedField<JRadioButton> {

    private static final long serialVersionUID = 1L;

    public DescribedRadioButtonField(String label, String description, boolean selected, ButtonGroup group) {
        super(label, description, new JRadioButton((String) null, selected));
        // Joining the group makes selecting this button deselect the others in it; a null group
        // fails here.
        group.add(getComponent());
    }

    public boolean isSelected() {
        return getComponent().isSelected();
    }

    public void setSelected(boolean selected) {
        getComponent().setSelected(selected);
    }
}
