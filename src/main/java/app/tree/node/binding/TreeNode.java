/*
 * Mutable tree node whose public fields for parent, children, name, selection, visibility and
 * scope are read back through plain getters. It returns itself as its own node value.
 */
package app.tree.node.binding;

import java.util.ArrayList;

public class TreeNode extends BaseNode implements Node {
    public boolean visible;
    public TreeNode parent;
    public String name;
    public ArrayList<TreeNode> children;
    public boolean selected;
    public Scope scope;
    
    public boolean isVisible() {
        return visible;
    }

    public TreeNode getParent() {
        return parent;
    }
    
    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so changes through it alter this node's children.
     */
    public ArrayList<TreeNode> getChildren() {
        return children;
    }
    
    public boolean isSelected() {
        return selected;
    }    

    @Override
    public Scope getScope() {
        return scope;
    }
    
    @Override
    public NodeValue asNodeValue() {
        return this;
    }
}
