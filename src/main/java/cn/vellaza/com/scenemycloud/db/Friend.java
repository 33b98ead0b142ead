/*
 * Serializable value holder for one user's profile as plain strings, filled and read field by
 * field through setters and getters. Being Serializable lets an instance travel in an Intent extra
 * or Bundle. No serialVersionUID is declared, so the JVM derives one from the class shape; adding,
 * removing or retyping a field makes previously serialized copies fail to read back.
 */
package cn.vellaza.com.scenemycloud.db;

import java.io.Serializable;

public class Friend implements Serializable {
    /**
     * Every field is a String, including numeric-looking ones such as age, price, audioSecond and
     * the follow, fans and visitors counts, so callers must parse them and handle null or
     * non-numeric text themselves.
     */
    private String userId;
    private String targetId;
    private String name;
    private String portraitUri;
    /**
     * portraitUri and headPic are separate fields; setting one does not change the other.
     */
    private String headPic;
    private String sex;
    private String age;
    private String birth;
    private String province;
    private String city;
    /**
     * lastTime and addTime are kept as raw text; no date parsing or time zone handling happens
     * here.
     */
    private String lastTime;
    private String lineStatus;
    private String userAudio;
    private String audioSecond;
    private String userWords;
    private String price;
    private String hourPrice;
    /**
     * pause and isOpen hold whatever text the setter received; nothing here turns them into
     * booleans.
     */
    private String pause;
    private String isOpen;
    /**
     * character, constellation and sexualorientation are free text too; nothing restricts them to
     * a fixed set of values.
     */
    private String character;
    private String constellation;
    private String sexualorientation;
    private String follow;
    private String fans;
    private String dynamic;
    private String visitors;
    private String addTime;

    /**
     * Accessors store and return the reference exactly as given, with no trimming, validation or
     * defaults. Null and empty strings pass straight through, and a new instance returns null from
     * every getter.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public void setLineStatus(String lineStatus) {
        this.lineStatus = lineStatus;
    }

    public String getUserAudio() {
        return userAudio;
    }

    public void setUserAudio(String userAudio) {
        this.userAudio = userAudio;
    }

    public String getAudioSecond() {
        return audioSecond;
    }

    public void setAudioSecond(String audioSecond) {
        this.audioSecond = audioSecond;
    }

    public String getUserWords() {
        return userWords;
    }

    public void setUserWords(String userWords) {
        this.userWords = userWords;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setHourPrice(String hourPrice) {
        this.hourPrice = hourPrice;
    }

    public String getPause() {
        return pause;
    }

    public void setPause(String pause) {
        this.pause = pause;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getSexualorientation() {
        return sexualorientation;
    }

    public void setSexualorientation(String sexualorientation) {
        this.sexualorientation = sexualorientation;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getDynamic() {
        return dynamic;
    }

    public void setDynamic(String dynamic) {
        this.dynamic = dynamic;
    }

    public String getVisitors() {
        return visitors;
    }

    public void setVisitors(String visitors) {
        this.visitors = visitors;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
