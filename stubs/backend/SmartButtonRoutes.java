/*
 * Part of the backend replacement (see Backend): smart buttons, the actions a screen offers for its scope
 * (the feed, users, a user, a place, an event, a beacon ...), as kept in data/smart_buttons.json; the server actions
 * they run (the help center of data/help_center.json, model home door codes of data/model_homes.json, place
 * check-ins); the files and images they name; and the confirmation of a request's download.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

class SmartButtonRoutes {
    private static final String FILES = "files/";

    static void register(Backend backend) {
        backend.route("GET", "smart_buttons", request -> {
            JsonObject user = request.user();
            String scope = request.query("scope");
            String objectId = request.query("scope_object_id");
            JsonArray buttons = new JsonArray();
            for (JsonElement element : backend.list("smart_buttons")) {
                JsonObject button = element.getAsJsonObject();
                boolean sameScope = button.get("scope").getAsString().equalsIgnoreCase(String.valueOf(scope));
                boolean sameObject = !button.has("scope_object_id") || objectId == null
                        || button.get("scope_object_id").getAsString().equals(objectId);
                if (sameScope && sameObject && (!button.has("for_members")
                        || button.get("for_members").getAsBoolean() == isMember(backend, button, user))) {
                    buttons.add(present(backend, button));
                }
            }
            JsonObject body = Backend.success("");
            body.add("smart_buttons", buttons);
            return body;
        });

        backend.route("POST", "smart_buttons/run/{ticket}", request -> {
            JsonObject user = request.user();
            JsonObject params = request.body();
            String text = params.has("text") && !params.get("text").isJsonNull() ? params.get("text").getAsString().trim() : "";
            switch (request.path.get("ticket")) {
                case "zendesk:help":
                    return help(backend, user);
                case "zendesk:search":
                    return search(backend, text);
                case "model-home:access-code":
                    return accessCode(backend, user, modelHome(backend, text));
                case "model-home:leave":
                    return leave(backend, user, modelHome(backend, text));
                case "place-checkin":
                    return checkIn(backend, user, text);
                default:
                    throw new Backend.Failure(404, "Not found");
            }
        });

        backend.route("GET", "files/{name}", request -> {
            String name = request.path.get("name");
            if (!named(backend.list("smart_buttons"), FILES + name)) {
                throw new Backend.Failure(404, "Not found");
            }
            String title = title(name);
            if (name.endsWith(".png")) {
                return new Backend.Reply(image(name), "image/png");
            } else if (name.endsWith(".pdf")) {
                return new Backend.Reply(pdf(title), "application/pdf");
            } else if (name.endsWith(".html")) {
                String page = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                        + "<p>Spanish Peaks Ranch, " + LocalDate.now() + "</p></body></html>";
                return new Backend.Reply(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            }
            throw new Backend.Failure(404, "Not found");
        });

        backend.route("POST", "user_requests/{id}/confirm_download", request -> {
            JsonObject user = request.user();
            JsonObject userRequest = backend.find("user_requests", "id", request.path.get("id"));
            if (userRequest == null || (userRequest.has("user_id") && !userRequest.get("user_id").equals(user.get("id")))) {
                throw new Backend.Failure(404, "Not found");
            }
            JsonElement buttonId = request.body().get("file_button_id");
            JsonObject button = buttonId == null ? null : findButton(backend.list("smart_buttons"), buttonId.getAsString());
            if (button == null || !button.get("type").getAsString().equals("smart-button:file-download")) {
                throw new Backend.Failure(422, "This file is no longer available");
            }
            if (!userRequest.has("confirmed_downloads")) {
                userRequest.add("confirmed_downloads", new JsonArray());
            }
            if (!userRequest.getAsJsonArray("confirmed_downloads").contains(button.get("id"))) {
                userRequest.getAsJsonArray("confirmed_downloads").add(button.get("id"));
            }
            JsonObject answer = new JsonObject();
            answer.add("id", userRequest.get("id"));
            answer.addProperty("is_workflow", userRequest.has("is_workflow") && userRequest.get("is_workflow").getAsBoolean());
            JsonObject body = Backend.success(button.get("title").getAsString() + " downloaded");
            body.addProperty("must_reload", true);
            body.add("user_request", answer);
            return body;
        });
    }

    /** A button as the app reads it: its lists always present, its children likewise, its files as full URLs */
    static JsonObject present(Backend backend, JsonObject button) {
        JsonObject copy = withLists(button);
        resolve(backend, copy);
        return copy;
    }

    private static void resolve(Backend backend, JsonObject button) {
        resolve(backend, button, "url");
        resolve(backend, button, "file_url");
        for (JsonElement image : button.getAsJsonArray("images")) {
            resolve(backend, image.getAsJsonObject(), "thumbnail_url");
            resolve(backend, image.getAsJsonObject(), "image_url");
        }
        for (JsonElement child : button.getAsJsonArray("children")) {
            resolve(backend, child.getAsJsonObject());
        }
    }

    private static void resolve(Backend backend, JsonObject item, String key) {
        if (item.has(key) && item.get(key).getAsString().startsWith(FILES)) {
            item.addProperty(key, backend.url() + item.get(key).getAsString());
        }
    }

    /** A button as the app reads it: its lists always present, its children likewise */
    static JsonObject withLists(JsonObject button) {
        JsonObject copy = button.deepCopy();
        for (String key : new String[]{"listing_flags", "children", "images"}) {
            if (!copy.has(key)) {
                copy.add(key, new JsonArray());
            }
        }
        JsonArray children = new JsonArray();
        for (JsonElement child : copy.getAsJsonArray("children")) {
            children.add(withLists(child.getAsJsonObject()));
        }
        copy.add("children", children);
        return copy;
    }

    /** Whether the user belongs to the club, retailer or place the button is scoped to (the app shows retailers as clubs) */
    private static boolean isMember(Backend backend, JsonObject button, JsonObject user) {
        String scope = button.get("scope").getAsString().toLowerCase(Locale.US);
        String id = button.get("scope_object_id").getAsString();
        JsonObject item = scope.equals("place") ? backend.find("places", "id", id) : backend.find("clubs", "id", id);
        if (item == null && !scope.equals("place")) {
            item = backend.find("retails", "id", id);
        }
        return item != null && item.has("members") && item.getAsJsonArray("members").contains(user.get("id"));
    }

    static JsonObject findButton(JsonArray buttons, String id) {
        for (JsonElement element : buttons) {
            JsonObject button = element.getAsJsonObject();
            if (button.get("id").getAsString().equals(id)) {
                return button;
            }
            if (button.has("children")) {
                JsonObject child = findButton(button.getAsJsonArray("children"), id);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Whether a button (or an image or child of one) names this file */
    private static boolean named(JsonArray buttons, String file) {
        for (JsonElement element : buttons) {
            JsonObject button = element.getAsJsonObject();
            for (String key : new String[]{"url", "file_url"}) {
                if (button.has(key) && button.get(key).getAsString().equals(file)) {
                    return true;
                }
            }
            if (button.has("images")) {
                for (JsonElement image : button.getAsJsonArray("images")) {
                    for (String key : new String[]{"thumbnail_url", "image_url"}) {
                        if (image.getAsJsonObject().has(key) && image.getAsJsonObject().get(key).getAsString().equals(file)) {
                            return true;
                        }
                    }
                }
            }
            if (button.has("children") && named(button.getAsJsonArray("children"), file)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject help(Backend backend, JsonObject user) {
        JsonObject center = backend.data("help_center").getAsJsonObject();
        JsonArray items = new JsonArray();
        items.add(textItem(String.format(center.get("greeting").getAsString(), user.get("first_name").getAsString())));
        for (JsonElement element : center.getAsJsonArray("articles")) {
            String title = element.getAsJsonObject().get("title").getAsString();
            items.add(buttonItem(searchButton(title, title)));
        }
        return zendesk("Help Center", items);
    }

    private static JsonObject search(Backend backend, String text) {
        if (text.isEmpty()) {
            throw new Backend.Failure(422, "Please type what you are looking for");
        }
        JsonObject center = backend.data("help_center").getAsJsonObject();
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.US).split("\\W+")) {
            if (word.length() >= 3) {
                words.add(word);
            }
        }
        JsonArray items = new JsonArray();
        for (JsonElement element : center.getAsJsonArray("articles")) {
            JsonObject article = element.getAsJsonObject();
            String content = (article.get("title").getAsString() + " " + article.get("text").getAsString()).toLowerCase(Locale.US);
            boolean found = false;
            for (String word : words) {
                found |= content.contains(word);
            }
            if (found) {
                items.add(textItem(article.get("title").getAsString() + ": " + article.get("text").getAsString()));
                if (article.has("button_id")) {
                    items.add(buttonItem(present(backend, findButton(backend.list("smart_buttons"), article.get("button_id").getAsString()))));
                }
            }
        }
        if (items.size() == 0) {
            items.add(textItem("No articles match \"" + text + "\". Our staff can help:"));
            items.add(buttonItem(present(backend, findButton(backend.list("smart_buttons"), center.get("fallback_button_id").getAsString()))));
        }
        return zendesk("Results for \"" + text + "\"", items);
    }

    private static JsonObject zendesk(String title, JsonArray items) {
        JsonObject body = Backend.success("");
        body.addProperty("ui_title", title);
        body.addProperty("input_placeholder", "Search the help center");
        body.add("smart_button", searchButton("Search", ""));
        body.add("items", items);
        return body;
    }

    private static JsonObject searchButton(String title, String text) {
        return serverAction(title, "zendesk:search", text);
    }

    private static JsonObject serverAction(String title, String action, String text) {
        JsonObject button = new JsonObject();
        button.addProperty("title", title);
        button.addProperty("type", "smart-button:server-action");
        button.addProperty("action", action);
        JsonObject params = new JsonObject();
        params.addProperty("text", text);
        button.add("params", params);
        return withLists(button);
    }

    private static JsonObject textItem(String text) {
        JsonObject item = new JsonObject();
        item.addProperty("text", text);
        return item;
    }

    private static JsonObject buttonItem(JsonObject button) {
        JsonObject item = new JsonObject();
        item.add("smart_button", button);
        return item;
    }

    private static JsonObject modelHome(Backend backend, String id) {
        JsonObject home = backend.find("model_homes", "id", id);
        if (home == null) {
            throw new Backend.Failure(422, "This model home is not open for tours");
        }
        return home;
    }

    /** The door code of the user at the model home, or null */
    private static JsonObject codeOf(Backend backend, JsonObject user, JsonObject home) {
        for (JsonElement element : backend.list("access_codes")) {
            JsonObject code = element.getAsJsonObject();
            if (code.get("user_id").equals(user.get("id")) && code.get("home_id").equals(home.get("id"))) {
                return code;
            }
        }
        return null;
    }

    private static JsonObject accessCode(Backend backend, JsonObject user, JsonObject home) {
        JsonObject code = codeOf(backend, user, home);
        if (code == null) {
            code = new JsonObject();
            code.add("user_id", user.get("id"));
            code.add("home_id", home.get("id"));
            int number = Math.floorMod(user.get("id").getAsInt() * 7919 + backend.newId() * 104729 + home.get("id").getAsString().hashCode(), 9000) + 1000;
            code.addProperty("code", String.valueOf(number));
            backend.list("access_codes").add(code);
        }
        String name = home.get("name").getAsString();
        JsonArray buttons = new JsonArray();
        buttons.add(serverAction("I Have Left " + name, "model-home:leave", home.get("id").getAsString()));
        return hint("Access code for " + name, "<p>Your door code is <b>" + code.get("code").getAsString() + "</b>.</p><p>"
                + home.get("address").getAsString() + ", open for tours " + home.get("tour_hours").getAsString()
                + ". Please lock the door when you leave.</p>", buttons);
    }

    private static JsonObject leave(Backend backend, JsonObject user, JsonObject home) {
        JsonObject code = codeOf(backend, user, home);
        String name = home.get("name").getAsString();
        if (code == null) {
            throw new Backend.Failure(422, "You have no access code for " + name);
        }
        backend.list("access_codes").remove(code);
        return hint("Thanks for visiting " + name, "<p>Door code <b>" + code.get("code").getAsString()
                + "</b> is closed now.</p>", new JsonArray());
    }

    private static JsonObject checkIn(Backend backend, JsonObject user, String placeId) {
        JsonObject place = backend.find("places", "id", placeId);
        if (place == null) {
            throw new Backend.Failure(422, "This place does not take check-ins");
        }
        String today = LocalDate.now().toString();
        int visitors = 0;
        boolean again = false;
        for (JsonElement element : backend.list("checkins")) {
            JsonObject checkin = element.getAsJsonObject();
            if (checkin.get("place_id").getAsString().equals(placeId) && checkin.get("date").getAsString().equals(today)) {
                visitors++;
                again |= checkin.get("user_id").equals(user.get("id"));
            }
        }
        String name = place.get("name").getAsString();
        if (again) {
            return hint("Checked in at " + name, "<p>You are already checked in at " + name + " today.</p>", new JsonArray());
        }
        JsonObject checkin = new JsonObject();
        checkin.add("user_id", user.get("id"));
        checkin.addProperty("place_id", placeId);
        checkin.addProperty("date", today);
        backend.list("checkins").add(checkin);
        return hint("Checked in at " + name, "<p>Welcome, " + user.get("first_name").getAsString() + ". You are visitor "
                + (visitors + 1) + " at " + name + " today.</p>", new JsonArray());
    }

    private static JsonObject hint(String title, String html, JsonArray buttons) {
        JsonObject body = Backend.success("");
        body.addProperty("ui_title", title);
        body.addProperty("html_content", html);
        body.add("smart_buttons", buttons);
        return body;
    }

    /** "hoa-rules.pdf" -> "Hoa Rules" */
    private static String title(String name) {
        StringBuilder title = new StringBuilder();
        for (String word : name.substring(0, name.lastIndexOf('.')).split("-")) {
            if (!word.isEmpty()) {
                title.append(title.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return title.toString();
    }

    /** A picture of the name's own colour: a thumbnail for "-thumb" names, else a full-size image */
    private static byte[] image(String name) throws IOException {
        boolean thumb = name.contains("-thumb");
        String base = name.replace("-thumb", "");
        BufferedImage image = new BufferedImage(thumb ? 160 : 640, thumb ? 120 : 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        Color color = new Color(base.hashCode() & 0xffffff);
        graphics.setColor(color);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(color.brighter());
        graphics.fillRect(0, image.getHeight() * 2 / 3, image.getWidth(), image.getHeight() / 3);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF showing the title */
    private static byte[] pdf(String title) {
        String text = "BT /F1 24 Tf 72 720 Td (" + title + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
