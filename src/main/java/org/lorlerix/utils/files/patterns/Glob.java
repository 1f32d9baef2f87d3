package org.lorlerix.utils.files.patterns;

/**
 * A file pattern given as a Java regular expression.
 */
public interface Glob {

    /**
     * The result is regular expression syntax, not glob syntax.
     */
    String pattern();
}
