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
 * A wizard that walks its pages, shown in a dialog of its own when opened: Back returns to the page
 * before, Next checks the page shown and goes on to the page it names (finishing on the last
 * page), Cancel closes the wizard.
 */
public class Wizard extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Frame owner;
    private final boolean modal;
    private String title;
    private JDialog dialog;
    private final Deque<WizardPage> shown = new ArrayDeque<WizardPage>();
    private final JLabel pageTitle = new JLabel();
    private final JPanel page = new JPanel(new BorderLayout());
    private final JButton back = new JButton("< Back");
    private final JButton next = new JButton();
    private boolean finished;

    public Wizard(Frame owner, boolean modal) {
        super(new BorderLayout());
        this.owner = owner;
        this.modal = modal;
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton cancel = new JButton("Cancel");
        buttons.add(back);
        buttons.add(next);
        buttons.add(cancel);
        back.addActionListener(event -> back());
        next.addActionListener(event -> next());
        cancel.addActionListener(event -> dispose());
        add(pageTitle, BorderLayout.NORTH);
        add(page, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    public Frame getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Shows the wizard in a dialog over its owner.
     */
    public void open() {
        dialog = new JDialog(owner, getTitle(), modal);
        dialog.getContentPane().add(this);
        dialog.setSize(640, 520);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    /**
     * Closes the wizard's dialog.
     */
    public void dispose() {
        if (dialog != null) {
            dialog.dispose();
        }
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
            if (isShowing()) {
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
        pageTitle.setText(wizardPage.getTitle());
        page.removeAll();
        page.add(wizardPage, BorderLayout.CENTER);
        back.setEnabled(shown.size() > 1);
        next.setText(wizardPage instanceof FinishWizardPage ? "Finish" : wizardPage.getNextButtonLabel());
        page.revalidate();
        page.repaint();
    }
}
