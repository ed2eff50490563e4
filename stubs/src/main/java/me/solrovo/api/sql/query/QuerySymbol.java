// Stand-in for the library's comparison symbols.
package me.solrovo.api.sql.query;

public enum QuerySymbol {
    EQUALLY("=");

    private final String sql;

    QuerySymbol(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
