/*
 * Caches one parsed FileConfig per configuration file path, inside a lazily created singleton. get
 * first turns backslashes into slashes in the path, then reuses the cached entry only while the
 * file still exists and its SHA-1 checksum matches the stored one. Otherwise it parses the file
 * again through Configurator.create, records the read time, builds the column-id translator and
 * checksum, and replaces the cache entry. getDefault does the same for the path from
 * PZTools.getDefaultConfigFilePath.
 */
package com.talrarex.PZ.util;

import com.talrarex.PZ.util.exception.ConfigFileException;
import com.talrarex.PZ.util.objects.PZConfig;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class FileConfigHolder {
	
	public static Logger log = Logger.getLogger(FileConfigHolder.class);

	/**
	 * Keys are paths with backslashes already turned into slashes, so "a\\b.xml" and "a/b.xml"
	 * share one entry; the concurrent map lets threads read and replace entries without locking.
	 */
	private Map<String, FileConfig> configs = new ConcurrentHashMap<String, FileConfig>();

	private static FileConfigHolder instance;


	private FileConfigHolder() {
		
	}
	
	/**
	 * The method is synchronized, so two threads that first call it at once still get the same
	 * instance.
	 */
	public static synchronized FileConfigHolder getInstance() {
		
		if(instance == null) {
			
			instance = new FileConfigHolder();
		}
		return instance;
	}
	
	public FileConfig getDefault() throws ConfigFileException, Exception {
		
		String path = PZTools.getDefaultConfigFilePath();
		return get(path);
	}
	
	public FileConfig get(String path) throws ConfigFileException, Exception {
		
		path = PZTools.convertBackslashesToSlashes(path);
		
		FileConfig fileConfig = configs.get(path);
			
		// Rebuilds when nothing is cached for the path, when the file is gone, or when its
		// checksum differs from the stored one.
		if(fileConfig != null && isPZConfigUnchanged(path, fileConfig)) {
			
			return fileConfig;
		}
		else {
			
			FileConfig newFileConfig = createFileConfig(path);
			set(path, newFileConfig);
			return newFileConfig;
		}
	}

	public void set(String path, FileConfig fileConfig) {
		
		path = PZTools.convertBackslashesToSlashes(path);
		
		configs.put(path, fileConfig);
	}

	private boolean isPZConfigUnchanged(String path, FileConfig fileConfig)
			throws NoSuchAlgorithmException, IOException {

		File file = new File(path);

		// A missing file counts as changed, so get goes on to createFileConfig, which then fails
		// while parsing or checksumming.
		if (file.exists()) {

			String checksum = ChecksumUtils.getFileSHA1Checksum(path);

			return checksum.compareTo(fileConfig.getChecksum()) == 0;
		}

		return false;
	}
	
	private FileConfig createFileConfig(String path) throws ConfigFileException, Exception {
		
		PZConfig pzConfig = createPZConfig(path);
		
		FileConfig fileConfig = new FileConfig();
		
		fileConfig.setPzConfig(pzConfig);
		fileConfig.setModuleStartTime(getCurrentDate());
		// The translator comes from the parsed column list, so it always matches the pzConfig
		// stored in the same object.
		fileConfig.setColumnIdsTranslator(createColumnIdsTranslator(pzConfig.getConfiguration().getColumns()));
		fileConfig.setChecksum(ChecksumUtils.getFileSHA1Checksum(path));
		
		return fileConfig;
	}
	
	private PZConfig createPZConfig(String configFilePath)
			throws ConfigFileException, Exception {
		
		return Configurator.create(configFilePath);
	}

	private String getCurrentDate() {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		return sdf.format(new Date());
	}
	
	private Map<String, String> createColumnIdsTranslator(List<Map<String, String>> columns) {
		
		Map<String, String> columnIdsTranslator = new HashMap<String, String>();
		
		for(Map<String,String> column: columns) {
			
			String colId = column.get("dataIndex");
			// For example, "Unit price" becomes "Unit_price". A column map without "dataIndex"
			// makes this line throw a NullPointerException.
			String translatedColId = colId.replaceAll(" ", "_");

			// If two ids match after translation, such as "a b" and "a_b", the later column
			// overwrites the earlier one.
			columnIdsTranslator.put(translatedColId, colId);
		}
		
		return columnIdsTranslator;
	}
}
