/* Stand-in for the maker's Swing toolkit (not served by any registry): ordering of named items. */
package netapp.sumo.toolkit.common;

import java.util.Comparator;

/**
 * Something with a name, that orders such things.
 */
@SuppressWarnings("rawtypes")
public interface NameComparator extends Comparator {

    String getName();
}
