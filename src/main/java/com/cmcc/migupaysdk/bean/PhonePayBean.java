/*
 * Serializable data holder for one phone payment request: the shared CommonInfo and PayInfo beans,
 * a pass-through string, three flags, and phone and code strings. It only stores values through
 * getter and setter pairs and never checks or derives anything, so every field stays null until
 * its setter runs.
 */
package com.cmcc.migupaysdk.bean;

import com.zendarel.sdk.api.CommonInfo;
import com.zendarel.sdk.api.PayInfo;

import java.io.Serializable;

public class PhonePayBean implements Serializable {

    /**
     * 公共参数bean
     */
    private CommonInfo commonInfo;
    /**
     * 支付参数bean
     */
    private PayInfo payInfo;
    /**
     * 外部透传参数
     */
    private String cpparam;
    private String reservedParam;
    /**
     * The flags are boxed Boolean, so an unset flag reads as null rather than false, and unboxing
     * it into a boolean throws NullPointerException.
     */
    private Boolean isRedFlagOpen;
    private String PicturePixel;
    private Boolean isFriendPay;
    private Boolean isRedAdd;
    private String tel;
    private String servCode;
    private String operCode;
    /**
     * The fixed serial version ID keeps serialized instances readable across compatible class
     * changes; changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -7060210544600464481L;

    public PhonePayBean() {
        super();
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public String getCpparam() {
        return cpparam;
    }

    public void setCpparam(String cpparam) {
        this.cpparam = cpparam;
    }

    public String getReservedParam() {
        return reservedParam;
    }

    public void setReservedParam(String reservedParam) {
        this.reservedParam = reservedParam;
    }

    /**
     * These accessors drop the is prefix of their fields, so JavaBeans property names derived from
     * them are redFlagOpen, friendPay and redAdd.
     */
    public Boolean getRedFlagOpen() {
        return isRedFlagOpen;
    }

    public void setRedFlagOpen(Boolean redFlagOpen) {
        isRedFlagOpen = redFlagOpen;
    }

    public String getPicturePixel() {
        return PicturePixel;
    }

    public void setPicturePixel(String picturePixel) {
        PicturePixel = picturePixel;
    }

    public Boolean getFriendPay() {
        return isFriendPay;
    }

    public void setFriendPay(Boolean friendPay) {
        isFriendPay = friendPay;
    }

    public Boolean getRedAdd() {
        return isRedAdd;
    }

    public void setRedAdd(Boolean redAdd) {
        isRedAdd = redAdd;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getServCode() {
        return servCode;
    }

    public void setServCode(String servCode) {
        this.servCode = servCode;
    }

    public String getOperCode() {
        return operCode;
    }

    public void setOperCode(String operCode) {
        this.operCode = operCode;
    }

}
