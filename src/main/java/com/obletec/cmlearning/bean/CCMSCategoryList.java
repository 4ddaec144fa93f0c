/*
 * A read-only tree for the category page: a Data root with a banner list, a list of group headings
 * and, at the same index, the categories under each heading. Nothing here sets the fields, so each
 * getter may return null until they are filled from outside.
 */
package com.obletec.cmlearning.bean;

import java.io.Serializable;
import java.util.ArrayList;

import yjm.com.templatelib.bean.Img;

/**
 * 分类页: the banner, and the labelled groups of categories; group and list pair by index.
 */
public class CCMSCategoryList implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        private ArrayList<Img> banner;
        private ArrayList<Group> group;
        /**
         * list.get(i) holds the categories of group.get(i), so the two lists must have the same
         * length for the pairing to hold.
         */
        private ArrayList<ArrayList<Category>> list;

        public ArrayList<Img> getBanner() {
            return banner;
        }

        public ArrayList<Group> getGroup() {
            return group;
        }

        public ArrayList<ArrayList<Category>> getList() {
            return list;
        }

        /**
         * 标签: its name, and the text and link of its "more" entry.
         */
        public static class Group implements Serializable {
            private String name;
            private String more;
            private String link;

            public String getName() {
                return name;
            }

            public String getMore() {
                return more;
            }

            public String getLink() {
                return link;
            }
        }

        /**
         * 分类: categoryid is a comma list of up to three category ids.
         */
        public static class Category implements Serializable {
            private String name;
            private String icon;
            /**
             * A comma list such as "12,34,56"; callers split it themselves, and nothing here
             * checks how many ids it holds.
             */
            private String categoryid;
            /**
             * Read through isHot(); false when never set.
             */
            private boolean isHot;

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getCategoryid() {
                return categoryid;
            }

            public boolean isHot() {
                return isHot;
            }
        }
    }
}
