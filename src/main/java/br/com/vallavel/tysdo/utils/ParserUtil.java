package br.com.vallavel.tysdo.utils;

import com.google.gson.Gson;

public class ParserUtil {

	/**
	 * Parses the JSON into an instance of the given class; the caller casts the result.
	 */
	public static Object parserJsonToObject(String json, Class<?> c) {
		return new Gson().fromJson(json, c);
	}
}
