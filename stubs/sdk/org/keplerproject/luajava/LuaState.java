/*
 * Replacement for LuaJava's LuaState with the members the app calls, handing the work to LuaJ: a
 * value stack like the C API's, over LuaJ globals. The luajava library resolves classes through this
 * class loader (LuaJ's own uses the system class loader).
 */
package org.keplerproject.luajava;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.luaj.vm2.lib.jse.LuajavaLib;

public class LuaState {

	public static final int LUA_GLOBALSINDEX = -10002;

	private Globals globals;
	private final List<LuaValue> stack = new ArrayList<LuaValue>();

	LuaState() {
	}

	public void openLibs() {
		globals = JsePlatform.standardGlobals();
		globals.load(new AppLuajavaLib());
	}

	/** Runs a script file; 0 on success, 1 on error. */
	public int LdoFile(String fileName) {
		try {
			globals.loadfile(fileName).call();
			return 0;
		} catch (LuaError e) {
			return 1;
		}
	}

	/**
	 * The index is ignored here, as in setField: the key is always a global, whereas LuaJava reads
	 * the table at that stack index.
	 */
	public void getField(int index, String key) {
		stack.add(globals.get(key));
	}

	public void pushString(String s) {
		stack.add(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	/** Calls the function under its nArgs arguments; 0 on success, else 2 with the message pushed. */
	public int pcall(int nArgs, int nResults, int errFunc) {
		int base = stack.size() - nArgs - 1;
		LuaValue fn = stack.get(base);
		LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[nArgs]);
		stack.subList(base, stack.size()).clear();
		try {
			Varargs results = fn.invoke(args);
			for (int i = 1; i <= nResults; i++)
				stack.add(results.arg(i));
			return 0;
		} catch (LuaError e) {
			stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
			return 2;
		}
	}

	public void setField(int index, String key) {
		globals.set(key, stack.remove(stack.size() - 1));
	}

	public LuaObject getLuaObject(String globalName) {
		return new LuaObject(globals.get(globalName));
	}

	public void close() {
		stack.clear();
		globals = null;
	}

	/** LuaJ's luajava library, loading classes through the app's class loader. */
	public static class AppLuajavaLib extends LuajavaLib {
		public AppLuajavaLib() {
		}

		@Override
		protected Class classForName(String name) throws ClassNotFoundException {
			return Class.forName(name, true, LuaState.class.getClassLoader());
		}
	}
}
