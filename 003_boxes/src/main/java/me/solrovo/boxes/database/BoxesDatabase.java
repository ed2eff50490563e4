/*
 * Stores a per-player, per-box integer count in a MySQL table named boxes, and all methods share
 * one static database handle. init must run first: it opens the handle and creates the table, with
 * value defaulting to 0. Each accessor selects the row for the player and box pair, then reads it,
 * inserts it when absent or updates it. setValue and addValue never store a negative value.
 */
package me.solrovo.boxes.database;

import java.sql.ResultSet;

import lombok.NonNull;

import me.solrovo.api.sql.columntype.ColumnType;
import me.solrovo.api.sql.query.QuerySymbol;
import me.solrovo.commons.sql.MySqlDatabase;
import me.solrovo.commons.sql.query.MysqlQuery;
import me.solrovo.commons.sql.table.TableColumn;
import me.solrovo.commons.sql.table.TableConstructor;

public class BoxesDatabase {
    
    /**
     * Stays null until init runs, and every accessor dereferences it, so calling an accessor
     * earlier throws NullPointerException.
     */
    public static MySqlDatabase MYSQL_DATABASE;

    private BoxesDatabase() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * An unknown player or box reads as 0. If several rows match, only the first one is read.
     */
    public static int getValue(final @NonNull String player, final @NonNull String boxName) {
        return (int) BoxesDatabase.MYSQL_DATABASE.executeQuery(MysqlQuery.selectFrom("boxes")
                .where("player", QuerySymbol.EQUALLY, player)
                .where("box", QuerySymbol.EQUALLY, boxName), resultSet -> {
                    var rs = (ResultSet) resultSet;
                    return rs.next() ? rs.getInt("value") : 0;
                }
        );
    }

    /**
     * Negative input is stored as 0 on both the insert and the update path, so setValue(p, b, -5)
     * stores 0.
     */
    public static void setValue(final @NonNull String player, final @NonNull String boxName, int value) {
        BoxesDatabase.MYSQL_DATABASE.executeQuery(MysqlQuery.selectFrom("boxes")
                .where("player", QuerySymbol.EQUALLY, player)
                .where("box", QuerySymbol.EQUALLY, boxName), resultSet -> {
                    var rs = (ResultSet) resultSet;
                    // The write runs inside the select callback, so the choice between insert and
                    // update rests on the row that was just read.
                    if (!rs.next()) BoxesDatabase.MYSQL_DATABASE.execute(MysqlQuery.insertTo("boxes")
                            .set("player", player)
                            .set("box", boxName)
                            .set("value", Math.max(value, 0)));
                    else BoxesDatabase.MYSQL_DATABASE.execute(MysqlQuery.update("boxes")
                            .where("player", QuerySymbol.EQUALLY, player)
                            .where("box", QuerySymbol.EQUALLY, boxName)
                            .set("value", value < 0 ? 0 : value)
                    );
                    // executeQuery needs a result from the callback, and setValue discards this
                    // one.
                    return void.class;
                }
        );
    }

    /**
     * Adds a signed delta and floors the sum at 0: a stored 3 with value -5 gives 0, and a stored
     * 3 with value 4 gives 7. A missing row starts from the delta, floored the same way.
     */
    public static void addValue(final @NonNull String player, final @NonNull String boxName, int value) {
        BoxesDatabase.MYSQL_DATABASE.executeQuery(MysqlQuery.selectFrom("boxes")
                .where("player", QuerySymbol.EQUALLY, player)
                .where("box", QuerySymbol.EQUALLY, boxName), resultSet -> {
                    var rs = (ResultSet) resultSet;
                    if (!rs.next()) BoxesDatabase.MYSQL_DATABASE.execute(MysqlQuery.insertTo("boxes")
                            .set("player", player)
                            .set("box", boxName)
                            .set("value", Math.max(value, 0)));
                    else BoxesDatabase.MYSQL_DATABASE.execute(MysqlQuery.update("boxes")
                            .where("player", QuerySymbol.EQUALLY, player)
                            .where("box", QuerySymbol.EQUALLY, boxName)
                            .set("value", Math.max((rs.getInt("value") + value), 0))
                    );
                    return void.class;
                }
        );
    }
    
    public static void init() {
        // Repeat calls return early, so the handle and the table are set up only once.
        if (BoxesDatabase.MYSQL_DATABASE != null) return;
        BoxesDatabase.MYSQL_DATABASE = new MySqlDatabase("boxes");
        new TableConstructor("boxes", 
                        new TableColumn("player", ColumnType.VARCHAR_16),
                        new TableColumn("box", ColumnType.VARCHAR_64),
                        new TableColumn("value", ColumnType.INT_11).setDefaultValue(0)
                ).create(BoxesDatabase.MYSQL_DATABASE);
    }
}
