/*
 * Lets any subclass render its non-transient fields as JSON via Gson.
 */
package com.priberix.pop.update.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseModel implements Serializable {
	public String toJson() {
		Gson gson = new Gson();

		return gson.toJson(this);
	}
}
