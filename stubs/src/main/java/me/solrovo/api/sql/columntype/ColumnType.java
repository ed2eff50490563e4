// Stand-in for the library's column types.
package me.solrovo.api.sql.columntype;

public enum ColumnType {
    TEXT("TEXT"), INT("INT"), VARCHAR_16("VARCHAR(16)"), VARCHAR_64("VARCHAR(64)"), INT_11("INT(11)");

    private final String sql;

    ColumnType(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
