/*
 * Stores each player's played seconds in an SQLite table and caches ChatPlayer objects by exact
 * name. getPlayer reads from the cache or loads the row, inserting a zero row for unknown names;
 * save and saveAll write cached values back, and removePlayer only drops the cache entry.
 */
package me.fendatro.chat.database;

import java.io.File;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.fendatro.chat.ChatPlugin;
import me.fendatro.chat.struct.ChatPlayer;
import me.solrovo.api.sql.columntype.ColumnType;
import me.solrovo.api.sql.query.QuerySymbol;
import me.solrovo.commons.sql.MySqlDatabase;
import me.solrovo.commons.sql.query.MysqlQuery;
import me.solrovo.commons.sql.table.TableColumn;
import me.solrovo.commons.sql.table.TableConstructor;

public class DatabaseManager {

    private final MySqlDatabase database;

    // Read from async chat threads and changed at login and quit on the main thread.
    private final Map<String, ChatPlayer> chatPlayerMap = new ConcurrentHashMap<>();

    private static final String tableName = "chat_players",
                                cp_playerName = "player_name",
                                cp_playedSeconds = "played_seconds";

    /**
     * Opens data.sqlite in the plugin's data folder and creates the table at once, so queries work
     * right after construction.
     */
    public DatabaseManager(ChatPlugin plugin) {
        this.database = MySqlDatabase.sqliteBuilder()
                .databasePath(plugin.getDataFolder().getPath() + File.separator)
                .databaseName("data.sqlite")
                .build();

        createTable();
    }

    /**
     * Создание таблицы
     */
    protected void createTable() {
        // The name column is flagged with unigue(true), and seconds use an INT column.
        new TableConstructor(tableName, new TableColumn(cp_playerName, ColumnType.TEXT).unigue(true),
                                        new TableColumn(cp_playedSeconds, ColumnType.INT)).create(database);
    }

    /**
     *
     * @param playerName ник игрока
     * @return возвращает объект из ChatPlayer
     */
    public ChatPlayer getPlayer(String playerName) {
        // Null or blank names return null; other names are matched exactly, with no trimming or
        // case change.
        if(playerName == null || playerName.trim().isEmpty())return null;

        if(chatPlayerMap.containsKey(playerName))
            return chatPlayerMap.get(playerName);

        return (ChatPlayer) database.executeQuery(MysqlQuery.selectFrom(tableName).where(cp_playerName, QuerySymbol.EQUALLY, playerName).limit(),
                result -> {
                    ResultSet rs = (ResultSet)result;
                    boolean exist = rs.next();
                    ChatPlayer chatPlayer = new ChatPlayer(playerName);
                    // A missing row counts as 0 seconds, and that 0 is inserted as a new row.
                    chatPlayer.setPlayedSeconds(exist ? rs.getLong(cp_playedSeconds) : 0L);

                    if(!exist) {
                        addUser(playerName, chatPlayer.getPlayedSeconds());
                    }

                    // New and loaded players are both cached, so later calls for the same name
                    // skip the query.
                    chatPlayerMap.put(playerName, chatPlayer);

                    return chatPlayer;
                });
    }

    /**
     *
     * @param playerName ник игрока
     * @param playedSeconds наигранное время в секундах
     */
    private void addUser(String playerName, long playedSeconds) {
        database.execute(MysqlQuery.insertTo(tableName)
                .set(cp_playerName, playerName)
                .set(cp_playedSeconds, playedSeconds));
    }


    /**
     *
     * @param chatPlayer сохранывает данные игрока в БД
     */
    public void save(ChatPlayer chatPlayer) {
        // Updates the row with the player's name; when the call returns false, the row is taken as
        // absent and inserted instead.
        if(!(boolean)database.executeUpdate(MysqlQuery.update(tableName)
                .set(cp_playedSeconds, chatPlayer.getPlayedSeconds())
                .where(cp_playerName, QuerySymbol.EQUALLY, chatPlayer.getPlayerName()).toString(), ResultSet::next)) {
            addUser(chatPlayer.getPlayerName(), chatPlayer.getPlayedSeconds());
        }
    }

    public void saveAll() {
        chatPlayerMap.values().forEach(this::save);
    }

    /**
     * Removes only the cache entry and writes nothing, so seconds not yet saved are not kept
     * unless save ran first.
     */
    public void removePlayer(String playerName) {
        chatPlayerMap.remove(playerName);
    }
}
