/*
 * Mutable record of one posted item: id, text content, add time as a string, and a list of images.
 * setPics keeps the given list reference, so later changes to that list show through getPics.
 */
package cn.vellaza.com.scenemycloud.model;

import java.util.List;

import cn.vellaza.com.scenemycloud.utils.ImageItem;

public class Dynamic {
    private String id;
    private String content;
    private String addTime;
    private List<ImageItem> pics;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public List<ImageItem> getPics() {
        return pics;
    }

    public void setPics(List<ImageItem> pics) {
        this.pics = pics;
    }
}
