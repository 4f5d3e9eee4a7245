/* Stand-in for the maker's Swing toolkit (not served by any registry): a page of a wizard. */
package netapp.sumo.toolkit.gui.wizard;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import netapp.sumo.toolkit.validate.ValidationException;

/**
 * A page of a wizard. Next checks the page (validateInput) and asks it for the page that follows
 * (setupNextPage, by default getNextPage, which builds it once through getNewNextPage); a page
 * with none after it is the last, on which Next finishes the wizard.
 */
public class WizardPage extends JPanel {

    private static final long serialVersionUID = 1L;

    private Wizard wizard;
    private WizardPage nextPage;

    public void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }

    public Wizard getWizard() {
        return wizard;
    }

    public String getTitle() {
        return "";
    }

    /**
     * @return what the page shows: by default the page itself
     */
    public JComponent getPageContent() {
        return this;
    }

    /**
     * Called each time the page is shown.
     */
    public void onEntry() {
    }

    /**
     * @throws ValidationException when the page's entries cannot be taken
     */
    public void validateInput() throws ValidationException {
    }

    /**
     * The Next hook, after validateInput: takes the page's entries.
     *
     * @return the page that follows, or null
     */
    protected WizardPage setupNextPage() {
        return getNextPage();
    }

    public WizardPage getNextPage() {
        if (nextPage == null) {
            nextPage = getNewNextPage();
        }
        return nextPage;
    }

    /**
     * @return a new page to follow this one, or null for none
     */
    protected WizardPage getNewNextPage() {
        return null;
    }

    /**
     * @return the text of the Next button on this page
     */
    protected String getNextButtonLabel() {
        return "Next >";
    }

    /**
     * Puts the page's content on it, once.
     */
    void show(Wizard wizard) {
        if (this.wizard == null) {
            this.wizard = wizard;
        }
        JComponent content = getPageContent();
        if (content != this && content.getParent() != this) {
            setLayout(new BorderLayout());
            add(content, BorderLayout.CENTER);
        }
        onEntry();
    }
}
