package com.elnefen;

public class BasicObjectInPacking {

	/**
	 * Specifies whether basic object is checked or not
	 */
	boolean isChecked;

	/**
	 * Basic object
	 */
	BasicObject basicObject;
	
	public BasicObjectInPacking(BasicObject basicObject) {
		
		this.basicObject=basicObject;
	}	
	
	/**
	 * The clone shares the same BasicObject; only the wrapper and its isChecked flag are new.
	 */
	@Override
	protected BasicObjectInPacking clone() {
		
		BasicObjectInPacking clonedBasicObjectInPacking=new BasicObjectInPacking(basicObject);
		clonedBasicObjectInPacking.isChecked=isChecked;
		
		return clonedBasicObjectInPacking;
	}
	

}
