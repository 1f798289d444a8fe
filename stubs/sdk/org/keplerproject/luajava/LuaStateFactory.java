/*
 * Replacement for LuaJava's state factory: the native Lua library cannot be had here, so states are
 * backed by LuaJ (org.luaj:luaj-jse).
 */
package org.keplerproject.luajava;

public class LuaStateFactory {

	public static LuaState newLuaState() {
		return new LuaState();
	}
}
