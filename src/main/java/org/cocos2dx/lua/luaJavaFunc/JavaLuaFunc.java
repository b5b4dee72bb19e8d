/*
 * Static bridges from Java into the Lua scripts. Each method posts a Runnable to the activity's GL
 * thread, where the engine runs, and that Runnable calls one named Lua global function with one
 * string argument through Cocos2dxLuaJavaBridge. Values read from resources are captured as final
 * locals on the calling thread before posting; the identification is read inside the Runnable. Two
 * methods send only under a condition: sendIsDebug checks the package name, and activi_push waits
 * until LuaJavaFunc.getVersionString has set isLuaLoading.
 */
package org.cocos2dx.lua.luaJavaFunc;

import com.foyogame.yhfz.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AndroidIdentification;
import org.cocos2dx.lua.AppActivity;

public class JavaLuaFunc {
	/**
	 * Used by Version when a forced update is declined or cancelled, right after the activity is
	 * finished.
	 */
	static public void endLua()
	{
		System.exit(0);
		
		AppActivity.appActivity.runOnGLThread(new Runnable()
        {
          @Override
          public void run()
          {
        	System.out.println("endLua.1111111111111111.");
        	
            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                "java_endLua","endLua");
            
            System.out.println("endLua..222222222222222222..");
          }
        });
	}
	
	/**
	 * Used by Version when a newer, non-forced version is found; Lua gets an empty argument.
	 */
	static public void setUpdate()
	{
		AppActivity.appActivity.runOnGLThread(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
	            "java_setUpdate","");
	      }
	    });
	}
	
	static public void cleanUpdateRes()
	{
		AppActivity.appActivity.runOnGLThread(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
	            "java_cleanUpdateRes","");
	      }
	    });
	}
	
	/**
	 * The identification is fetched on the GL thread when the Runnable runs, not at call time.
	 */
	static public void sendIdentification()
	{
		AppActivity.appActivity.runOnGLThread(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
	            "java_sendIdentification",AndroidIdentification.getIdentification());
	      }
	    });
	}
	static public void sendIsDebug()
	{
		// For any other package name nothing is sent.
		if(AppActivity.appActivity.getPackageName().equals("com.hongjian.dna"))
		{		
			AppActivity.appActivity.runOnGLThread(new Runnable()
		    {
		      @Override
		      public void run()
		      {
		        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
		            "java_sendIsDebug","0");
		      }
		    });
		}
	}
	static public void activi_push()
	{
		// Before Lua has asked for the version string, nothing is sent and isGameing stays
		// unchanged.
		if(LuaJavaFunc.isLuaLoading)
		{
			System.out.println(" 开启推送服务");
			AppActivity.isGameing = false;
			AppActivity.appActivity.runOnGLThread(new Runnable()
		    {
		      @Override
		      public void run()
		      {
		        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
		            "activi_push","0");
		      }
		    });
		}
	}
	
	static public void setApkVersion()
	{
		// R.string.version is the same resource value that LuaJavaFunc.getVersionString reports as
		// its third field.
		final String vName = AppActivity.appActivity.getString(R.string.version);
		AppActivity.appActivity.runOnGLThread(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
	            "setFirmwareVersion",vName);
	      }
	    });
	}
	
	static public void setPatchState()
	{
		AppActivity.appActivity.runOnGLThread(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
	            "setPatchState","0");
	      }
	    });
	}
	
	static public void matchResources()
	{
		final String vName = AppActivity.appActivity.getString(R.string.version);
		AppActivity.appActivity.runOnGLThread(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
	            "matchResources",vName);
	      }
	    });
	}
	
	static public void reRequire(final String luaPath)
	{
		AppActivity.appActivity.runOnGLThread(new Runnable()
	    {
	      @Override
	      public void run()
	      {
	    	System.out.println("注册lua脚本"+luaPath);
	        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
	            "reRequire",luaPath);
	      }
	    });
	}
	static public void setUserSource(final String s)
	{
		AppActivity.appActivity.runOnGLThread(new Runnable()
	    {
	      @Override
	      public void run()
	      { 
	    	System.out.println("设置用户来源"+s);
	        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
	            "setUserSource",s);
	      }
	    });
	}

	static public void setGameLanguageKey(final String s)
	{
		AppActivity.appActivity.runOnGLThread(new Runnable()
	    {
	      @Override
	      public void run()
	      { 
	    	System.out.println("语言版本"+s);
	        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
	            "setGameLanguageKey",s);
	      }
	    });
	}

}
