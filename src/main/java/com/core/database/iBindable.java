/*
 * Declares Insert, Update and Delete operations, each reporting its outcome as a boolean.
 */
package com.core.database;

public interface iBindable {

	boolean Insert();
	boolean Update();
	boolean Delete();
	
}
