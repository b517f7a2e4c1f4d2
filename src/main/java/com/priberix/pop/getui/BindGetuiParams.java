/*
 * Holds an app id, push client id and alias, all set by the constructor.
 */
package com.priberix.pop.getui;

public class BindGetuiParams {
	public int appId;

	public String clientId;

	public String alias;

	public BindGetuiParams(int appId, String clientId, String alias) {
		super();
		this.appId = appId;
		this.clientId = clientId;
		this.alias = alias;
	}
	
}
