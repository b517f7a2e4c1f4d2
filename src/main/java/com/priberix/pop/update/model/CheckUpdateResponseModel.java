/*
 * Wraps an update-check reply: result, code and a VersionInfoCheck payload.
 */
package com.priberix.pop.update.model;

public class CheckUpdateResponseModel {
	public String result;
	public VersionInfoCheck data;
	public String code;
}
