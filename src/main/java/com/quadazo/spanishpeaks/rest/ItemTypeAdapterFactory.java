/*
 * Wraps Gson deserialization so that a JSON object carrying a "success" flag is checked before it
 * is mapped. A false flag with a "message" becomes an IOException holding that message; anything
 * else goes to the normal adapter. Writing passes through unchanged.
 */
package com.quadazo.spanishpeaks.rest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ItemTypeAdapterFactory implements TypeAdapterFactory {
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the delegate does the real mapping without
        // re-entering this wrapper.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            public T read(JsonReader in) throws IOException {
                // The whole value is read into a tree first, so the flag can be inspected before
                // mapping.
                JsonElement jsonElement = elementAdapter.read(in);
                if(jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    if(jsonObject.has("success")) {
                        if (jsonObject.get("success").getAsBoolean()) {
                            return delegate.fromJsonTree(jsonObject);
                        }
                        // A false flag without a message falls through and is mapped like a
                        // successful body.
                        if(jsonObject.has("message")) {
                            String msg = jsonObject.get("message").getAsString();
                            throw new IOException(msg);
                        }
                    }
                }
                return delegate.fromJsonTree(jsonElement);
            }
        }.nullSafe();
    }
}
