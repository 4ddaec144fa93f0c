/*
 * Describes the playable content of one lesson and picks the fragment that shows it. Its type
 * string selects among the web, slide and unsupported lesson fragments. The instance itself is
 * handed to the chosen fragment along with the content and lesson info.
 */
package com.obletec.cmlearning.bean;

import android.text.TextUtils;

import com.obletec.cmlearning.ui.player.AbstractLessonFragment;
import com.obletec.cmlearning.ui.player.PPTLessonFragment;
import com.obletec.cmlearning.ui.player.UnsupportLessonFragment;
import com.obletec.cmlearning.ui.player.WebLessonFragment;

import java.io.Serializable;
import java.util.List;

public class LMSUrlInfo implements Serializable {

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_FLASH = "flash";
    public static final String TYPE_DOCUMENT = "document";
    public static final String TYPE_PPT = "ppt";
    public static final String TYPE_EXAM = "testpaper";

    /**
     * Package-private, so same-package code can read them directly; type is matched against the
     * TYPE_ constants, while content, uri and images are alternative payloads.
     */
    String type,content,uri;
    List<String> images;

    Result.ResultInfo resultInfo;

    /**
     * Valid when at least one payload exists: non-empty content, a non-empty uri, or a non-null,
     * non-empty image list; type is not checked.
     */
    public boolean isValid(){
        return !TextUtils.isEmpty(content)||!TextUtils.isEmpty(uri)||(images!=null&&images.size()!=0);
    }

    /**
     * Text, document and exam types share the web fragment and ppt gets the slide fragment; flash,
     * a null type or any other value falls back to the unsupported fragment. equals is called on
     * the constant, so a null type cannot throw here.
     */
    public AbstractLessonFragment getPlayerFragment(ContentInfo contentInfo, LessonInfo lessonInfo){
        AbstractLessonFragment f;
        if (TYPE_TEXT.equals(type)) {

            f = WebLessonFragment.newInstance(contentInfo, lessonInfo,this);

        } else if (TYPE_DOCUMENT.equals(type)) {

            f = WebLessonFragment.newInstance(contentInfo, lessonInfo,this);

        } else if (TYPE_PPT.equals(type)) {

            f = PPTLessonFragment.newInstance(contentInfo, lessonInfo, this);

        } else if (TYPE_EXAM.equals(type)) {

            f = WebLessonFragment.newInstance(contentInfo, lessonInfo,this);

        } else if (TYPE_FLASH.equals(type)){

            f = UnsupportLessonFragment.newInstance(contentInfo,lessonInfo,this);

        }else {

            f = UnsupportLessonFragment.newInstance(contentInfo, lessonInfo,this);

        }
        return f;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public Result.ResultInfo getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(Result.ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }
}
