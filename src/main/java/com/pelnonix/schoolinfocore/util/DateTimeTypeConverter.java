package com.pelnonix.schoolinfocore.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Gson adapter that writes a DateTime as ISO-8601 text in UTC, such as "2024-05-01T14:30:00.000Z",
 * and reads any ISO-8601 date or date-time. Text with an offset is converted to UTC; text without
 * one is taken as UTC. Values read are always in the UTC zone, so DateTimeUtils converts them for
 * display.
 */
public class DateTimeTypeConverter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
    private static final DateTimeFormatter PRINTER = ISODateTimeFormat.dateTime().withZoneUTC();
    private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateTimeParser().withZoneUTC();

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return JsonNull.INSTANCE;
        }
        return new JsonPrimitive(PRINTER.print(src));
    }

    /**
     * Null and empty text give null. Text that is not ISO-8601 fails the parse.
     */
    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        String text = json.getAsString();
        if (StringUtils.isNullOrWhiteSpace(text)) {
            return null;
        }
        try {
            return PARSER.parseDateTime(text.trim());
        } catch (IllegalArgumentException e) {
            throw new JsonParseException("Not an ISO-8601 date: " + text, e);
        }
    }
}
