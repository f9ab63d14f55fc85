/*
 * Node value that prints as null, passing 8 and "null" to its NodeValue constructor.
 */
package app.tree.node.binding;

public class NullNode extends NodeValue {
    public final static NullNode INSTANCE = new NullNode();
    
    public NullNode() {
        super(8, "null");
    }
    
    @Override
    public String toString() {
        return "null";
    }
}
