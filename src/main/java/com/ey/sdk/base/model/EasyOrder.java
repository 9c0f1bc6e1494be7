/*
 * A plain mutable order record passed between the game, the channel and the pay callbacks. It
 * holds the game's and the channel's order IDs, the product, the result state, a code and message,
 * the price and the currency. No field is checked, and unset fields keep Java's defaults of null,
 * false and 0.
 */
package com.ey.sdk.base.model;

/**
 * 支付订单：游戏的订单号、渠道订单号、商品和支付结果
 */
public class EasyOrder {
    private String productID;
    private String cpOrderID;
    private String chOrderID;
    private String productType;
    private boolean state;
    private String code;
    private String msg;
    /**
     * In cents of the currency, e.g. 1.99 USD is 199.
     */
    private int price;
    private String currency;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getChOrderID() {
        return chOrderID;
    }

    public void setChOrderID(String chOrderID) {
        this.chOrderID = chOrderID;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        // Prints every field on one line, and null fields appear as the text null.
        return "EasyOrder{productID='" + productID + "', cpOrderID='" + cpOrderID + "', chOrderID='" + chOrderID
                + "', productType='" + productType + "', state=" + state + ", code='" + code + "', msg='" + msg
                + "', price=" + price + ", currency='" + currency + "'}";
    }
}
