/*
 * Builds one Retrofit client for the current base URL and exposes one method per ApiService
 * endpoint, each starting its call asynchronously. getInstance hands out the shared instance and
 * rebuilds it whenever AppController reports a different base URL; destructor drops it, so the
 * next getInstance builds a fresh one. Each wrapper takes the caller's MyCallback, which Retrofit
 * invokes later on the main thread with the answer or the failure. Nothing is returned, so callers
 * learn the outcome only through that callback.
 */
package retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import activity.userprofile.EditProfile;
import activity.userprofile.OtpLogin;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import unnamed.EndorseStrengthRequest;
import unnamed.RewardRequest;
import unnamed.StepsResponse;
import utils.AppController;

/**
 * Sends every server request with Retrofit to the base URL and hands the answer to the caller's MyCallback.
 */
public class RestService {
    /**
     * Shared by all callers; it is replaced only by getInstance and cleared only by destructor.
     */
    private static RestService instance;

    /**
     * Kept so getInstance can tell when the configured base URL has changed.
     */
    private final String baseUrl;
    private final ApiService api;

    private RestService(String baseUrl) {
        this.baseUrl = baseUrl;
        // Gson converts request bodies and answers. Callbacks are posted to the main looper, so
        // MyCallback can touch views directly. Retrofit rejects a base URL whose path does not end
        // in a slash by throwing from this builder.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        // Retrofit generates the ApiService implementation from its annotations.
        api = retrofit.create(ApiService.class);
    }

    public static RestService getInstance(Context context) {
        // Read on every call: if it differs from the URL the current instance was built with, a
        // new client replaces the old one before the request is made.
        String baseUrl = AppController.getInstance().getBaseUrl();
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new RestService(baseUrl);
        }
        return instance;
    }

    public static void destructor() {
        // The next getInstance call builds a new client.
        instance = null;
    }

    @SuppressWarnings("unchecked")
    private static <T> void enqueue(Call<T> call, Callback<?> callback) {
        // enqueue runs the request off the calling thread and returns at once. A Call can be
        // enqueued only once, which is why each wrapper asks the api for a fresh one.
        call.enqueue((Callback<T>) callback);
    }

    public void login(HashMap<String, String> headers, HashMap<String, String> credentials, MyCallback<?> callback) {
        // The HashMap arguments fit ApiService's Map parameters unchanged.
        enqueue(api.login(headers, credentials), callback);
    }

    public void logoutUser(String authorization, MyCallback<?> callback) {
        enqueue(api.logoutUser(authorization), callback);
    }

    /**
     * The params map becomes the JSON body of the registration POST.
     */
    public void registerUser(String authorization, HashMap<String, String> params, MyCallback<?> callback) {
        enqueue(api.registerUser(authorization, params), callback);
    }

    public void getCompanyList(String authorization, String appName, MyCallback<?> callback) {
        enqueue(api.getCompanyList(authorization, appName), callback);
    }

    /**
     * companyPk is boxed, so it is passed through to the path as given.
     */
    public void getBranchList(String authorization, Integer companyPk, MyCallback<?> callback) {
        enqueue(api.getBranchList(authorization, companyPk), callback);
    }

    public void verifyOTP(HashMap<String, String> headers, OtpLogin.OtpRequest request, MyCallback<?> callback) {
        enqueue(api.verifyOTP(headers, request), callback);
    }

    public void resendOTP(HashMap<String, String> headers, OtpLogin.OtpRequest request, MyCallback<?> callback) {
        enqueue(api.resendOTP(headers, request), callback);
    }

    public void changePassword(HashMap<String, String> headers, HashMap<String, String> params, MyCallback<?> callback) {
        enqueue(api.changePassword(headers, params), callback);
    }

    /**
     * userId goes into the path as text, not as a number.
     */
    public void getUserProfile(HashMap<String, String> headers, String userId, MyCallback<?> callback) {
        enqueue(api.getUserProfile(headers, userId), callback);
    }

    public void editProfileWithoutImage(HashMap<String, String> headers, EditProfile.ProfileRequest request, MyCallback<?> callback) {
        enqueue(api.editProfileWithoutImage(headers, request), callback);
    }

    /**
     * Overload for callers that hold only the Authorization value rather than a header map.
     */
    public void editProfileWithoutImage(String authorization, EditProfile.ProfileRequest request, MyCallback<?> callback) {
        enqueue(api.editProfileWithoutImage(authorization, request), callback);
    }

    /**
     * The multipart Part is built by the caller; this method only forwards it.
     */
    public void editProfile(HashMap<String, String> headers, MultipartBody.Part profilePic, MyCallback<?> callback) {
        enqueue(api.editProfile(headers, profilePic), callback);
    }

    public void getOrganizations(HashMap<String, String> headers, MyCallback<?> callback) {
        enqueue(api.getOrganizations(headers), callback);
    }

    public void getDepartmentsOfOrg(HashMap<String, String> headers, String organizationPk, MyCallback<?> callback) {
        enqueue(api.getDepartmentsOfOrg(headers, organizationPk), callback);
    }

    public void getDepartments(HashMap<String, String> headers, MyCallback<?> callback) {
        enqueue(api.getDepartments(headers), callback);
    }

    /**
     * url is the whole request address, not a path fragment, so paging and search terms must
     * already be in it.
     */
    public void searchP2PUsers(HashMap<String, String> headers, String url, MyCallback<?> callback) {
        enqueue(api.searchP2PUsers(headers, url), callback);
    }

    public void getDepartmentUsers(HashMap<String, String> headers, String url, MyCallback<?> callback) {
        enqueue(api.getDepartmentUsers(headers, url), callback);
    }

    public void getP2PUsersList(HashMap<String, String> headers, String url, MyCallback<?> callback) {
        enqueue(api.getP2PUsersList(headers, url), callback);
    }

    public void getCustomerSupport(String authorization, MyCallback<?> callback) {
        enqueue(api.getCustomerSupport(authorization), callback);
    }

    public void referral(HashMap<String, String> headers, HashMap<String, String> data, MyCallback<?> callback) {
        enqueue(api.referral(headers, data), callback);
    }

    public void referSomeone(String authorization, HashMap<String, String> params, MyCallback<?> callback) {
        enqueue(api.referSomeone(authorization, params), callback);
    }

    public void registerGCM(HashMap<String, String> headers, HashMap<String, String> params, MyCallback<?> callback) {
        enqueue(api.registerGCM(headers, params), callback);
    }

    /**
     * Starts device registration without a MyCallback: a successful answer is ignored and a
     * failure is only printed, so the caller never learns the outcome.
     */
    public void registerGCMByFCMService(String authorization, HashMap<String, String> params) {
        api.registerGCM(authorization, params).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public void getNotifications(HashMap<String, String> headers, String url, MyCallback<?> callback) {
        enqueue(api.getNotifications(headers, url), callback);
    }

    public void getNotificationCount(HashMap<String, String> headers, MyCallback<?> callback) {
        enqueue(api.getNotificationCount(headers), callback);
    }

    /**
     * pk is placed in the path of the read-marking POST.
     */
    public void markNotificationAsRead(HashMap<String, String> headers, String pk, MyCallback<?> callback) {
        enqueue(api.markNotificationAsRead(headers, pk), callback);
    }

    public void deleteNotification(HashMap<String, String> headers, String pk, MyCallback<?> callback) {
        enqueue(api.deleteNotification(headers, pk), callback);
    }

    public void getDashboardData(HashMap<String, String> headers, MyCallback<?> callback) {
        enqueue(api.getDashboardData(headers), callback);
    }

    public void getWhatsHappening(HashMap<String, String> headers, MyCallback<?> callback) {
        enqueue(api.getWhatsHappening(headers), callback);
    }

    /**
     * Sent with neither an Authorization header nor a header map.
     */
    public void getWorkID(String url, MyCallback<?> callback) {
        enqueue(api.getWorkID(url), callback);
    }

    public void getEvents(String authorization, String url, MyCallback<?> callback) {
        enqueue(api.getEvents(authorization, url), callback);
    }

    public void getAnnouncements(String authorization, String url, MyCallback<?> callback) {
        enqueue(api.getAnnouncements(authorization, url), callback);
    }

    public void getGreetings(String authorization, String url, MyCallback<?> callback) {
        enqueue(api.getGreetings(authorization, url), callback);
    }

    /**
     * Header-map twin of the getGreetings above; both reach the same caller-given URL.
     */
    public void getGreetings(HashMap<String, String> headers, String url, MyCallback<?> callback) {
        enqueue(api.getGreetings(headers, url), callback);
    }

    public void getHistoryDetails(HashMap<String, String> headers, String url, MyCallback<?> callback) {
        enqueue(api.getHistoryDetails(headers, url), callback);
    }

    public void getTotalPointsSummary(HashMap<String, String> headers, MyCallback<?> callback) {
        enqueue(api.getTotalPointsSummary(headers), callback);
    }

    /**
     * Authorization-only twin of the points summary call.
     */
    public void getTotalPointsSummary(String authorization, MyCallback<?> callback) {
        enqueue(api.getTotalPointsSummary(authorization), callback);
    }

    public void getRewards(String authorization, String url, MyCallback<?> callback) {
        enqueue(api.getRewards(authorization, url), callback);
    }

    public void getRewardDetail(HashMap<String, String> headers, String url, MyCallback<?> callback) {
        enqueue(api.getRewardDetail(headers, url), callback);
    }

    /**
     * type becomes the type query parameter of the categories request.
     */
    public void getRewardCategories(HashMap<String, String> headers, String type, MyCallback<?> callback) {
        enqueue(api.getRewardCategories(headers, type), callback);
    }

    /**
     * The RewardRequest is sent as the JSON body of the redemption POST.
     */
    public void redeemReward(String authorization, RewardRequest request, MyCallback<?> callback) {
        enqueue(api.redeemReward(authorization, request), callback);
    }

    public void getAppreciateStrengths(String authorization, MyCallback<?> callback) {
        enqueue(api.getAppreciateStrengths(authorization), callback);
    }

    public void getP2PUserStrengths(HashMap<String, String> headers, MyCallback<?> callback) {
        enqueue(api.getP2PUserStrengths(headers), callback);
    }

    public void getAppreciationMessages(HashMap<String, String> headers, String url, MyCallback<?> callback) {
        enqueue(api.getAppreciationMessages(headers, url), callback);
    }

    public void endorseStrength(HashMap<String, String> headers, EndorseStrengthRequest request, MyCallback<?> callback) {
        enqueue(api.endorseStrength(headers, request), callback);
    }

    public void getLeaderboardFilters(HashMap<String, String> headers, MyCallback<?> callback) {
        enqueue(api.getLeaderboardFilters(headers), callback);
    }

    public void getLeaderboard(HashMap<String, String> headers, MyCallback<?> callback) {
        enqueue(api.getLeaderboard(headers), callback);
    }

    /**
     * categoryPk is a primitive int, so this call always sends a category filter.
     */
    public void getFilteredLeaderboard(HashMap<String, String> headers, int categoryPk, MyCallback<?> callback) {
        enqueue(api.getFilteredLeaderboard(headers, categoryPk), callback);
    }

    /**
     * Each entry becomes a query parameter of the department details request.
     */
    public void getDepartmentDetails(HashMap<String, String> headers, HashMap<String, Integer> params, MyCallback<?> callback) {
        enqueue(api.getDepartmentDetails(headers, params), callback);
    }

    public void getHODDepartments(HashMap<String, String> headers, String url, MyCallback<?> callback) {
        enqueue(api.getHODDepartments(headers, url), callback);
    }

    public void getHODBarGraphData(HashMap<String, String> headers, String url, MyCallback<?> callback) {
        enqueue(api.getHODBarGraphData(headers, url), callback);
    }

    public void checkConnectedService(HashMap<String, String> headers, MyCallback<?> callback) {
        enqueue(api.checkConnectedService(headers), callback);
    }

    /**
     * serviceName is placed in the disconnect path.
     */
    public void disconnectService(HashMap<String, String> headers, String serviceName, MyCallback<?> callback) {
        enqueue(api.disconnectService(headers, serviceName), callback);
    }

    public void sendAuthCode(HashMap<String, String> headers, String url, MyCallback<?> callback) {
        enqueue(api.sendAuthCode(headers, url), callback);
    }

    /**
     * The StepsResponse is posted as the JSON body.
     */
    public void postSteps(HashMap<String, String> headers, StepsResponse steps, MyCallback<?> callback) {
        enqueue(api.postSteps(headers, steps), callback);
    }

    /**
     * Takes a plain Map for the form parts, unlike the HashMap parameters elsewhere, plus a single
     * image part.
     */
    public void uploadReceipts(String authorization, Map<String, RequestBody> params, MultipartBody.Part img, MyCallback<?> callback) {
        enqueue(api.uploadReceipts(authorization, params, img), callback);
    }

    public void getReceipts(HashMap<String, String> headers, MyCallback<?> callback) {
        enqueue(api.getReceipts(headers), callback);
    }

    public void getFacilitiesByCategory(HashMap<String, String> headers, String url, MyCallback<?> callback) {
        enqueue(api.getFacilitiesByCategory(headers, url), callback);
    }

    /**
     * facilityPk is placed in the facility details path.
     */
    public void getFacilityDetails(HashMap<String, String> headers, String facilityPk, MyCallback<?> callback) {
        enqueue(api.getFacilityDetails(headers, facilityPk), callback);
    }

    public void checkIntoFacility(HashMap<String, String> headers, HashMap<String, String> params, MyCallback<?> callback) {
        enqueue(api.checkIntoFacility(headers, params), callback);
    }

    /**
     * eventId is placed in the event details path.
     */
    public void getEventDetails(HashMap<String, String> headers, String eventId, MyCallback<?> callback) {
        enqueue(api.getEventDetails(headers, eventId), callback);
    }

    /**
     * Categories come back as a JSON array, which the callback receives as a JsonArray.
     */
    public void getFacilityCategories(HashMap<String, String> headers, MyCallback<?> callback) {
        enqueue(api.getFacilityCategories(headers), callback);
    }
}
