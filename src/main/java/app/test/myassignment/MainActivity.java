/*
 * Builds its Retrofit client in onCreate from the base URL stored under the image_search_url key
 * of the app's manifest metadata, and passes that client to ImageSearchAPI on every search. The
 * search box's editor action starts a search, and the reply comes back through the
 * onApiFinishedListener callbacks. Those callbacks replace the images list on the UI thread and
 * refresh an adapter that binds straight from that list into a three-column grid. Each bound cell
 * fetches its thumbnail on its own background thread, and a tap finishes the activity with the
 * image's content URL.
 */
package app.test.myassignment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.test.myassignment.api_handling.api_call.ImageApiInterface;
import app.test.myassignment.api_handling.api_call.ImageSearchAPI;
import app.test.myassignment.api_handling.pojo.ImageData;
import app.test.myassignment.api_handling.retrofit.APIInterface;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The web image search screen: a term typed in edt_search_term is searched, the images found show
 * as thumbnails, and tapping one returns its URL as the result's data.
 */
public class MainActivity extends Activity implements ImageApiInterface.onApiFinishedListener {
    /**
     * Every request asks for offset 0 and this count, so only the first 30 results of a term are
     * ever shown.
     */
    private static final int PAGE_SIZE = 30;

    private final ImageSearchAPI imageSearchAPI = new ImageSearchAPI();
    /**
     * The adapter's only data source; it is changed only inside runOnUiThread blocks, so the
     * adapter reads it on the same thread that changes it.
     */
    private final List<ImageData.Value> images = new ArrayList<>();
    private APIInterface apiInterface;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Without the metadata lookup there is no client, so a missing package is turned into an
        // IllegalStateException rather than leaving apiInterface null for later searches.
        try {
            String baseUrl = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("image_search_url");
            apiInterface = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(APIInterface.class);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }

        EditText searchTerm = findViewById(R.id.edt_search_term);
        searchTerm.setOnEditorActionListener((view, actionId, event) -> {
            // IME actions usually arrive with a null event, hence the null check; returning true
            // consumes the key so the keyboard does not also handle Enter.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search(view.getText().toString());
                return true;
            }
            return false;
        });

        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass just wraps
                // the inflated image_card view.
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.image_card, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ImageData.Value image = images.get(position);
                ImageView cardImage = holder.itemView.findViewById(R.id.card_image);
                // Recycled cells keep their old bitmap, so it is cleared and the cell is tagged
                // with the new URL. A late download for an earlier URL is then dropped: a cell
                // bound to A and rebound to B has tag B when A arrives, so A is not shown.
                cardImage.setImageDrawable(null);
                cardImage.setTag(image.getThumbnailUrl());
                loadThumbnail(cardImage, image.getThumbnailUrl());
                // Set on every bind so the listener captures the image now at this position, not
                // the one the recycled view held before.
                holder.itemView.setOnClickListener(v -> pick(image));
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
    }

    /** An empty term searches nothing; a running search is cancelled before a new one. */
    void search(String term) {
        // Whitespace-only terms such as "  " return before any request; the trimmed term is what
        // gets sent.
        if (term.trim().isEmpty()) {
            return;
        }
        imageSearchAPI.cancelRequest(this, null);
        imageSearchAPI.imageSearchAPI(this, term.trim(), 0, PAGE_SIZE, this, apiInterface, null);
    }

    private void pick(ImageData.Value image) {
        // The caller reads the full-size image URL back through getData() of the result intent.
        setResult(RESULT_OK, new Intent().setData(Uri.parse(image.getContentUrl())));
        finish();
    }

    private void loadThumbnail(ImageView view, String url) {
        // Network reads cannot run on the main thread on Android, so each bind starts its own
        // thread for the download.
        new Thread(() -> {
            try (InputStream stream = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // decodeStream gives null for data it cannot decode, which then leaves the cell
                // empty; the tag check has to run on the UI thread, where rebinding changes the
                // tag.
                runOnUiThread(() -> {
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // A failed download only prints the stack trace, and the cell stays blank.
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onApiSuccess(ImageData resp, String searchTerm) {
        // Posting to the UI thread keeps the list change and notifyDataSetChanged on the
        // RecyclerView's thread, whichever thread delivers the callback.
        runOnUiThread(() -> {
            images.clear();
            // The list is replaced rather than appended to, so each search shows only its own
            // results.
            images.addAll(resp.getValue());
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onApiFailure(String errorMsg) {
        runOnUiThread(() -> {
            // A failed search also empties the grid, so results of an earlier term do not stay
            // under the error toast.
            images.clear();
            adapter.notifyDataSetChanged();
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        });
    }
}
