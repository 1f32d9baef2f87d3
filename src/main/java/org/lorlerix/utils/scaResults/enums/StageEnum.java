package org.lorlerix.utils.scaResults.enums;

/**
 * Declaration order sets ordinal() and compareTo(), so reorder stages only deliberately.
 */
public enum StageEnum {
	CONNECTIVITY, // connection validation
	CONFIG, // issues in config
	PRE_STEP, // installations
	RESOLUTION // scans and dependency tree phases
}
