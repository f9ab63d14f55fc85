/*
 * Declares an empty class with no fields, methods or state.
 */
package app.tree.node;

public class NodeInfo {
}
