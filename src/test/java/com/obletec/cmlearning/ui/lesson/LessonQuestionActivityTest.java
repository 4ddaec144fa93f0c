/*
 * Starts the question screen with two questions parsed by Gson: a single choice and a true/false
 * one. It parses the HTML last given to the WebView with Jsoup and checks the header, stem, choice
 * list, answer attributes, explanation and the two modal links. It then calls the WebViewClient's
 * link handling directly. The first next renders the second question, and a next after the last
 * question finishes the activity.
 */
package com.obletec.cmlearning.ui.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obletec.cmlearning.R;
import com.obletec.cmlearning.bean.LMSQuestionDTO;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A lesson's questions, one page each from the answer_choice asset, sent by an explicit intent (as
 * another app would: nothing in the app opens this screen); the page's next link goes on, and after
 * the last question it closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonQuestionActivityTest {

    @Test
    public void eachQuestionShowsItsChoicesAndExplanationThenTheNextThenCloses() {
        // Answers are zero-based choice indexes. ["1"] is the second choice, shown as B in the
        // explanation. The determine question's ["0"] is the first of its two choices, shown as A.
        ArrayList<LMSQuestionDTO> questions = new Gson().fromJson("["
                + "{\"type\":\"single_choice\",\"stem\":\"<p>apple 的意思是？</p>\",\"answer\":[\"1\"],"
                + "\"analysis\":\"apple 是苹果。\",\"metas\":{\"choices\":[\"香蕉\",\"苹果\",\"橙子\"]}},"
                + "{\"type\":\"determine\",\"stem\":\"cat 是狗。\",\"answer\":[\"0\"],\"analysis\":\"cat 是猫。\"}]",
                new TypeToken<ArrayList<LMSQuestionDTO>>() {
                }.getType());
        // The list goes in under the data extra; putExtra accepts it as a Serializable ArrayList.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonQuestionActivity.class).putExtra("data", questions);
        LessonQuestionActivity screen = Robolectric.buildActivity(LessonQuestionActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.webview);

        Document page = Jsoup.parse(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("单选题", page.select("div.page-header h2").first().text());
        assertEquals("apple 的意思是？", page.select("div.page-content").text());
        // data-answer carries the answer index for the page script, which the script check below
        // confirms reads it; data-limit is 1 for this single-choice question.
        assertEquals("1", page.select("ul.choice-list").attr("data-answer"));
        assertEquals("1", page.select("ul.choice-list").attr("data-limit"));
        assertEquals("A 香蕉 B 苹果 C 橙子", page.select("li.choice").text());
        assertEquals("B apple 是苹果。", page.select("div.modal-body").text());
        assertEquals("miguxue://next", page.select("div.modal a").get(0).attr("href"));
        assertEquals("miguxue://close", page.select("div.modal a").get(1).attr("href"));
        assertTrue(page.select("script").html().contains("data-answer"));

        // A true result means the client handled the next link itself rather than letting the
        // WebView navigate to it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "miguxue://next"));
        page = Jsoup.parse(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("判断题", page.select("div.page-header h2").first().text());
        // The determine question has no metas in its JSON, yet two choices are shown, so the page
        // supplies them itself.
        assertEquals("A 错误 B 正确", page.select("li.choice").text());
        assertEquals("A cat 是猫。", page.select("div.modal-body").text());
        assertFalse(screen.isFinishing());

        // A next after the last question has nothing left to render, so the screen finishes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "miguxue://next");
        assertTrue(screen.isFinishing());
    }
}
