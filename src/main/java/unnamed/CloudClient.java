package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** The app's one way to the gallery's cloud server: a method name and a JSON body, answered with JSON. */
public final class CloudClient {

    public static final Gson GSON = new Gson();

    public static JsonObject call(String method, JsonObject body) {
        return call(method, body, JsonObject.class);
    }

    public static <T> T call(String method, JsonObject body, Class<T> type) {
        String response = CloudServer.get().handle(method, body.toString());
        return GSON.fromJson(response, type);
    }
}
