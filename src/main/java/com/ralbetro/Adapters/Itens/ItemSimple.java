/*
 * A title paired with an integer, both set once in the constructor and only read afterwards.
 */
package com.ralbetro.Adapters.Itens;

public class ItemSimple {
	
	private String title;
	private int returnValue;
	
	public ItemSimple(String title, int returnValue){	
		this.title = title;
		this.returnValue = returnValue;
	}

	public String getTitle() {
		return title;
	}

	public int getReturnValue() {
		return returnValue;
	}
	
}
