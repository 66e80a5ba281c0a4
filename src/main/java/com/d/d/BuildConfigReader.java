/*
 * Looks up a public static field of the app's BuildConfig class by reflection and returns its
 * value, or null when the class or field cannot be found or read.
 */
package com.d.d;

import android.content.Context;

import java.lang.reflect.Field;

public class BuildConfigReader {
	public static String BUILD_TYPE_DEBUG = "DEBUG";
	public static String BUILD_TYPE_RELEASE = "RELEASE";
	
	public static Object getBuildConfigField(Context context, String constant) {
		try {
			// A string resource named build_config_package, when present, names the package that
			// holds BuildConfig; otherwise the application package name is used.
			int i = context.getResources().getIdentifier("build_config_package", "string", context.getPackageName());
			Class<?> cls;
			if (i != 0) {
				String pkgName = context.getString(i);
				cls = Class.forName(pkgName + ".BuildConfig");
			}
			else {
				cls = Class.forName(context.getPackageName() + ".BuildConfig");
			}
			Field f = cls.getField(constant);
			return f.get(null);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
}
