/*
 * Declares an empty scope class with no fields or methods.
 */
package app.tree.node.binding;

public class Scope {
}
