/*
 * Abstract named lookup whose subclasses define equality, hashing and the NodeInfo entries they
 * hold.
 */
package app.tree.node.binding;

import app.tree.node.NodeInfo;

public abstract class NodeSetImpl implements NodeLookup, Named {
    @Override
    public abstract boolean equals(Object obj);
    @Override
    public abstract int hashCode();
    public abstract NodeInfo[] getInfos();
}
