package com.lidroid.xutils.db.sqlite;

/**
 * Small working replacement for xUtils 2's query selector: one "column op value" condition whose
 * value DbUtils binds as an SQL parameter.
 */
public final class Selector {

    private final Class<?> entityType;
    private String column;
    private String op;
    private Object value;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        if (!"=".equals(op) && !"!=".equals(op) && !"<>".equals(op) && !"<".equals(op)
                && !">".equals(op) && !"<=".equals(op) && !">=".equals(op)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        this.column = column;
        this.op = op;
        this.value = value;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause with a "?" placeholder, or null when no condition was given. */
    public String getWhereClause() {
        return column == null ? null : "\"" + column + "\" " + op + " ?";
    }

    /** The bound value of the condition, or null when no condition was given. */
    public String[] getWhereArgs() {
        if (column == null) {
            return null;
        }
        Object v = value;
        if (v instanceof Boolean) {
            v = ((Boolean) v) ? 1 : 0;
        }
        return new String[]{String.valueOf(v)};
    }
}
