package org.cocos2dx.lua;

import org.robolectric.shadows.ShadowLog;

/** What was logged under a tag: the stand-ins log what reached Lua ("LuaBridge") and tracking ("Adjust"). */
final class Logs {
	static String of(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}
}
