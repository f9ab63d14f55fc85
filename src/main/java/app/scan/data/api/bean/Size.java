package app.scan.data.api.bean;

import java.io.Serializable;

/** Width and height of a recognised object. */
public class Size implements Serializable {
    /**
     * Both fields read as 0 when the JSON lacks them.
     */
    private int width;
    private int height;

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
