/*
 * Part of the backend replacement (see Backend): sign-in, guests, sign-up, passwords and the device token.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AuthRoutes {

    static void register(Backend backend) {
        backend.route("POST", "auth", request -> {
            JsonObject body = request.body();
            JsonObject user = backend.find("users", "email", body.get("email").getAsString().trim().toLowerCase());
            if (user == null || !user.get("password").getAsString().equals(body.get("password").getAsString())) {
                throw new Backend.Failure(422, "Invalid email or password");
            }
            saveDevice(user, body);
            return signedIn(backend, user);
        });

        backend.route("POST", "auth/guest", request -> {
            JsonObject body = request.body();
            JsonObject code = backend.find("guest_codes", "passcode", body.get("passcode").getAsString().trim());
            if (code == null) {
                throw new Backend.Failure(422, "Invalid guest code");
            }
            JsonObject guest = new JsonObject();
            guest.addProperty("id", backend.newId());
            guest.addProperty("first_name", "Guest");
            guest.addProperty("is_guest", true);
            for (String key : new String[]{"guest_experience_name", "guest_experience_id", "time_zone", "visible_place_calendar_weeks"}) {
                guest.add(key, code.get(key));
            }
            saveDevice(guest, body);
            backend.list("guests").add(guest);
            return signedIn(backend, guest);
        });

        backend.route("POST", "auth/sign_up", request -> {
            JsonObject fields = request.body().getAsJsonObject("user");
            String email = fields.get("email").getAsString().trim().toLowerCase();
            JsonObject invitation = backend.find("invitations", "passcode", fields.get("token").getAsString().trim());
            if (invitation == null || !invitation.get("email").getAsString().equals(email)) {
                throw new Backend.Failure(422, "The passcode does not match an invitation for this email");
            }
            if (backend.find("users", "email", email) != null) {
                throw new Backend.Failure(422, "Email has already been taken");
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", backend.newId());
            user.addProperty("email", email);
            for (String key : new String[]{"first_name", "last_name", "phone", "password"}) {
                user.add(key, fields.get(key));
            }
            user.addProperty("user_type", "resident");
            user.addProperty("is_searchable", true);
            user.add("following", new JsonArray());
            backend.list("users").add(user);
            backend.list("invitations").remove(invitation);
            return signedIn(backend, user);
        });

        backend.route("POST", "users/create_marketplace_signup", request -> {
            JsonObject body = request.body();
            JsonObject fields = body.getAsJsonObject("user");
            JsonObject retail = backend.find("retails", "id", body.get("retail_id").getAsString());
            if (retail == null) {
                throw new Backend.Failure(404, "This retailer is no longer on the marketplace");
            }
            String email = fields.get("email").getAsString().trim().toLowerCase();
            if (backend.find("users", "email", email) != null) {
                throw new Backend.Failure(422, "Email has already been taken");
            }
            if (!fields.get("password").getAsString().equals(fields.get("confirm_password").getAsString())) {
                throw new Backend.Failure(422, "Password confirmation doesn't match Password");
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", backend.newId());
            user.addProperty("email", email);
            for (String key : new String[]{"first_name", "last_name", "password"}) {
                user.add(key, fields.get(key));
            }
            user.addProperty("user_type", "marketplace");
            user.add("following", new JsonArray());
            backend.list("users").add(user);
            retail.getAsJsonArray("members").add(user.get("id"));
            return signedIn(backend, user);
        });

        backend.route("POST", "password", request -> {
            JsonObject user = backend.find("users", "email", String.valueOf(request.query("email")).trim().toLowerCase());
            if (user == null) {
                throw new Backend.Failure(404, "No account was found with that email");
            }
            user.addProperty("reset_token", Integer.toHexString(user.hashCode() ^ (int) System.nanoTime()));
            return null;
        });

        backend.route("PUT", "profile/password", request -> {
            JsonObject user = request.user();
            String password = request.body().get("password").getAsString();
            if (password.length() < 5) {
                throw new Backend.Failure(422, "Password is too short (minimum is 5 characters)");
            }
            user.addProperty("password", password);
            user.addProperty("must_change_password", false);
            return Backend.success("Your password was changed");
        });

        backend.route("DELETE", "auth", request -> {
            request.user();
            backend.endSession(request.token);
            return null;
        });

        backend.route("PUT", "profiles", request -> {
            JsonObject user = request.user();
            JsonObject fields = request.body().getAsJsonObject("user");
            for (String key : fields.keySet()) {
                user.add(key, fields.get(key));
            }
            JsonObject body = Backend.success("");
            body.add("user", backend.publicUser(user));
            return body;
        });
    }

    private static void saveDevice(JsonObject user, JsonObject body) {
        for (String key : new String[]{"device_token", "device_type"}) {
            JsonElement value = body.get(key);
            if (value != null) {
                user.add(key, value);
            }
        }
    }

    private static JsonObject signedIn(Backend backend, JsonObject user) {
        JsonObject body = Backend.success("");
        JsonObject publicUser = backend.publicUser(user);
        publicUser.addProperty("token", backend.newSession(user));
        body.add("user", publicUser);
        return body;
    }
}
