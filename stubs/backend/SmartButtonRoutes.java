/*
 * Part of the backend replacement (see Backend): smart buttons, the actions a screen offers for its scope
 * (the feed, users, a user, a place, an event, a beacon ...), as kept in data/smart_buttons.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class SmartButtonRoutes {

    static void register(Backend backend) {
        backend.route("GET", "smart_buttons", request -> {
            request.user();
            String scope = request.query("scope");
            String objectId = request.query("scope_object_id");
            JsonArray buttons = new JsonArray();
            for (JsonElement element : backend.list("smart_buttons")) {
                JsonObject button = element.getAsJsonObject();
                boolean sameScope = button.get("scope").getAsString().equalsIgnoreCase(String.valueOf(scope));
                boolean sameObject = !button.has("scope_object_id") || objectId == null
                        || button.get("scope_object_id").getAsString().equals(objectId);
                if (sameScope && sameObject) {
                    buttons.add(withLists(button));
                }
            }
            JsonObject body = Backend.success("");
            body.add("smart_buttons", buttons);
            return body;
        });
    }

    /** A button as the app reads it: its lists always present, its children likewise */
    static JsonObject withLists(JsonObject button) {
        JsonObject copy = button.deepCopy();
        for (String key : new String[]{"listing_flags", "children", "images"}) {
            if (!copy.has(key)) {
                copy.add(key, new JsonArray());
            }
        }
        JsonArray children = new JsonArray();
        for (JsonElement child : copy.getAsJsonArray("children")) {
            children.add(withLists(child.getAsJsonObject()));
        }
        copy.add("children", children);
        return copy;
    }
}
