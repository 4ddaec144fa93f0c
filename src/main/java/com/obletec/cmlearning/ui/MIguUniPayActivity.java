/*
 * Receives a payment result as an XML string in the "payresult" extra and pulls out its code and
 * message elements. It posts them as an event on the EventBus and finishes at once without showing
 * anything. Both a fresh launch and a result delivered through onNewIntent go through parseResult.
 */
package com.obletec.cmlearning.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.event.MiguUniPayEvent;
import com.obletec.cmlearning.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MIguUniPayActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parseResult(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A result delivered to an already running instance is parsed the same way as the launch
        // intent.
        parseResult(intent);
    }

    /**
     * An event is always posted, even with no extra or unreadable XML. Then code and message stay
     * null, or keep whatever was read before a parse error.
     */
    private void parseResult(Intent intent) {
        String code = null;
        String message = null;
        if (intent != null && intent.getExtras() != null) {
            String payresult = intent.getStringExtra("payresult");
            if (!TextUtils.isEmpty(payresult)) {
                LogUtil.d("payresult", payresult);
                try {
                    //创建pull解析器
                    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                    //为pull解析器设置要解析的xml数据
                    parser.setInput(new StringReader(payresult));

                    int eventType = parser.getEventType();

                    // Walks every parser event; at each code or message start tag, nextText reads
                    // its text, and a repeated tag overwrites the earlier value.
                    while(eventType != XmlPullParser.END_DOCUMENT){
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                String tag = parser.getName();
                                if ("code".equalsIgnoreCase(tag)) {
                                    code = parser.nextText();
                                } else if ("message".equalsIgnoreCase(tag)) {
                                    message = parser.nextText();
                                }
                                break;

                        }

                        eventType = parser.next();
                    }

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.d("parseResult", "code:" + code + ",message:" + message);

        MiguUniPayEvent event = new MiguUniPayEvent();
        event.setCode(code);
        event.setMessage(message);
        // Posted whether or not anything was found, so listeners must handle null code and
        // message.
        EventBus.getDefault().post(event);

        finish();
    }

}
