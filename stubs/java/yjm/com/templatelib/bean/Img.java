// Stand-in for yjm.com.templatelib.bean.Img (see template.TemplateAdapter): one picture of a
// template or banner, as the server's JSON gives it: {"imgUrl": ..., "title": ..., "href": ...}.
package yjm.com.templatelib.bean;

public class Img {

    private String imgUrl;
    private String title;
    private String href;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getHref() {
        return href;
    }
}
