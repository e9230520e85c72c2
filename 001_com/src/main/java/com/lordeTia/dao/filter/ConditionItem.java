package com.lordeTia.dao.filter;

import java.util.Collection;

/**
 * One test of an entry against a value. IN and NOT_IN take a collection, BETWEEN, ON and NOT_ON
 * an Object[] of the two bounds.
 */
public class ConditionItem implements Condition {

    public enum ConditionItemOperator {
        EQUAL, NOT_EQUAL, IS_EMPTY, IS_NOT_EMPTY, IS_NULL, IS_NOT_NULL,
        GT, AFTER, GE, AT_OR_AFTER, LT, BEFORE, LE, AT_OR_BEFORE,
        LIKE, NOT_LIKE, STARTS_WITH, ENDS_WITH, IS_TRUE, IS_FALSE,
        IN, NOT_IN, BETWEEN, ON, NOT_ON, IS_MEMBER
    }

    private final ConditionEntry entry;
    private final ConditionItemOperator operator;
    private final Object value;

    public ConditionItem(ConditionEntry entry, ConditionItemOperator operator, Object value) {
        this.entry = entry;
        this.operator = operator;
        this.value = value;
    }

    public ConditionEntry getEntry() {
        return entry;
    }

    public ConditionItemOperator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The value as text; a collection of one element gives that element.
     */
    public String getValueAsString() {
        Object single = value instanceof Collection<?> c && c.size() == 1 ? c.iterator().next() : value;
        return single == null ? null : single.toString();
    }
}
