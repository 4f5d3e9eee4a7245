/*
 * Wraps a JTextField whose starting text and width in columns the caller gives.
 */
package com.soltevo.dlm.ui.gui.common;

import javax.swing.JTextField;

/**
 * A text field with its label and description.
 */
public class DescribedTextField extends DescribedField<JTextField> {

    private static final long serialVersionUID = 1L;

    public DescribedTextField(String label, String description, String text, int columns) {
        // The column count sets the field's preferred width, not a limit on its length.
        super(label, description, new JTextField(text, columns));
    }

    public String getText() {
        return getComponent().getText();
    }

    public void setText(String text) {
        getComponent().setText(text);
    }
}
