/* Stand-in for the maker's Swing toolkit (not served by any registry): the first page of a wizard. */
package netapp.sumo.toolkit.gui.wizard;

/**
 * The page a wizard opens with, telling what it will do.
 */
public class WelcomeWizardPage extends WizardPage {

    private static final long serialVersionUID = 1L;
}
