package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stands in for the gallery's cloud server, in process; the app reaches it only through CloudClient. */
public final class CloudServer {

    public static final CloudServer INSTANCE = new CloudServer();

    public String requiredVersion = "1.0";
    public String recommendedVersion = "1.0";
    public final Map<Long, JsonObject> items = new LinkedHashMap<>();
    public final List<Long> changeLog = new ArrayList<>();
    public long nextCloudId = 1000;
    public static final long DEFAULT_QUOTA = 5L * 1024 * 1024 * 1024;
    public final Map<Long, JsonObject> comments = new LinkedHashMap<>();
    public final Map<String, List<Long>> sharedLinks = new LinkedHashMap<>();
    public final Map<Long, JsonElement> deletedFrom = new LinkedHashMap<>();

    public static CloudServer get() {
        return INSTANCE;
    }

    public synchronized String handle(String method, String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject response = new JsonObject();
        switch (method) {
            case "app_versions":
                response.addProperty("required", requiredVersion);
                response.addProperty("recommended", recommendedVersion);
                break;
            case "set_app_versions":
                requiredVersion = request.get("required").getAsString();
                recommendedVersion = request.get("recommended").getAsString();
                break;
            case "upload": {
                long fileId = request.get("fileId").getAsLong();
                JsonObject item = request.getAsJsonObject("mediaItem").deepCopy();
                JsonObject known = items.get(fileId);
                item.addProperty("id", known != null ? known.get("id").getAsLong() : nextCloudId++);
                items.put(fileId, item);
                changeLog.add(fileId);
                response.add("mediaItem", item);
                break;
            }
            case "storage_info": {
                JsonElement account = request.get("account");
                long used = 0;
                for (JsonObject item : items.values()) {
                    if (account.equals(item.get("account"))) {
                        used += item.get("size").getAsLong();
                    }
                }
                response.addProperty("quota", DEFAULT_QUOTA);
                response.addProperty("used", used);
                break;
            }
            case "delete": {
                long fileId = request.get("fileId").getAsLong();
                JsonObject deleted = items.remove(fileId);
                if (deleted != null) {
                    deletedFrom.put(fileId, deleted.get("account"));
                    changeLog.add(fileId);
                }
                break;
            }
            case "delta": {
                int cursor = request.has("cursor") ? request.get("cursor").getAsInt() : 0;
                JsonArray delta = new JsonArray();
                for (int i = Math.max(cursor, 0); i < changeLog.size(); i++) {
                    long fileId = changeLog.get(i);
                    JsonObject item = items.get(fileId);
                    // Each account's delta holds its own items' changes only.
                    if (!request.get("account").equals(item != null ? item.get("account") : deletedFrom.get(fileId))) {
                        continue;
                    }
                    JsonObject entry = new JsonObject();
                    entry.addProperty("fileId", fileId);
                    entry.add("mediaItem", item != null ? item : JsonNull.INSTANCE);
                    delta.add(entry);
                }
                response.add("delta", delta);
                response.addProperty("cursor", changeLog.size());
                break;
            }
            case "comments": {
                long itemId = request.get("itemId").getAsLong();
                JsonArray list = new JsonArray();
                for (Map.Entry<Long, JsonObject> comment : comments.entrySet()) {
                    if (comment.getValue().get("itemId").getAsLong() == itemId) {
                        JsonObject entry = comment.getValue().deepCopy();
                        entry.addProperty("id", comment.getKey());
                        list.add(entry);
                    }
                }
                response.add("comments", list);
                break;
            }
            case "delete_comment":
                response.addProperty("deleted", comments.remove(request.get("commentId").getAsLong()) != null);
                break;
            case "add_comment":
                // The comment as sent: its item, text and author (user).
                comments.put(nextCloudId++, request);
                break;
            case "set_caption": {
                long id = request.get("id").getAsLong();
                for (JsonObject item : items.values()) {
                    if (item.has("id") && item.get("id").getAsLong() == id) {
                        item.addProperty("caption", request.get("caption").getAsString());
                    }
                }
                break;
            }
            case "keep_shared": {
                // The shared link's items become the account's own: each is copied as a new item.
                List<Long> ids = sharedLinks.get(request.get("url").getAsString());
                JsonArray kept = new JsonArray();
                for (JsonObject item : new ArrayList<>(items.values())) {
                    if (ids != null && ids.contains(item.get("id").getAsLong())) {
                        JsonObject copy = item.deepCopy();
                        long fileId = nextCloudId++;
                        copy.addProperty("id", fileId);
                        items.put(fileId, copy);
                        changeLog.add(fileId);
                        kept.add(copy);
                    }
                }
                response.add("items", kept);
                break;
            }
            case "shared_link": {
                JsonArray list = new JsonArray();
                List<Long> ids = sharedLinks.get(request.get("url").getAsString());
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    for (JsonObject item : items.values()) {
                        if (item.get("id").getAsLong() == ids.get(i)) {
                            list.add(item);
                        }
                    }
                }
                response.add("items", list);
                break;
            }
            default:
                if (method.startsWith("midrive")) {
                    return MiDriveServer.INSTANCE.handle(method, request).toString();
                }
                throw new IllegalArgumentException("unknown method " + method);
        }
        return response.toString();
    }
}
