/*
 * Runs an image search through a Retrofit call and turns the asynchronous outcome into listener
 * callbacks. A non-empty result list goes to onApiSuccess, while empty bodies, exceptions, network
 * failures and cancellations each become onApiFailure with a string resource message. The latest
 * started call is kept in a field so cancelRequest can stop it, which means imageSearchAPI must
 * run first.
 */
package app.test.myassignment.api_handling.api_call;

import android.content.Context;

import app.test.myassignment.R;
import app.test.myassignment.api_handling.pojo.ImageData;
import app.test.myassignment.api_handling.retrofit.APIInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageSearchAPI implements ImageApiInterface {

    /**
     * Null until the first search, so cancelRequest does nothing before then.
     */
    Call<ImageData> call;

    @Override
    public void cancelRequest(Context mContext, final onApiFinishedListener listener) {
        if (call != null) {
            // Skipping an already cancelled call keeps a repeated cancel from reporting
            // call_cancelled twice.
            if (!call.isCanceled()) {
                call.cancel();
                if (listener != null)
                    listener.onApiFailure(mContext.getString(R.string.call_cancelled));
            }
        }
    }

    @Override
    public void imageSearchAPI(final Context mContext, final String searchTerm, final int offset, final int count, final onApiFinishedListener listener, APIInterface apiInterface, Call<ImageData> call) {
        this.call = call;
        // Offset and count are sent as decimal strings; offset 20 and count 10 become "20" and
        // "10".
        this.call = apiInterface.getListOfImages(searchTerm, offset + "", count + "");

        this.call.enqueue(new Callback<ImageData>() {
            @Override
            public void onResponse(Call<ImageData> call, Response<ImageData> response) {
                try {
                    // A body whose value list is null or empty counts as no data rather than
                    // success.
                    if (response.body() != null && response.body().getValue() != null && !response.body().getValue().isEmpty()) {
                        if (listener != null)
                            listener.onApiSuccess(response.body(), searchTerm);
                    }
                    else {
                        if (listener != null)
                            listener.onApiFailure(mContext.getString(R.string.no_data));
                    }
                } catch (Exception e) {
                    // Exceptions from reading the body or from the success callback itself end up
                    // here as a response error.
                    e.printStackTrace();
                    if (listener != null)
                        listener.onApiFailure(mContext.getString(R.string.response_error));
                }
            }

            @Override
            public void onFailure(Call<ImageData> call, Throwable t) {
                // Retrofit also routes cancelled calls here; cancelRequest has already reported
                // those.
                if (listener != null && !call.isCanceled())
                    listener.onApiFailure(mContext.getString(R.string.api_failure));
            }
        });
    }
}
