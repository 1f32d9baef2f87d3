/*
 * Names two alert kinds, each holding a string equal to its constant name, which toString returns.
 */
package com.lorlerix.jsdk.api.model.request.common;

public enum AlertType {

	SECURITY_VULNERABILITY("SECURITY_VULNERABILITY"),
	NEW_MAJOR_VERSION("NEW_MAJOR_VERSION");

	private String type;

	AlertType(String requestType){
		type = requestType;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return getType();
	}
}
