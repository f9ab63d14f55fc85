/*
 * Abstract node value fixed at kind 0 and text "node"; subclasses supply getScope.
 */
package app.tree.node.binding;

public abstract class BaseNode extends NodeValue {
    public BaseNode() {
        super(0, "node");
    }

    public abstract Scope getScope();
}
