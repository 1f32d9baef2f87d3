package org.lorlerix.utils.scaResults.enums;

/**
 * GENERAL is kept apart from PM; valueOf() needs these exact spellings.
 */
public enum TypeEnum {
	GENERAL, // non package manager errors
	PM
}
