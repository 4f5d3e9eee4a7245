package com.soltevo.dlm.ui.gui.common;

import javax.swing.JList;

/**
 * A list that, when it takes the focus, scrolls its pane to show it.
 */
public class FocusableList extends JList<Object> {

    private static final long serialVersionUID = 1L;

    private FocusableScrollPane scrollPane;

    public FocusableList() {
        addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent event) {
                if (scrollPane != null) {
                    scrollPane.scrollRectToVisible(scrollPane.getBounds());
                }
            }
        });
    }

    public void setScrollPane(FocusableScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }
}
