package com.obletec.cmlearning.ui.lesson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.LMSMetasDTO;
import com.obletec.cmlearning.bean.LMSQuestionDTO;
import com.obletec.cmlearning.bean.LMSQuestionSetsDTO;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class LessonQuestionActivity extends AbstractActivity {

    /**
     * Extra key shared by showActivity, which writes the list, and onCreate, which reads it back.
     */
    private static final String DATA = "data";

    private WebView webview;

    /**
     * Consumed from the front by nextQuestion, so its size is the number of questions not yet
     * shown.
     */
    private ArrayList<LMSQuestionDTO> lmsQuestionsDTOs;

    /**
     * First %s is the choice letter and second is its sanitized HTML text.
     */
    private final String CHOICE = "<li class=\"choice\">\n" +
            "                        <div class=\"choice-val\">%s</div>\n" +
            "                        <div class=\"choice-txt\">\n" +
            "                            <div class=\"text\">%s</div>\n" +
            "                        </div>\n" +
            "                    </li>";

    /**
     * First %s is the comma-joined answer letters and second is the sanitized analysis HTML.
     */
    private final String ANALYSIS = "<div class=\"content\">\n" +
            "                <div class=\"answer\">%s</div>\n" +
            "                <div class=\"detail\">\n" +
            "                    %s" +
            "                </div>\n" +
            "            </div>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_question);
        lmsQuestionsDTOs = (ArrayList<LMSQuestionDTO>) getIntent().getSerializableExtra(DATA);
        webview = (WebView) findViewById(R.id.webview);
        // JavaScript is enabled so scripts in the loaded template page can run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new MyWebViewClient());
        nextQuestion();
    }

    private void nextQuestion() {
        // An empty queue closes the activity, so a "next" request after the last question finishes
        // it.
        if(lmsQuestionsDTOs.size() == 0) {
            finish();
            return;
        }
        LMSQuestionDTO lmsQuestionDTO = lmsQuestionsDTOs.remove(0);
        try {
            // The template is parsed fresh for every question, so markup appended for earlier
            // questions never builds up.
            Document parse = Jsoup.parse(getAssets().open("answer/answer_choice.html"), "UTF-8", "");
            Element body = parse.body();
            Elements title = body.select("div.page-header");
            Elements question = body.select("div.page-content");
            // The stem is cleaned before it is inserted into the page.
            question.append(sanitizeHtml(lmsQuestionDTO.getStem()));
            Elements choiceList = body.select("ul.choice-list");
            ArrayList<String> answerList = lmsQuestionDTO.getAnswer();
            StringBuilder answer = new StringBuilder();
            StringBuilder analysisAnswer = new StringBuilder();
            int i;
            for(i = 0; i < answerList.size(); i++) {
                if(i != 0) {
                    answer.append(",");
                    analysisAnswer.append(",");
                }
                // Zero-based answer indexes become letters. For example, answers ["0","2"] give
                // data-answer "0,2" and the analysis line "A,C".
                analysisAnswer.append((char)(Integer.valueOf(answerList.get(i)) + 65));
                answer.append(answerList.get(i));
            }
            choiceList.attr("data-answer", answer.toString());
            LMSMetasDTO metas = lmsQuestionDTO.getMetas();
            if(metas != null) {
                ArrayList<String> choices = metas.getChoices();
                if(choices != null && choices.size() > 0) {
                    for(i = 0; i < choices.size(); i++) {
                        // The label comes from the choice's position: index 0 is A, index 1 is B.
                        String val = String.valueOf((char)(65 + i));
                        String choice = String.format(CHOICE, val, sanitizeHtml(choices.get(i)));
                        choiceList.append(choice);
                    }
                }
            }

            if(lmsQuestionDTO.isSingleChoice()) {
                // 单选题
                title.append("<h2>单选题<h2>");
                // data-limit is "1" for single-choice and true/false questions and "0" for
                // multiple and uncertain ones. Any other type gets no title and no limit.
                choiceList.attr("data-limit", "1");
            } else if(lmsQuestionDTO.isMultipleChoice()) {
                // 多选题
                title.append("<h2>多选题<h2>");
                choiceList.attr("data-limit", "0");
            } else if(lmsQuestionDTO.isUncertainChoice()){
                // 不定项选择题
                title.append("<h2>不定项选择题<h2>");
                choiceList.attr("data-limit", "0");
            } else if(lmsQuestionDTO.isDetermine()) {
                // 判断题
                title.append("<h2>判断题<h2>");
                choiceList.attr("data-limit", "1");
                // True/false questions have no stored choices, so two fixed ones are added: A for
                // false and B for true.
                String choice = String.format(CHOICE, "A", "错误");
                choiceList.append(choice);
                choice = String.format(CHOICE, "B", "正确");
                choiceList.append(choice);
            }

            Elements modalBody = body.select("div.modal-body");
            modalBody.append(String.format(ANALYSIS, analysisAnswer.toString(), sanitizeHtml(lmsQuestionDTO.getAnalysis())));

            // A null base URL means relative links in the template are not resolved against any
            // origin.
            webview.loadDataWithBaseURL(null, parse.html(), "text/html", "UTF-8", null);
        } catch (IOException e) {
            // On a read failure the question is already removed from the queue and no new page is
            // loaded.
            e.printStackTrace();
        }
    }

    private static String sanitizeHtml(String html) {
        // Null passes straight through. Any other input is reduced to Jsoup's relaxed whitelist of
        // tags and attributes.
        return html == null ? null : Jsoup.clean(html, Whitelist.relaxed());
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            if(url.startsWith("miguxue://close")){
                finish();
            } else if(url.startsWith("miguxue://next")) {
                nextQuestion();
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    }

    /**
     * Passes the set's questions as a serializable extra, which onCreate casts back to an
     * ArrayList.
     */
    public static void showActivity(Activity mContext, LMSQuestionSetsDTO lmsQuestionSetsDTO) {
        Intent intent = new Intent(mContext, LessonQuestionActivity.class);
        intent.putExtra(DATA, lmsQuestionSetsDTO.getQuestions());
        mContext.startActivity(intent);
    }
}
