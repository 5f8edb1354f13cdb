/*
 * Keeps a rotating set of day-numbered tables within a retention window. Each day maps to a key
 * that cycles through numberOfDays + 2 values. When the day changes, the table for the next key in
 * the cycle is truncated so it is empty before it is reused. The reporter calls checkDayRollOver
 * on every tick and tags reported data with getCurrentDayKey.
 */
package com.wellato.mobilefabric.perf;

import com.wellato.mobilefabric.util.DBUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class FabricPerfDataPurge {

    private static final Logger LOGGER = Logger.getLogger(FabricPerfDataPurge.class);

    private final DataSource dataSource;
    private final String tableNamePrefix;
    private final String sqlStatement;
    private final int numberOfDaysToPersistData;

    /**
     * Starts at 0, which no day key can equal, so the first check always counts as a rollover and
     * truncates.
     */
    private long currentDayKey;
    
    public FabricPerfDataPurge(DataSource dataSource, String tableNamePrefix, int numberOfDaysToPersistData) {
        this.dataSource = dataSource;
        this.tableNamePrefix = tableNamePrefix;
        this.numberOfDaysToPersistData = numberOfDaysToPersistData;
        // DB2 accepts TRUNCATE only with the IMMEDIATE keyword; other databases get the plain
        // form.
        this.sqlStatement = isDb2Database() ? "TRUNCATE TABLE %s IMMEDIATE" : "TRUNCATE TABLE %s";
    }

    public void checkDayRollOver() {
        LOGGER.debug("Checking for day roll over");
        long dayKey = getDayKey();

        if (currentDayKey != dayKey) {
            LOGGER.debug("Change in date, proceeding to truncate the table. Day key: " + dayKey);
            // Set before truncating, so a failed truncate is not retried until the next day
            // change.
            currentDayKey = dayKey;
            truncateTable();
        }

    }
    
    public long getCurrentDayKey() {
        return currentDayKey;
    }
    
    private void truncateTable() {

        LOGGER.debug("Executing truncateTable method");

        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {

            long dayKeyToTruncate = getDayKeyToTruncate();
            // Prefix mem_ and key 3, for example, give the table mem_3.
            String tableNameToTruncate = tableNamePrefix + dayKeyToTruncate;
            String queryToExecute = String.format(sqlStatement, tableNameToTruncate);

            LOGGER.info("Executing query " + queryToExecute + " to truncate table " + tableNameToTruncate);

            statement.executeUpdate(queryToExecute);

            // Under manual commit the truncate has to be committed explicitly.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }

            LOGGER.info("Truncated table " + tableNameToTruncate);

        } catch (SQLException e) {
            // Failures are logged and swallowed, so reporting carries on.
            LOGGER.error("Unable to truncate the table", e);
        }

    }

    public long getEpochDay() {
        return LocalDate.now().toEpochDay();
    }

    protected boolean isDb2Database() {
        return DBUtils.isDb2Database(dataSource);
    }

    protected long getDayKey() {
        // Keys run from 1 to numberOfDays + 2; with 7 days the factor is 9, and epoch day 100
        // gives 100 % 9 + 1 = 2.
        return ((getEpochDay() % getFactorToCalculateDayKey()) + 1);
    }

    protected long getDayKeyToTruncate() {
        // Gives the key after the current one, wrapping from the last key back to 1. With key 2
        // and factor 9 it is 3, the table last written 8 days ago, which leaves today and the
        // previous 7 days untouched.
        return ((getCurrentDayKey() % getFactorToCalculateDayKey()) + 1);
    }

    protected int getFactorToCalculateDayKey() {
        // The two extra slots hold today's table and the one kept empty for tomorrow.
        return numberOfDaysToPersistData + 2;
    }

}
