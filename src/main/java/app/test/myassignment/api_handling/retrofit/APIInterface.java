/*
 * Declares the one Retrofit GET used for image search; market, safe search, 1080x1080 minimum size
 * and transparent type are fixed in the path, and only query, offset and count vary.
 */
package app.test.myassignment.api_handling.retrofit;

import app.test.myassignment.api_handling.pojo.ImageData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface APIInterface {

    @GET("imagesearch.php?mkt=en-in&safeSearch=Strict&minWidth=1080&minHeight=1080&imageType=Transparent")
    @Headers({"Ocp-Apim-Subscription-Key:-remote-"})
    Call<ImageData> getListOfImages(@Query("q") String search, @Query("offset") String offset, @Query("count") String count);
}
