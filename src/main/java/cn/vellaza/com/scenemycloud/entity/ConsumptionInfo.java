/*
 * Serializable record of one consumption entry, with a getter and setter per field and no
 * validation or conversion.
 */
package cn.vellaza.com.scenemycloud.entity;

import java.io.Serializable;

public class ConsumptionInfo implements Serializable {
    String id;
    /**
     * presentId is the only numeric field; every other value is held as text.
     */
    int presentId;
    String orderSn;
    String nickname;
    /**
     * Stored as given; no date format is checked or parsed here.
     */
    String startDate;
    /**
     * Kept as a String, so any arithmetic on it needs parsing by the caller.
     */
    String amount;
    String consumer_content;
    String source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPresentId() {
        return presentId;
    }

    public void setPresentId(int presentId) {
        this.presentId = presentId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Accessor names keep the field's underscore, so callers must use getConsumer_content and
     * setConsumer_content exactly.
     */
    public String getConsumer_content() {
        return consumer_content;
    }

    public void setConsumer_content(String consumer_content) {
        this.consumer_content = consumer_content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
