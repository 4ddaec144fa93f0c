package com.obletec.cmlearning.util;

import android.content.Context;
import android.net.Uri;

import com.obletec.cmlearning.ui.group.CommentDetailActivity;
import com.obletec.cmlearning.ui.group.TopicDetailActivity;

public class CMSchemeUtil {
    public static final String TAG = CMSchemeUtil.class.getSimpleName();

    public static final String SCHEME_CMLEARNING = "CMLearning";

    public static final String PATH_SHOWTOPIC = "showtopic";
    public static final String PATH_SHOWCOMMENT = "showcomment";

    public static void handleHref(Context context, String href) {
        final Uri uri = Uri.parse(href);
        // The scheme must match exactly, including case.
        if (!SCHEME_CMLEARNING.equals(uri.getScheme())) {
            return;
        }

        try {
            if (PATH_SHOWTOPIC.equals(uri.getAuthority())) {
                TopicDetailActivity.showTopicDetailActivity(context, Long.parseLong(uri.getQueryParameter("topicId")));
            } else if (PATH_SHOWCOMMENT.equals(uri.getAuthority())) {
                CommentDetailActivity.showCommentDetailActivity(context, Long.parseLong(uri.getQueryParameter("commentId")));
            }
        } catch (NumberFormatException e) {
            // Ignore links without a valid numeric id.
        }
    }
}
