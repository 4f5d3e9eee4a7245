/* Stand-in for the maker's Swing toolkit (not served by any registry): the colours of its forms. */
package netapp.sumo.toolkit.gui;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * The colours the toolkit's forms use.
 */
public final class LookAndFeel {

    private LookAndFeel() {}

    /**
     * @return the background of property pages: the panels' own
     */
    public static Color getPropertyBackgroundColor() {
        return UIManager.getColor("Panel.background");
    }
}
