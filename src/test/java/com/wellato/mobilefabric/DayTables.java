/*
 * Builds named H2 in-memory databases of numbered day tables for the purge and reporter tests, and
 * reads back row counts. A test can then see which table a day change emptied. The helpers share
 * no state; each database is kept apart by its prefix.
 */
package com.wellato.mobilefabric;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * An H2 database in memory holding the day tables prefix1 to prefixN, one row in each.
 */
public final class DayTables {

    public static DataSource create(String prefix, int count) throws SQLException {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the named database alive after its last connection closes, so
        // later calls to rows still see the tables.
        dataSource.setURL("jdbc:h2:mem:" + prefix + ";DB_CLOSE_DELAY=-1");
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            // Keys run 1 to count, so prefix mem_ with 9 gives mem_1 to mem_9, each starting with
            // exactly one row so an emptied table reads 0.
            for (int key = 1; key <= count; key++) {
                statement.execute("CREATE TABLE " + prefix + key + " (name VARCHAR(512))");
                try (PreparedStatement insert = connection.prepareStatement("INSERT INTO " + prefix + key + " VALUES (?)")) {
                    insert.setString(1, "row");
                    insert.executeUpdate();
                }
            }
        }
        return dataSource;
    }

    public static int rows(DataSource dataSource, String table) throws SQLException {
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM " + table)) {
            // COUNT(*) always yields one row, so next() needs no check.
            resultSet.next();
            return resultSet.getInt(1);
        }
    }

    /** The key the purge gives today with the default of 7 days: keys run 1 to 9. */
    public static long todayKey() {
        // Example: epoch day 20000 gives 20000 % 9 = 2, so key 3, and the tests expect the table
        // after it, key 4, to be emptied.
        return java.time.LocalDate.now().toEpochDay() % 9 + 1;
    }

    private DayTables() {
    }
}
