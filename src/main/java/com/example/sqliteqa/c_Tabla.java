/*
 * iBindable implementation that holds only a name. Its Update, Delete and Insert do nothing and
 * always report success.
 */
package com.example.sqliteqa;

import com.core.database.iBindable;

public class c_Tabla implements iBindable {

	public String	nombre	= "";
	@Override
	public boolean Update() {
		return true;
	}

	@Override
	public boolean Delete() {
		return true;
	}

	@Override
	public boolean Insert() {
		return true;
	}
}
