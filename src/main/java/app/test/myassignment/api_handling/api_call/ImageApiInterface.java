/*
 * Defines how one image search is started and cancelled, with the outcome delivered later to a
 * listener as either the response data or a failure message.
 */
package app.test.myassignment.api_handling.api_call;

import android.content.Context;

import app.test.myassignment.api_handling.pojo.ImageData;
import app.test.myassignment.api_handling.retrofit.APIInterface;

import retrofit2.Call;

public interface ImageApiInterface {

    void imageSearchAPI(final Context mContext, final String searchTerm, final int pageNumber, final int pageSize, final onApiFinishedListener listener, APIInterface apiInterface, Call<ImageData> call);

    void cancelRequest(final Context mContext, final onApiFinishedListener listener);

    interface onApiFinishedListener {

        /**
         * The search term is passed back with the data so the receiver knows which search produced
         * it.
         */
        void onApiSuccess(ImageData resp, String searchTerm);

        void onApiFailure(String errorMsg);
    }
}
