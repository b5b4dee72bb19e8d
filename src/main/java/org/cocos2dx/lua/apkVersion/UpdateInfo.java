/*
 * Plain holder of one update record, with every field, version code included, kept as a string.
 */
package org.cocos2dx.lua.apkVersion;

import java.io.Serializable;

/**
 * 更新服务器版本文件的内容
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String packageName;
	public String fUrl;
	public String mUrl;
	public String vCode;
	public String vName;
	public String force;
	public String prompt;
	public String patch;
	public String userUpdateType;
}
