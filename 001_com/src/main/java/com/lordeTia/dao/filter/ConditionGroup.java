/*
 * Holds one operator and an unmodifiable list of conditions, which may themselves be groups, so
 * conditions nest into a tree.
 */
package com.lordeTia.dao.filter;

import java.util.List;

/**
 * Conditions joined by AND or OR.
 */
public class ConditionGroup implements Condition {

    public enum ConditionGroupOperator {
        AND, OR
    }

    private final ConditionGroupOperator operator;
    private final List<Condition> group;

    public ConditionGroup(ConditionGroupOperator operator, Condition... group) {
        this.operator = operator;
        // List.of copies the arguments and rejects null elements with a NullPointerException.
        this.group = List.of(group);
    }

    public ConditionGroupOperator getOperator() {
        return operator;
    }

    public List<Condition> getGroup() {
        return group;
    }

    public boolean isEmpty() {
        return group.isEmpty();
    }
}
