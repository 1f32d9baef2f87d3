/*
 * Builds a readable dump of configuration values, grouped into sections by key prefix.
 * printConfigurationParams reads the annotated key fields of ConfigPropertyKeys by reflection and
 * groups each visible key name under its prefix. It also records which keys are secret in two
 * static collections. printPrefixParams then reads those collections to mask values while writing
 * one key=value line per key. The general section is written first, then the remaining prefixes in
 * alphabetical order, with default keys marked by a leading '#'.
 */
package org.lorlerix.config.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.lorlerix.config.interfaces.WsPropertyInfo;
import org.lorlerix.utils.OsUtils;
import org.lorlerix.utils.logger.LoggerFactory;

public class ConfigurationsStringUtils {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurationsStringUtils.class);
    /**
     * Holds key names flagged secret. printConfigurationParams fills it and printPrefixParams
     * reads it, so masking depends on the scan having run first; being static, it is shared across
     * calls.
     */
    private static final List<String> secretList = new LinkedList<>();
    /**
     * Maps a secret key name to the marker after which its values are hidden; secret keys absent
     * here are replaced entirely.
     */
    private static final Map<String, String> secretStartChar = new HashMap<>();

    public static String printConfigurationParams(Map<String, Object> propertiesMap, Set<String> defaultKeys) {
        StringBuilder result = new StringBuilder();
        // TreeMap keeps the prefixes sorted, so the sections after general come out in
        // alphabetical order.
        Map<String, List<String>> prefixMap = new TreeMap<>();

        Field[] fields = ConfigPropertyKeys.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(WsPropertyInfo.class)) {
                try {
                    WsPropertyInfo propAnnotation = field.getAnnotation(WsPropertyInfo.class);
                    if (!propAnnotation.isDeprecated() && !propAnnotation.isHidden()) {
                        String prefix = propAnnotation.prefix();
                        // The static field is read with a null instance; its value, not the field
                        // name, is the key looked up in propertiesMap. A non-String value throws
                        // ClassCastException, which the catch below turns into a skipped field.
                        String fieldVal = (String) field.get(null);
                        if (propAnnotation.isSecret()) {
                            secretList.add(fieldVal);
                            // An empty secretStartChar means the whole value is masked rather than
                            // only the part after a marker.
                            if (!(propAnnotation.secretStartChar().equals(""))) {//partially hidden field
                                secretStartChar.put(fieldVal, propAnnotation.secretStartChar());
                            }
                        }

                        // Creates the list the first time a prefix is seen, then appends this key
                        // to it.
                        prefixMap.computeIfAbsent(prefix, key -> new LinkedList<>()).add(fieldVal);
                    }
                } catch (Exception e) {
                    // A reflection or cast failure only skips this field and is logged at debug
                    // level.
                    logger.debug("Exception: {}", e);
                }
            }
        }

        result.append(OsUtils.NEW_LINE).append("##### ").append("general").append(" #####").append(OsUtils.NEW_LINE);
        printPrefixParams(propertiesMap, result, hashTagDefaultParams(defaultKeys, prefixMap.get("general")), defaultKeys);
        // Removed so the loop below does not print the general section a second time.
        prefixMap.remove("general");

        for (String prefix : prefixMap.keySet()) {
            result.append(OsUtils.NEW_LINE);
            result.append("##### ").append(prefix).append(" #####").append(OsUtils.NEW_LINE);

            List<String> prefixValues = prefixMap.get(prefix);
            prefixValues = hashTagDefaultParams(defaultKeys, prefixValues);
            printPrefixParams(propertiesMap, result, prefixValues, defaultKeys);
        }
        return result.toString();
    }

    /**
     * Returns a new list in which every key found in defaultKeys gets a leading '#'. For example,
     * ["port","host"] with defaultKeys {"port"} becomes ["#port","host"]; the input list is left
     * as it was.
     */
    private static List<String> hashTagDefaultParams(Set<String> defaultKeys, List<String> prefixValues) {
        prefixValues = prefixValues.stream().map(value -> {
            if (defaultKeys.contains(value)) {
                return '#' + value;
            }

            return value;
        }).collect(Collectors.toList());
        return prefixValues;
    }

    private static void printPrefixParams(Map<String, Object> propertiesMap, StringBuilder result, List<String> prefixValues, Set<String> defaultKeys) {
        // Reverse natural order puts the '#'-prefixed defaults last, because '#' sorts below
        // letters and digits. For example, ["#a","b","c"] becomes ["c","b","#a"].
        prefixValues.sort(Comparator.reverseOrder());
        for (String paramName : prefixValues) {
            boolean isPartiallySecret = false;
            // The '#' marker is stripped only to look up the value; the printed line keeps it.
            String realPropertyName = paramName.startsWith("#") ? paramName.substring(1) : paramName;
            Object propValue = propertiesMap.get(realPropertyName);
            // Default keys are printed unmasked. Secrets with a start marker are only flagged here
            // and are masked element by element in the List branch.
            if (secretList.contains(realPropertyName) && !defaultKeys.contains(realPropertyName)) {
                if (secretStartChar.containsKey(realPropertyName)) {
                    isPartiallySecret = true;
                } else {
                    propValue = "******";
                }
            }

            // A missing value still produces an empty "name=" line.
            if (propValue == null) {
                result.append(paramName).append("=").append(OsUtils.NEW_LINE);
            } else if (propValue instanceof String || propValue instanceof Integer || propValue instanceof Boolean) {
                result.append(paramName).append("=").append(propValue).append(OsUtils.NEW_LINE);
            } else if (propValue instanceof String[]) {
                String[] arrayValues = (String[]) propValue;
                result.append(paramName).append("=").append(String.join(",", arrayValues)).append(OsUtils.NEW_LINE);
            } else if (propValue instanceof List) {
                // Copied so that replaceAll masks the printed copy, not the list held in
                // propertiesMap.
                List<String> arrayValues = new ArrayList<>((List) propValue);
                if (isPartiallySecret) {
                    String partiallySecretStartChar = secretStartChar.get(realPropertyName);
                    arrayValues.replaceAll(value -> getHiddenPartiallySecretValue(partiallySecretStartChar, value));
                }
                result.append(paramName).append("=").append(String.join(",", arrayValues)).append(OsUtils.NEW_LINE);
            } else {
                result.append(paramName).append("=").append(propValue.toString()).append(OsUtils.NEW_LINE);
            }
        }
    }

    /**
     * Keeps the value up to and including the first occurrence of the marker and replaces the rest
     * with asterisks. For example, marker "@" turns "user@host" into "user@******"; a value
     * without the marker comes back unchanged.
     */
    private static String getHiddenPartiallySecretValue(String partiallySecretStartChar, String value) {
        if (value.contains(partiallySecretStartChar)) {
            int charIndex = value.indexOf(partiallySecretStartChar);
            return value.substring(0, charIndex + partiallySecretStartChar.length()) + "******";
        }
        return value;
    }

}
