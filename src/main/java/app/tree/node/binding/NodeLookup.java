/*
 * Resolves a NodeQuery into the NodeValue it designates.
 */
package app.tree.node.binding;

public interface NodeLookup {
    NodeValue resolve(NodeQuery query);
}
