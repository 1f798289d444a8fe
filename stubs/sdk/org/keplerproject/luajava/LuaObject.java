/*
 * Replacement for LuaJava's LuaObject over LuaJ: a Lua value read from the globals.
 */
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

public class LuaObject {

	private final LuaValue value;

	LuaObject(LuaValue value) {
		this.value = value;
	}

	/** The value as a number; 0 when it is not one. */
	public double getNumber() {
		return value.isnumber() ? value.todouble() : 0;
	}
}
