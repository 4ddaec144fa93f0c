/*
 * Deserialises a UTF-8 JSON stream with a new Gson into the requested class; callers cast the
 * returned Object.
 */
package pay.core;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Reads the billing server's JSON record pages into their beans. */
public final class JsonParser {

    public static Object parse(InputStream stream, Class<?> type) {
        // The stream is not closed here, so closing it stays with the caller.
        return new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), type);
    }
}
