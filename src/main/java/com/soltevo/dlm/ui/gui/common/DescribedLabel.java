/*
 * Puts one JLabel in the CENTER of a BorderLayout panel so that the text spans the panel's width.
 */
package com.soltevo.dlm.ui.gui.common;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A text that describes a part of a form.
 */
public class DescribedLabel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel();

    public DescribedLabel() {
        super(new BorderLayout());
        add(label, BorderLayout.CENTER);
    }

    /**
     * A null text leaves the label empty.
     */
    public void setLabel(String text) {
        label.setText(text);
    }
}
