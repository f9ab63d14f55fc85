/*
 * Node contract: give its Scope and expose itself as a NodeValue.
 */
package app.tree.node.binding;

public interface Node {
    Scope getScope();

    NodeValue asNodeValue();
}
