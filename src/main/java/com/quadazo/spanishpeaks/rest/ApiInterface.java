/*
 * Declares the app's HTTP endpoints for Retrofit. Each method returns an unexecuted Call that the
 * caller must execute or enqueue, and relative paths resolve against the Retrofit base URL.
 * Replies are parsed into a Gson JsonObject, one of the app's model classes, a raw ResponseBody,
 * or Void. Several endpoints are declared more than once with different parameters or result
 * types, so callers pick the variant that matches the body they send and the shape they want back.
 */
package com.quadazo.spanishpeaks.rest;

import com.google.gson.JsonObject;
import com.quadazo.spanishpeaks.model.AnnouncementResponse;
import com.quadazo.spanishpeaks.model.BeaconsModel;
import com.quadazo.spanishpeaks.model.CardModel;
import com.quadazo.spanishpeaks.model.ChatModel;
import com.quadazo.spanishpeaks.model.CommonResponse;
import com.quadazo.spanishpeaks.model.EventsResponse;
import com.quadazo.spanishpeaks.model.FollowingUsersResponse;
import com.quadazo.spanishpeaks.model.MemoryModel;
import com.quadazo.spanishpeaks.model.MenuEventsResponse;
import com.quadazo.spanishpeaks.model.NearByPlaces;
import com.quadazo.spanishpeaks.model.ReservationModel;
import com.quadazo.spanishpeaks.model.ReservedDateModel;
import com.quadazo.spanishpeaks.model.SingleEventResponse;
import com.quadazo.spanishpeaks.model.SinglePAResponse;
import com.quadazo.spanishpeaks.model.SmartButtonModel;
import com.quadazo.spanishpeaks.model.UserRequestModel;
import com.quadazo.spanishpeaks.model.UserResponse;
import com.quadazo.spanishpeaks.model.ZendeskActionModel;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiInterface {

    /**
     * Returned as an untyped JsonObject, so callers read fields by name rather than through a
     * model class.
     */
    @GET("version")
    Call<JsonObject> GetCurrentVersionName();

    @GET("clubs")
    Call<JsonObject> getClubs();

    @GET("retails/{retail_id}")
    Call<JsonObject> getSingleRetailsDetails(@Path("retail_id") int retailId);

    @POST("user_requests/{id}/messages")
    Call<ChatModel> sendChatMessage(@Path("id") String requestId, @Body JsonObject requestBody);

    @POST("users/create_marketplace_signup")
    Call<UserResponse> singUpFollow(@Body JsonObject requestBody);

    /**
     * PUT updates the request named by the id, POST on user_requests creates one, and GET reads
     * one; all three parse the reply as ChatModel.
     */
    @PUT("user_requests/{id}")
    Call<ChatModel> putUserRequests(@Path("id") String requestId, @Body JsonObject requestBody);

    @POST("user_requests")
    Call<ChatModel> doUserRequests(@Body JsonObject requestBody);

    @GET("user_requests/{id}")
    Call<ChatModel> getUserRequests(@Path("id") String requestId);

    /**
     * Each map entry becomes one query parameter; Retrofit rejects the call if the map has a null
     * key or value.
     */
    @GET("events/list")
    Call<EventsResponse> getEventListing(@QueryMap Map<String, String> options);

    @GET("events/all")
    Call<EventsResponse> getAllEvents();

    @GET("events/programming")
    Call<EventsResponse> getAllProgramming();

    @GET("events/dining")
    Call<EventsResponse> getAllRecurringDining();

    @GET("events/fitness")
    Call<EventsResponse> getAllRecurringFitness();

    /**
     * Three methods post to the same smart_buttons/run path. They differ only in whether a JSON
     * body is sent and whether the reply is read as SmartButtonModel.Hint or ZendeskActionModel.
     */
    @POST("smart_buttons/run/{ticket}")
    Call<SmartButtonModel.Hint> postAccessCodeParams(@Path("ticket") String requestId, @Body JsonObject requestBody);

    /**
     * Sends no request body, unlike the two neighbouring variants.
     */
    @POST("smart_buttons/run/{ticket}")
    Call<ZendeskActionModel> postZendesk(@Path("ticket") String requestId);

    @POST("smart_buttons/run/{ticket}")
    Call<ZendeskActionModel> postZendeskWithParams(@Path("ticket") String requestId, @Body JsonObject requestBody);

    @POST("user_requests/{id}/run/undo")
    Call<ResponseModel> undoChat(@Path("id") String requestId);

    /**
     * The reply is an unparsed ResponseBody, which the caller must read and close itself.
     */
    @GET("menus")
    Call<ResponseBody> getCustomMenus();

    /**
     * menus/{id} is declared twice: this variant maps the reply into MenuEventsResponse, and the
     * next keeps it as a JsonObject.
     */
    @GET("menus/{id}")
    Call<MenuEventsResponse> getMenuEventDetails(@Path("id") int requestId);

    @GET("menus/{id}")
    Call<JsonObject> getMenuPlaceDetails(@Path("id") int requestId);

    /**
     * The payment reply is not parsed here; the caller gets the raw ResponseBody.
     */
    @POST("payments")
    Call<ResponseBody> performPayment(@Body JsonObject requestBody);

    @GET("clubs/{park_id}")
    Call<JsonObject> getSingleClubsDetails(@Path("park_id") int parkId);

    @GET("beacons")
    Call<BeaconsModel> getBeconsList();


    @GET("beacons/{beconid}")
    Call<JsonObject> getBecons(@Path("beconid") String id);

    /**
     * No body is sent; the beacon id in the path is the whole request.
     */
    @POST("beacons/{id}/track")
    Call<ResponseBody> trackBeacon(@Path("id") String beaconId);

    @POST("profiles/add_payment_method")
    Call<CommonResponse> addPayment(@Body JsonObject requestBody);

    /**
     * The POST carries no body and returns the raw ResponseBody.
     */
    @POST("profile/credit_cards/sync")
    Call<ResponseBody> SyncCard();


    @POST("profiles/ephemeral_keys")
    Call<JsonObject> getEphemeralKeys(@Body JsonObject requestBody);

    @GET("events/following")
    Call<EventsResponse> getFollowingEvents();


    @GET("events")
    Call<EventsResponse> getForYouEvents();


    @GET("events/reserved")
    Call<EventsResponse> getSavedEvents();

    @GET("events/upcoming")
    Call<EventsResponse> getUpcomingEvents();

    @GET("events/mine")
    Call<EventsResponse> getMyRanchLife(@Query("guest_experience_id") String guestExperienceId);

    @GET("events/mine")
    Call<EventsResponse> getMyRanchLife();

    @GET("users")
    Call<FollowingUsersResponse> getFollowingUsers();

    /**
     * The users endpoint is declared four times: unfiltered, by user_role_id, or searched with q
     * and scoped by event_id or occurrence_id.
     */
    @GET("users")
    Call<FollowingUsersResponse> getFollowingSmartButtonUsers(@Query("user_role_id") String user_role_id);

    @POST
    Call<CommonResponse> toggleUserFollowing(@Url String api, @Body JsonObject requestBody);

    @GET("users/{user_id}/followers")
    Call<FollowingUsersResponse> getFollowingToMeUsers(@Path("user_id") String userId);

    @GET("users/{user_id}/followings")
    Call<FollowingUsersResponse> getFollowingByMeUsers(@Path("user_id") String userId);

    /**
     * Both search variants send q. A null scope id is left out of the query string.
     */
    @GET("users")
    Call<FollowingUsersResponse> getSearchUsersevents(@Query("q") String q, @Query("event_id") String event_id);

    @GET("users")
    Call<FollowingUsersResponse> getSearchUsers(@Query("q") String q, @Query("occurrence_id") String occurrence_id);

    /**
     * The event id is an int here but a String in the DELETE endpoints below; both end up as the
     * same path segment.
     */
    @GET("events/{event_id}")
    Call<SingleEventResponse> getSingleEventDetails(@Path("event_id") int eventId);

    @PUT("events/{event_id}/claim")
    Call<SingleEventResponse> claimOffer(@Path("event_id") int eventId);

    /**
     * The caller supplies the whole URL, so the same method can reach different reservation
     * endpoints.
     */
    @POST
    Call<SingleEventResponse> reserveEvent(@Url String api, @Body JsonObject requestBody);

    @DELETE("events/{event_id}/reservation")
    Call<SingleEventResponse> cancelEvent(@Path("event_id") String eventId);

    @DELETE("events/{event_id}/subscription")
    Call<SingleEventResponse> cancelSubscription(@Path("event_id") String eventId);


    /**
     * The Square card endpoints all parse their reply into CardModel, whether they store, delete,
     * list or activate a card.
     */
    @POST("profile/square/credit_cards")
    Call<CardModel> StoreCreditcard(@Body JsonObject requestBody);

    @DELETE("profile/square/credit_cards/{card_id}")
    Call<CardModel> Deletecard(@Path("card_id") String cardId);

    @GET("profile/square/credit_cards")
    Call<CardModel> getSquareCardList();

    @POST("profile/square/credit_cards/{card_id}/activate")
    Call<CardModel> Selectcard(@Path("card_id") String cardId);

    /**
     * Despite the parameter name, the String is the whole request URL, not a path segment.
     */
    @POST
    Call<SingleEventResponse> toggleFollowEvent(@Url String eventId, @Body JsonObject requestBody);


    /**
     * Same shape as toggleFollowEvent: the argument is the full URL, and the JSON body is sent
     * with it.
     */
    @POST
    Call<SingleEventResponse> toggleSaveEvent(@Url String eventId, @Body JsonObject requestBody);

    /*
     * GET A PARK DETAILS
     * */
    @GET("places/{park_id}")
    Call<JsonObject> getSingleParkDetails(@Path("park_id") int parkId);

    /*
     * Place reservations api
     * */
    @POST
    Call<SinglePAResponse> togglePlaceReservation(@Url String id, @Body JsonObject requestBody);

    @GET("users/linked_users")
    Call<FollowingUsersResponse> getAllFamilyMember();

    /**
     * Shares its path with getServiceTimeSlots, which differs only by the service_id query.
     */
    @GET("places/{place_id}/reservations/{date}/timetable")
    Call<ReservationModel> getReservations(@Path("place_id") String parkId, @Path("date") String date);

    /**
     * ReservePark is overloaded. This form posts with no body, the later form adds a JSON body,
     * and ReserveServicePark has the same signature and path as that later form.
     */
    @POST("places/{place_id}/reservations/{date}/{time}")
    Call<ResponseBody> ReservePark(@Path("place_id") String parkId, @Path("date") String date, @Path("time") String time);

    @GET("places/{place_id}/reservations/{date}/timetable")
    Call<ReservationModel> getServiceTimeSlots(@Path("place_id") String parkId, @Path("date") String date, @Query("service_id") String serviceId);

    /**
     * The {month} segment replaces {date} and the last segment is fixed to reserved_dates;
     * service_id is dropped when null.
     */
    @GET("places/{place_id}/reservations/{month}/reserved_dates")
    Call<ReservedDateModel> getReservedDateByMonths(@Path("place_id") String parkId, @Path("month") String month, @Query("service_id") String serviceId);

    @POST("places/{place_id}/reservations/{date}/{time}")
    Call<ResponseBody> ReservePark(@Path("place_id") String parkId, @Path("date") String date, @Path("time") String time, @Body JsonObject reservationParams);

    @POST("places/{place_id}/reservations/{date}/{time}")
    Call<ResponseBody> ReserveServicePark(@Path("place_id") String parkId, @Path("date") String date, @Path("time") String time, @Body JsonObject reservationParams);

    /**
     * Uses the same path as the reservation POST, so the same place, date and time strings
     * identify the slot to remove.
     */
    @DELETE("places/{place_id}/reservations/{date}/{time}")
    Call<ResponseBody> CancelReservePark(@Path("place_id") String parkId, @Path("date") String datemonth, @Path("time") String timeslot);

    @PUT("profiles")
    Call<UserResponse> updateUser(@Body JsonObject requestBody);

    @PUT("profile/password")
    Call<JsonObject> updatePassword(@Body JsonObject requestBody);

    /**
     * The whole subscription URL comes from the caller, and no body is sent.
     */
    @POST
    Call<SingleEventResponse> subscribeEvent(@Url String subscribe);


    /**
     * lat and lng are boxed, so a null drops them from the query, while distance and accuracy are
     * primitives and are always sent.
     */
    @GET("places")
    Call<NearByPlaces> getNearByPlaces(@Query("lat") Double lat, @Query("lng") Double lng, @Query("distance") int distance, @Query("accuracy") double accuracy);

    @GET("places")
    Call<JsonObject> getPlaces();

    @GET("places/mine")
    Call<JsonObject> getMinePlace();

    /**
     * Membership is created by POST and removed by DELETE on the same path; this pattern repeats
     * for clubs and retails.
     */
    @POST("clubs/{club_id}/membership")
    Call<JsonObject> enrollClub(@Path("club_id") String clubId);

    @DELETE("clubs/{club_id}/membership")
    Call<JsonObject> cancelEnrollClub(@Path("club_id") String clubId);

    @POST("retails/{retail_id}/membership")
    Call<JsonObject> enrollRetails(@Path("retail_id") String retailId);

    @DELETE("retails/{retail_id}/membership")
    Call<JsonObject> cancelEnrollRetails(@Path("retail_id") String retailId);

    /**
     * Memory Lane API
     */
    @POST("memories")
    Call<JsonObject> createMemory(@Body JsonObject jsonObject);

    @GET("memories")
    Call<MemoryModel> getAllMemories();

    /**
     * The mine variant sends only lat and lng; the next one also sends a primitive accuracy, so
     * accuracy is always included there.
     */
    @GET("memories/my")
    Call<MemoryModel> getMineMemory(@Query("lat") Double lat, @Query("lng") Double lng);

    @GET("memories")
    Call<MemoryModel> getMemory(@Query("lat") Double lat, @Query("lng") Double lng, @Query("accuracy") double accuracy);


    /**
     * The caller builds the RequestBody, so its content type and encoding are set there, not here.
     */
    @POST("memories/{id}/upload")
    Call<JsonObject> memoryFiles(@Path("id") String addmemoryid, @Body RequestBody memory_file);


    @GET("announcements")
    Call<AnnouncementResponse> getAnnouncements();


    /*SMART BUTTON API*/
    @GET("smart_buttons")
    Call<SmartButtonModel> getSmartButtons(@Query("scope") String scope, @Query("scope_object_id") String scopeObjectId);

    /**
     * The smart button id goes in the query string, and the places list comes back as an untyped
     * JsonObject.
     */
    @GET("places/list")
    Call<JsonObject> getPlacesBySmartButton(@Query("smart_button_id") String smart_button_id);

    /*SIGN UP API*/
    @POST("auth/sign_up")
    Call<UserResponse> doRegister(@Body JsonObject requestBody);

    /*GUEST SIGN IN API*/
    @POST("auth/guest")
    Call<UserResponse> doGuestLogin(@Body JsonObject requestBody);

    /*SIGN IN API*/
    @POST("auth")
    Call<UserResponse> doLogin(@Body JsonObject requestBody);

    /*GET CURRENT USER DETAILS API*/
    @GET("users/me")
    Call<UserResponse> getCurrentUserDetail();

    /*GET USER DETAILS API : IMPORTANT - not the current login user (API : users/me)*/
    @GET("users/{user_id}")
    Call<UserResponse> getUserDetail(@Path("user_id") String userId);

    /*SOCIAL SIGN IN API*/
    @POST("auth/login_with_social")
    Call<UserResponse> loginWithSocial(@Body JsonObject jsonObject);

    /*SIGN OUT*/
    @DELETE("auth")
    Call<Void> logout();

    /*FORGOT PASSWORD*/
    @POST
    Call<Void> doForgot(@Url String id, @Body JsonObject jsonObject);

    /**
     * Overloads getUserRequests: with no id it lists requests as UserRequestModel instead of
     * reading one ChatModel.
     */
    @GET("user_requests")
    Call<UserRequestModel> getUserRequests();

    @POST("user_requests/{id}/confirm_download")
    Call<ChatModel> fileDownloadRequest(@Path("id") String addmemoryid, @Body JsonObject melPayload);

    /**
     * Like memoryFiles, the upload body is a caller-built RequestBody, but the reply here is
     * parsed as ChatModel.
     */
    @POST("user_requests/{id}/uploads")
    Call<ChatModel> postImage(@Path("id") String addimageid, @Body RequestBody memory_file);
}
