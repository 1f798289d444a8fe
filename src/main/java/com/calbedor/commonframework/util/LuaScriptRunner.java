package com.calbedor.commonframework.util;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

/**
 * Runs one global function of a Lua script with (tmpfile, outfile, arg) and returns its number
 * result; -1 when the script cannot be run.
 */
public class LuaScriptRunner {

	/**
	 * tmpfile, outfile and arg reach the Lua function as its first, second and third parameters.
	 */
	public static int runFunction(String script, String fn, String tmpfile,
			String outfile, String arg) {
		LuaState luaState = null;
		try {
			luaState = LuaStateFactory.newLuaState();
			luaState.openLibs();
			luaState.LdoFile(script);
			luaState.getField(LuaState.LUA_GLOBALSINDEX, fn);
			luaState.pushString(tmpfile);
			luaState.pushString(outfile);
			luaState.pushString(arg);
			// A missing script or function, or a Lua error, leaves its message, not a number, on
			// the stack.
			if (luaState.pcall(3, 1, 0) != 0)
				return -1;
			// Moves the returned value into the global "result" so it can be read as a LuaObject.
			luaState.setField(LuaState.LUA_GLOBALSINDEX, "result");
			// A fractional result is cut toward zero: 2.7 becomes 2.
			int result = (int) luaState.getLuaObject("result").getNumber();
			Logger.log("LuaScriptRunner", fn + " result=" + result);
			return result;
		} catch (Exception e) {
			Logger.log("LuaScriptRunner", fn + " " + e);
			return -1;
		} finally {
			// Each call uses a fresh state, closed on every path, the -1 returns included.
			if (luaState != null)
				luaState.close();
		}
	}
}
