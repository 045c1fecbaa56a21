/*
 * Receives the result of a request, success or failure, tagged with the mode that started it.
 */
package retrofit;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants;

public interface RestCallback<T> {
    void onSuccess(Response<T> response, Constants.RequestType mode);
    void onFailure(Call<T> call, Throwable t, Constants.RequestType mode);
}
