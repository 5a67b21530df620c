/*
 * Part of the backend replacement (see Backend): memories, the photos and videos residents left at spots of the ranch
 * (data/memories.json). Asked with a lat/lng, the answer holds only the memories within reach of that spot.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MemoryRoutes {
    /** How far (in meters) from the user a memory is still sent, widened by the accuracy of the user's fix */
    private static final double REACH = 1000;

    static void register(Backend backend) {
        backend.route("GET", "memories", request -> {
            request.user();
            String lat = request.query("lat");
            String lng = request.query("lng");
            String accuracy = request.query("accuracy");
            double reach = REACH + (accuracy == null ? 0 : Double.parseDouble(accuracy));
            JsonArray memories = new JsonArray();
            for (JsonElement element : backend.list("memories")) {
                JsonObject memory = element.getAsJsonObject();
                if (lat == null || lng == null || Backend.meters(memory, "lat", "lng", Double.parseDouble(lat), Double.parseDouble(lng)) <= reach) {
                    memories.add(memory);
                }
            }
            JsonObject body = Backend.success("");
            body.add("memories", memories);
            return body;
        });
    }

}
