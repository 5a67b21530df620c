/*
 * Part of the backend replacement (see Backend): the beacons placed at the ranch's places, the place and smart buttons
 * a beacon leads to, and the visits reported near beacons marked for tracking.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;

class BeaconRoutes {

    static void register(Backend backend) {
        backend.route("GET", "beacons", request -> {
            request.user();
            JsonArray beacons = new JsonArray();
            for (JsonElement element : backend.list("beacons")) {
                JsonObject beacon = element.getAsJsonObject().deepCopy();
                beacon.remove("place_id");
                beacons.add(beacon);
            }
            JsonObject body = Backend.success("");
            body.add("beacons", beacons);
            return body;
        });

        backend.route("GET", "beacons/{identifier}", request -> {
            request.user();
            JsonObject beacon = beacon(backend, request.path.get("identifier")).deepCopy();
            String placeId = beacon.remove("place_id").getAsString();
            JsonArray buttons = new JsonArray();
            for (JsonElement element : backend.list("smart_buttons")) {
                JsonObject button = element.getAsJsonObject();
                if (button.get("scope").getAsString().equalsIgnoreCase("place") && button.has("scope_object_id")
                        && button.get("scope_object_id").getAsString().equals(placeId)) {
                    buttons.add(SmartButtonRoutes.present(backend, button));
                }
            }
            JsonObject place = backend.findById("places", Integer.parseInt(placeId)).deepCopy();
            for (String key : new String[]{"members", "day_reservations", "bookings"}) {
                place.remove(key);
            }
            beacon.add("place", place);
            beacon.add("smart_buttons", buttons);
            JsonObject body = Backend.success("");
            body.add("beacon", beacon);
            return body;
        });

        backend.route("POST", "beacons/{identifier}/track", request -> {
            JsonObject user = request.user();
            JsonObject beacon = beacon(backend, request.path.get("identifier"));
            if (!beacon.get("is_tracking_enable").getAsBoolean()) {
                throw new Backend.Failure(422, "This beacon does not track visits");
            }
            JsonObject visit = new JsonObject();
            visit.add("identifier", beacon.get("identifier"));
            visit.add("user_id", user.get("id"));
            visit.addProperty("seen_at", Instant.now().toString());
            backend.list("beacon_visits").add(visit);
            return Backend.success("Visit recorded");
        });
    }

    private static JsonObject beacon(Backend backend, String identifier) {
        JsonObject beacon = backend.find("beacons", "identifier", identifier);
        if (beacon == null) {
            throw new Backend.Failure(404, "This beacon is no longer in use");
        }
        return beacon;
    }
}
