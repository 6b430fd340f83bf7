/*
 * Converts Java objects to JSON text, parses JSON text into a jsontools value tree, and maps such
 * a tree back to an object of a given class; every failure is rethrown as a RuntimeException that
 * keeps the cause.
 */
package com.branevan.sdk.comm.json;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.model.JSONValue;
import com.sdicons.json.parser.JSONParser;

import java.io.StringReader;

/**
 * Object/JSON conversion on jsontools; failures come out unchecked.
 */
public class JsonUtil {

	public static String toJson(Object o, boolean pretty) {
		try {
			return JSONMapper.toJSON(o).render(pretty);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static JSONValue parser(String json) {
		try {
			// Reads only the first JSON value in the text.
			return new JSONParser(new StringReader(json)).nextValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Object toJava(JSONValue value, Class cls) {
		try {
			return JSONMapper.toJava(value, cls);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
