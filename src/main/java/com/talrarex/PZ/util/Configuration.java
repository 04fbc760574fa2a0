/*
 * Holds the settings for one configuration as plain mutable fields: the search setup, result
 * columns, grouping, save actions and summary options. Getters and setters give direct access,
 * with no checks or copies. FileConfigHolder reads the column list through
 * getConfiguration().getColumns() to build its column-id translator. Collection fields start empty
 * and string fields mostly start as empty strings, so callers see defaults for anything the parsed
 * file leaves out.
 */
package com.talrarex.PZ.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Configuration {

	/**
	 * Starts as an empty map, so getLocation never returns null unless setLocation was given null.
	 */
	private Map<String, String> location = new HashMap<String, String>();
	/**
	 * Each criterion is its own key/value map, and list order is kept as inserted.
	 */
	private List<Map<String, String>> searchCriteria = new ArrayList<Map<String, String>>();
	/**
	 * The only field with no initial value, so getSearchClass returns null until setSearchClass is
	 * called.
	 */
	private String searchClass;
	private List<String> forResults = new ArrayList<String>();
	private Map<String, String> expressionColumns = new HashMap<String, String>();
	/**
	 * Column definitions as key/value maps; FileConfigHolder reads each map's "dataIndex" entry,
	 * so every column it receives must have one.
	 */
	private List<Map<String, String>> columns = new ArrayList<Map<String, String>>();
	
	/**
	 * An empty string means no grouping column has been set for this group.
	 */
	private String groupNotAttachedBy = "";
	/**
	 * Defaults to "ASC"; the setter accepts any string without checking it.
	 */
	private String groupNotAttachedDirection = "ASC";
	
	private String groupAttachedBy = "";
	private String groupAttachedDirection = "ASC";
	
	private List<String> attachingColumns = new ArrayList<String>();
	
	/**
	 * Off by default; it stays false unless a setter turns it on.
	 */
	private boolean enableDuplicateChoise = false;
	
	/**
	 * Empty by default, like the other string settings here that have no natural default.
	 */
	private String saveClass = "";
	private List<Map<String, String>> saveIndexesAction = new ArrayList<Map<String,String>>();
	private List<Map<String, String>> saveVariablesAction = new ArrayList<Map<String,String>>();
	
	/**
	 * Off by default, independent of whether createSummaryAction holds entries.
	 */
	private boolean activateSummary = false;
	private List<Map<String, String>> createSummaryAction = new ArrayList<Map<String,String>>();
	
	private String summaryDocClassName = "";
	private String summaryTemplateName = "";
	private String summaryUserName = "";
	/**
	 * The only summary setting with a non-empty text default; the other summary strings start
	 * empty.
	 */
	private String summaryDescription = "Zestawienie PZ";
	private boolean summaryHorizontalOrientation = false;
	private String summarySortOrder = "";
	
	/**
	 * Off by default.
	 */
	private boolean attachToProcessAction = false;
	
	public Map<String, String> getLocation() {
		// Returns the stored map itself, so changes made by the caller alter this configuration
		// directly.
		return location;
	}
	public void setLocation(Map<String, String> location) {
		// Stores the given reference as-is; a later change to the caller's map shows up here, and
		// null replaces the empty default.
		this.location = location;
	}
	public List<Map<String, String>> getSearchCriteria() {
		return searchCriteria;
	}
	public void setSearchCriteria(List<Map<String, String>> searchCriteria) {
		this.searchCriteria = searchCriteria;
	}
	public List<String> getForResults() {
		return forResults;
	}
	public void setForResults(List<String> forResults) {
		this.forResults = forResults;
	}
	/**
	 * Returns the live list that FileConfigHolder iterates, so adding or removing maps here
	 * changes what later translators see.
	 */
	public List<Map<String, String>> getColumns() {
		return columns;
	}
	public void setColumns(List<Map<String, String>> columns) {
		this.columns = columns;
	}
	public String getSearchClass() {
		return searchClass;
	}
	public void setSearchClass(String searchClass) {
		this.searchClass = searchClass;
	}
	public String getGroupAttachedBy() {
		return groupAttachedBy;
	}
	public void setGroupAttachedBy(String groupAttachedBy) {
		this.groupAttachedBy = groupAttachedBy;
	}
	public String getGroupAttachedDirection() {
		return groupAttachedDirection;
	}
	public void setGroupAttachedDirection(String groupAttachedDirection) {
		this.groupAttachedDirection = groupAttachedDirection;
	}
	public List<String> getAttachingColumns() {
		return attachingColumns;
	}
	public void setAttachingColumns(List<String> attachingColumns) {
		this.attachingColumns = attachingColumns;
	}
	public Map<String, String> getExpressionColumns() {
		return expressionColumns;
	}
	public void setExpressionColumns(Map<String, String> expressionColumns) {
		this.expressionColumns = expressionColumns;
	}
	public List<Map<String, String>> getSaveIndexesAction() {
		return saveIndexesAction;
	}
	public void setSaveIndexesAction(List<Map<String, String>> saveIndexesAction) {
		this.saveIndexesAction = saveIndexesAction;
	}
	public List<Map<String, String>> getSaveVariablesAction() {
		return saveVariablesAction;
	}
	public void setSaveVariablesAction(List<Map<String, String>> saveVariablesAction) {
		this.saveVariablesAction = saveVariablesAction;
	}
	public List<Map<String, String>> getCreateSummaryAction() {
		return createSummaryAction;
	}
	public void setCreateSummaryAction(List<Map<String, String>> createSummaryAction) {
		this.createSummaryAction = createSummaryAction;
	}
	public String getSaveClass() {
		return saveClass;
	}
	public void setSaveClass(String saveClass) {
		this.saveClass = saveClass;
	}
	public boolean isEnableDuplicateChoise() {
		return enableDuplicateChoise;
	}
	public void setEnableDuplicateChoise(boolean enableDuplicateChoise) {
		this.enableDuplicateChoise = enableDuplicateChoise;
	}
	public String getGroupNotAttachedBy() {
		return groupNotAttachedBy;
	}
	public void setGroupNotAttachedBy(String groupNotAttachedBy) {
		this.groupNotAttachedBy = groupNotAttachedBy;
	}
	public String getGroupNotAttachedDirection() {
		return groupNotAttachedDirection;
	}
	public void setGroupNotAttachedDirection(String groupNotAttachedDirection) {
		this.groupNotAttachedDirection = groupNotAttachedDirection;
	}
	public boolean isAttachToProcessAction() {
		return attachToProcessAction;
	}
	public void setAttachToProcessAction(boolean attachToProcessAction) {
		this.attachToProcessAction = attachToProcessAction;
	}
	public String getSummaryDocClassName() {
		return summaryDocClassName;
	}
	public void setSummaryDocClassName(String summaryDocClassName) {
		this.summaryDocClassName = summaryDocClassName;
	}
	public String getSummaryTemplateName() {
		return summaryTemplateName;
	}
	public void setSummaryTemplateName(String summaryTemplateName) {
		this.summaryTemplateName = summaryTemplateName;
	}
	public boolean isActivateSummary() {
		return activateSummary;
	}
	public void setActivateSummary(boolean activateSummary) {
		this.activateSummary = activateSummary;
	}
	public String getSummaryUserName() {
		return summaryUserName;
	}
	public void setSummaryUserName(String summaryUserName) {
		this.summaryUserName = summaryUserName;
	}
	public String getSummaryDescription() {
		return summaryDescription;
	}
	public void setSummaryDescription(String summaryDescription) {
		this.summaryDescription = summaryDescription;
	}
	public boolean isSummaryHorizontalOrientation() {
		return summaryHorizontalOrientation;
	}
	public void setSummaryHorizontalOrientation(boolean summaryHorizontalOrientation) {
		this.summaryHorizontalOrientation = summaryHorizontalOrientation;
	}
	public String getSummarySortOrder() {
		return summarySortOrder;
	}
	public void setSummarySortOrder(String summarySortOrder) {
		this.summarySortOrder = summarySortOrder;
	}
	
	
}
