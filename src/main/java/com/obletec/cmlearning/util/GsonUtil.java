/*
 * Wraps one shared Gson instance to turn objects into JSON and back; a parse failure prints its
 * stack trace and yields null instead of throwing.
 */
package com.obletec.cmlearning.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {

	private static Gson mGson = new Gson();

	public GsonUtil() {
	}

	public static <T> T fromJson(String json, Type type) {
		T t = null;
		try {
			t = mGson.fromJson(json, type);
		} catch (Exception e) {
			t = null;
			e.printStackTrace();
		}
		return t;
	}

	public static String toJson(Object object) {
		return mGson.toJson(object);
	}

}
