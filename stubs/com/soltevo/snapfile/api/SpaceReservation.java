/* Stand-in for the maker's storage library (not served by any registry): space reservation of connected storage. */
package com.soltevo.snapfile.api;

/**
 * Whether the storage of a connection reserves the space of a full copy.
 */
public enum SpaceReservation {
    YES,
    NO
}
