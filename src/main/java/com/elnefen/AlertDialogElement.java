package com.elnefen;

/**
 * One entry in an alert dialog list. See AlertDialogAdapter for the meaning of imageResId -1 and
 * 0.
 */
public class AlertDialogElement {

	/**
	 * Name of alert dialog element
	 */
	String name;
	
	/**
	 * Name of alert dialog element, as resource id 
	 */
	int nameResId;
	
	/**
	 * Image id of alert dialog element
	 */
	int imageResId;
	
	/**
	 * Specifies whether elment is enabled or not
	 */
	boolean isEnabled;
	
	/**
	 * Elements built from a resource id are always enabled, and name stays null.
	 */
	AlertDialogElement(int nameResId, int imageResId){
		this.nameResId=nameResId;
		this.imageResId=imageResId;
		this.isEnabled=true;
	}
	
	AlertDialogElement(String name, int imageResId, boolean isEnabled){
		this.name=name;
		this.imageResId=imageResId;
		this.isEnabled=isEnabled;
	}
	
}
