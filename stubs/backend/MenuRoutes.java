/*
 * Part of the backend replacement (see Backend): the community's own menus that the home screen adds to its built-in ones.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MenuRoutes {

    static void register(Backend backend) {
        backend.route("GET", "menus", request -> {
            request.user();
            JsonArray menus = new JsonArray();
            for (JsonElement element : backend.list("menus")) {
                JsonObject menu = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("id", menu.get("id"));
                item.add("name", menu.get("name"));
                item.add("item_type", menu.get("item_type"));
                menus.add(item);
            }
            JsonObject body = Backend.success("");
            body.add("menus", menus);
            return body;
        });
    }
}
