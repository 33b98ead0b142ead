/*
 * Mutable record of one recharge, with date, denomination and price all held as strings. Fields
 * stay null until set, and nothing is parsed or validated.
 */
package cn.vellaza.com.scenemycloud.entity;

public class RechargeInfo {
    private String date;
    private String denomination;
    private String price;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDenomination() {
        return denomination;
    }

    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
