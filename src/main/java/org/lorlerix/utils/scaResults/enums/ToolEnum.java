/*
 * Declares four tool constants, whose ordinals follow the declared order from zero.
 */
package org.lorlerix.utils.scaResults.enums;

public enum ToolEnum {
	SCM,
	PSB,
	UA,
	CLI
}
