// Stand-in for the library's table column.
package me.solrovo.commons.sql.table;

import me.solrovo.api.sql.columntype.ColumnType;
import me.solrovo.commons.sql.query.MysqlQuery;

public class TableColumn {
    private final String name;
    private final ColumnType type;
    private boolean unique;
    private Object defaultValue;

    public TableColumn(String name, ColumnType type) {
        this.name = name;
        this.type = type;
    }

    public TableColumn unigue(boolean unique) {
        this.unique = unique;
        return this;
    }

    public TableColumn setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    String toSql() {
        return name + " " + type.getSql() + (unique ? " UNIQUE" : "") + (defaultValue == null ? "" : " DEFAULT " + MysqlQuery.literal(defaultValue));
    }
}
