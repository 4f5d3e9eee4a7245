/* Stand-in for the maker's Swing toolkit (not served by any registry): a form of rows. */
package netapp.sumo.toolkit.gui.form;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A form: its rows, added in order and laid out by finish(), each with its title on the left and
 * its components on the right.
 */
public class FormRowPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final List<FormRow> rows = new ArrayList<FormRow>();

    public FormRowPanel() {
        super(new GridBagLayout());
    }

    public void addFormRow(FormRow row) {
        rows.add(row);
    }

    /**
     * Lays the rows out.
     */
    public void finish() {
        int y = 0;
        for (FormRow row : rows) {
            GridBagConstraints title = new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(4, 4, 4, 8), 0, 0);
            add(new JLabel(row.getTitle() == null ? "" : row.getTitle()), title);
            for (Component component : row.getComponents()) {
                add(component, new GridBagConstraints(1, y++, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(2, 0, 2, 4), 0, 0));
            }
            y = Math.max(y, title.gridy + 1);
        }
        add(new JPanel(), new GridBagConstraints(0, y, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0,
                0), 0, 0));
    }
}
