package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for the MiDrive part of the gallery's cloud server, in process (the "midrive" methods). */
public final class MiDriveServer {

    public static final MiDriveServer INSTANCE = new MiDriveServer();

    public final Map<Long, JsonObject> drives = new LinkedHashMap<>();
    public long nextId = 1;

    private JsonObject drive(JsonObject request) {
        JsonObject drive = drives.get(request.get("driveId").getAsLong());
        if (drive == null) {
            throw new IllegalArgumentException("no drive " + request.get("driveId"));
        }
        return drive;
    }

    private JsonObject add(JsonObject drive, String list, JsonObject entry) {
        entry.addProperty("id", nextId++);
        drive.getAsJsonArray(list).add(entry);
        return entry;
    }

    public synchronized JsonObject handle(String method, JsonObject request) {
        JsonObject response = new JsonObject();
        switch (method) {
            case "midrives": {
                JsonArray list = new JsonArray();
                for (JsonObject drive : drives.values()) {
                    list.add(drive.deepCopy());
                }
                response.add("drives", list);
                break;
            }
            case "midrive_create": {
                JsonObject drive = new JsonObject();
                long id = nextId++;
                drive.addProperty("id", id);
                drive.addProperty("name", request.get("name").getAsString());
                drive.addProperty("arrangeMode", 0);
                drive.addProperty("deleted", false);
                for (String list : new String[] {"items", "pages", "members", "messages"}) {
                    drive.add(list, new JsonArray());
                }
                JsonObject owner = new JsonObject();
                owner.addProperty("user", request.get("owner").getAsString());
                owner.addProperty("pending", false);
                add(drive, "members", owner);
                drives.put(id, drive);
                response.addProperty("id", id);
                break;
            }
            case "midrive_delete":
                drive(request).addProperty("deleted", true);
                break;
            case "midrive_add_items": {
                JsonObject drive = drive(request);
                for (JsonElement mediaItemId : request.getAsJsonArray("mediaItemIds")) {
                    JsonObject item = new JsonObject();
                    item.add("mediaItemId", mediaItemId);
                    item.add("pageId", request.get("pageId"));
                    add(drive, "items", item);
                }
                break;
            }
            case "midrive_add_page": {
                JsonObject page = new JsonObject();
                page.addProperty("name", request.get("name").getAsString());
                response.addProperty("id", add(drive(request), "pages", page).get("id").getAsLong());
                break;
            }
            case "midrive_invite": {
                JsonObject member = new JsonObject();
                member.addProperty("user", request.get("user").getAsString());
                member.addProperty("pending", true);
                add(drive(request), "members", member);
                break;
            }
            case "midrive_message": {
                JsonObject message = new JsonObject();
                message.addProperty("text", request.get("text").getAsString());
                message.addProperty("user", request.get("user").getAsString());
                add(drive(request), "messages", message);
                break;
            }
            case "midrive_remove_items": {
                JsonArray items = drive(request).getAsJsonArray("items");
                for (JsonElement id : request.getAsJsonArray("itemIds")) {
                    for (int i = items.size() - 1; i >= 0; i--) {
                        if (items.get(i).getAsJsonObject().get("id").equals(id)) {
                            items.remove(i);
                        }
                    }
                }
                break;
            }
            case "midrive_move": {
                JsonArray items = drive(request).getAsJsonArray("items");
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getAsJsonObject().get("id").getAsLong() == request.get("itemId").getAsLong()) {
                        JsonElement item = items.remove(i);
                        int to = Math.min(request.get("position").getAsInt(), items.size());
                        JsonArray moved = new JsonArray();
                        for (int j = 0; j < items.size(); j++) {
                            if (j == to) {
                                moved.add(item);
                            }
                            moved.add(items.get(j));
                        }
                        if (to == items.size()) {
                            moved.add(item);
                        }
                        drive(request).add("items", moved);
                        break;
                    }
                }
                break;
            }
            case "midrive_arrange": {
                // Arranging orders the items by page (mode 1), by newest first (2) or, for any
                // other mode, by the order they were added in.
                JsonObject drive = drive(request);
                int mode = request.get("mode").getAsInt();
                JsonArray items = drive.getAsJsonArray("items");
                java.util.List<JsonElement> sorted = new java.util.ArrayList<>();
                items.forEach(sorted::add);
                sorted.sort((a, b) -> {
                    JsonObject x = a.getAsJsonObject();
                    JsonObject y = b.getAsJsonObject();
                    if (mode == 1) {
                        return Long.compare(page(x), page(y));
                    } else if (mode == 2) {
                        return Long.compare(y.get("id").getAsLong(), x.get("id").getAsLong());
                    }
                    return Long.compare(x.get("id").getAsLong(), y.get("id").getAsLong());
                });
                JsonArray arranged = new JsonArray();
                sorted.forEach(arranged::add);
                drive.add("items", arranged);
                drive.addProperty("arrangeMode", mode);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
        return response;
    }

    private static long page(JsonObject item) {
        return item.get("pageId").isJsonNull() ? Long.MIN_VALUE : item.get("pageId").getAsLong();
    }
}
