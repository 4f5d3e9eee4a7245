/* Stand-in for the maker's storage library (not served by any registry): the result of a connect. */
package com.soltevo.snapfile.api;

import com.soltevo.snapfile.api.connect.mapping.ConnectMappings;

import lombok.Value;

/**
 * What a connect made: the connection, and where each volume was connected.
 */
@Value
public class ConnectResult {
    ConnectionArtifact connectionArtifact;
    ConnectMappings connectMappings;
}
