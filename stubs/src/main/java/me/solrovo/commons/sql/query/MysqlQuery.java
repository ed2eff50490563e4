// Stand-in for the library's query builder: values are bound as parameters; toString() gives the
// statement with its values written in as quoted literals.
package me.solrovo.commons.sql.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import me.solrovo.api.sql.query.QuerySymbol;

public class MysqlQuery {
    private final String kind, table;
    private final Map<String, Object> sets = new LinkedHashMap<>();
    private final List<Object[]> wheres = new ArrayList<>();
    private boolean limit;

    private MysqlQuery(String kind, String table) {
        this.kind = kind;
        this.table = table;
    }

    public static MysqlQuery selectFrom(String table) { return new MysqlQuery("SELECT", table); }
    public static MysqlQuery insertTo(String table) { return new MysqlQuery("INSERT", table); }
    public static MysqlQuery update(String table) { return new MysqlQuery("UPDATE", table); }

    public MysqlQuery where(String column, QuerySymbol symbol, Object value) {
        wheres.add(new Object[]{column, symbol, value});
        return this;
    }

    public MysqlQuery set(String column, Object value) {
        sets.put(column, value);
        return this;
    }

    public MysqlQuery limit() {
        limit = true;
        return this;
    }

    private String sql(List<Object> values, Function<Object, String> value) {
        StringBuilder sql = new StringBuilder();
        if (kind.equals("INSERT")) {
            sql.append("INSERT INTO ").append(table).append(" (").append(String.join(", ", sets.keySet())).append(") VALUES (");
            sets.values().forEach(v -> sql.append(values.add(v) ? value.apply(v) : "").append(", "));
            sql.setLength(sql.length() - 2);
            return sql.append(")").toString();
        }
        if (kind.equals("SELECT")) sql.append("SELECT * FROM ").append(table);
        else {
            sql.append("UPDATE ").append(table).append(" SET ");
            sets.forEach((column, v) -> sql.append(column).append(" = ").append(values.add(v) ? value.apply(v) : "").append(", "));
            sql.setLength(sql.length() - 2);
        }
        for (int i = 0; i < wheres.size(); i++) {
            Object[] where = wheres.get(i);
            sql.append(i == 0 ? " WHERE " : " AND ").append(where[0]).append(' ').append(((QuerySymbol) where[1]).getSql())
                    .append(' ').append(values.add(where[2]) ? value.apply(where[2]) : "");
        }
        return sql.append(limit ? " LIMIT 1" : "").toString();
    }

    public PreparedStatement prepare(Connection connection) throws SQLException {
        List<Object> values = new ArrayList<>();
        PreparedStatement statement = connection.prepareStatement(sql(values, v -> "?"));
        for (int i = 0; i < values.size(); i++) statement.setObject(i + 1, values.get(i));
        return statement;
    }

    public static String literal(Object value) {
        return value instanceof Number ? value.toString() : "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
    }

    @Override
    public String toString() {
        return sql(new ArrayList<>(), MysqlQuery::literal);
    }
}
