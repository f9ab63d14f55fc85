/*
 * Declares an empty query class carrying no fields or methods.
 */
package app.tree.node.binding;

public class NodeQuery {
}
