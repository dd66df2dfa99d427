/*
 * Shares one Gson instance for all parsing; the caller casts the returned Object to the class it
 * passed in.
 */
package vellario.isbn;

import com.google.gson.Gson;

public class JsonParser {

	private static Gson gson = new Gson();

	/**
	 * 把json文本解析成指定类的对象
	 */
	public static Object parseObject(String json, Class<?> clazz) {
		return gson.fromJson(json, clazz);
	}
}
