/*
 * Categories a recorded failure can be tagged with through its failType field.
 */
package org.lorlerix.utils.engineStats;

public enum FailType {
    CommandFail,
    ExceptionFail,
    TimeoutFail,
    ResolverFail,
    UnknownFail
}
