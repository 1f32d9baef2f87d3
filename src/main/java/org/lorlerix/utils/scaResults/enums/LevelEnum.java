/*
 * Declares three levels, whose ordinals run ERROR, WARN, then INFO.
 */
package org.lorlerix.utils.scaResults.enums;

public enum LevelEnum {
	ERROR,
	WARN,
	INFO
}
