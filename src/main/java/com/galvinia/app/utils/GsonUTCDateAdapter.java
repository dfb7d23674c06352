package com.galvinia.app.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the API's dates: "yyyy-MM-dd HH:mm:ss" as UTC, and ISO-8601 with an offset or "Z"
 * ("2019-10-26T11:01:00-03:00"). An empty string is null. Writes ISO-8601 in UTC.
 */
public class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	private static final String API_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	@Override
	public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(utcFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(date));
	}

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		String value = json.getAsString();
		if (value.isEmpty()) {
			return null;
		}
		try {
			if (value.indexOf('T') < 0) {
				return utcFormat(API_FORMAT).parse(value);
			}
			// "Z" and "-03:00" become the RFC 822 zones that Z parses on every API level
			String iso = value.replaceFirst("\\.\\d+", "")
					.replaceFirst("Z$", "+0000")
					.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
			return utcFormat(ISO_FORMAT).parse(iso);
		} catch (ParseException e) {
			throw new JsonParseException(value, e);
		}
	}

	private static DateFormat utcFormat(String pattern) {
		DateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
