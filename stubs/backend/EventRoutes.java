/*
 * Part of the backend replacement (see Backend): events, the home feed and announcements. Dates in the data files are
 * kept as day offsets from today ("day", "end_day", "starts_day", "ends_day") and turned into dates when loaded.
 * What a user did with an event is kept in the state: "reservations" (event_id or occurrence_id, user_id, guest_ids,
 * spots, seats, status confirmed or waitlisted, is_paid), and on the event "saved_by", "followed_by", "claimed_by"
 * and "subscriptions" (user id to active, pending, interested or cancelled; occurrences have their own).
 * Every answer gives each event its "relationship" for the requesting user, computed from that state.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class EventRoutes {
    /** Keys of the stored events that are state, not part of an event as the app reads it */
    private static final List<String> STATE = Arrays.asList("saved_by", "followed_by", "claimed_by", "subscriptions",
            "guest_experience_ids", "waitlist", "enrollment_approval", "occurrences");

    static void register(Backend backend) {
        events(backend);
        announcements(backend);

        backend.route("GET", "events/mine", request -> {
            JsonObject user = request.user();
            String experience = request.query("guest_experience_id");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject event : events(backend)) {
                if (ended(event)) {
                    continue;
                }
                String category = event.get("category").getAsString();
                boolean wanted;
                if (experience != null) {
                    wanted = inExperience(event, experience);
                } else {
                    wanted = category.equals("alert") || category.equals("offer") || involves(backend, event, user)
                            || (user.has("guest_experience_id") && inExperience(event, user.get("guest_experience_id").getAsString()));
                }
                if (wanted) {
                    found.add(event);
                }
            }
            JsonObject body = eventsBody(backend, found, user);
            if (experience == null) {
                approvedBookings(backend, user).forEach(body.getAsJsonArray("events")::add);
                sort(body.getAsJsonArray("events"));
            }
            return body;
        });

        backend.route("GET", "events/all", request -> listing(backend, request.user(), "calendar", null));
        backend.route("GET", "events/upcoming", request -> listing(backend, request.user(), "calendar", "week"));
        backend.route("GET", "events/dining", request -> listing(backend, request.user(), "dining", null));
        backend.route("GET", "events/fitness", request -> listing(backend, request.user(), "fitness", null));
        backend.route("GET", "events/programming", request -> listing(backend, request.user(), "programming", null));

        backend.route("GET", "events/list", request -> {
            JsonObject user = request.user();
            List<String> flags = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : request.query.entrySet()) {
                if (entry.getKey().startsWith("flags[")) {
                    flags.addAll(entry.getValue());
                }
            }
            String period = request.query("period");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject event : events(backend)) {
                boolean flagged = flags.isEmpty() && inList(backend, event, user, "calendar");
                for (String flag : flags) {
                    flagged |= inList(backend, event, user, flag);
                }
                if (flagged && !ended(event) && inPeriod(event, period)) {
                    found.add(event);
                }
            }
            return eventsBody(backend, found, user);
        });

        backend.route("GET", "events/{id}", request -> {
            JsonObject user = request.user();
            return eventBody(backend, event(backend, request.path.get("id")), user, "");
        });

        backend.route("POST", "events/{id}/toggle_save", request -> {
            JsonObject user = request.user();
            JsonObject event = event(backend, request.path.get("id"));
            JsonArray saved = event.getAsJsonArray("saved_by");
            if (saved.remove(user.get("id"))) {
                return eventBody(backend, event, user, event.get("name").getAsString() + " was removed from your saved events");
            }
            saved.add(user.get("id"));
            return eventBody(backend, event, user, event.get("name").getAsString() + " was saved to your events");
        });

        backend.route("POST", "events/{id}/toggle_follow", request -> {
            JsonObject user = request.user();
            JsonObject event = event(backend, request.path.get("id"));
            JsonArray followed = event.getAsJsonArray("followed_by");
            if (followed.remove(user.get("id"))) {
                return eventBody(backend, event, user, "You no longer follow " + event.get("name").getAsString());
            }
            followed.add(user.get("id"));
            return eventBody(backend, event, user, "You now follow " + event.get("name").getAsString()
                    + ": we will tell you when it changes");
        });

        backend.route("POST", "events/{id}/subscription", request -> {
            JsonObject user = request.user();
            String id = request.path.get("id");
            JsonObject event = event(backend, id);
            JsonObject target = target(event, id);
            String type = request.query("type");
            JsonObject subscriptions = subscriptions(target);
            String key = user.get("id").getAsString();
            if ("enroll".equals(type)) {
                if (!bool(event, "is_subscription")) {
                    throw new Backend.Failure(422, "This event takes no enrollment");
                }
                String status = bool(event, "enrollment_approval") ? "pending" : "active";
                subscriptions.addProperty(key, status);
                return eventBody(backend, event, user, status.equals("active")
                        ? "You are enrolled in " + event.get("name").getAsString()
                        : "Your enrollment in " + event.get("name").getAsString() + " waits for approval");
            } else if ("interested".equals(type)) {
                subscriptions.addProperty(key, "interested");
                return eventBody(backend, event, user, "We will remind you of " + event.get("name").getAsString());
            }
            throw new Backend.Failure(422, "Unknown subscription type");
        });

        backend.route("DELETE", "events/{id}/subscription", request -> {
            JsonObject user = request.user();
            String id = request.path.get("id");
            JsonObject event = event(backend, id);
            String key = user.get("id").getAsString();
            // a date without a subscription of its own has the event's
            JsonObject subscriptions = subscriptions(target(event, id)).has(key) ? subscriptions(target(event, id)) : subscriptions(event);
            String status = subscriptions.has(key) ? subscriptions.get(key).getAsString() : "cancelled";
            if (status.equals("cancelled")) {
                throw new Backend.Failure(422, "You have no subscription to cancel");
            }
            if (status.equals("interested")) {
                subscriptions.remove(key);
                return eventBody(backend, event, user, "Your reminder was removed");
            }
            subscriptions.addProperty(key, "cancelled");
            return eventBody(backend, event, user, "Your enrollment in " + event.get("name").getAsString() + " was cancelled");
        });

        backend.route("PUT", "events/{id}/claim", request -> {
            JsonObject user = request.user();
            JsonObject event = event(backend, request.path.get("id"));
            if (!"offer".equals(event.get("category").getAsString())) {
                throw new Backend.Failure(422, "Only offers can be claimed");
            }
            JsonArray claimed = event.getAsJsonArray("claimed_by");
            if (claimed.contains(user.get("id"))) {
                throw new Backend.Failure(422, "You have already claimed this offer");
            }
            int limit = number(event, "max_reservation");
            if (limit > 0 && claimed.size() >= limit) {
                throw new Backend.Failure(422, "Sorry, this offer has been fully claimed");
            }
            claimed.add(user.get("id"));
            return eventBody(backend, event, user, "Thank you for claiming " + event.get("name").getAsString());
        });

        backend.route("POST", "events/{id}/reservation", request -> {
            JsonObject user = request.user();
            String id = request.path.get("id");
            JsonObject event = event(backend, id);
            JsonObject target = target(event, id);
            String key = target == event ? "event_id" : "occurrence_id";
            if (!bool(event, "is_reservation")) {
                throw new Backend.Failure(422, "This event takes no reservations");
            }
            if (target == event && event.has("occurrences") && !"multiday".equals(event.get("category").getAsString())) {
                throw new Backend.Failure(422, "Please choose a date of " + event.get("name").getAsString() + " to reserve");
            }
            if (reservation(backend, key, id, user) != null) {
                throw new Backend.Failure(422, "You have already reserved this event");
            }
            if (started(event, target)) {
                throw new Backend.Failure(422, "This event has already started");
            }
            String enrollment = subscriptions(event).has(user.get("id").getAsString())
                    ? subscriptions(event).get(user.get("id").getAsString()).getAsString() : "";
            if (bool(event, "is_subscription") && !enrollment.equals("active")) {
                throw new Backend.Failure(422, "Please enroll in " + event.get("name").getAsString() + " before reserving a date");
            }
            JsonObject body = request.body();
            JsonArray guests = body.has("guest_ids") ? body.getAsJsonArray("guest_ids") : new JsonArray();
            JsonObject spots = body.has("spots") ? body.getAsJsonObject("spots") : new JsonObject();
            int ticketed = 0;
            int price = 0;
            for (Map.Entry<String, JsonElement> spot : spots.entrySet()) {
                ticketed += spot.getValue().getAsInt();
                price += spot.getValue().getAsInt() * ticketPrice(event, spot.getKey());
            }
            int seats = Math.max(1, ticketed) + guests.size();
            int perParty = number(event, "max_spots");
            if (perParty > 0 && seats > perParty) {
                throw new Backend.Failure(422, "You can reserve at most " + perParty + " spots");
            }
            JsonObject reservation = new JsonObject();
            reservation.addProperty("id", backend.newId());
            if (target == event) {
                reservation.add(key, event.get("id"));
            } else {
                reservation.addProperty(key, id);
            }
            reservation.addProperty("user_id", user.get("id").getAsInt());
            reservation.add("guest_ids", guests);
            reservation.add("spots", spots);
            reservation.addProperty("seats", seats);
            reservation.addProperty("is_paid", (bool(event, "is_payment") && number(event, "amount") > 0) || price > 0);
            int capacity = number(event, "max_reservation");
            int left = capacity - seats(backend, key, id);
            if (capacity > 0 && seats > left) {
                if (!bool(event, "waitlist")) {
                    throw new Backend.Failure(422, left <= 0 ? "Sorry, " + event.get("name").getAsString() + " is full"
                            : "Sorry, only " + left + " spots are left");
                }
                reservation.addProperty("status", "waitlisted");
                reservation.addProperty("is_paid", false);
                backend.list("reservations").add(reservation);
                return eventBody(backend, event, user, event.get("name").getAsString()
                        + " is full: you are on the waitlist and we will tell you when a spot opens");
            }
            reservation.addProperty("status", "confirmed");
            backend.list("reservations").add(reservation);
            return eventBody(backend, event, user, "Your reservation for " + event.get("name").getAsString() + " is confirmed");
        });

        backend.route("DELETE", "events/{id}/reservation", request -> {
            JsonObject user = request.user();
            String id = request.path.get("id");
            JsonObject event = event(backend, id);
            JsonObject target = target(event, id);
            JsonObject reservation = reservation(backend, target == event ? "event_id" : "occurrence_id", id, user);
            if (reservation == null) {
                throw new Backend.Failure(422, "You have no reservation for this event");
            }
            if (started(event, target)) {
                throw new Backend.Failure(422, "This reservation can no longer be cancelled");
            }
            backend.list("reservations").remove(reservation);
            return eventBody(backend, event, user, reservation.get("status").getAsString().equals("waitlisted")
                    ? "You left the waitlist" : "Your reservation was cancelled");
        });

        backend.route("GET", "announcements", request -> {
            JsonObject user = request.user();
            boolean guest = user.has("is_guest") && user.get("is_guest").getAsBoolean();
            LocalDate today = LocalDate.now();
            JsonArray list = new JsonArray();
            for (JsonObject announcement : announcements(backend)) {
                String audience = announcement.get("audience").getAsString();
                boolean shown = !today.isBefore(LocalDate.parse(announcement.get("starts_on").getAsString()))
                        && !today.isAfter(LocalDate.parse(announcement.get("ends_on").getAsString()))
                        && (audience.equals("all") || audience.equals(guest ? "guests" : "residents"));
                if (shown) {
                    JsonObject item = new JsonObject();
                    for (String field : new String[]{"title", "text", "target_name", "target_arn"}) {
                        item.add(field, announcement.get(field));
                    }
                    list.add(item);
                }
            }
            JsonObject body = Backend.success("");
            body.add("announcements", list);
            return body;
        });
    }

    /** The events of the state, their day offsets turned into dates */
    static List<JsonObject> events(Backend backend) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement element : backend.list("events")) {
            JsonObject event = element.getAsJsonObject();
            toDate(event, "day", "date");
            toDate(event, "end_day", "end_date");
            for (String list : new String[]{"saved_by", "followed_by", "claimed_by"}) {
                if (!event.has(list)) {
                    event.add(list, new JsonArray());
                }
            }
            if (event.has("occurrences")) {
                for (JsonElement occurrence : event.getAsJsonArray("occurrences")) {
                    toDate(occurrence.getAsJsonObject(), "day", "date");
                }
            }
            events.add(event);
        }
        return events;
    }

    private static List<JsonObject> announcements(Backend backend) {
        List<JsonObject> announcements = new ArrayList<>();
        for (JsonElement element : backend.list("announcements")) {
            JsonObject announcement = element.getAsJsonObject();
            toDate(announcement, "starts_day", "starts_on");
            toDate(announcement, "ends_day", "ends_on");
            announcements.add(announcement);
        }
        return announcements;
    }

    private static void toDate(JsonObject item, String offset, String date) {
        if (item.has(offset)) {
            item.addProperty(date, LocalDate.now().plusDays(item.get(offset).getAsInt()).toString());
            item.remove(offset);
        }
    }

    /** The event of an id, or the parent event of an occurrence id */
    private static JsonObject event(Backend backend, String id) {
        for (JsonObject event : events(backend)) {
            if (event.get("id").getAsString().equals(id) || occurrence(event, id) != null) {
                return event;
            }
        }
        throw new Backend.Failure(404, "Event not found");
    }

    private static JsonObject occurrence(JsonObject event, String id) {
        if (event.has("occurrences")) {
            for (JsonElement element : event.getAsJsonArray("occurrences")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The occurrence of the id, or the event itself */
    private static JsonObject target(JsonObject event, String id) {
        JsonObject occurrence = occurrence(event, id);
        return occurrence == null ? event : occurrence;
    }

    private static JsonObject subscriptions(JsonObject target) {
        if (!target.has("subscriptions")) {
            target.add("subscriptions", new JsonObject());
        }
        return target.getAsJsonObject("subscriptions");
    }

    private static JsonObject reservation(Backend backend, String key, String id, JsonObject user) {
        for (JsonElement element : backend.list("reservations")) {
            JsonObject reservation = element.getAsJsonObject();
            if (reservation.has(key) && reservation.get(key).getAsString().equals(id)
                    && reservation.get("user_id").equals(user.get("id"))) {
                return reservation;
            }
        }
        return null;
    }

    /** The seats taken by confirmed reservations */
    private static int seats(Backend backend, String key, String id) {
        int seats = 0;
        for (JsonElement element : backend.list("reservations")) {
            JsonObject reservation = element.getAsJsonObject();
            if (reservation.has(key) && reservation.get(key).getAsString().equals(id)
                    && reservation.get("status").getAsString().equals("confirmed")) {
                seats += reservation.get("seats").getAsInt();
            }
        }
        return seats;
    }

    private static int ticketPrice(JsonObject event, String type) {
        for (JsonElement element : event.getAsJsonArray("ticket_settings")) {
            JsonObject ticket = element.getAsJsonObject();
            if (ticket.get("type").getAsString().equals(type)) {
                String amount = ticket.get("amount").getAsString();
                return amount.isEmpty() ? 0 : Integer.parseInt(amount);
            }
        }
        return 0;
    }

    private static boolean bool(JsonObject item, String key) {
        return item.has(key) && !item.get(key).isJsonNull() && item.get(key).getAsBoolean();
    }

    private static int number(JsonObject item, String key) {
        return item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsInt() : 0;
    }

    /** The upcoming occurrences (today or later) */
    private static List<JsonObject> upcoming(JsonObject event) {
        List<JsonObject> list = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (JsonElement element : event.getAsJsonArray("occurrences")) {
            if (element.getAsJsonObject().get("date").getAsString().compareTo(today) >= 0) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    /** The event's date: its own, or that of its next occurrence */
    private static String date(JsonObject event) {
        if (event.has("occurrences")) {
            List<JsonObject> next = upcoming(event);
            JsonArray all = event.getAsJsonArray("occurrences");
            if (!next.isEmpty()) {
                return next.get(0).get("date").getAsString();
            }
            return all.size() == 0 ? null : all.get(all.size() - 1).getAsJsonObject().get("date").getAsString();
        }
        return event.has("date") ? event.get("date").getAsString() : null;
    }

    private static boolean ended(JsonObject event) {
        String last = event.has("end_date") ? event.get("end_date").getAsString() : date(event);
        return last != null && last.compareTo(LocalDate.now().toString()) < 0;
    }

    private static boolean started(JsonObject event, JsonObject target) {
        String date = target == event ? date(event) : target.get("date").getAsString();
        String time = target == event ? (event.has("open_time_local") ? event.get("open_time_local").getAsString() : null)
                : target.get("time").getAsString();
        if (date == null) {
            return false;
        }
        LocalDateTime start = LocalDate.parse(date).atTime(time == null ? LocalTime.MIN : LocalTime.parse(time));
        return start.isBefore(LocalDateTime.now());
    }

    private static boolean inExperience(JsonObject event, String experience) {
        if (!event.has("guest_experience_ids")) {
            return false;
        }
        for (JsonElement id : event.getAsJsonArray("guest_experience_ids")) {
            if (id.getAsString().equals(experience)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inPeriod(JsonObject event, String period) {
        String date = date(event);
        if (period == null || period.isEmpty() || period.equals("all") || date == null) {
            return true;
        }
        LocalDate today = LocalDate.now();
        LocalDate last = period.equals("today") ? today : period.equals("week") ? today.plusDays(7) : today.plusDays(30);
        return date.compareTo(last.toString()) <= 0;
    }

    /** Whether the user did anything with the event or one of its dates */
    private static boolean involves(Backend backend, JsonObject event, JsonObject user) {
        JsonObject relationship = relationship(backend, event, event, user);
        String status = relationship.has("subscription_status") ? relationship.get("subscription_status").getAsString() : "cancelled";
        return relationship.get("is_reserved").getAsBoolean() || relationship.get("is_saved").getAsBoolean()
                || relationship.get("is_claimed").getAsBoolean() || relationship.get("is_waitlisted").getAsBoolean()
                || !status.equals("cancelled") || event.getAsJsonArray("followed_by").contains(user.get("id"));
    }

    /** Whether the event belongs to the list (a list name or a smart button's listing flag) */
    private static boolean inList(Backend backend, JsonObject event, JsonObject user, String list) {
        String category = event.get("category").getAsString();
        switch (list) {
            case "calendar":
                return !category.equals("alert") && !category.equals("offer");
            case "dining":
                return category.equals("recurring.dining");
            case "fitness":
                return category.equals("recurring.fitness");
            case "programming":
                return category.equals("recurring.regular") || category.equals("recurring.subscription")
                        || category.equals("multiday");
            case "offers":
                return category.equals("offer");
            case "family":
            case "regular":
            case "multiday":
                return category.equals(list);
            case "reserved":
                return relationship(backend, event, event, user).get("is_reserved").getAsBoolean();
            case "saved":
                return event.getAsJsonArray("saved_by").contains(user.get("id"));
            default:
                return false;
        }
    }

    private static JsonObject listing(Backend backend, JsonObject user, String list, String period) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : events(backend)) {
            if (inList(backend, event, user, list) && !ended(event) && inPeriod(event, period)) {
                found.add(event);
            }
        }
        return eventsBody(backend, found, user);
    }

    private static JsonObject eventsBody(Backend backend, List<JsonObject> events, JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject event : events) {
            list.add(view(backend, event, user));
        }
        sort(list);
        JsonObject body = Backend.success("");
        body.add("events", list);
        return body;
    }

    /** Sorts events as the app sees them by date (undated first), time and id */
    private static void sort(JsonArray events) {
        List<JsonObject> list = new ArrayList<>();
        events.forEach(event -> list.add(event.getAsJsonObject()));
        list.sort(Comparator.comparing((JsonObject event) -> text(event, "date"))
                .thenComparing(event -> text(event, "open_time_local"))
                .thenComparing(event -> event.get("id").getAsInt()));
        while (events.size() > 0) {
            events.remove(0);
        }
        list.forEach(events::add);
    }

    private static String text(JsonObject item, String key) {
        return item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsString() : "";
    }

    /**
     * The user's approved place reservations from today on (the places' "bookings"), as the feed shows them: events
     * of type approved-reservation-event whose place lists the reservation
     */
    private static List<JsonObject> approvedBookings(Backend backend, JsonObject user) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : backend.list("places")) {
            JsonObject place = element.getAsJsonObject();
            if (!place.has("bookings")) {
                continue;
            }
            for (JsonElement entry : place.getAsJsonArray("bookings")) {
                JsonObject booking = entry.getAsJsonObject();
                if (!booking.get("user_id").equals(user.get("id")) || !booking.get("state").getAsString().equals("approved")
                        || LocalDate.parse(booking.get("date").getAsString()).isBefore(LocalDate.now())) {
                    continue;
                }
                JsonObject service = null;
                if (place.has("services") && !booking.get("service_id").isJsonNull()) {
                    for (JsonElement candidate : place.getAsJsonArray("services")) {
                        if (candidate.getAsJsonObject().get("id").equals(booking.get("service_id"))) {
                            service = candidate.getAsJsonObject();
                        }
                    }
                }
                int minutes = service != null ? service.get("duration").getAsInt() : number(place, "reservation_duration");
                LocalTime start = LocalTime.parse(booking.get("time").getAsString());
                JsonObject item = new JsonObject();
                item.add("id", booking.get("id"));
                item.add("name", place.get("name"));
                item.addProperty("category", "reservation");
                item.addProperty("type", "approved-reservation-event");
                item.addProperty("sub_title", service != null ? service.get("name").getAsString() : text(place, "address"));
                item.add("date", booking.get("date"));
                item.addProperty("open_time_local", start.toString());
                item.addProperty("close_time_local", start.plusMinutes(minutes > 0 ? minutes : 60).toString());
                JsonObject where = new JsonObject();
                for (String field : new String[]{"id", "name", "address", "latitude", "longitude"}) {
                    where.add(field, place.get(field));
                }
                JsonObject state = new JsonObject();
                state.add("state", booking.get("state"));
                JsonArray reservations = new JsonArray();
                reservations.add(state);
                where.add("reservations", reservations);
                item.add("place", where);
                JsonObject reservation = new JsonObject();
                reservation.add("state", booking.get("state"));
                reservation.addProperty("is_cancelable", LocalDate.parse(booking.get("date").getAsString()).isAfter(LocalDate.now()));
                if (service != null) {
                    reservation.add("service", service);
                }
                item.add("reservation", reservation);
                item.add("resources", new JsonArray());
                JsonObject relationship = new JsonObject();
                for (String flag : new String[]{"is_reserved", "can_be_cancelled", "is_waitlisted", "is_paid", "is_saved", "is_claimed"}) {
                    relationship.addProperty(flag, false);
                }
                item.add("relationship", relationship);
                items.add(item);
            }
        }
        return items;
    }

    private static JsonObject eventBody(Backend backend, JsonObject event, JsonObject user, String message) {
        JsonObject body = Backend.success(message);
        body.add("event", view(backend, event, user));
        return body;
    }

    /** The event as the user sees it: its dates, seats and the user's relationship with it and each of its dates */
    static JsonObject view(Backend backend, JsonObject event, JsonObject user) {
        JsonObject view = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : event.entrySet()) {
            if (!STATE.contains(entry.getKey())) {
                view.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        int capacity = number(event, "max_reservation");
        String id = event.get("id").getAsString();
        int taken = seats(backend, "event_id", id);
        if (event.has("occurrences")) {
            JsonArray occurrences = new JsonArray();
            List<JsonObject> upcoming = upcoming(event);
            for (JsonObject occurrence : upcoming) {
                JsonObject item = new JsonObject();
                for (String field : new String[]{"id", "date", "time", "close_time", "note"}) {
                    item.add(field, occurrence.get(field));
                }
                int occurrenceTaken = seats(backend, "occurrence_id", occurrence.get("id").getAsString());
                if (event.has("max_spots")) {
                    item.add("max_spots", event.get("max_spots"));
                }
                item.addProperty("reservations_count", occurrenceTaken);
                if (capacity > 0) {
                    item.addProperty("reservations_left", Math.max(0, capacity - occurrenceTaken));
                }
                item.addProperty("is_reservation", bool(event, "is_reservation"));
                item.add("relationship", relationship(backend, event, occurrence, user));
                occurrences.add(item);
            }
            view.add("occurrences", occurrences);
            view.addProperty("date", date(event));
            if (!upcoming.isEmpty()) {
                taken = seats(backend, "occurrence_id", upcoming.get(0).get("id").getAsString());
            }
        }
        view.addProperty("reservations_count", taken);
        boolean reservable = bool(event, "is_reservation");
        if (capacity > 0) {
            int left = Math.max(0, capacity - taken);
            view.addProperty("reservations_left", left);
            view.addProperty("no_availability", reservable && left == 0);
            view.addProperty("is_limited", reservable && left > 0 && left * 4 <= capacity);
        }
        view.add("relationship", relationship(backend, event, event, user));
        return view;
    }

    /** The user's relationship with the event or one of its occurrences (target) */
    private static JsonObject relationship(Backend backend, JsonObject event, JsonObject target, JsonObject user) {
        boolean isEvent = target == event;
        String key = isEvent ? "event_id" : "occurrence_id";
        String id = target.get("id").getAsString();
        JsonObject reservation = reservation(backend, key, id, user);
        boolean reserved = reservation != null && reservation.get("status").getAsString().equals("confirmed");
        boolean waitlisted = reservation != null && !reserved;
        if (isEvent && event.has("occurrences")) {
            for (JsonElement element : event.getAsJsonArray("occurrences")) {
                JsonObject other = reservation(backend, "occurrence_id", element.getAsJsonObject().get("id").getAsString(), user);
                if (other != null) {
                    reserved |= other.get("status").getAsString().equals("confirmed");
                    waitlisted |= other.get("status").getAsString().equals("waitlisted");
                }
            }
        }
        JsonObject relationship = new JsonObject();
        relationship.addProperty("is_reserved", reserved);
        relationship.addProperty("can_be_cancelled", reservation != null && !started(event, target));
        relationship.addProperty("is_waitlisted", waitlisted);
        relationship.addProperty("is_paid", reservation != null && reservation.get("is_paid").getAsBoolean());
        relationship.addProperty("spots", reservation == null ? 0 : reservation.get("seats").getAsInt());
        relationship.addProperty("is_saved", event.getAsJsonArray("saved_by").contains(user.get("id")));
        relationship.addProperty("is_claimed", event.getAsJsonArray("claimed_by").contains(user.get("id")));
        relationship.addProperty("is_public", true);
        String userKey = user.get("id").getAsString();
        JsonObject own = subscriptions(target);
        if (own.has(userKey)) {
            relationship.add("subscription_status", own.get(userKey));
        } else if (!isEvent && subscriptions(event).has(userKey)) {
            relationship.add("subscription_status", subscriptions(event).get(userKey));
        }
        String going = going(backend, key, id, user);
        if (going != null) {
            relationship.addProperty("followed_participants_string", going);
        }
        return relationship;
    }

    /** "Ben Carter is going", "Ben Carter and 2 others are going": the followed users with a reservation */
    private static String going(Backend backend, String key, String id, JsonObject user) {
        if (!user.has("following")) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (JsonElement element : backend.list("reservations")) {
            JsonObject reservation = element.getAsJsonObject();
            if (!reservation.has(key) || !reservation.get(key).getAsString().equals(id)
                    || !reservation.get("status").getAsString().equals("confirmed")) {
                continue;
            }
            List<JsonElement> people = new ArrayList<>();
            people.add(reservation.get("user_id"));
            reservation.getAsJsonArray("guest_ids").forEach(people::add);
            for (JsonElement person : people) {
                JsonObject other = backend.find("users", "id", person.getAsString());
                if (other != null && user.getAsJsonArray("following").contains(other.get("id"))) {
                    names.add(other.get("first_name").getAsString() + " " + other.get("last_name").getAsString());
                }
            }
        }
        if (names.isEmpty()) {
            return null;
        }
        if (names.size() == 1) {
            return names.get(0) + " is going";
        }
        return names.get(0) + " and " + (names.size() - 1) + (names.size() == 2 ? " other" : " others") + " are going";
    }
}
