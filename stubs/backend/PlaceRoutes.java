/*
 * Part of the backend replacement (see Backend): parks and amenities (places), clubs and retailers, the user's
 * memberships and place reservations, the place menus, and the reservation slots of a place computed from its hours.
 * Per-user state is kept in the items: "members" (user ids), "day_reservations" and "bookings" of a place.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class PlaceRoutes {
    private static final DateTimeFormatter DESC = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

    static void register(Backend backend) {
        backend.route("GET", "places/mine", request -> {
            JsonObject user = request.user();
            JsonArray places = new JsonArray();
            for (JsonElement element : backend.list("places")) {
                JsonObject place = element.getAsJsonObject();
                if (isMember(place, user) || activeDayReservation(place, user) != null || !userBookings(place, user).isEmpty()) {
                    places.add(present(backend, place, user));
                }
            }
            return withList("places", places);
        });

        backend.route("GET", "places/list", request -> {
            JsonObject user = request.user();
            JsonObject button = SmartButtonRoutes.findButton(backend.list("smart_buttons"), request.query("smart_button_id"));
            if (button == null) {
                throw new Backend.Failure(404, "Not found");
            }
            JsonArray places = new JsonArray();
            if (button.has("place_ids")) {
                for (JsonElement id : button.getAsJsonArray("place_ids")) {
                    places.add(present(backend, backend.findById("places", id.getAsInt()), user));
                }
            }
            return withList("places", places);
        });

        backend.route("GET", "places", request -> {
            JsonObject user = request.user();
            String lat = request.query("lat");
            String lng = request.query("lng");
            String distance = request.query("distance");
            JsonArray places = new JsonArray();
            for (JsonElement element : backend.list("places")) {
                JsonObject place = element.getAsJsonObject();
                if (lat == null || lng == null || distance == null || Backend.meters(place, "latitude", "longitude", Double.parseDouble(lat),
                        Double.parseDouble(lng)) <= Double.parseDouble(distance)) {
                    places.add(present(backend, place, user));
                }
            }
            return withList("places", places);
        });

        backend.route("GET", "places/{id}", request -> {
            JsonObject user = request.user();
            return withItem("place", present(backend, backend.findById("places", request.pathInt("id")), user));
        });

        backend.route("POST", "places/{id}/reservation", request -> {
            JsonObject user = request.user();
            JsonObject place = backend.findById("places", request.pathInt("id"));
            if (!place.has("is_reservable") || !place.get("is_reservable").getAsBoolean()) {
                throw new Backend.Failure(422, place.get("name").getAsString() + " can't be reserved");
            }
            JsonObject active = activeDayReservation(place, user);
            String message;
            if (active != null) {
                place.getAsJsonArray("day_reservations").remove(active);
                message = "Your reservation at " + place.get("name").getAsString() + " was cancelled";
            } else {
                JsonObject reservation = new JsonObject();
                reservation.add("user_id", user.get("id"));
                reservation.addProperty("date", LocalDate.now().toString());
                reservation.addProperty("status", "reserved");
                listOf(place, "day_reservations").add(reservation);
                message = place.get("name").getAsString() + " is reserved for you today";
            }
            JsonObject body = Backend.success(message);
            body.add("place", present(backend, place, user));
            return body;
        });

        backend.route("GET", "places/{id}/reservations/{month}/reserved_dates", request -> {
            request.user();
            JsonObject place = backend.findById("places", request.pathInt("id"));
            JsonObject service = service(place, request.query("service_id"));
            YearMonth month = YearMonth.parse(request.path.get("month"));
            JsonArray dates = new JsonArray();
            for (int day = 1; day <= month.lengthOfMonth(); day++) {
                LocalDate date = month.atDay(day);
                List<String[]> slots = slots(place, date, service);
                if (date.isBefore(LocalDate.now()) || slots.isEmpty()) {
                    continue;
                }
                boolean free = false;
                for (String[] slot : slots) {
                    free |= booking(place, date.toString(), slot[0], service) == null;
                }
                if (!free) {
                    dates.add(date.toString());
                }
            }
            JsonObject body = Backend.success("");
            body.add("reserved_out_dates", dates);
            return body;
        });

        backend.route("GET", "places/{id}/reservations/{date}/timetable", request -> {
            JsonObject user = request.user();
            JsonObject place = backend.findById("places", request.pathInt("id"));
            JsonObject service = service(place, request.query("service_id"));
            String date = request.path.get("date");
            JsonArray timeSlots = new JsonArray();
            for (String[] slot : slots(place, LocalDate.parse(date), service)) {
                JsonObject timeSlot = new JsonObject();
                timeSlot.addProperty("time", slot[0]);
                timeSlot.addProperty("desc", slot[1]);
                JsonObject booking = booking(place, date, slot[0], service);
                timeSlot.addProperty("state", booking == null ? "available" : "booked");
                if (booking != null && booking.get("user_id").equals(user.get("id"))) {
                    timeSlot.add("reservation", presentBooking(place, booking));
                }
                timeSlots.add(timeSlot);
            }
            JsonObject body = Backend.success("");
            body.addProperty("date", date);
            body.add("time_slots", timeSlots);
            return body;
        });

        backend.route("POST", "places/{id}/reservations/{date}/{time}", request -> {
            JsonObject user = request.user();
            JsonObject place = backend.findById("places", request.pathInt("id"));
            JsonObject params = request.body();
            JsonObject service = service(place, params.has("service_id") ? params.get("service_id").getAsString() : null);
            String date = request.path.get("date");
            String time = request.path.get("time");
            if (!place.has("is_reservable") || !place.get("is_reservable").getAsBoolean()) {
                throw new Backend.Failure(422, place.get("name").getAsString() + " can't be reserved");
            }
            if (place.get("membership_required").getAsBoolean() && !isMember(place, user)) {
                throw new Backend.Failure(422, place.get("name").getAsString() + " is for members only");
            }
            if (LocalDate.parse(date).isBefore(LocalDate.now())) {
                throw new Backend.Failure(422, "This date has passed");
            }
            String desc = null;
            for (String[] slot : slots(place, LocalDate.parse(date), service)) {
                if (slot[0].equals(time)) {
                    desc = slot[1];
                }
            }
            if (desc == null) {
                throw new Backend.Failure(422, place.get("name").getAsString() + " is closed at this time");
            }
            if (booking(place, date, time, service) != null) {
                throw new Backend.Failure(422, "This time is already reserved");
            }
            JsonObject booking = new JsonObject();
            booking.addProperty("id", backend.newId());
            booking.add("user_id", user.get("id"));
            booking.addProperty("date", date);
            booking.addProperty("time", time);
            booking.add("service_id", service == null ? JsonNull.INSTANCE : service.get("id"));
            boolean approved = place.has("auto_approve") && place.get("auto_approve").getAsBoolean();
            booking.addProperty("state", approved ? "approved" : "pending");
            booking.add("options", params.has("options") ? params.get("options") : new JsonObject());
            booking.addProperty("amount", amount(place, service, booking.getAsJsonObject("options")));
            if (booking.get("amount").getAsInt() > 0) {
                // paid with the user's primary card (the cards of CardRoutes)
                JsonObject card = null;
                for (JsonElement element : backend.list("cards")) {
                    JsonObject each = element.getAsJsonObject();
                    if (each.get("user_id").equals(user.get("id")) && each.get("is_primary").getAsBoolean()) {
                        card = each;
                    }
                }
                if (card == null) {
                    throw new Backend.Failure(422, "Please add a payment method first");
                }
                booking.add("card_id", card.get("id"));
            }
            listOf(place, "bookings").add(booking);
            JsonObject body = Backend.success("Reserved " + desc + " on " + date);
            body.add("reservation", presentBooking(place, booking));
            return body;
        });

        backend.route("DELETE", "places/{id}/reservations/{date}/{time}", request -> {
            JsonObject user = request.user();
            JsonObject place = backend.findById("places", request.pathInt("id"));
            String date = request.path.get("date");
            String time = request.path.get("time");
            for (JsonObject booking : userBookings(place, user)) {
                if (booking.get("date").getAsString().equals(date) && booking.get("time").getAsString().equals(time)) {
                    if (!cancelable(booking)) {
                        throw new Backend.Failure(422, "This reservation can no longer be cancelled");
                    }
                    place.getAsJsonArray("bookings").remove(booking);
                    return Backend.success("Your reservation was cancelled");
                }
            }
            throw new Backend.Failure(422, "You have no reservation at this time");
        });

        backend.route("GET", "clubs", request -> {
            JsonObject user = request.user();
            JsonArray clubs = new JsonArray();
            for (JsonElement element : backend.list("clubs")) {
                clubs.add(present(backend, element.getAsJsonObject(), user));
            }
            return withList("clubs", clubs);
        });

        backend.route("GET", "clubs/{id}", request -> {
            JsonObject user = request.user();
            // the app reaches a retailer as a club: its smart buttons name retailers by club_id
            JsonObject club = backend.find("clubs", "id", request.path.get("id"));
            if (club == null) {
                club = backend.findById("retails", request.pathInt("id"));
            }
            return withItem("club", present(backend, club, user));
        });

        backend.route("GET", "retails/{id}", request -> {
            JsonObject user = request.user();
            return withItem("retail", present(backend, backend.findById("retails", request.pathInt("id")), user));
        });

        for (String kind : new String[]{"clubs", "retails"}) {
            backend.route("POST", kind + "/{id}/membership", request -> {
                JsonObject user = request.user();
                JsonObject item = backend.findById(kind, request.pathInt("id"));
                String name = item.get("name").getAsString();
                if (isMember(item, user)) {
                    throw new Backend.Failure(422, kind.equals("clubs") ? "You are already a member of " + name : "You already follow " + name);
                }
                listOf(item, "members").add(user.get("id"));
                return Backend.success(kind.equals("clubs") ? "You joined " + name : "You now follow " + name);
            });

            backend.route("DELETE", kind + "/{id}/membership", request -> {
                JsonObject user = request.user();
                JsonObject item = backend.findById(kind, request.pathInt("id"));
                String name = item.get("name").getAsString();
                if (!isMember(item, user)) {
                    throw new Backend.Failure(422, kind.equals("clubs") ? "You are not a member of " + name : "You don't follow " + name);
                }
                item.getAsJsonArray("members").remove(user.get("id"));
                return Backend.success(kind.equals("clubs") ? "You left " + name : "You no longer follow " + name);
            });
        }

        backend.route("GET", "menus/{id}", request -> {
            JsonObject user = request.user();
            JsonObject menu = backend.findById("menus", request.pathInt("id"));
            boolean places = "place".equals(menu.get("item_type").getAsString());
            JsonArray ids = menu.has("item_ids") ? menu.getAsJsonArray("item_ids") : new JsonArray();
            JsonArray items = new JsonArray();
            if (places) {
                for (JsonElement id : ids) {
                    items.add(present(backend, backend.findById("places", id.getAsInt()), user));
                }
            } else {
                for (JsonObject event : EventRoutes.events(backend)) {
                    if (ids.contains(event.get("id"))) {
                        items.add(EventRoutes.view(backend, event, user));
                    }
                }
            }
            JsonObject item = new JsonObject();
            item.add("id", menu.get("id"));
            item.add("name", menu.get("name"));
            item.add("item_type", menu.get("item_type"));
            item.add(places ? "places" : "events", items);
            return withItem("menu", item);
        });
    }

    /** A place, club or retailer as the user sees it: their membership, reservation and bookings, open now */
    private static JsonObject present(Backend backend, JsonObject item, JsonObject user) {
        JsonObject copy = item.deepCopy();
        for (String key : new String[]{"members", "day_reservations", "bookings", "auto_approve"}) {
            copy.remove(key);
        }
        JsonObject membership = null;
        if (isMember(item, user)) {
            membership = new JsonObject();
            membership.addProperty("status", "active");
        }
        copy.add("membership", membership == null ? JsonNull.INSTANCE : membership);
        JsonObject dayReservation = activeDayReservation(item, user);
        JsonObject reservation = null;
        if (dayReservation != null) {
            reservation = new JsonObject();
            reservation.add("date", dayReservation.get("date"));
            reservation.add("status", dayReservation.get("status"));
        }
        copy.add("reservation", reservation == null ? JsonNull.INSTANCE : reservation);
        JsonArray reservations = new JsonArray();
        for (JsonObject booking : userBookings(item, user)) {
            reservations.add(presentBooking(item, booking));
        }
        copy.add("reservations", reservations);
        copy.addProperty("is_open_now", isOpenNow(item));
        return copy;
    }

    private static JsonObject presentBooking(JsonObject place, JsonObject booking) {
        JsonObject reservation = new JsonObject();
        reservation.add("id", booking.get("id"));
        reservation.add("date", booking.get("date"));
        reservation.add("time", booking.get("time"));
        reservation.add("state", booking.get("state"));
        reservation.addProperty("is_cancelable", cancelable(booking));
        reservation.add("amount", booking.get("amount"));
        String serviceId = booking.get("service_id").isJsonNull() ? null : booking.get("service_id").getAsString();
        reservation.add("service", serviceId == null ? JsonNull.INSTANCE : service(place, serviceId));
        return reservation;
    }

    /** Pending reservations can be cancelled any time, approved ones until the day before */
    private static boolean cancelable(JsonObject booking) {
        return booking.get("state").getAsString().equals("pending")
                || LocalDate.parse(booking.get("date").getAsString()).isAfter(LocalDate.now());
    }

    private static boolean isMember(JsonObject item, JsonObject user) {
        return item.has("members") && item.getAsJsonArray("members").contains(user.get("id"));
    }

    private static JsonObject activeDayReservation(JsonObject place, JsonObject user) {
        if (place.has("day_reservations")) {
            for (JsonElement element : place.getAsJsonArray("day_reservations")) {
                JsonObject reservation = element.getAsJsonObject();
                if (reservation.get("user_id").equals(user.get("id"))
                        && !LocalDate.parse(reservation.get("date").getAsString()).isBefore(LocalDate.now())) {
                    return reservation;
                }
            }
        }
        return null;
    }

    /** The user's slot reservations at the place from today on */
    private static List<JsonObject> userBookings(JsonObject place, JsonObject user) {
        List<JsonObject> bookings = new ArrayList<>();
        if (place.has("bookings")) {
            for (JsonElement element : place.getAsJsonArray("bookings")) {
                JsonObject booking = element.getAsJsonObject();
                if (booking.get("user_id").equals(user.get("id"))
                        && !LocalDate.parse(booking.get("date").getAsString()).isBefore(LocalDate.now())) {
                    bookings.add(booking);
                }
            }
        }
        return bookings;
    }

    /** The booking of this slot (of this service, or of the place itself when there is none), or null */
    private static JsonObject booking(JsonObject place, String date, String time, JsonObject service) {
        JsonElement serviceId = service == null ? JsonNull.INSTANCE : service.get("id");
        if (place.has("bookings")) {
            for (JsonElement element : place.getAsJsonArray("bookings")) {
                JsonObject booking = element.getAsJsonObject();
                if (booking.get("date").getAsString().equals(date) && booking.get("time").getAsString().equals(time)
                        && booking.get("service_id").equals(serviceId)) {
                    return booking;
                }
            }
        }
        return null;
    }

    private static JsonObject service(JsonObject place, String serviceId) {
        if (serviceId == null || serviceId.isEmpty()) {
            return null;
        }
        if (place.has("services")) {
            for (JsonElement element : place.getAsJsonArray("services")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(serviceId)) {
                    return element.getAsJsonObject();
                }
            }
        }
        throw new Backend.Failure(422, "This service is no longer offered");
    }

    /** The slots of the day from the place's hours, each as {time "HH:mm", description}, one duration long */
    private static List<String[]> slots(JsonObject place, LocalDate date, JsonObject service) {
        List<String[]> slots = new ArrayList<>();
        JsonObject hours = hours(place, date.getDayOfWeek().name().toLowerCase(Locale.US));
        if (hours == null) {
            return slots;
        }
        int duration = service != null ? service.get("duration").getAsInt()
                : place.has("reservation_duration") ? place.get("reservation_duration").getAsInt() : 60;
        LocalTime close = LocalTime.parse(hours.get("close").getAsString());
        LocalTime start = LocalTime.parse(hours.get("open").getAsString());
        while (!start.plusMinutes(duration).isAfter(close) && start.plusMinutes(duration).isAfter(start)) {
            LocalTime end = start.plusMinutes(duration);
            slots.add(new String[]{start.toString(), DESC.format(start) + " - " + DESC.format(end)});
            start = end;
        }
        return slots;
    }

    private static JsonObject hours(JsonObject place, String day) {
        if (!place.has("open_periods") || !place.getAsJsonObject("open_periods").has(day)) {
            return null;
        }
        return place.getAsJsonObject("open_periods").getAsJsonObject(day);
    }

    private static boolean isOpenNow(JsonObject place) {
        LocalDateTime now = LocalDateTime.now();
        JsonObject hours = hours(place, now.getDayOfWeek().name().toLowerCase(Locale.US));
        return hours != null && !now.toLocalTime().isBefore(LocalTime.parse(hours.get("open").getAsString()))
                && now.toLocalTime().isBefore(LocalTime.parse(hours.get("close").getAsString()));
    }

    /** In cents: the service's amount, or the place's price and the options taken */
    private static int amount(JsonObject place, JsonObject service, JsonObject options) {
        if (service != null) {
            return Integer.parseInt(service.get("amount").getAsString());
        }
        int amount = place.has("reservation_price") ? Integer.parseInt(place.get("reservation_price").getAsString()) : 0;
        if (place.has("reservation_options")) {
            for (JsonElement element : place.getAsJsonArray("reservation_options")) {
                JsonObject option = element.getAsJsonObject();
                String type = option.get("type").getAsString();
                if (options.has(type)) {
                    amount += Integer.parseInt(option.get("amount").getAsString()) * options.get(type).getAsInt();
                }
            }
        }
        return amount;
    }



    private static JsonArray listOf(JsonObject item, String key) {
        if (!item.has(key)) {
            item.add(key, new JsonArray());
        }
        return item.getAsJsonArray(key);
    }

    private static JsonObject withList(String key, JsonArray list) {
        JsonObject body = Backend.success("");
        body.add(key, list);
        return body;
    }

    private static JsonObject withItem(String key, JsonObject item) {
        JsonObject body = Backend.success("");
        body.add(key, item);
        return body;
    }
}
