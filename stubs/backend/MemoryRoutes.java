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
                if (lat == null || lng == null || meters(memory, Double.parseDouble(lat), Double.parseDouble(lng)) <= reach) {
                    memories.add(memory);
                }
            }
            JsonObject body = Backend.success("");
            body.add("memories", memories);
            return body;
        });
    }

    /** Distance on the earth's surface from the memory's spot to lat/lng */
    private static double meters(JsonObject memory, double lat, double lng) {
        double memoryLat = memory.get("lat").getAsDouble();
        double dLat = Math.toRadians(memoryLat - lat);
        double dLng = Math.toRadians(memory.get("lng").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(memoryLat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
