/*
 * Stand-in for the maker's storage library (not served by any registry): turns the places where a
 * backup's files were connected on a host into XML and back.
 */
package com.soltevo.snapfile.serialization;

public class ConnectMappingsSerializer {
}
