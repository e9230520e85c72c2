package com.lordeTia.dao.filter;

/**
 * A filter condition: a ConditionGroup or a ConditionItem.
 */
public interface Condition {
}
