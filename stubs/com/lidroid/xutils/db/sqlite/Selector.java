package com.lidroid.xutils.db.sqlite;

/**
 * Small working replacement for xUtils 2's query selector: one "column = value" condition whose
 * value DbUtils binds as an SQL parameter.
 */
public final class Selector {

    private final Class<?> entityType;
    private String column;
    private Object value;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        // Only "=" is accepted here; xUtils also takes operators such as "<", ">" and "!=".
        if (!"=".equals(op)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        this.column = column;
        this.value = value;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause with a "?" placeholder. */
    public String getWhereClause() {
        return "\"" + column + "\" = ?";
    }

    /** The bound value of the condition. */
    public String[] getWhereArgs() {
        return new String[]{String.valueOf(value)};
    }
}
