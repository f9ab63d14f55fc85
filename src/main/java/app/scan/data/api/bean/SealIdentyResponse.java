/*
 * Gson fills the seal list from the reply's sealItems key; the list stays null when the key is
 * missing.
 */
package app.scan.data.api.bean;

import java.io.Serializable;
import java.util.List;

/** Seal recognition answer. */
public class SealIdentyResponse implements Serializable {
    private List<SealItem> sealItems;

    public List<SealItem> getSealItems() { return sealItems; }
}
