/*
 * Holds a result code, message text and an unparsed Gson JsonObject payload in public fields, with
 * a toString for logging.
 */
package com.fenbelio.cate.bean;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class BaseField implements Serializable {
	private static final long serialVersionUID = 1L;
	public int recode;
	public String msg;
	public JsonObject data;
	@Override
	public String toString() {
		return "BaseField [recode=" + recode + ", msg=" + msg + ", data=" + data + "]";
	}
	
}
