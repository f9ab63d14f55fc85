/*
 * Gson fills one seal: its type, its size, the top text and any further text lines, each line
 * wrapped in the nested Text class. Absent keys stay null.
 */
package app.scan.data.api.bean;

import java.io.Serializable;
import java.util.List;

/** One recognised seal. */
public class SealItem implements Serializable {
    private String type;
    private Size size;
    private Text topText;
    private List<Text> otherTexts;

    public String getType() { return type; }
    public Size getSize() { return size; }
    public Text getTopText() { return topText; }
    public List<Text> getOtherTexts() { return otherTexts; }

    /**
     * Wraps one recognised line, so each reply object with a text key maps onto it.
     */
    public static class Text implements Serializable {
        private String text;

        public String getText() { return text; }
    }
}
