/*
 * Abstract named node lookup whose subclasses supply hashing and their NodeSetImpl members.
 */
package app.tree.node.binding;

public abstract class BaseNodeSet implements NodeLookup, Named {
    @Override
    public abstract int hashCode();
    public abstract NodeSetImpl[] getNodes();
}
