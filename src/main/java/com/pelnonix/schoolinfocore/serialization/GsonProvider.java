package com.pelnonix.schoolinfocore.serialization;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.pelnonix.schoolinfocore.util.DateTimeTypeConverter;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

/**
 * The app's Gson, shared by everything that reads or writes the server's JSON and the caches. Field
 * names are used as they are, so the JSON names are the Java field names in lowerCamelCase;
 * DateTime values are ISO-8601 text (see DateTimeTypeConverter). Gson is thread-safe, so one
 * instance serves every caller.
 */
public final class GsonProvider {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, new DateTimeTypeConverter())
            .registerTypeHierarchyAdapter(Uri.class, new UriTypeConverter())
            .create();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Messages still being sent keep the content Uri of their file, and they are cached with the
     * rest. A Uri is written as its text, so the cache can be read back.
     */
    private static class UriTypeConverter implements JsonSerializer<Uri>, JsonDeserializer<Uri> {
        @Override
        public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }

        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return Uri.parse(json.getAsString());
        }
    }
}
