/*
 * Gson model of smart buttons, which form a tree. Each SmartButton holds its own display and
 * action fields and child buttons, and can hold a ChatModel.UserRequest that in turn refers back
 * to a SmartButton. params, ImageGallery and Hint are small static holders for a button's text,
 * its gallery images and a hint with its own buttons.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmartButtonModel implements Serializable {

    /**
     * An empty list when the key is absent.
     */
    @SerializedName("smart_buttons")
    public List<SmartButton> smartButtons = new ArrayList<>();

    public List<SmartButton> getSmartButtons() {
        return smartButtons;
    }

    /**
     * Declared non-static, unlike params, ImageGallery and Hint; other classes refer to it as
     * SmartButtonModel.SmartButton.
     */
    public class SmartButton implements Serializable {
        /**
         * Integer, so a missing id is null; unboxing it throws.
         */
        @SerializedName("id")
        public Integer id;
        @SerializedName("title")
        public String title;
        @SerializedName("type")
        public String type;
        @SerializedName("action")
        public String action;
        @SerializedName("place_id")
        public String placeId;
        /**
         * Integer like id, so a button without an event has null here.
         */
        @SerializedName("event_id")
        public Integer eventId;
        @SerializedName("club_id")
        public String clubId;
        @SerializedName("occurrence_id")
        public String occurrenceId;
        /**
         * Field name kept as guestExperianceID while the JSON key is guest_experience_id.
         */
        @SerializedName("guest_experience_id")
        public String guestExperianceID;
        @SerializedName("user_role_id")
        public String user_role_id;
        @SerializedName("phone")
        public String phone;
        @SerializedName("email")
        public String email;
        @SerializedName("url")
        public String url;
        @SerializedName("amount")
        public String amount;
        /**
         * A primitive, so it reads 0 when the key is absent.
         */
        @SerializedName("radius")
        public int radius;
        @SerializedName("file_url")
        public String fileUrl;
        @SerializedName("file_type")
        public String fileType;
        /**
         * The three flags here read false when their keys are absent.
         */
        @SerializedName("is_respondable")
        public boolean respondable;
        @SerializedName("show_back")
        public boolean show_back;
        @SerializedName("is_submittable")
        public boolean submittable;
        /**
         * An empty list when the key is absent.
         */
        @SerializedName("listing_flags")
        public List<String> listingFlags = new ArrayList<>();
        @SerializedName("listing_period")
        public String listingPeriod;
        /**
         * Null when the key is absent; its only mapped value is text.
         */
        @SerializedName("params")
        public params params;
        @SerializedName("images")
        public List<ImageGallery> images = new ArrayList<>();
        /**
         * Child buttons of the same type make the tree; an empty list marks a leaf when the key is
         * absent.
         */
        @SerializedName("children")
        public List<SmartButton> children = new ArrayList<>();
        /**
         * Lets a button carry a chat request, whose userButton is again a SmartButton.
         */
        @SerializedName("user_request")
        public ChatModel.UserRequest userRequest;

        public Integer getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Changes only this object's title.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public String getAction() {
            return action;
        }

        public String getPlaceId() {
            return placeId;
        }

        public Integer getEventId() {
            return eventId;
        }

        public String getClubId() {
            return clubId;
        }

        public String getOccurrenceId() {
            return occurrenceId;
        }

        public String getGuestExperianceID() {
            return guestExperianceID;
        }

        public String getUser_role_id() {
            return user_role_id;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getUrl() {
            return url;
        }

        public String getAmount() {
            return amount;
        }

        public int getRadius() {
            return radius;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getFileType() {
            return fileType;
        }

        public boolean isRespondable() {
            return respondable;
        }

        public boolean isShow_back() {
            return show_back;
        }

        public boolean isSubmittable() {
            return submittable;
        }

        public List<String> getListingFlags() {
            return listingFlags;
        }

        public String getListingPeriod() {
            return listingPeriod;
        }

        public params getParams() {
            return params;
        }

        public List<ImageGallery> getImages() {
            return images;
        }

        public List<SmartButton> getChildren() {
            return children;
        }

        public ChatModel.UserRequest getUserRequest() {
            return userRequest;
        }

        /**
         * Lets the app attach or replace the request on this copy.
         */
        public void setUserRequest(ChatModel.UserRequest userRequest) {
            this.userRequest = userRequest;
        }
    }

    /**
     * Lower-case class name used as the field type above; it maps only the text key.
     */
    public static class params implements Serializable {
        @SerializedName("text")
        public String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * One gallery entry with a thumbnail URL and a full image URL.
     */
    public static class ImageGallery implements Serializable {
        @SerializedName("thumbnail_url")
        public String thumbnail_url;
        @SerializedName("image_url")
        public String imageUrl;

        public String getThumbnail_url() {
            return thumbnail_url;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /**
     * A hint with a title, HTML content and its own list of smart buttons, which is empty when the
     * key is absent.
     */
    public static class Hint implements Serializable {
        @SerializedName("ui_title")
        public String ui_title;
        @SerializedName("html_content")
        public String html_content;
        @SerializedName("smart_buttons")
        public List<SmartButton> smartButtons = new ArrayList<>();

        public String getUi_title() {
            return ui_title;
        }

        public String getHtml_content() {
            return html_content;
        }

        public List<SmartButton> getSmartButtons() {
            return smartButtons;
        }
    }
}
