// Stand-in for the library's table constructor: creates the table if it is absent.
package me.solrovo.commons.sql.table;

import java.util.Arrays;
import java.util.stream.Collectors;

import me.solrovo.commons.sql.MySqlDatabase;

public class TableConstructor {
    private final String table;
    private final TableColumn[] columns;

    public TableConstructor(String table, TableColumn... columns) {
        this.table = table;
        this.columns = columns;
    }

    public void create(MySqlDatabase database) {
        database.execute("CREATE TABLE IF NOT EXISTS " + table + " ("
                + Arrays.stream(columns).map(TableColumn::toSql).collect(Collectors.joining(", ")) + ")");
    }
}
