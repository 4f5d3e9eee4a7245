/* Stand-in for the maker's Swing toolkit (not served by any registry): an application window. */
package netapp.sumo.toolkit.gui;

import javax.swing.JFrame;

/**
 * The main window of an application, the parent of its dialogs and wizards.
 */
public class SFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    public SFrame(String title) {
        super(title);
    }
}
