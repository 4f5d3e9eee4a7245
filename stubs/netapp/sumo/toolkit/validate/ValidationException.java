/* Stand-in for the maker's Swing toolkit (not served by any registry): input refused by a form. */
package netapp.sumo.toolkit.validate;

/**
 * An entry of a form that cannot be taken, with the message the user is shown.
 */
public class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}
