/*
 * Stand-in for the cocos2d-x engine's Lua bridge (org.cocos2dx.lib.Cocos2dxLuaJavaBridge).
 * There is no Lua here: a call to a Lua global function is logged under the tag "LuaBridge"
 * as "function(value)", so a run or a test sees what reached Lua.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static final String TAG = "LuaBridge";

	public static int callLuaGlobalFunctionWithString(String function, String value) {
		Log.i(TAG, function + "(" + value + ")");
		return 0;
	}
}
