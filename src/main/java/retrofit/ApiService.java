/*
 * Declares each server endpoint as a Retrofit method, and RestService turns these into live calls.
 * Annotations fix the HTTP verb and a path relative to the base URL, while @Url methods take the
 * whole address from the caller instead. Headers come either as a single Authorization value or as
 * a full header map, and some endpoints are declared both ways under one name. Gson converts the
 * bodies and answers, so each declared return type is the shape the answer is parsed into.
 */
package retrofit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import activity.userprofile.EditProfile;
import activity.userprofile.OtpLogin;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import unnamed.AppreciationMessages;
import unnamed.AppreciationSummary;
import unnamed.BranchListResponse;
import unnamed.ChartSeries;
import unnamed.CompanyListResponse;
import unnamed.DepartmentGroup;
import unnamed.EndorseStrengthRequest;
import unnamed.PagedUserResponse;
import unnamed.PerformanceData;
import unnamed.ReceiptListResponse;
import unnamed.RewardRequest;
import unnamed.RewardsProfile;
import unnamed.StepsResponse;
import unnamed.UserProfile;

/**
 * The server's REST paths, relative to the base URL.
 */
public interface ApiService {

    /**
     * Gson serialises the credentials map into a JSON object body; the answer is read as a
     * JsonObject, which LoginActivity reparses.
     */
    @POST("profiles/api/login/")
    Call<JsonObject> login(@HeaderMap Map<String, String> headers, @Body Map<String, String> credentials);

    /**
     * Logout sends no body, only the Authorization header.
     */
    @POST("profiles/api/logout/")
    Call<JsonElement> logoutUser(@Header("Authorization") String authorization);

    @POST("profiles/api/register/")
    Call<JsonElement> registerUser(@Header("Authorization") String authorization, @Body Map<String, String> params);

    /**
     * appName is appended as the app query parameter; Retrofit leaves the parameter out when the
     * value is null.
     */
    @GET("profiles/api/companies/")
    Call<CompanyListResponse> getCompanyList(@Header("Authorization") String authorization, @Query("app") String appName);

    /**
     * companyPk fills {pk}; for example, 12 gives profiles/api/companies/12/branches/.
     */
    @GET("profiles/api/companies/{pk}/branches/")
    Call<BranchListResponse> getBranchList(@Header("Authorization") String authorization, @Path("pk") Integer companyPk);

    /**
     * Verify and resend take the same request type and differ only in path.
     */
    @POST("profiles/api/otp/verify/")
    Call<JsonElement> verifyOTP(@HeaderMap Map<String, String> headers, @Body OtpLogin.OtpRequest request);

    @POST("profiles/api/otp/resend/")
    Call<JsonElement> resendOTP(@HeaderMap Map<String, String> headers, @Body OtpLogin.OtpRequest request);

    @POST("profiles/api/change_password/")
    Call<JsonElement> changePassword(@HeaderMap Map<String, String> headers, @Body Map<String, String> params);

    @GET("profiles/api/users/{user}/")
    Call<UserProfile> getUserProfile(@HeaderMap Map<String, String> headers, @Path("user") String userId);

    /**
     * Both overloads hit the same PATCH path with a JSON body; they differ only in how the headers
     * are supplied.
     */
    @PATCH("profiles/api/users/current/")
    Call<JsonObject> editProfileWithoutImage(@HeaderMap Map<String, String> headers, @Body EditProfile.ProfileRequest request);

    @PATCH("profiles/api/users/current/")
    Call<JsonObject> editProfileWithoutImage(@Header("Authorization") String authorization, @Body EditProfile.ProfileRequest request);

    /**
     * Multipart form of the same PATCH: the picture travels as a single part, and no JSON body is
     * sent.
     */
    @Multipart
    @PATCH("profiles/api/users/current/")
    Call<JsonObject> editProfile(@HeaderMap Map<String, String> headers, @Part MultipartBody.Part profilePic);

    @GET("profiles/api/organizations/")
    Call<JsonObject> getOrganizations(@HeaderMap Map<String, String> headers);

    @GET("profiles/api/organizations/{pk}/departments/")
    Call<JsonObject> getDepartmentsOfOrg(@HeaderMap Map<String, String> headers, @Path("pk") String organizationPk);

    @GET("profiles/api/departments/")
    Call<JsonObject> getDepartments(@HeaderMap Map<String, String> headers);

    /**
     * These take the full address, so paging or search parameters ride in the URL string itself; a
     * relative string is resolved against the base URL, and an absolute one replaces it.
     */
    @GET
    Call<PagedUserResponse> searchP2PUsers(@HeaderMap Map<String, String> headers, @Url String url);

    @GET
    Call<PagedUserResponse> getDepartmentUsers(@HeaderMap Map<String, String> headers, @Url String url);

    @GET
    Call<PagedUserResponse> getP2PUsersList(@HeaderMap Map<String, String> headers, @Url String url);

    @GET("profiles/api/customer_support/")
    Call<JsonObject> getCustomerSupport(@Header("Authorization") String authorization);

    /**
     * referral and referSomeone post to the same path; they differ only in header form and
     * parameter name.
     */
    @POST("referrals/api/referrals/")
    Call<JsonElement> referral(@HeaderMap Map<String, String> headers, @Body Map<String, String> data);

    @POST("referrals/api/referrals/")
    Call<JsonElement> referSomeone(@Header("Authorization") String authorization, @Body Map<String, String> params);

    /**
     * Device registration is also declared with both header forms under one name.
     */
    @POST("push_notifications/api/devices/")
    Call<JsonElement> registerGCM(@HeaderMap Map<String, String> headers, @Body Map<String, String> params);

    @POST("push_notifications/api/devices/")
    Call<JsonElement> registerGCM(@Header("Authorization") String authorization, @Body Map<String, String> params);

    /**
     * The notification list is paged through caller-built URLs, while the count below uses a fixed
     * path.
     */
    @GET
    Call<JsonObject> getNotifications(@HeaderMap Map<String, String> headers, @Url String url);

    @GET("push_notifications/api/notifications/count/")
    Call<JsonObject> getNotificationCount(@HeaderMap Map<String, String> headers);

    /**
     * pk fills the path segment; Retrofit URL-encodes path values by default.
     */
    @POST("push_notifications/api/notifications/{pk}/read/")
    Call<JsonElement> markNotificationAsRead(@HeaderMap Map<String, String> headers, @Path("pk") String pk);

    /**
     * A DELETE request with no body.
     */
    @DELETE("push_notifications/api/notifications/{pk}/")
    Call<JsonElement> deleteNotification(@HeaderMap Map<String, String> headers, @Path("pk") String pk);

    @GET("dashboard/api/dashboard/")
    Call<RewardsProfile> getDashboardData(@HeaderMap Map<String, String> headers);

    @GET("dashboard/api/whats_on/")
    Call<JsonObject> getWhatsHappening(@HeaderMap Map<String, String> headers);

    /**
     * The only endpoint here that is sent with no header parameter at all.
     */
    @GET
    Call<JsonObject> getWorkID(@Url String url);

    /**
     * Events, announcements and greetings answer with JSON arrays, not objects.
     */
    @GET
    Call<JsonArray> getEvents(@Header("Authorization") String authorization, @Url String url);

    @GET
    Call<JsonArray> getAnnouncements(@Header("Authorization") String authorization, @Url String url);

    @GET
    Call<JsonArray> getGreetings(@Header("Authorization") String authorization, @Url String url);

    @GET
    Call<JsonArray> getGreetings(@HeaderMap Map<String, String> headers, @Url String url);

    @GET
    Call<JsonArray> getHistoryDetails(@HeaderMap Map<String, String> headers, @Url String url);

    @GET("finance/api/points_summary/")
    Call<JsonObject> getTotalPointsSummary(@HeaderMap Map<String, String> headers);

    @GET("finance/api/points_summary/")
    Call<JsonObject> getTotalPointsSummary(@Header("Authorization") String authorization);

    @GET
    Call<JsonObject> getRewards(@Header("Authorization") String authorization, @Url String url);

    @GET
    Call<JsonObject> getRewardDetail(@HeaderMap Map<String, String> headers, @Url String url);

    /**
     * type is sent as the type query parameter.
     */
    @GET("rewards/api/categories/")
    Call<JsonArray> getRewardCategories(@HeaderMap Map<String, String> headers, @Query("type") String type);

    /**
     * Gson serialises the RewardRequest into the JSON body.
     */
    @POST("rewards/api/redemptions/")
    Call<JsonObject> redeemReward(@Header("Authorization") String authorization, @Body RewardRequest request);

    @GET("p2p/api/strengths/")
    Call<JsonObject> getAppreciateStrengths(@Header("Authorization") String authorization);

    @GET("p2p/api/appreciation_summary/")
    Call<AppreciationSummary> getP2PUserStrengths(@HeaderMap Map<String, String> headers);

    @GET
    Call<AppreciationMessages> getAppreciationMessages(@HeaderMap Map<String, String> headers, @Url String url);

    /**
     * Gson serialises the EndorseStrengthRequest into the JSON body.
     */
    @POST("p2p/api/endorsements/")
    Call<JsonElement> endorseStrength(@HeaderMap Map<String, String> headers, @Body EndorseStrengthRequest request);

    @GET("leaderboard/api/point_categories/")
    Call<JsonArray> getLeaderboardFilters(@HeaderMap Map<String, String> headers);

    @GET("leaderboard/api/leaderboard/")
    Call<JsonObject> getLeaderboard(@HeaderMap Map<String, String> headers);

    /**
     * Same path as getLeaderboard with a category query added; for example, 5 gives ?category=5.
     */
    @GET("leaderboard/api/leaderboard/")
    Call<JsonObject> getFilteredLeaderboard(@HeaderMap Map<String, String> headers, @Query("category") int categoryPk);

    /**
     * Each map entry becomes a query pair; Retrofit rejects a null key or value.
     */
    @GET("performance/api/department_details/")
    Call<PerformanceData> getDepartmentDetails(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Integer> params);

    @GET
    Call<DepartmentGroup> getHODDepartments(@HeaderMap Map<String, String> headers, @Url String url);

    /**
     * A top-level JSON array parsed straight into a list of ChartSeries.
     */
    @GET
    Call<List<ChartSeries>> getHODBarGraphData(@HeaderMap Map<String, String> headers, @Url String url);

    @GET("trackers/api/connected_services/")
    Call<JsonObject> checkConnectedService(@HeaderMap Map<String, String> headers);

    /**
     * serviceName fills {service} in the disconnect path.
     */
    @POST("trackers/api/services/{service}/disconnect/")
    Call<JsonElement> disconnectService(@HeaderMap Map<String, String> headers, @Path("service") String serviceName);

    @GET
    Call<JsonElement> sendAuthCode(@HeaderMap Map<String, String> headers, @Url String url);

    /**
     * The StepsResponse object is serialised by Gson as the POST body.
     */
    @POST("trackers/api/steps/")
    Call<JsonElement> postSteps(@HeaderMap Map<String, String> headers, @Body StepsResponse steps);

    /**
     * Each PartMap entry is sent as a form part named by its key, followed by the single image
     * part.
     */
    @Multipart
    @POST("receipts/api/receipts/")
    Call<JsonElement> uploadReceipts(@Header("Authorization") String authorization, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part img);

    @GET("receipts/api/receipts/")
    Call<ReceiptListResponse> getReceipts(@HeaderMap Map<String, String> headers);

    @GET
    Call<JsonObject> getFacilitiesByCategory(@HeaderMap Map<String, String> headers, @Url String url);

    /**
     * facilityPk fills {pk} in the facility path.
     */
    @GET("facilities/api/facilities/{pk}/")
    Call<JsonObject> getFacilityDetails(@HeaderMap Map<String, String> headers, @Path("pk") String facilityPk);

    @POST("facilities/api/checkins/")
    Call<JsonElement> checkIntoFacility(@HeaderMap Map<String, String> headers, @Body Map<String, String> params);

    /**
     * eventId fills {id} in the event path.
     */
    @GET("events/api/events/{id}/")
    Call<JsonObject> getEventDetails(@HeaderMap Map<String, String> headers, @Path("id") String eventId);

    @GET("facilities/api/categories/")
    Call<JsonArray> getFacilityCategories(@HeaderMap Map<String, String> headers);
}
