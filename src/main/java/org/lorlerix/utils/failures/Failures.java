/*
 * Process-wide store that groups failure objects of any type under string keys. Callers reach the
 * single instance through getInstance, append with addFailure and read everything back through
 * getFailures.
 */
package org.lorlerix.utils.failures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Failures {

    private static Failures failures = null;
    protected Map<String, ArrayList<Object>> failuresMap = new HashMap<>();

    private Failures() {

    }

    /**
     * The first call creates the instance; every later call returns that same one.
     */
    public static Failures getInstance() {
        if (failures == null) {
            failures = new Failures();
        }
        return failures;
    }

    /**
     * The first value for a key starts a new list holding it; later values for that key are
     * appended in call order.
     */
    public void addFailure(String key, Object value) {
        if (failuresMap.get(key) == null) {
            failuresMap.put(key, new ArrayList<Object>() {{
                add(value);
            }});
        } else {
            failuresMap.get(key).add(value);
        }
    }

    /**
     * Returns the map itself, so callers see later additions and can modify it.
     */
    public Map<String, ArrayList<Object>> getFailures(){
        return failuresMap;
    }

}
