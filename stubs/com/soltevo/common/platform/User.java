/*
 * Stand-in for the maker's platform library (not served by any registry): an operating-system
 * user account.
 */
package com.soltevo.common.platform;

import lombok.Value;

@Value
public class User {
    String username;
}
