/*
 * Stand-in for the maker's process-execution library (not served by any registry): one variable
 * of a child process's environment.
 */
package com.soltevo.common.execution;

import lombok.Value;

@Value
public class EnvironmentVariable {
    String name;
    String value;
}
