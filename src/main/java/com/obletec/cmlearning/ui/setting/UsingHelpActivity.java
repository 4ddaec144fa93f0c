/*
 * Lists help and policy pages and, when a row is tapped, opens the matching web page in
 * CMWebViewActivity. onCreate looks up the back button and seven rows and registers the activity
 * itself as the click listener for all of them. onClick compares the clicked view by reference to
 * choose one URL constant. Three parallel sets of page URLs are declared, and the plain set is the
 * one this screen opens.
 */
package com.obletec.cmlearning.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.ui.CMWebViewActivity;

public class UsingHelpActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Back button; a tap finishes the activity.
     */
    private View back;

    /**
     * One row per help page; onClick maps each row to a single URL.
     */
    private View rlyt_soft_introduce;
    private View rlyt_operating_instruction;
    private View rlyt_expenses_introduction;
    private View rlyt_customer_service_agreement;
    private View rlyt_version_declaration;
    private View rlyt_version_complain;
    private View rlyt_privacy_declaration;

    /**
     * Pages opened by this screen, one per row.
     */
    public final static String INTRODUCTION = "http://wap.learning.example/client/p/intro.jsp";
    public final static String OPERATION = "http://wap.learning.example/client/p/direction.jsp";
    public final static String CHARGE = "http://wap.learning.example/client/p/charge.jsp";
    public final static String SERVICE = "http://wap.learning.example/client/p/agreement.jsp";
    public final static String DECLARATION = "http://wap.learning.example/client/p/copyright.jsp";
    public final static String COMPLAIN = "http://wap.learning.example/client/p/complaint.jsp";
    public final static String PRIVACY = "http://wap.learning.example/client/p/privacy.jsp";

    /**
     * A second set covering the same seven kinds of page at different paths.
     */
    public final static String YOUNG_INTRODUCTION = "http://wap.learning.example/client/p/intro_2.jsp";
    public final static String YOUNG_OPERATION = "http://wap.learning.example/client/p/direction_2.jsp";
    public final static String YOUNG_CHARGE = "http://wap.learning.example/client/p/fee_2.jsp";
    public final static String YOUNG_SERVICE = "http://wap.learning.example/client/p/contract_2.jsp";
    public final static String YOUNG_DECLARATION = "http://wap.learning.example/client/p/copyright_2.jsp";
    public final static String YOUNG_COMPLAIN = "http://wap.learning.example/client/p/complaint2.jsp";
    public final static String YOUNG_PRIVACY = "http://wap.learning.example/client/p/privacy_2.jsp";

    /**
     * These hold the same values as the plain set above, so either name resolves to the same page.
     */
    public final static String BASIC_INTRODUCTION = "http://wap.learning.example/client/p/intro.jsp";
    public final static String BASIC_OPERATION = "http://wap.learning.example/client/p/direction.jsp";
    public final static String BASIC_CHARGE = "http://wap.learning.example/client/p/charge.jsp";
    public final static String BASIC_SERVICE = "http://wap.learning.example/client/p/agreement.jsp";
    public final static String BASIC_DECLARATION = "http://wap.learning.example/client/p/copyright.jsp";
    public final static String BASIC_COMPLAIN = "http://wap.learning.example/client/p/complaint.jsp";
    public final static String BASIC_PRIVACY = "http://wap.learning.example/client/p/privacy.jsp";

    /**
     * 显示使用帮助页面
     */
    public static void showUsingHelpActivity(Activity mContext) {
        // No extras are passed, so which page opens is decided entirely in onClick.
        Intent intent = new Intent(mContext, UsingHelpActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_using_help);
        // The views are looked up after setContentView; before it, findViewById would return null
        // and the setOnClickListener calls below would throw.
        back = findViewById(R.id.ibtn_back);
        back.setOnClickListener(this);

        rlyt_soft_introduce = findViewById(R.id.rlyt_soft_introduce);
        rlyt_operating_instruction = findViewById(R.id.rlyt_operating_instruction);
        rlyt_expenses_introduction = findViewById(R.id.rlyt_expenses_introduction);
        rlyt_customer_service_agreement = findViewById(R.id.rlyt_customer_service_agreement);
        rlyt_version_declaration = findViewById(R.id.rlyt_version_declaration);
        rlyt_version_complain= findViewById(R.id.rlyt_version_complain);
        rlyt_privacy_declaration= findViewById(R.id.rlyt_privacy_declaration);
        // Every row shares this activity as its listener, so adding a row needs both a lookup here
        // and a branch in onClick.
        rlyt_soft_introduce.setOnClickListener(this);
        rlyt_operating_instruction.setOnClickListener(this);
        rlyt_expenses_introduction.setOnClickListener(this);
        rlyt_customer_service_agreement.setOnClickListener(this);
        rlyt_version_declaration.setOnClickListener(this);
        rlyt_version_complain.setOnClickListener(this);
        rlyt_privacy_declaration.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the stored fields; a view that matches none of them
        // falls through and nothing happens.
        if (v == back) {
            finish();
        } else if (v == rlyt_soft_introduce) {
            // Each row opens exactly one page; for example, the operating instruction row opens
            // OPERATION.
            CMWebViewActivity.showCMWebViewActivity(this, INTRODUCTION);
        } else if (v == rlyt_operating_instruction) {
            CMWebViewActivity.showCMWebViewActivity(this, OPERATION);
        } else if (v == rlyt_expenses_introduction) {
            CMWebViewActivity.showCMWebViewActivity(this, CHARGE);
        } else if (v == rlyt_customer_service_agreement) {
            CMWebViewActivity.showCMWebViewActivity(this, SERVICE);
        } else if (v == rlyt_version_declaration) {
            CMWebViewActivity.showCMWebViewActivity(this, DECLARATION);
        } else if (v == rlyt_version_complain) {
            CMWebViewActivity.showCMWebViewActivity(this, COMPLAIN);
        } else if (v == rlyt_privacy_declaration) {
            CMWebViewActivity.showCMWebViewActivity(this, PRIVACY);
        }

    }
}
