/*
 * Pairs an object id with its DataManager type; the default constructor sets id to -1.
 */
package com.elnefen;

public class Widget_Object
{
	int id;
	DataManager.objectTypes type;

	public Widget_Object()
	{
		id = -1;
	}

	public Widget_Object(int aID, DataManager.objectTypes aType)
	{
		id = aID;
		type = aType;
	}

}
