/*
 * Pairs a command string with its exit code; Lombok @Data supplies the accessors, equals, hashCode
 * and toString.
 */
package org.lorlerix.utils.failures;

import lombok.Data;

@Data
public class CommandFail {

    private String cmd;
    private int exitCode;

    public CommandFail(String cmd, int exitCode) {
        this.cmd = cmd;
        this.exitCode = exitCode;
    }

}
