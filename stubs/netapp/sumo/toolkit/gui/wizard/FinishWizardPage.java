/* Stand-in for the maker's Swing toolkit (not served by any registry): the last page of a wizard. */
package netapp.sumo.toolkit.gui.wizard;

/**
 * The page a wizard ends with, telling how it went.
 */
public class FinishWizardPage extends WizardPage {

    private static final long serialVersionUID = 1L;
}
