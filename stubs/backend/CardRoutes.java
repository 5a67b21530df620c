/*
 * Part of the backend replacement (see Backend): each user's saved cards (one of them primary), added from the nonce
 * that Square's card entry gives, and the payments of payment smart buttons, charged to the primary card.
 * Cards are kept in data/cards.json (with the user_id they belong to), payments in the "payments" list.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class CardRoutes {

    static void register(Backend backend) {
        backend.route("GET", "profile/square/credit_cards", request -> cardList(backend, request.user()));

        backend.route("POST", "profile/square/credit_cards", request -> {
            JsonObject user = request.user();
            JsonElement nonce = request.body().get("nonce");
            // a card entry nonce reads "cnon:<brand>-<last 4>-<expiry MMYY>"
            String[] parts = nonce == null || !nonce.getAsString().startsWith("cnon:")
                    ? new String[0] : nonce.getAsString().substring("cnon:".length()).split("-");
            // Brand and last four digits are read straight from the nonce text, and the expiry
            // part only has to be present, since it is never stored; a real nonce from Square's
            // card entry is an opaque token that gives no card details when parsed, so this stub
            // accepts only nonces written in the "cnon:brand-last4-expiry" form.
            if (parts.length != 3 || !parts[1].matches("\\d{4}")) {
                throw new Backend.Failure(422, "The card could not be saved. Please enter it again");
            }
            JsonObject card = new JsonObject();
            card.addProperty("id", "ccof:" + backend.newId());
            card.add("user_id", user.get("id"));
            card.addProperty("brand", parts[0]);
            card.addProperty("last_4", parts[1]);
            backend.list("cards").add(card);
            makePrimary(backend, user, card);
            return cardList(backend, user);
        });

        backend.route("POST", "profile/square/credit_cards/{card_id}/activate", request -> {
            JsonObject user = request.user();
            makePrimary(backend, user, userCard(backend, user, request.path.get("card_id")));
            return cardList(backend, user);
        });

        backend.route("DELETE", "profile/square/credit_cards/{card_id}", request -> {
            JsonObject user = request.user();
            JsonObject card = userCard(backend, user, request.path.get("card_id"));
            backend.list("cards").remove(card);
            if (card.get("is_primary").getAsBoolean()) {
                JsonArray left = cards(backend, user);
                if (left.size() > 0) {
                    makePrimary(backend, user, left.get(0).getAsJsonObject());
                }
            }
            return cardList(backend, user);
        });

        backend.route("POST", "payments", request -> {
            JsonObject user = request.user();
            JsonObject button = backend.find("smart_buttons", "id", request.body().get("smart_button_id").getAsString());
            if (button == null || !button.has("amount")) {
                throw new Backend.Failure(404, "Not found");
            }
            JsonObject primary = null;
            for (JsonElement element : cards(backend, user)) {
                if (element.getAsJsonObject().get("is_primary").getAsBoolean()) {
                    primary = element.getAsJsonObject();
                }
            }
            if (primary == null) {
                throw new Backend.Failure(422, "Please add a payment method first");
            }
            JsonObject payment = new JsonObject();
            payment.addProperty("id", backend.newId());
            payment.add("user_id", user.get("id"));
            payment.add("smart_button_id", button.get("id"));
            payment.addProperty("amount", button.get("amount").getAsInt());
            payment.add("card_id", primary.get("id"));
            // No charge is made through Square here: every payment that gets past the primary-card
            // check is recorded as succeeded, so a declined card or a payment error never comes
            // back from this stub.
            payment.addProperty("status", "succeeded");
            backend.list("payments").add(payment);
            JsonObject body = Backend.success("Payment successful");
            body.add("payment", payment);
            return body;
        });
    }

    /** The user's cards as kept in the state */
    private static JsonArray cards(Backend backend, JsonObject user) {
        JsonArray cards = new JsonArray();
        for (JsonElement element : backend.list("cards")) {
            if (element.getAsJsonObject().get("user_id").equals(user.get("id"))) {
                cards.add(element);
            }
        }
        return cards;
    }

    private static JsonObject userCard(Backend backend, JsonObject user, String cardId) {
        for (JsonElement element : cards(backend, user)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(cardId)) {
                return element.getAsJsonObject();
            }
        }
        throw new Backend.Failure(404, "Not found");
    }

    private static void makePrimary(Backend backend, JsonObject user, JsonObject primary) {
        for (JsonElement element : cards(backend, user)) {
            element.getAsJsonObject().addProperty("is_primary", element == primary);
        }
    }

    /** The user's cards as CardModel reads them */
    private static JsonObject cardList(Backend backend, JsonObject user) {
        JsonArray cards = new JsonArray();
        for (JsonElement element : cards(backend, user)) {
            JsonObject card = element.getAsJsonObject().deepCopy();
            card.remove("user_id");
            cards.add(card);
        }
        JsonObject body = Backend.success("");
        body.addProperty("total", String.valueOf(cards.size()));
        body.add("cards", cards);
        return body;
    }
}
