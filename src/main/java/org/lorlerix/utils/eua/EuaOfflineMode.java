/*
 * Offline modes whose toString gives the lowercase code passed to each constant, e.g. DEP prints
 * "dep".
 */
package org.lorlerix.utils.eua;

public enum EuaOfflineMode {
    DEP("dep"), VUL("vul"), RES("res"), UPL("upl");

    private final String type;

    EuaOfflineMode(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
