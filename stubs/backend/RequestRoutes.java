/*
 * Part of the backend replacement (see Backend): user requests, the conversations a request smart button (menu-set,
 * search, form, admin-request, file-download) starts. Each request is kept in "user_requests" (id, user_id,
 * smart_button_id, is_workflow, closed, messages oldest first); the app reads the messages newest first. The admin side
 * answers every step from the request's smart button: the button's children are the first step's buttons, the children
 * of the button a user picks are the next step's. Undo removes the last step (the user's last message and the answer to
 * it). Uploaded images are kept in "uploads" (name, user_request_id, type, data in Base64) and served back as their preview.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Locale;
import java.util.UUID;

class RequestRoutes {
    private static final String[] KINDS = {"smart-button:menu-set", "smart-button:search", "smart-button:form",
            "smart-button:admin-request", "smart-button:file-download"};

    static void register(Backend backend) {
        backend.route("POST", "user_requests", request -> {
            JsonObject user = request.user();
            JsonElement buttonId = request.body().get("smart_button_id");
            JsonObject button = buttonId == null || buttonId.isJsonNull() ? null
                    : SmartButtonRoutes.findButton(backend.list("smart_buttons"), buttonId.getAsString());
            if (button == null || !isKind(button)) {
                throw new Backend.Failure(422, "This button does not start a request");
            }
            for (JsonElement element : backend.list("user_requests")) {
                JsonObject open = element.getAsJsonObject();
                if (open.get("user_id").equals(user.get("id")) && open.get("smart_button_id").equals(button.get("id"))
                        && !open.get("closed").getAsBoolean()) {
                    return answer(backend, open, false);
                }
            }
            JsonObject userRequest = new JsonObject();
            userRequest.addProperty("id", backend.newId());
            userRequest.add("user_id", user.get("id"));
            userRequest.add("smart_button_id", button.get("id"));
            userRequest.addProperty("is_workflow", !type(button).equals("smart-button:admin-request"));
            userRequest.addProperty("closed", false);
            userRequest.add("messages", new JsonArray());
            String title = button.get("title").getAsString();
            String name = user.get("first_name").getAsString();
            if (type(button).equals("smart-button:file-download")) {
                adminSays(userRequest, "Hi " + name + ", here is " + title + ".");
                offer(backend, userRequest, button);
            } else {
                JsonArray children = children(button);
                adminSays(userRequest, "Hi " + name + ", welcome to " + title + "."
                        + (children.size() > 0 ? " Please choose:" : " Write to us below and we will answer here."));
                for (JsonElement child : children) {
                    offer(backend, userRequest, child.getAsJsonObject());
                }
            }
            backend.list("user_requests").add(userRequest);
            return answer(backend, userRequest, true);
        });

        backend.route("GET", "user_requests", request -> {
            JsonObject user = request.user();
            JsonArray requests = new JsonArray();
            JsonArray all = backend.list("user_requests");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject userRequest = all.get(i).getAsJsonObject();
                if (userRequest.get("user_id").equals(user.get("id"))) {
                    requests.add(summary(backend, userRequest));
                }
            }
            JsonObject body = Backend.success("");
            body.add("user_requests", requests);
            return body;
        });

        backend.route("GET", "user_requests/{id}", request -> answer(backend, own(backend, request), false));

        backend.route("POST", "user_requests/{id}/messages", request -> {
            JsonObject userRequest = open(backend, request);
            JsonObject params = request.body();
            JsonObject message = message("user");
            String what;
            if (params.has("coords") && params.get("coords").isJsonObject()) {
                JsonObject coords = params.getAsJsonObject("coords");
                if (!coords.has("lat") || !coords.has("lng")) {
                    throw new Backend.Failure(422, "Your location could not be read");
                }
                JsonObject kept = new JsonObject();
                kept.add("lat", coords.get("lat"));
                kept.add("lng", coords.get("lng"));
                message.add("coords", kept);
                what = "location";
            } else {
                String text = params.has("text") && !params.get("text").isJsonNull() ? params.get("text").getAsString().trim() : "";
                if (text.isEmpty()) {
                    throw new Backend.Failure(422, "Please write a message");
                }
                message.addProperty("text", text);
                what = "message";
            }
            messages(userRequest).add(message);
            acknowledge(request.user(), userRequest, what);
            return answer(backend, userRequest, false);
        });

        backend.route("POST", "user_requests/{id}/uploads", request -> {
            JsonObject userRequest = open(backend, request);
            String kind = imageKind(request.raw);
            if (kind == null) {
                throw new Backend.Failure(422, "The picked file is not an image");
            }
            String name = UUID.randomUUID().toString().replace("-", "") + "." + kind;
            JsonObject upload = new JsonObject();
            upload.addProperty("name", name);
            upload.add("user_request_id", userRequest.get("id"));
            upload.addProperty("type", "image/" + kind);
            upload.addProperty("data", Base64.getEncoder().encodeToString(request.raw));
            backend.list("uploads").add(upload);
            JsonObject preview = new JsonObject();
            preview.addProperty("preview_url", backend.url() + "user_requests/" + userRequest.get("id").getAsString() + "/uploads/" + name);
            JsonObject message = message("user");
            message.add("upload", preview);
            messages(userRequest).add(message);
            acknowledge(request.user(), userRequest, "photo");
            return answer(backend, userRequest, false);
        });

        backend.route("GET", "user_requests/{id}/uploads/{name}", request -> {
            JsonObject upload = backend.find("uploads", "name", request.path.get("name"));
            if (upload == null || !upload.get("user_request_id").getAsString().equals(request.path.get("id"))) {
                throw new Backend.Failure(404, "Not found");
            }
            return new Backend.Reply(Base64.getDecoder().decode(upload.get("data").getAsString()), upload.get("type").getAsString());
        });

        backend.route("PUT", "user_requests/{id}", request -> {
            JsonObject userRequest = open(backend, request);
            JsonElement buttonId = request.body().get("smart_button_id");
            JsonObject button = buttonId == null || buttonId.isJsonNull() ? null : offered(userRequest, buttonId.getAsString());
            if (button == null) {
                throw new Backend.Failure(422, "This answer is not offered in this request");
            }
            boolean cancel = button.has("action") && button.get("action").getAsString().equals("user-request:cancel");
            if (!cancel && !type(button).equals("smart-button:user-text")) {
                throw new Backend.Failure(422, "This answer is not offered in this request");
            }
            JsonObject message = message("user");
            message.add("text", button.get("title"));
            messages(userRequest).add(message);
            if (cancel) {
                userRequest.addProperty("closed", true);
                adminSays(userRequest, "Your request has been cancelled.");
            } else {
                JsonObject stored = SmartButtonRoutes.findButton(backend.list("smart_buttons"), button.get("id").getAsString());
                JsonArray next = children(stored == null ? button : stored);
                adminSays(userRequest, next.size() > 0 ? button.get("title").getAsString() + ": please choose:"
                        : "Thanks, " + request.user().get("first_name").getAsString() + ". We have your answer.");
                for (JsonElement child : next) {
                    offer(backend, userRequest, child.getAsJsonObject());
                }
            }
            return answer(backend, userRequest, true);
        });

        backend.route("POST", "user_requests/{id}/run/undo", request -> {
            JsonObject userRequest = own(backend, request);
            JsonArray messages = messages(userRequest);
            int last = -1;
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getAsJsonObject().get("sender").getAsString().equals("user")) {
                    last = i;
                }
            }
            if (last < 0) {
                throw new Backend.Failure(422, "There is nothing to undo");
            }
            while (messages.size() > last) {
                messages.remove(messages.size() - 1);
            }
            userRequest.addProperty("closed", false);
            return Backend.success("Your last step was undone");
        });
    }

    private static boolean isKind(JsonObject button) {
        for (String kind : KINDS) {
            if (kind.equalsIgnoreCase(type(button))) {
                return true;
            }
        }
        return false;
    }

    private static String type(JsonObject button) {
        return button.has("type") ? button.get("type").getAsString().toLowerCase(Locale.US) : "";
    }

    private static JsonArray children(JsonObject button) {
        return button.has("children") ? button.getAsJsonArray("children") : new JsonArray();
    }

    private static JsonArray messages(JsonObject userRequest) {
        return userRequest.getAsJsonArray("messages");
    }

    private static JsonObject message(String sender) {
        JsonObject message = new JsonObject();
        message.addProperty("sender", sender);
        return message;
    }

    private static void adminSays(JsonObject userRequest, String text) {
        JsonObject message = message("admin");
        message.addProperty("text", text);
        messages(userRequest).add(message);
    }

    /** The admin offers this button as one of the step's buttons */
    private static void offer(Backend backend, JsonObject userRequest, JsonObject button) {
        JsonObject message = message("admin");
        message.add("smart_button", SmartButtonRoutes.present(backend, button));
        messages(userRequest).add(message);
    }

    /** The button of this id the admin offered in the request, or null */
    private static JsonObject offered(JsonObject userRequest, String id) {
        for (JsonElement element : messages(userRequest)) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("sender").getAsString().equals("admin") && message.has("smart_button")
                    && message.getAsJsonObject("smart_button").has("id")
                    && message.getAsJsonObject("smart_button").get("id").getAsString().equals(id)) {
                return message.getAsJsonObject("smart_button");
            }
        }
        return null;
    }

    private static void acknowledge(JsonObject user, JsonObject userRequest, String what) {
        adminSays(userRequest, "Thanks, " + user.get("first_name").getAsString() + ". We have your " + what + " and will answer here.");
    }

    /** The signed-in user's request of the path's id */
    private static JsonObject own(Backend backend, Backend.Request request) {
        JsonObject user = request.user();
        JsonObject userRequest = backend.find("user_requests", "id", request.path.get("id"));
        if (userRequest == null || !userRequest.get("user_id").equals(user.get("id"))) {
            throw new Backend.Failure(404, "Not found");
        }
        return userRequest;
    }

    /** The signed-in user's request of the path's id, while it is still open */
    private static JsonObject open(Backend backend, Backend.Request request) {
        JsonObject userRequest = own(backend, request);
        if (userRequest.get("closed").getAsBoolean()) {
            throw new Backend.Failure(422, "This request has been cancelled");
        }
        return userRequest;
    }

    /** "png" or "jpeg" by the bytes' signature, else null */
    private static String imageKind(byte[] raw) {
        if (raw.length > 8 && (raw[0] & 0xff) == 0x89 && raw[1] == 'P' && raw[2] == 'N' && raw[3] == 'G') {
            return "png";
        }
        if (raw.length > 3 && (raw[0] & 0xff) == 0xff && (raw[1] & 0xff) == 0xd8) {
            return "jpeg";
        }
        return null;
    }

    /** The request as the app's lists read it: its id, is_workflow and its button (which opens it again) */
    private static JsonObject summary(Backend backend, JsonObject userRequest) {
        JsonObject item = new JsonObject();
        item.add("id", userRequest.get("id"));
        item.add("is_workflow", userRequest.get("is_workflow"));
        JsonObject stored = SmartButtonRoutes.findButton(backend.list("smart_buttons"), userRequest.get("smart_button_id").getAsString());
        JsonObject button = SmartButtonRoutes.present(backend, stored);
        JsonObject link = new JsonObject();
        link.add("id", userRequest.get("id"));
        link.add("is_workflow", userRequest.get("is_workflow"));
        button.add("user_request", link);
        item.add("user_button", button);
        return item;
    }

    /** The request with its messages newest first */
    private static JsonObject answer(Backend backend, JsonObject userRequest, boolean mustReload) {
        JsonObject view = summary(backend, userRequest);
        JsonArray messages = new JsonArray();
        JsonArray stored = messages(userRequest);
        for (int i = stored.size() - 1; i >= 0; i--) {
            messages.add(stored.get(i).getAsJsonObject().deepCopy());
        }
        view.add("messages", messages);
        JsonObject body = Backend.success("");
        body.addProperty("must_reload", mustReload);
        body.add("user_request", view);
        return body;
    }
}
