/*
 * Carries the outcome a save class reports back: a success flag, an error message, and attached
 * records as string maps with a flag marking whether they changed.
 */
package com.talrarex.PZ.util.objects;

import java.util.List;
import java.util.Map;

/**
 * Wynik zapisu wykonanego przez klasę zapisującą wskazaną w konfiguracji (Save/@class).
 * 
 */
public class CustomSaveResult {

	/**
	 * Starts false, so a result whose success is never set reads as a failure.
	 */
	private boolean success = false;
	private String errorMessage = "";
	private boolean attachedDataChanged = false;
	/**
	 * Stays null until setAttachedData is called.
	 */
	private List<Map<String, String>> attachedData;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isAttachedDataChanged() {
		return attachedDataChanged;
	}

	public void setAttachedDataChanged(boolean attachedDataChanged) {
		this.attachedDataChanged = attachedDataChanged;
	}

	public List<Map<String, String>> getAttachedData() {
		return attachedData;
	}

	public void setAttachedData(List<Map<String, String>> attachedData) {
		this.attachedData = attachedData;
	}
}
