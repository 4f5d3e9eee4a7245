/* Stand-in for the maker's Swing toolkit (not served by any registry): a row of a form. */
package netapp.sumo.toolkit.gui.form;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a form: a title and the components shown beside it, one below the other.
 */
public class FormRow {

    private String title;
    private final List<Component> components = new ArrayList<Component>();

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addComponent(Component component) {
        components.add(component);
    }

    public List<Component> getComponents() {
        return components;
    }
}
