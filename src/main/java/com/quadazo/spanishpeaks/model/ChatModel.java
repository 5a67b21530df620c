/*
 * Gson model of a chat-style user request. It holds success and must_reload flags and a
 * UserRequest, which carries its messages and an optional smart button. Each Message can hold
 * text, coordinates, an upload preview or a smart button. The showProgress fields are transient UI
 * state: Gson and Java serialization both skip them, so they come back false after either.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatModel implements Serializable {

    @SerializedName("success")
    public boolean success;
    /**
     * False when the key is absent.
     */
    @SerializedName("must_reload")
    public boolean must_reload;
    @SerializedName("user_request")
    public UserRequest userRequest;

    /**
     * Transient, so it is left out of the JSON and of Java serialization and resets to false when
     * read back.
     */
    private transient boolean showProgress;

    public boolean getSuccess() {
        return success;
    }

    public boolean getMust_reload() {
        return must_reload;
    }

    public UserRequest getUserRequest() {
        return userRequest;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * One request with its id, workflow flag, optional user button and message list; id is an
     * Integer, so a missing one is null.
     */
    public static class UserRequest implements Serializable {
        @SerializedName("id")
        public Integer id;
        @SerializedName("is_workflow")
        public boolean is_workflow;
        /**
         * A SmartButton from SmartButtonModel, which can itself hold a UserRequest, so the two
         * types can nest within each other.
         */
        @SerializedName("user_button")
        public SmartButtonModel.SmartButton userButton;
        /**
         * An empty list when the key is absent.
         */
        @SerializedName("messages")
        public List<Message> messages = new ArrayList<>();

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public boolean isIs_workflow() {
            return is_workflow;
        }

        public void setIs_workflow(boolean is_workflow) {
            this.is_workflow = is_workflow;
        }

        public SmartButtonModel.SmartButton getUserButton() {
            return userButton;
        }

        public List<Message> getMessages() {
            return messages;
        }
    }

    public static class Message implements Serializable {
        @SerializedName("sender")
        public String sender;
        @SerializedName("text")
        public String text;
        /**
         * False when the key is absent.
         */
        @SerializedName("is_processing")
        public boolean processing;
        /**
         * Null when the message has no location.
         */
        @SerializedName("coords")
        public Coords coords;
        @SerializedName("upload")
        public Upload upload;
        @SerializedName("smart_button")
        public SmartButtonModel.SmartButton smartButton;

        /**
         * Transient like ChatModel's flag; setShowProgress changes only this in-memory copy.
         */
        private transient boolean showProgress;

        public String getSender() {
            return sender;
        }

        public String getText() {
            return text;
        }

        public boolean isProcessing() {
            return processing;
        }

        public Coords getCoords() {
            return coords;
        }

        public Upload getUpload() {
            return upload;
        }

        public SmartButtonModel.SmartButton getSmartButton() {
            return smartButton;
        }

        public boolean isShowProgress() {
            return showProgress;
        }

        public void setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
        }
    }

    /**
     * Both values are Double, so a missing lat or lng is null and unboxing it throws.
     */
    public static class Coords implements Serializable {
        @SerializedName("lat")
        public Double lat;
        @SerializedName("lng")
        public Double lng;

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }
    }

    /**
     * Only the preview_url key is mapped.
     */
    public static class Upload implements Serializable {
        @SerializedName("preview_url")
        public String previewurl;

        public String getPreviewurl() {
            return previewurl;
        }
    }
}
