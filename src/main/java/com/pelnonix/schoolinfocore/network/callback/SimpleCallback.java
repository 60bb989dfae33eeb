package com.pelnonix.schoolinfocore.network.callback;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.pelnonix.schoolinfocore.util.StringUtils;

/**
 * Splits Retrofit's two outcomes into success and error. A 2xx response goes to success. Any other
 * status goes to error with the response, the server's message and no throwable; a request that
 * got no response at all (no network, timeout, a body that could not be read) goes to error with
 * a null response, the throwable's message and the throwable.
 */
public abstract class SimpleCallback<T> implements Callback<T> {

    public abstract void success(Response<T> response);

    public abstract void error(Response<?> response, String errorMessage, Throwable t);

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        if (response.isSuccessful()) {
            success(response);
        } else {
            error(response, getErrorMessage(response), null);
        }
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        error(null, t.getMessage(), t);
    }

    /**
     * The server's message from an error body: the "message" (or "Message") member of a JSON
     * object, a JSON string, or else the body's text. An empty or unreadable body gives null, so
     * callers fall back to their own text.
     */
    private static String getErrorMessage(Response<?> response) {
        ResponseBody errorBody = response.errorBody();
        if (errorBody == null) {
            return null;
        }

        String text;
        try {
            text = errorBody.string();
        } catch (Exception e) {
            return null;
        }

        if (StringUtils.isNullOrWhiteSpace(text)) {
            return null;
        }

        try {
            JsonElement json = JsonParser.parseString(text);
            if (json.isJsonObject()) {
                JsonObject jsonObject = json.getAsJsonObject();
                for (String name : new String[]{"message", "Message"}) {
                    JsonElement message = jsonObject.get(name);
                    if (message != null && message.isJsonPrimitive()) {
                        return message.getAsString();
                    }
                }
            } else if (json.isJsonPrimitive()) {
                return json.getAsString();
            }
        } catch (Exception ignore) {
            // not JSON: the text itself is the message
        }

        return text;
    }
}
