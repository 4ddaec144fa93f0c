/*
 * Holds a response made of a result block and a data section, where the data section carries two
 * lists: banner images and category groups.
 */
package com.obletec.cmlearning.bean;

import java.util.ArrayList;

import yjm.com.templatelib.bean.Img;

public class GMSGroupRecommend {
    private Result.ResultInfo resultInfo;
    /**
     * Starts as an empty Data, so getData returns null only after setData is given null.
     */
    private Data data = new Data();

    public Result.ResultInfo getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(Result.ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data{
        /**
         * Both lists start empty, so callers can iterate them without a null check unless a setter
         * replaces one with null.
         */
        private ArrayList<Img> banner = new ArrayList<>();
        private ArrayList<Group> category = new ArrayList<>();

        public ArrayList<Group> getCategory() {
            return category;
        }

        public void setCategory(ArrayList<Group> category) {
            this.category = category;
        }

        public ArrayList<Img> getBanner() {
            return banner;
        }

        public void setBanner(ArrayList<Img> banner) {
            this.banner = banner;
        }
    }
}
