package com.wellato.mobilefabric.memory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

//This class provides a log of the Memory statistics
//Where the log goes is driven by the log4j configuration
public final class FabricMemory {

	private static final Logger LOGGER = LogManager.getLogger(FabricMemory.class);
	
	public static void logMemorySnapshot() {
		if (FabricMemoryConfig.isEnabled()){
			LOGGER.log(FabricMemoryMetrics.MEMORY_LEVEL, "Memory snapshot captured is: "+ new JSONObject(FabricMemoryMetrics.getAll()));
		}
	}
	
	private FabricMemory() {
		//avoids instantiation of this class
	}
}
