package cz.nordevio.adamviewer.model;

import java.util.HashMap;

/**
 * What the app sends to the server: the form or chat id and key, and the field values.
 */
public class FormRequest {

	private int id;
	private String key;
	private HashMap<String, String> params = new HashMap<String, String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
}
