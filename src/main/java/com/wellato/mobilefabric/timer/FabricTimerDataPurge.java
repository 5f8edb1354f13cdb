package com.wellato.mobilefabric.timer;

import com.wellato.mobilefabric.util.DBUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

//This class handles purging of data from the timer related DB tables
//Identifies the current day and truncates the next day's table when the day rolls over
class FabricTimerDataPurge {

	private static final Logger LOGGER = Logger.getLogger(FabricTimerDataPurge.class);
	
	private final DataSource dataSource;
	private final String tableNamePrefix;
	private final String sqlStatement;
	private long currentDayKey;

	FabricTimerDataPurge (DataSource dataSource, String tableNamePrefix) {
		this.dataSource = dataSource;
		this.tableNamePrefix = tableNamePrefix;
		this.sqlStatement = isDb2Database() ? "TRUNCATE TABLE %s IMMEDIATE" : "TRUNCATE TABLE %s";
	}
	
	//determine if the day rolled over
	//if day rolled over call truncateTable method
	public void checkDayRollOver(){
		long dayKey = getDayKey();
		if (this.currentDayKey != dayKey) { 
			this.currentDayKey = dayKey;
			truncateTable();
		}
	}
	
	public long getCurrentDayKey() {
		return currentDayKey;
	}
	
	//Truncate the table
	private void truncateTable(){
		try (Connection connection = this.dataSource.getConnection() ; 
			Statement stmt = connection.createStatement()) {
			
			long dayKeyToTruncate = getDayKeyToTruncate();
			String tableNameToTruncate = this.tableNamePrefix + dayKeyToTruncate;
			
			String queryToExecute = String.format(sqlStatement, tableNameToTruncate);
			
			LOGGER.info("Executing query " + queryToExecute + " to truncate table " + tableNameToTruncate);
			stmt.executeUpdate(queryToExecute);
			
			if(!connection.getAutoCommit()) {
				connection.commit();
			}
			
			LOGGER.info("Truncated table " + tableNameToTruncate);
		} catch (SQLException e) {
			LOGGER.error("Unable to truncate the table", e);
		}
	}
	
	//Get the epoch day used to derive the day key
	protected long getEpochDay() {
		return LocalDate.now().toEpochDay();
	}
	
	protected boolean isDb2Database() {
		return DBUtils.isDb2Database(this.dataSource);
	}
	
	//Table to be truncated is the one following the table identified by currentDayKey
	//For e.g, if the current day is dayX then day X+1 is being truncated
	private long getDayKeyToTruncate() {
		return this.currentDayKey % getFactorToCalculateDayKey() + 1;
	}
	
	private long getDayKey(){
		return getEpochDay() % getFactorToCalculateDayKey() + 1;
	}
	
	//getNumberOfDaysToPersistData returns the number of days for which the data needs to be persisted
	//two extra days are added on top of it
	private int getFactorToCalculateDayKey() {
		return FabricTimerConfig.getNumberOfDaysToPersistData() + 2;
	}
}
