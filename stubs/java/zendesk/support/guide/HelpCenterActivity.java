/*
 * Stand-in for the Zendesk support SDK: its help-desk service can't be had here. It keeps the
 * settings and identity it is given, and the help center is a plain screen naming the articles
 * asked for.
 */
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Arrays;

public class HelpCenterActivity extends Activity {
    public static final String EXTRA_CATEGORY_IDS = "category_ids";
    public static final String EXTRA_SECTION_IDS = "section_ids";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long[] categories = getIntent().getLongArrayExtra(EXTRA_CATEGORY_IDS);
        long[] sections = getIntent().getLongArrayExtra(EXTRA_SECTION_IDS);
        TextView text = new TextView(this);
        text.setText(categories != null ? "Help center, categories " + Arrays.toString(categories)
                : sections != null ? "Help center, sections " + Arrays.toString(sections) : "Help center");
        setContentView(text);
    }

    public static class Builder {
        private final Intent intent = new Intent();

        public Builder withArticlesForCategoryIds(long... ids) {
            intent.putExtra(EXTRA_CATEGORY_IDS, ids);
            return this;
        }

        public Builder withArticlesForSectionIds(long... ids) {
            intent.putExtra(EXTRA_SECTION_IDS, ids);
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(intent).setClass(context, HelpCenterActivity.class));
        }
    }
}
