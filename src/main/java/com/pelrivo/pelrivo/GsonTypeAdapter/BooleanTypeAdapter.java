/*
 * A Gson TypeAdapter that writes Booleans as JSON booleans and reads them from booleans, numbers
 * or strings.
 */
package com.pelrivo.pelrivo.GsonTypeAdapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads Boolean fields written as true/false, 1/0 or "true"/"false".
 */
public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER:
                // Any nonzero integer reads as true: 1 and 2 give true, 0 gives false.
                return in.nextInt() != 0;
            case STRING:
                String value = in.nextString();
                // The case is ignored only for "true": "TRUE" and "1" give true, while "yes" and
                // "0" give false.
                return "true".equalsIgnoreCase(value) || "1".equals(value);
            default:
                // Consumes a JSON null so the reader moves past it, and the field is left null.
                in.nextNull();
                return null;
        }
    }
}
