/*
 * Pairs a node key and scope with a lookup, and passes each resolve query straight to that lookup.
 */
package app.tree.node.binding;

public class Binding {
    public NodeKey key;
    public Scope scope;
    public NodeLookup lookup;
    
    public 
    Binding(NodeKey key, 
            Scope scope, 
            NodeLookup lookup) {
        this.key = key;
        this.scope = scope;
        this.lookup = lookup;
    }
    
    public Scope getScope() {
        return scope;
    }
    
    public NodeKey getKey() {
        return key;
    }
    
    /**
     * A null lookup makes this throw NullPointerException.
     */
    public NodeValue resolve(NodeQuery query) {
        return lookup.resolve(query);
    }
}
