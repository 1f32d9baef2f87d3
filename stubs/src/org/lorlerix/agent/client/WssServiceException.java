// Stand-in for the outside agent API library (org.lorlerix.agent): a failed call to the agent service.
package org.lorlerix.agent.client;

public class WssServiceException extends Exception {

    public WssServiceException(String message) {
        super(message);
    }

    public WssServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
