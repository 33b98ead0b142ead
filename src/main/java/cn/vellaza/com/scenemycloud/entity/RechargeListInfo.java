/*
 * Mutable record of one recharge option, with id, amount, fee and reward as strings read and
 * written through plain accessors. This class does not compute or check any relation between
 * amount, fee and reward.
 */
package cn.vellaza.com.scenemycloud.entity;

public class RechargeListInfo {
    private String id;
    private String amount;
    private String fee;
    private String reward;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
