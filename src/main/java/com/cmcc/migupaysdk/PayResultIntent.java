/*
 * Delivers a payment result to the host app as an XML string extra, and can build that XML from a
 * result bean. A single shared instance is reached through getInstance. The two sendIntent
 * overloads take the same path: both start an activity whose action is the app's own package name,
 * pass the result under the "payresult" key, and close the calling screen when it is the pay type
 * screen. getPayResultXml builds the result XML by writing a fixed skeleton of placeholders and
 * then swapping in the bean's values.
 */
package com.cmcc.migupaysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.bean.PayResultXMLParams;
import com.cmcc.migupaysdk.util.XmlConvert;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 文 件 名： PayResultIntent.java
 * <p/>
 * PayResult返回结果处理类
 */
public class PayResultIntent {

    private static String TAG = "PayResultIntent";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PayResultIntent payResultInstance = new PayResultIntent();

    private PayResultIntent() {

    }

    public static PayResultIntent getInstance() {
        return payResultInstance;
    }

    public void sendIntent(Context context, PayResultXMLParams payResultPara) {
        // The action is the host app's package name, so the intent reaches whichever activity in
        // that app declares an intent filter for that action.
        Intent intent = new Intent(context.getPackageName());
        // With SINGLE_TOP added below, a target already in the task has the activities above it
        // closed and gets this intent as a new intent, instead of a second copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The bean is turned into a string before it is attached, so the receiver reads plain XML
        // text from the extra.
        intent.putExtra("payresult", XmlConvert.BeanToResultXml(payResultPara));
        context.startActivity(intent);
        // Finishing after the start removes the pay type screen from the back stack, so Back does
        // not return to it.
        if ((Activity) context instanceof PayTypeActivity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Same delivery as the bean overload, but the caller supplies XML that is already built.
     */
    public void sendIntent(Context context, String payResultXml) {
        Intent intent = new Intent(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("payresult", payResultXml);
        context.startActivity(intent);
        if ((Activity) context instanceof PayTypeActivity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Returns null if the serializer throws an argument, state or I/O error.
     */
    public String getPayResultXml(PayResultXMLParams payResultPara) {
        String xmlStr;
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
            serializer.startDocument("UTF-8", true);
            // <result>
            serializer.startTag(null, "result");
            // <transactionId>
            serializer.startTag(null, "transactionId");
            // Bracketed markers hold the places of the real values, which are swapped in after the
            // document is finished.
            serializer.text("[transactionId]");
            // </transactionId>
            serializer.endTag(null, "transactionId");
            // <orderId>
            serializer.startTag(null, "orderId");
            serializer.text("[orderId]");
            // </orderId>
            serializer.endTag(null, "orderId");
            // <orderResult>
            serializer.startTag(null, "orderResult");
            serializer.text("[orderResult]");
            // </orderResult>
            serializer.endTag(null, "orderResult");
            // <code>
            serializer.startTag(null, "code");
            serializer.text("[code]");
            // </code>
            serializer.endTag(null, "code");
            // <message>
            serializer.startTag(null, "message");
            serializer.text("[message]");
            // </message>
            serializer.endTag(null, "message");
            // <otherTpye>
            serializer.startTag(null, "otherTpye");
            serializer.text("[otherTpye]");
            // </otherTpye>
            serializer.endTag(null, "otherTpye");
            // <totalPrice>
            serializer.startTag(null, "totalPrice");
            serializer.text("[totalPrice]");
            // </totalPrice>
            serializer.endTag(null, "totalPrice");
            // <otherPrice>
            serializer.startTag(null, "otherPrice");
            serializer.text("[otherPrice]");
            // </otherPrice>
            serializer.endTag(null, "otherPrice");
            // </result>
            serializer.endTag(null, "result");

            serializer.endDocument();
            // The text is read before the writer is closed; a StringWriter keeps its contents
            // either way.
            xmlStr = writer.toString();
            Log.d(TAG, "xmlStr1 = " + xmlStr);
            writer.flush();
            writer.close();

            // Each replace swaps every copy of its marker; for example, if getCode returns "0",
            // the element becomes <code>0</code>.
            xmlStr = xmlStr.replace("[transactionId]", payResultPara.getTransactionID());
            xmlStr = xmlStr.replace("[orderId]", payResultPara.getOrderId());
            xmlStr = xmlStr.replace("[orderResult]", payResultPara.getOrderResult());
            xmlStr = xmlStr.replace("[code]", payResultPara.getCode());
            xmlStr = xmlStr.replace("[message]", payResultPara.getMessage());
            xmlStr = xmlStr.replace("[otherTpye]", payResultPara.getOtherType());
            xmlStr = xmlStr.replace("[totalPrice]", payResultPara.getTotalPrice());
            xmlStr = xmlStr.replace("[otherPrice]", payResultPara.getOtherPrice());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return xmlStr;
    }
}
