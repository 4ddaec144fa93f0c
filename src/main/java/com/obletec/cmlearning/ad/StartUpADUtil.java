/*
 * Fetches the startup advertisement and keeps the on-disk image cache and the stored preference
 * URLs in step with the response. requestData sends the request; the callback reads the old
 * picture URL from CMPreferenceManager before overwriting it with the new picture and link URLs.
 * It then deletes the old cached file when the new URL is empty or different, and downloads the
 * new image when its cache file is missing or unreadable. A result that is not OK deletes the old
 * file and clears the stored startup cache. Each cache file name is the URL-encoded image URL
 * under ImageUtils.getADStartUpCachePath().
 */
package com.obletec.cmlearning.ad;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obletec.cmlearning.bean.Result;
import com.obletec.cmlearning.db.CMPreferenceManager;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.GsonUtil;
import com.obletec.cmlearning.util.ImageUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartUpADUtil {
    /**
     * Fire-and-forget call: nothing is returned, and all outcomes show only as preference and file
     * changes made inside the callback.
     */
    public static void requestData() {
        CMRequestManager.getStartupAD(new CMCallback() {
            @Override
            public void onResponse(String strResult) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(strResult);
                    Type rsultInfoType = new TypeToken<Result.ResultInfo>() {
                    }.getType();
                    // The resultInfo object is parsed with Gson, while the rest of the response is
                    // read with org.json; a missing "resultInfo" key throws JSONException, which
                    // the outer catch only logs.
                    Result.ResultInfo resultInfo = (Result.ResultInfo) GsonUtil.fromJson(jsonObject.getString("resultInfo"), rsultInfoType);

                    if (resultInfo.isResultOK()) {
                        // The previous URL must be read before the setters below overwrite it;
                        // otherwise the old cache file name could not be rebuilt for deletion.
                        String lastStartUpADPicUrl = CMPreferenceManager.getInstance().getStartUpADPicUrl();
                        String startUpADPicUrl = null;
                        String startUpADLinkUrl = null;
                        JSONArray jsonArray = jsonObject.optJSONArray("imageInfoList");
                        // Only the first entry of imageInfoList is used; a missing or empty list
                        // leaves both URLs null.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            startUpADPicUrl = jsonArray.getJSONObject(0).optString("imageUrl");
                            startUpADLinkUrl = jsonArray.getJSONObject(0).optString("linkUrl");
                        }
                        // Null is stored when the list was empty, so the stored URLs always
                        // describe the latest OK response.
                        CMPreferenceManager.getInstance().setStartUpADPicUrl(startUpADPicUrl);
                        CMPreferenceManager.getInstance().setStartUpADLinkUrl(startUpADLinkUrl);
                        //不缓存或删除缓存
                        if (TextUtils.isEmpty(startUpADPicUrl)) {
                            // 不缓存图片
                            if (!TextUtils.isEmpty(lastStartUpADPicUrl)) {// 删除缓存
                                File last_pic = null;
                                try {
                                    last_pic = new File(ImageUtils.getADStartUpCachePath() + "/" + URLEncoder.encode(lastStartUpADPicUrl, "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if (last_pic != null && last_pic.exists()) {
                                    last_pic.delete();
                                }
                            }
                        } else {
                            // 新图片url与老的不一样，删除老的图片。
                            if (!TextUtils.isEmpty(lastStartUpADPicUrl) && !lastStartUpADPicUrl.equals(startUpADPicUrl)) {
                                File last_pic = null;
                                try {
                                    last_pic = new File(ImageUtils.getADStartUpCachePath() + "/" + URLEncoder.encode(lastStartUpADPicUrl, "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if (last_pic != null && last_pic.exists()) {
                                    last_pic.delete();
                                }
                            }
                            // 先到本地查看一下有没有图片，如果没有，或者文件损坏了，那就下载图片
                            try {
                                String picName = URLEncoder.encode(startUpADPicUrl, "utf-8");
                                File pic = new File(ImageUtils.getADStartUpCachePath() + "/" + picName);
                                // 只读取图片尺寸，检查文件是否可用
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                // With inJustDecodeBounds set, only the header is read to fill
                                // outWidth and outHeight; no bitmap is allocated, which makes this
                                // a cheap test that the file holds a decodable image.
                                BitmapFactory.decodeFile(pic.getAbsolutePath(), options);
                                int w = options.outWidth;
                                int h = options.outHeight;
                                // 没有文件，或者解析失败了，那就下载图片
                                if (!pic.exists() || (w <= 0 && h <= 0)) {
                                    ImageUtils.LoadImage2File(startUpADPicUrl, ImageUtils.getADStartUpCachePath() + "/" + picName);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // 删除缓存
                        String lastStartUpADPicUrl = CMPreferenceManager.getInstance().getStartUpADPicUrl();
                        if (!TextUtils.isEmpty(lastStartUpADPicUrl)) {
                            File last_pic = null;
                            try {
                                last_pic = new File(ImageUtils.getADStartUpCachePath() + "/" + URLEncoder.encode(lastStartUpADPicUrl, "utf-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (last_pic != null && last_pic.exists()) {
                                last_pic.delete();
                            }
                        }
                        CMPreferenceManager.getInstance().clearStartUpCache();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
