/*
 * Immutable pair of an integer kind and a text, both set once.
 */
package app.tree.node.binding;

public class NodeValue {
    public final int kind;
    public final String text;

    public NodeValue(int kind, String text) {
        this.kind = kind;
        this.text = text;
    }
}
