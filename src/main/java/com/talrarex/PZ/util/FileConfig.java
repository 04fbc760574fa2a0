package com.talrarex.PZ.util;

import com.talrarex.PZ.util.objects.PZConfig;

import java.util.Map;

/**
 * Obiekty przechowujące informacje na temat pliku konfiguracyjnego.
 * Zawierają m.in. sumę kontrolną pliku i obiekt <code>PZConfig</code>
 * z konfiguracją PZów.
 * 
 */
public class FileConfig {

	/**
	 * Suma kontrolna pliku konfiguracyjnego.
	 * 
	 */
	private String checksum;

	/**
	 * Translator identyfikatorów kolumn konfiguracyjnych.
	 * Mapuje identyfikator ze spacjami zamienionymi na podkreślenia
	 * na oryginalny identyfikator kolumny z pliku konfiguracyjnego.
	 * 
	 */
	private Map<String, String> columnIdsTranslator;

	/**
	 * Czas odczytu konfiguracji z pliku.
	 * 
	 */
	private String moduleStartTime;

	/**
	 * Obiekt <code>PZConfig</code> zawierający rozczytaną z pliku
	 * konfigurację dot. PZów.
	 * 
	 */
	private PZConfig pzConfig;

	
	/**
	 * Holds the SHA-1 checksum. FileConfigHolder compares it with the file's current checksum to
	 * decide whether this object is still valid.
	 */
	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	/**
	 * Keys differ from values only in spaces turned into underscores. Two ids that map to the same
	 * key collapse to the later column.
	 */
	public Map<String, String> getColumnIdsTranslator() {
		return columnIdsTranslator;
	}

	public void setColumnIdsTranslator(Map<String, String> columnIdsTranslator) {
		this.columnIdsTranslator = columnIdsTranslator;
	}

	/**
	 * Stored as text in the "yyyy-MM-dd HH:mm:ss" format, taken when the file was parsed.
	 */
	public String getModuleStartTime() {
		return moduleStartTime;
	}

	public void setModuleStartTime(String moduleStartTime) {
		this.moduleStartTime = moduleStartTime;
	}

	public PZConfig getPzConfig() {
		return pzConfig;
	}

	public void setPzConfig(PZConfig pzConfig) {
		this.pzConfig = pzConfig;
	}

}
