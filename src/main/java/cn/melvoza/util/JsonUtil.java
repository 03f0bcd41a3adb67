/*
 * Converts objects to JSON strings and back with the codehaus Jackson ObjectMapper, creating a new
 * mapper for every call so no mapper state is shared between calls.
 */
package cn.melvoza.util;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtil {

	public static String toJsonStr(Object object)
			throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.writeValueAsString(object);
	}

	public static <T> T toObject(String json, Class<T> classes)
			throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		// Malformed JSON or a type mismatch surfaces as an IOException subtype rather than a null
		// result.
		return objectMapper.readValue(json, classes);
	}
}
