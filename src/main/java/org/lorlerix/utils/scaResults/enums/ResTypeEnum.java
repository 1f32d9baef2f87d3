package org.lorlerix.utils.scaResults.enums;

/**
 * Grouped by cause. name() and valueOf() use these exact spellings and ordinal() follows
 * declaration order, so renaming or reordering changes any stored or compared form.
 */
public enum ResTypeEnum {

	SUCCESS, // success
	SKIPPED, // task skipped by user
	STAGE_FAILURE, // task skipped due to preceding step failure
	EXCEPTION, // general fallback error type
	FALLBACK_USED, // unspecific SCA error handled by fallback mechanism

	// generic http errors
	GENERAL_API, // generic API call error
	HTTP_SERVER, // error 500+
	HTTP_BAD_REQUEST, // error 400
	HTTP_NOT_FOUND, // error 404
	HTTP_FORBIDDEN, // error 403
	HTTP_UNAUTHORIZED, // error 401

	// file access errors
	UNSUPPORTED_REG, // given registry that isn't supported
	UNSET_REG, // required registry wasn't provided
	FILE_SYSTEM, // generic file system error
	FILE_NOT_FOUND,
	FILE_PERMISSION,
	FILE_PARSING,
	INVALID_FILE,

	// dependency issues
	MISSING_BIN, // missing binary
	MISSING_COMPONENT, // missing dependency

	// executions errors
	CMD_EXECUTE, // command failed
	CMD_TIMEOUT, // command timed out
	INSTALL, // installation failed
	MISSING_DEPS, // missing crucial dependencies
	TREE_BUILD
}
