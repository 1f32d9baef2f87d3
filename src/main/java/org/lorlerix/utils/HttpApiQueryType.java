package org.lorlerix.utils;

/**
 * The HTTP method of an API query.
 */
public enum HttpApiQueryType {
    /**
     * POST is the only constant, so every query typed by this enum is a POST.
     */
    POST
}
