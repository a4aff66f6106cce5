/*
 * Collects one payment's product, price, server, role and order details through setters; GooglePay
 * hands it to MultiPlatformLoginManager.pay. Within this class the fields are read only by
 * toString, which renders them all as text.
 */
package com.fast.mixsdk.model.pay;

import org.json.JSONObject;

/**
 * 支付参数
 */
public class FastPayParams {
    /**
     * Each field stays null or 0 until its setter runs.
     */
    private String productId;
    private String productName;
    private String productDesc;
    private int price;
    private int buyNum;
    private int coinNum;
    private String serverId;
    private String gameServerId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Left as 0 when unset, indistinguishable in toString from a real level 0.
     */
    private int roleLevel;
    private String vip;
    private String orderID;
    private String cpExtra;
    /**
     * Holds any extra payment data as JSON, printed by toString as its JSON text.
     */
    private JSONObject extension;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setCpExtra(String cpExtra) {
        this.cpExtra = cpExtra;
    }

    /**
     * Keeps the caller's JSONObject itself, so changes made to it after this call show in
     * toString.
     */
    public void setExtension(JSONObject extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // Quotes string fields but not numbers, and an unset string prints as 'null' in quotes.
        // For example, productId "gem10" and price 600 with nothing else set give
        // FastPayParams{productId='gem10', productName='null', ..., price=600, buyNum=0, ...}. The
        // extension appears unquoted through JSONObject.toString, or as null.
        return "FastPayParams{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", price=" + price +
                ", buyNum=" + buyNum +
                ", coinNum=" + coinNum +
                ", serverId='" + serverId + '\'' +
                ", gameServerId='" + gameServerId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", vip='" + vip + '\'' +
                ", orderID='" + orderID + '\'' +
                ", cpExtra='" + cpExtra + '\'' +
                ", extension=" + extension +
                '}';
    }
}
