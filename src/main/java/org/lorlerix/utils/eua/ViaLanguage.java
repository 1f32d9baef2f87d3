/*
 * Resolver kinds, each mapped to the language string its toString returns; several constants share
 * a string, e.g. MAVEN and GRADLE both give "java".
 */
package org.lorlerix.utils.eua;

public enum ViaLanguage {
    JAVA("java"),
    MAVEN("java"),
    GRADLE("java"),
    NPM("javascript"),
    JS("javascript"),
    JAVA_SCRIPT("javascript"),
    NUGET("dotnet"),
    PYTHON("python"),
    C("c");

    private final String language;

    ViaLanguage(String language) {
        this.language = language;
    }

    /**
     * Matches the input against toString, not the constant name, ignoring case, and returns the
     * first hit in declaration order: "JAVA" gives JAVA, "javascript" gives NPM, while "maven" and
     * null give null.
     */
    public static ViaLanguage getViaLanguage(String viaLanguageString) {
        ViaLanguage[] viaLanguagesList = ViaLanguage.values();
        if (viaLanguageString != null) {
            for (ViaLanguage viaLanguage : viaLanguagesList) {
                if (viaLanguage.toString().equalsIgnoreCase(viaLanguageString)) {
                    return viaLanguage;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return this.language;
    }

}
