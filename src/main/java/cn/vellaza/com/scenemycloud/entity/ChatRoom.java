/*
 * Holds a single id string, which is null until setId is called.
 */
package cn.vellaza.com.scenemycloud.entity;

public class ChatRoom {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
