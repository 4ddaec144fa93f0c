/*
 * Shows a title and a long text passed in the intent on their own page with a back button. The
 * two-argument opener passes a null title, and a null title leaves the layout's own title text in
 * place.
 */
package com.obletec.cmlearning.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;

/**
 * Shows a whole text (a topic or a notice) that a list shows cut short, under its title.
 */
public class ShowFullContentActivity extends AbstractActivity {

    public static void showFullContentActivity(Context context, String content) {
        showFullContentActivity(context, null, content);
    }

    /**
     * Both extras are put even when null, and getStringExtra then returns null on the receiving
     * side.
     */
    public static void showFullContentActivity(Context context, String title, String content) {
        Intent intent = new Intent(context, ShowFullContentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_full_content);
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String title = getIntent().getStringExtra("title");
        // This check is needed because setText(null) would blank the layout's default title.
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
    }
}
