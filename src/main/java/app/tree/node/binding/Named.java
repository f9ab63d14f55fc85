/*
 * Declares a marker interface with no methods to implement.
 */
package app.tree.node.binding;

public interface Named {
}
