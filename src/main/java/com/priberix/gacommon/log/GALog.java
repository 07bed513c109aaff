/*
 * Writes formatted log lines to Android logcat under one fixed tag, after two level checks and two
 * optional regex filters. Each instance holds its class name and its own minimum level. A message
 * is printed only if its level reaches both that minimum and a static global level shared by every
 * instance. It must then pass the static name and message filters. config reads a properties asset
 * to set the global level and both filters, so it affects all instances; until it runs, the global
 * level stays at INFO.
 */
package com.priberix.gacommon.log;

import android.content.Context;
import android.util.Log;

import com.priberix.gacommon.base.GAStringUtils;

import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * 
 *	日志模块，首先读取DMLog.properties配置
 */
public class GALog {
	/**
	 * Levels rise numerically and the checks compare them with <, so the order of these values
	 * matters.
	 */
	public final static int LEVEL_DEBUG = 0;
	public final static int LEVEL_INFO = 1;
	public final static int LEVEL_WARN = 2;
	public final static int LEVEL_ERROR = 3;
	public final static int LEVEL_FATAL = 4;
	/**
	 * Being above FATAL, this level blocks every logging method when it is set as the instance or
	 * global threshold.
	 */
	public final static int LEVEL_SILENT = 5;	// 禁止打印
	
	/**
	 * Null means no filtering, and find() passes any text that contains a match anywhere, not only
	 * a full match.
	 */
	private static Pattern nameFilter, messageFilter;	// 配置后，其它不匹配的名字或消息将被过滤
	/**
	 * The default of INFO drops debug calls in every instance until config or setGlobalLevel
	 * lowers it.
	 */
	private static int globalLevel = LEVEL_INFO;
	/**
	 * Starts at DEBUG, so the global level decides unless an instance raises its own level.
	 */
	private int level = LEVEL_DEBUG;
	private String name;
	public GALog(Class cls) {
		name = cls.getName();
	}
	public void setLevel(int newLevel) {
		level = newLevel;
	}
	public static void setGlobalLevel(int level) {
		globalLevel = level;
	}
	public static int getGlobalLevel() {
		return globalLevel;
	}
	private static void setNameFilter(String pattern) {
		nameFilter = Pattern.compile(pattern);
	}
	private static void setMessageFilter(String pattern) {
		messageFilter = Pattern.compile(pattern);
	}
	private static void log(int level, String clsName, String format,Object ... args) {
		// The name is checked before formatting, so messages from rejected classes never pay for
		// String.format.
		if(nameFilter!=null && !nameFilter.matcher(clsName).find()) {
			return;
		}
		// This fallback is kept if formatting throws, for example on a mismatched specifier, and
		// it still goes through the message filter.
		String msg = "string.format error";
		// 格式化日志
		try {
			msg = String.format(format, args);
		} catch(Exception e) {
		}		
		if(messageFilter!=null && !messageFilter.matcher(msg).find()) {
			return;
		}
		// DEBUG, INFO, WARN and ERROR map to Log.d, i, w and e; FATAL is sent with Log.v and other
		// values with Log.d, so the bracketed label is what tells them apart.
		switch(level) {
		case LEVEL_DEBUG:
			Log.d("DMLogger", "["+clsName+" " + levelToString(level) + "] " + msg);
			break;
		case LEVEL_INFO:
			Log.i("DMLogger", "["+clsName+" " + levelToString(level) + "] " + msg);
			break;
		case LEVEL_WARN:
			Log.w("DMLogger", "["+clsName+" " + levelToString(level) + "] " + msg);
			break;
		case LEVEL_ERROR:
			Log.e("DMLogger", "["+clsName+" " + levelToString(level) + "] " + msg);
			break;
		case LEVEL_FATAL:
			Log.v("DMLogger", "["+clsName+" " + levelToString(level) + "] " + msg);
			break;
		default:
			Log.d("DMLogger", "["+clsName+" " + levelToString(level) + "] " + msg);
			break;
		}
	}
	/**
	 * Labels are padded to five characters, for example " info", so the bracketed prefixes line
	 * up.
	 */
	private static String levelToString(int level) {
		if(level==LEVEL_DEBUG)
			return "debug";
		else if(level==LEVEL_INFO)
			return " info";
		else if(level==LEVEL_WARN)
			return " warn";
		else if(level==LEVEL_ERROR)
			return "error";
		else if(level==LEVEL_FATAL)
			return "fatal";
		else
			return "  log";
	}
	/**
	 * Matching is case-sensitive after trimming, and unknown text falls back to INFO: " warn "
	 * gives WARN, while "WARN" or "silent" gives INFO.
	 */
	private static int levelFromString(String s) {
		s = GAStringUtils.trim(s);
		if("debug".equals(s)) {
			return LEVEL_DEBUG;
		} else if("info".equals(s)) {
			return LEVEL_INFO;
		} else if("warn".equals(s)) {
			return LEVEL_WARN;
		} else if("error".equals(s)) {
			return LEVEL_ERROR;
		} else if("fatal".equals(s)) {
			return LEVEL_FATAL;
		} else {
			return LEVEL_INFO;
		}
	}


	/**
	 * With the global level at INFO (1), DEBUG (0) gives false and WARN (2) gives true.
	 */
	public boolean isGlobalEnable(int level) {
		if(level<globalLevel)
			return false;
		return true;
	}
	/**
	 * Both thresholds must pass, so in effect the higher of the instance and global levels
	 * applies.
	 */
	public boolean isEnable(int level) {
		if(level<this.level)
			return false;
		if(!isGlobalEnable(level))
			return false;
		return true;
	}
	public void debug(String format,Object ... args) {
		if(!isEnable(LEVEL_DEBUG))
			return;
		log(LEVEL_DEBUG, name, format, args);
	}
	public void info(String format,Object ... args) {
		if(!isEnable(LEVEL_INFO))
			return;
		log(LEVEL_INFO, name, format, args);
	}
	public void warn(String format,Object ... args) {
		if(!isEnable(LEVEL_WARN))
			return;
		log(LEVEL_WARN, name, format, args);
	}
	public void error(String format,Object ... args) {
		if(!isEnable(LEVEL_ERROR))
			return;
		log(LEVEL_ERROR, name, format, args);
	}
	public void fatal(String format,Object ... args) {
		if(!isEnable(LEVEL_FATAL))
			return;
		log(LEVEL_FATAL, name, format, args);
	}
	private static String getProperty(Properties p, String name) {
		Object o = p.get(name);
		if(o!=null)
			return o.toString();
		else
			return null;
	}
	/**
	 * A missing asset, a bad regex or any other error is caught here and only printed. Settings
	 * applied before the failure stay in place. Empty keys leave the earlier values unchanged.
	 */
	public static void config(Context ctx) {
		try {
			InputStream is = ctx.getAssets().open("DMLog.properties");
			if(is==null)
				return;
			Properties p = new Properties();
			p.load(is);
			String sLogLevel = getProperty(p, "LogLevel");
			if(!GAStringUtils.isEmpty(sLogLevel)) {
				setGlobalLevel(levelFromString(sLogLevel));
			}
			String sNameFilter = getProperty(p, "NameFilter");
			if(!GAStringUtils.isEmpty(sNameFilter)) {
				setNameFilter(sNameFilter);
			}
			String sMsgFilter = getProperty(p, "MessageFilter");
			if(!GAStringUtils.isEmpty(sMsgFilter)) {
				setMessageFilter(sMsgFilter);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
}
