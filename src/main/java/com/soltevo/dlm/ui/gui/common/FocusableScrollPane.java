package com.soltevo.dlm.ui.gui.common;

import javax.swing.JScrollPane;

/**
 * The scroll pane of a FocusableList.
 */
public class FocusableScrollPane extends JScrollPane {

    private static final long serialVersionUID = 1L;

    public FocusableScrollPane(FocusableList list) {
        super(list);
    }
}
