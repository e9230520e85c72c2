package com.lordeTia.dao.filter;

/**
 * What a condition tests, by the entity attribute that holds it.
 */
public enum ConditionEntry {
    STATUS("status"),
    WAITING("waiting"),
    RUNNING("running"),
    TAG("tags");

    private final String columnName;

    ConditionEntry(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }
}
