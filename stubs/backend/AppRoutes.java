/*
 * Part of the backend replacement (see Backend): the app's own settings, such as its newest version.
 */
package backend;

import com.google.gson.JsonObject;

class AppRoutes {

    static void register(Backend backend) {
        backend.route("GET", "version", request -> {
            JsonObject body = Backend.success("");
            JsonObject app = backend.data("app").getAsJsonObject();
            body.add("version", app.get("version"));
            body.add("update_link", app.get("update_link"));
            return body;
        });
    }
}
