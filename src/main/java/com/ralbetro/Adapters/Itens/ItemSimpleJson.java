/*
 * Pairs an ItemSimple with a JSONObject, both given at construction and returned as is.
 */
package com.ralbetro.Adapters.Itens;

import org.json.JSONObject;

public class ItemSimpleJson {
	
	ItemSimple item;
	JSONObject json;

	public ItemSimpleJson(ItemSimple item, JSONObject json){
		this.item = item;
		this.json = json;
	}

	public ItemSimple getItem() {
		return item;
	}

	public JSONObject getJson() {
		return json;
	}

}
