// Stand-in for the library's database access, over JDBC: a SQLite file, or a MariaDB database at
// the host, port, user and password of the environment variables MYSQL_HOST, MYSQL_PORT,
// MYSQL_USER and MYSQL_PASSWORD (by default this machine: 127.0.0.1:3306, root, no password).
package me.solrovo.commons.sql;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import me.solrovo.commons.sql.query.MysqlQuery;

public class MySqlDatabase {
    private final Connection connection;

    /** The MariaDB database of this name, created if absent. */
    public MySqlDatabase(String name) {
        String url = "jdbc:mariadb://" + env("MYSQL_HOST", "127.0.0.1") + ":" + env("MYSQL_PORT", "3306") + "/";
        try (Connection server = DriverManager.getConnection(url, env("MYSQL_USER", "root"), env("MYSQL_PASSWORD", ""));
             Statement statement = server.createStatement()) {
            statement.execute("CREATE DATABASE IF NOT EXISTS `" + name.replace("`", "") + "`");
            this.connection = DriverManager.getConnection(url + name, env("MYSQL_USER", "root"), env("MYSQL_PASSWORD", ""));
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot open the MariaDB database " + name + " at " + url, e);
        }
    }

    private MySqlDatabase(Connection connection) {
        this.connection = connection;
    }

    private static String env(String name, String def) {
        String value = System.getenv(name);
        return value == null ? def : value;
    }

    public static Builder sqliteBuilder() {
        return new Builder();
    }

    public synchronized void execute(String sql) {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    public synchronized void execute(MysqlQuery query) {
        try (PreparedStatement statement = query.prepare(connection)) {
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(query.toString(), e);
        }
    }

    /** Runs the query and returns what the handler makes of its result set. */
    public synchronized Object executeQuery(MysqlQuery query, Handler handler) {
        try (PreparedStatement statement = query.prepare(connection); ResultSet resultSet = statement.executeQuery()) {
            return handler.handle(resultSet);
        } catch (SQLException e) {
            throw new IllegalStateException(query.toString(), e);
        }
    }

    /** Runs the statement; the handler gets a result whose next() is true once if it changed a row. */
    public synchronized Object executeUpdate(String sql, Handler handler) {
        try (Statement statement = connection.createStatement()) {
            boolean[] changed = {statement.executeUpdate(sql) > 0};
            return handler.handle((ResultSet) Proxy.newProxyInstance(MySqlDatabase.class.getClassLoader(), new Class[]{ResultSet.class}, (proxy, method, args) -> {
                if (!method.getName().equals("next")) throw new UnsupportedOperationException(method.getName());
                boolean next = changed[0];
                changed[0] = false;
                return next;
            }));
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    public interface Handler {
        Object handle(ResultSet resultSet) throws SQLException;
    }

    public static class Builder {
        private String path = "", name = "";

        public Builder databasePath(String path) {
            this.path = path;
            return this;
        }

        public Builder databaseName(String name) {
            this.name = name;
            return this;
        }

        public MySqlDatabase build() {
            try {
                return new MySqlDatabase(DriverManager.getConnection("jdbc:sqlite:" + path + name));
            } catch (SQLException e) {
                throw new IllegalStateException("Cannot open " + path + name, e);
            }
        }
    }
}
