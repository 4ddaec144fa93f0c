// Stand-in for yjm.com.templatelib.bean.Template (see template.TemplateAdapter): one block of a
// template page, as the server's JSON gives it:
// {"type": "row" | "grid", "title": ..., "more": ..., "href": ..., "column": 2, "imgs": [Img, ...]}.
// A "row" is one line of pictures that scrolls sideways; any other type is a grid of column
// pictures a line (2 when not given). title, with more and its link href, heads the block.
package yjm.com.templatelib.bean;

import java.util.ArrayList;

public class Template {

    public static final String TYPE_ROW = "row";

    private String type;
    private String title;
    private String more;
    private String href;
    private int column;
    private ArrayList<Img> imgs = new ArrayList<>();

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMore() {
        return more;
    }

    public String getHref() {
        return href;
    }

    public int getColumn() {
        return column > 0 ? column : 2;
    }

    public ArrayList<Img> getImgs() {
        return imgs != null ? imgs : new ArrayList<Img>();
    }
}
