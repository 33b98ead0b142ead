/*
 * Plain holder pairing an id string with a bank string, set and read through accessors.
 */
package cn.vellaza.com.scenemycloud.entity;

public class Bank {
    private String id;
    private String bank;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }
}
