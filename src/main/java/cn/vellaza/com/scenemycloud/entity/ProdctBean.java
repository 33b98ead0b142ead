/*
 * Immutable product entry set once by the constructor: a name, an Android drawable resource id for
 * its image, and a price kept as text.
 */
package cn.vellaza.com.scenemycloud.entity;

public class ProdctBean {
    private final String name;
    private final int drawableResId;
    private final String price;

    public ProdctBean(String name, int drawableResId, String price) {
        this.name = name;
        this.drawableResId = drawableResId;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public String getPrice() {
        return price;
    }
}
