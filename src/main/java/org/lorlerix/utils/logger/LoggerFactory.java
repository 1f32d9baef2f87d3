package org.lorlerix.utils.logger;

import org.slf4j.Logger;

/**
 * Hands loggers out from SLF4J.
 */
public class LoggerFactory {

    public static Logger getLogger(Class<?> clazz) {
        // Plain delegation; the SLF4J binding on the classpath decides where output goes.
        return org.slf4j.LoggerFactory.getLogger(clazz);
    }
}
