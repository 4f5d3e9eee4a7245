/* Stand-in for the maker's Swing toolkit (not served by any registry): a wizard dialog. */
package netapp.sumo.toolkit.gui.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import netapp.sumo.toolkit.validate.ValidationException;

/**
 * A dialog that walks its pages: Back returns to the page before, Next checks the page shown and
 * goes on to the page it names (finishing on the last page), Cancel closes the wizard.
 */
public class Wizard extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Deque<WizardPage> shown = new ArrayDeque<WizardPage>();
    private final JLabel title = new JLabel();
    private final JPanel page = new JPanel(new BorderLayout());
    private final JButton back = new JButton("< Back");
    private final JButton next = new JButton();
    private boolean finished;

    public Wizard(Frame owner, boolean modal) {
        super(owner, modal);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton cancel = new JButton("Cancel");
        buttons.add(back);
        buttons.add(next);
        buttons.add(cancel);
        back.addActionListener(event -> back());
        next.addActionListener(event -> next());
        cancel.addActionListener(event -> dispose());
        getContentPane().add(title, BorderLayout.NORTH);
        getContentPane().add(page, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(640, 520);
    }

    /**
     * Shows the first page.
     */
    public void start(WizardPage first) {
        shown.clear();
        showPage(first);
    }

    public WizardPage getCurrentPage() {
        return shown.peek();
    }

    /**
     * @return whether Next was pressed on the last page
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Checks the page shown and goes on to the page after it, or finishes on the last page.
     *
     * @return whether the page's entries were taken
     */
    public boolean next() {
        WizardPage current = shown.peek();
        try {
            current.validateInput();
        } catch (ValidationException e) {
            if (isVisible()) {
                JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }
        WizardPage following = current.setupNextPage();
        if (following == null) {
            finished = true;
            dispose();
        } else {
            showPage(following);
        }
        return true;
    }

    public void back() {
        if (shown.size() > 1) {
            shown.pop();
            WizardPage previous = shown.pop();
            showPage(previous);
        }
    }

    private void showPage(WizardPage wizardPage) {
        shown.push(wizardPage);
        wizardPage.show(this);
        title.setText(wizardPage.getTitle());
        page.removeAll();
        page.add(wizardPage, BorderLayout.CENTER);
        back.setEnabled(shown.size() > 1);
        next.setText(wizardPage instanceof FinishWizardPage ? "Finish" : wizardPage.getNextButtonLabel());
        page.revalidate();
        page.repaint();
    }
}
