package com.wellato.mobilefabric.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Database helpers for the day table purge.
 */
public final class DBUtils {

    private static final Logger LOGGER = LogManager.getLogger(DBUtils.class);

    private static final String DB2_PRODUCT_NAME_PREFIX = "DB2";

    /**
     * Tells from the connection's database product name whether the data source is a DB2 database. A failure to
     * connect is logged and counts as not DB2.
     */
    public static boolean isDb2Database(DataSource dataSource) {
        try (Connection connection = dataSource.getConnection()) {
            String productName = connection.getMetaData().getDatabaseProductName();
            return productName != null && productName.startsWith(DB2_PRODUCT_NAME_PREFIX);
        } catch (SQLException e) {
            LOGGER.error("Unable to read the database product name", e);
            return false;
        }
    }

    private DBUtils() {
    }
}
