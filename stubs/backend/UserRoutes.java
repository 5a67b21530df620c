/*
 * Part of the backend replacement (see Backend): neighbours. The searchable users, one user's details (less what the
 * user keeps private), who a user follows and who follows them (both read from the users' "following" lists), a
 * user's family ("linked_user_ids"), and following or unfollowing a user.
 * The reservation search (event_id / occurrence_id) leaves out the users already reserved: those named by an item of
 * the "reservations" list ("event_id" or "occurrence_id", with "user_id" and "guest_ids") that the events routes keep.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

class UserRoutes {

    static void register(Backend backend) {
        backend.route("GET", "users", request -> {
            JsonObject me = request.user();
            String q = request.query("q");
            String roleId = request.query("user_role_id");
            String role = null;
            if (roleId != null) {
                JsonObject found = backend.find("user_roles", "id", roleId);
                role = found == null ? "" : found.get("name").getAsString();
            }
            Set<String> reserved = new HashSet<>();
            for (String key : new String[]{"event_id", "occurrence_id"}) {
                if (request.query(key) != null) {
                    reserved.addAll(reservedIds(backend, key, request.query(key)));
                }
            }
            JsonArray users = new JsonArray();
            for (JsonElement element : backend.list("users")) {
                JsonObject user = element.getAsJsonObject();
                if (user.get("id").equals(me.get("id")) || !user.has("is_searchable") || !user.get("is_searchable").getAsBoolean()
                        || reserved.contains(user.get("id").getAsString()) || (q != null && !matches(user, q))
                        || (role != null && (!user.has("roles") || !user.getAsJsonArray("roles").contains(new JsonPrimitive(role))))) {
                    continue;
                }
                JsonObject seen = seenBy(backend, user, me);
                if (role != null) {
                    seen.addProperty("settings_identifier", "user_role");
                }
                users.add(seen);
            }
            return usersBody(users);
        });

        backend.route("GET", "users/linked_users", request -> {
            JsonObject me = request.user();
            JsonArray users = new JsonArray();
            if (me.has("linked_user_ids")) {
                for (JsonElement id : me.getAsJsonArray("linked_user_ids")) {
                    users.add(seenBy(backend, backend.findById("users", id.getAsInt()), me));
                }
            }
            return usersBody(users);
        });

        backend.route("GET", "users/{id}", request -> {
            JsonObject me = request.user();
            JsonObject body = Backend.success("");
            body.add("user", seenBy(backend, backend.findById("users", number(request.path.get("id"))), me));
            return body;
        });

        backend.route("GET", "users/{id}/followings", request -> {
            JsonObject me = request.user();
            JsonObject user = backend.findById("users", number(request.path.get("id")));
            JsonArray users = new JsonArray();
            for (JsonElement id : following(user)) {
                users.add(seenBy(backend, backend.findById("users", id.getAsInt()), me));
            }
            return usersBody(users);
        });

        backend.route("GET", "users/{id}/followers", request -> {
            JsonObject me = request.user();
            JsonObject user = backend.findById("users", number(request.path.get("id")));
            JsonArray users = new JsonArray();
            for (JsonElement element : backend.list("users")) {
                if (following(element.getAsJsonObject()).contains(user.get("id"))) {
                    users.add(seenBy(backend, element.getAsJsonObject(), me));
                }
            }
            return usersBody(users);
        });

        backend.route("POST", "users/{id}/toggle_following", request -> {
            JsonObject me = request.user();
            JsonObject user = backend.findById("users", number(request.path.get("id")));
            if (user.get("id").equals(me.get("id"))) {
                throw new Backend.Failure(422, "You can't follow yourself");
            }
            JsonArray following = following(me);
            if (following.remove(user.get("id"))) {
                return Backend.success("You no longer follow " + user.get("first_name").getAsString());
            }
            following.add(user.get("id"));
            return Backend.success("You now follow " + user.get("first_name").getAsString());
        });
    }

    /** The user as another user sees them: whether that user follows them, and no details they keep private */
    private static JsonObject seenBy(Backend backend, JsonObject user, JsonObject viewer) {
        JsonObject seen = backend.publicUser(user);
        seen.addProperty("is_followed", following(viewer).contains(user.get("id")));
        if (!user.get("id").equals(viewer.get("id"))) {
            for (String field : new String[]{"phone", "email", "address"}) {
                if (user.has("shows_" + field) && !user.get("shows_" + field).getAsBoolean()) {
                    seen.remove(field);
                }
            }
        }
        return seen;
    }

    private static JsonArray following(JsonObject user) {
        if (!user.has("following")) {
            user.add("following", new JsonArray());
        }
        return user.getAsJsonArray("following");
    }

    private static boolean matches(JsonObject user, String q) {
        String name = user.get("first_name").getAsString() + " " + user.get("last_name").getAsString();
        return name.toLowerCase(Locale.ROOT).contains(q.trim().toLowerCase(Locale.ROOT));
    }

    /** The ids of the users reserved for the event or occurrence (key is event_id or occurrence_id) */
    static Set<String> reservedIds(Backend backend, String key, String id) {
        Set<String> ids = new HashSet<>();
        for (JsonElement element : backend.list("reservations")) {
            JsonObject reservation = element.getAsJsonObject();
            if (reservation.has(key) && reservation.get(key).getAsString().equals(id)) {
                if (reservation.has("user_id")) {
                    ids.add(reservation.get("user_id").getAsString());
                }
                if (reservation.has("guest_ids")) {
                    for (JsonElement guest : reservation.getAsJsonArray("guest_ids")) {
                        ids.add(guest.getAsString());
                    }
                }
            }
        }
        return ids;
    }

    private static int number(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            throw new Backend.Failure(404, "Not found");
        }
    }

    private static JsonObject usersBody(JsonArray users) {
        JsonObject body = Backend.success("");
        body.add("users", users);
        return body;
    }
}
