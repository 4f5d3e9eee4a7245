package com.soltevo.dlm.ui.gui.common;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Checks a text field as the user types: a refused entry turns the field red and tells why in its
 * tool tip.
 */
public abstract class TextFieldValidator implements DocumentListener {

    private static final Color REFUSED = new Color(255, 200, 200);

    private final JTextField field;
    private final Color background;

    protected TextFieldValidator(JTextField field) {
        this.field = field;
        this.background = field.getBackground();
    }

    /**
     * @return why the text is refused, or null when it is taken
     */
    protected abstract String check(String text);

    private void validate() {
        String problem = check(field.getText());
        field.setBackground(problem == null ? background : REFUSED);
        field.setToolTipText(problem);
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        validate();
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        validate();
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        validate();
    }
}
