/*
 * Lays out a label, a control and a description in a BorderLayout, and hides the label or
 * description when its text is empty.
 */
package com.soltevo.dlm.ui.gui.common;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A control of a form with its label on the left and its description below it. The label of a
 * check box or radio button is clickable: a click on it clicks the button.
 *
 * @param <C> the control
 */
public abstract class DescribedField<C extends JComponent> extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel();
    private final JLabel description = new JLabel();
    private final C component;

    protected DescribedField(String label, String description, C component) {
        // Leaves a 4-pixel horizontal gap between the label and the control.
        super(new BorderLayout(4, 0));
        this.component = component;
        setLabel(label);
        setDescription(description);
        // A button goes WEST with its label in CENTER, so the box sits before its text; any other
        // control takes CENTER so it fills the width left of the label.
        add(this.label, component instanceof AbstractButton ? BorderLayout.CENTER : BorderLayout.WEST);
        add(component, component instanceof AbstractButton ? BorderLayout.WEST : BorderLayout.CENTER);
        add(this.description, BorderLayout.SOUTH);
        if (component instanceof AbstractButton) {
            this.label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    // The check keeps the label of a disabled button from toggling it.
                    if (component.isEnabled()) {
                        ((AbstractButton) component).doClick();
                    }
                }
            });
        }
    }

    /**
     * @return the control itself
     */
    public C getComponent() {
        return component;
    }

    public JComponent getLabel() {
        return label;
    }

    public void setLabel(String text) {
        label.setText(text);
        // A null or empty text hides the label so it takes no space.
        label.setVisible(text != null && !text.isEmpty());
    }

    public void setDescription(String text) {
        description.setText(text);
        description.setVisible(text != null && !text.isEmpty());
    }

    /**
     * JPanel does not pass its enabled state to its children, so the control and both labels are
     * set here too.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        component.setEnabled(enabled);
        label.setEnabled(enabled);
        description.setEnabled(enabled);
    }

    /**
     * The tip goes to the control, not the panel, so it shows over the control itself.
     */
    @Override
    public void setToolTipText(String text) {
        component.setToolTipText(text);
    }
}
