/*
 * Finishes a PZ module form by applying one save request to the workflow and the archive, and
 * always answers with a JSON object holding success and message. doPost loads the configuration
 * named by the request, turns the posted ExtJS store JSON into attached rows, and may hand those
 * rows to a configured custom class, which can replace them. It then runs up to four steps in a
 * fixed order: writing document indexes, writing process and activity variables, syncing the
 * documents attached to the process, and rebuilding a summary document from a template. All steps
 * share one Shark transaction that is committed only after the last step. putContextValue,
 * filterEmptyRecords and getIndexByName are helpers that doPost calls along the way.
 */
package com.talrarex.servlet.extension.PZ;

import com.talrarex.PZ.util.Configuration;
import com.talrarex.PZ.util.FileConfig;
import com.talrarex.PZ.util.FileConfigHolder;
import com.talrarex.PZ.util.MathFunctions;
import com.talrarex.PZ.util.PZTools;
import com.talrarex.PZ.util.SharkPZFunctions;
import com.talrarex.PZ.util.exception.PZException;
import com.talrarex.PZ.util.objects.CustomSaveResult;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.Tools;
import com.talrarex.util.classLoader.PlusClassLoader;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.json.extjs.gson.GsonCustomUtils;
import com.suncode.pwfl.archive.DocumentClass;
import com.suncode.pwfl.archive.DocumentClassActionService;
import com.suncode.pwfl.archive.DocumentClassIndex;
import com.suncode.pwfl.archive.DocumentClassIndexFinder;
import com.suncode.pwfl.archive.DocumentClassService;
import com.suncode.pwfl.archive.DocumentService;
import com.suncode.pwfl.archive.FileFinder;
import com.suncode.pwfl.archive.FileService;
import com.suncode.pwfl.archive.WfDocument;
import com.suncode.pwfl.archive.WfFile;
import com.suncode.pwfl.util.CoreServiceFactory;
import com.suncode.pwfl.util.FinderFactory;
import com.suncode.pwfl.util.ServiceFactory;
import com.suncode.pwfl.util.SpringContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.json.JSONObject;

/**
 * Holds no per-request fields; every request builds its own state as locals in doPost.
 */
public class Save extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public static Logger log = Logger.getLogger(Save.class);

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * GET is routed to doPost, so the same parameters work from a query string or a form body.
	 */
	@Override
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * bSuccess and answerMessage are set on each exit path, whether normal, PZException or any
	 * other Throwable, and the finally block always turns them into the JSON reply.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		log.trace("************************* Save Servlet ****************************");

		// These locals are declared outside the try so the catch and finally blocks can reach the
		// transaction and the writer whatever point the code reached.
		PrintWriter printWriter = null;
		JSONObject answer = null;
		GsonCustomUtils gsonCustomUtils = new GsonCustomUtils();
		boolean bSuccess = false;
		String answerMessage = "";
		FileConfig fileConfig = null;
		Configuration conf = null;
		List<Map<String, String>> attachedData = null;
		Map<String, String> location = null;
		List<Map<String, String>> saveIndexesAction = null;
		List<Map<String, String>> saveVariablesAction = null;
		List<Map<String, String>> createSummaryAction = null;
		SharkTransaction st = null;
		Map<String, Object> processContextMap = null;
		Map<String, Object> activityContextMap = null;
		PlusClassLoader plusClassLoader = null;
		Object[] oMethodArgs = null;
		Class<?>[] cMethodArgs = null;
		try {
			// The path is checked by PZTools before the holder lookup; a null config ends the
			// request through the PZException catch, so its text becomes the reply message.
			String configFilePath = PZTools.validatetConfigFilePath(request.getParameter("configFilePath"));
			fileConfig = FileConfigHolder.getInstance().get(configFilePath);
			if (fileConfig == null) {
				throw new PZException("Brak pliku konfiguracyjnego modułu PZ.");
			}
			conf = fileConfig.getPzConfig().getConfiguration();
			// The transaction is opened only after the configuration is found. Every later Shark
			// read and write goes through st, which is committed at the end, rolled back on an
			// unexpected Throwable, and always unlocked and released in finally.
			st = Shark.getInstance().createTransaction();
			String processId = request.getParameter("processId");
			String activityId = request.getParameter("activityId");
			String attachedText = request.getParameter("attachedText");
			String initDocIds = request.getParameter("initDocIds");

			// filterEmptyRecords always returns a list, possibly empty, so attachedData is
			// non-null from here on unless the custom save step replaces it.
			attachedData = filterEmptyRecords(gsonCustomUtils.getMapDataForExtJsonStore(attachedText));
			// Rows go through stringRounder before any step runs, so every later sum, product,
			// average and copied value sees its output.
			attachedData = PZTools.stringRounder(conf, attachedData);

			// A blank saveClass skips custom handling entirely and goes straight to the configured
			// actions.
			String saveClass = conf.getSaveClass();
			if (StringUtils.isNotBlank(saveClass)) {
				log.info("Niezalezna obsluga zapisywania");
				plusClassLoader = new PlusClassLoader();
				// Both arrays must stay in the same order and length, because the method is looked
				// up by the name "save" with exactly these parameter types and then invoked with
				// these values.
				oMethodArgs = new Object[] {st, processId, activityId, conf, attachedData };
				cMethodArgs = new Class[] { SharkTransaction.class, String.class, String.class, Configuration.class, List.class };
				try {
					log.info("Wywolanie funkcji save z klasy " + saveClass);
					CustomSaveResult csr = (CustomSaveResult) plusClassLoader.executeClassMethod(saveClass, "save", oMethodArgs, cMethodArgs);
					// A null result is turned into a plain Exception so it takes the generic
					// branch below, which logs the class name and rethrows.
					if (csr == null) {
						throw new Exception();
					}
					// An unsuccessful result stops the save; its error message is rethrown
					// unchanged at the catch below and becomes the reply text.
					if (!csr.isSuccess()) {
						throw new PZException(csr.getErrorMessage());
					}
					// The returned rows replace the posted ones only when the result flags a
					// change, and all later steps then use the replacement.
					if (csr.isAttachedDataChanged()) {
						attachedData = csr.getAttachedData();
					}

				} catch (PZException e) {
					throw e;
				} catch (Exception e) {
					log.warn("Blad w definicji klasy " + saveClass + ", metody lub brak definicji dla funkcji save");
					throw e;
				}
			}

			saveIndexesAction = conf.getSaveIndexesAction();
			saveVariablesAction = conf.getSaveVariablesAction();
			createSummaryAction = conf.getCreateSummaryAction();
			location = conf.getLocation();

			// The location type "docclass" turns on both the index step and the attach-to-process
			// step; other types only allow the variable and summary steps.
			String locationType = location.get("type");
			// Operacje na indeksach dokumentow
			if (locationType.equalsIgnoreCase("docclass") && saveIndexesAction.size() > 0) {
				log.info("Operacje na indeksach dokumentow");
				if (StringUtils.isBlank(processId) || StringUtils.isBlank(activityId)) {
					throw new PZException("Brak niezbędnych danych do uzupełnienia wartości indeksów.");
				}
				activityContextMap = SharkPZFunctions.getActivityContextMap(st, processId, activityId);
				// initDocIds lists the files attached when the form opened. Ids still present in
				// the rows are removed below, and whatever is left counts as detached. For
				// example, "5,7,9" with rows for files 5 and 9 leaves [7].
				List<String> detachIdsList = new ArrayList<String>(Arrays.asList(initDocIds.split(",")));

				String docClassName = location.get("name");
				DocumentClassService documentClassService = SpringContext.getBean(DocumentClassService.class);
				DocumentClass documentClass = documentClassService.getDocumentClass(docClassName);
				FileService fileService = ServiceFactory.getFileService();
				// This flag is declared once for the attached loop and is reset only before the
				// detached loop.
				boolean bAnyIndexAdded = false;
				// attached
				if (attachedData != null && attachedData.size() > 0) {
					for (Map<String, String> oneData : attachedData) {
						String fileId = oneData.get("fileId");
						Map<Long, Object> indexes = new HashMap<Long, Object>();
						// List.remove(Object) drops only the first matching id, so a file listed
						// twice in initDocIds still shows up once in the detached pass.
						if (detachIdsList.contains(fileId)) {
							detachIdsList.remove(fileId);
						}
						// Only rules of type "attach" apply here. Each rule maps a source in from
						// to an index named in to.
						for (Map<String, String> oneVariable : saveIndexesAction) {
							String value = "";

							String type = oneVariable.get("type");
							String operation = oneVariable.get("operation");
							String from = oneVariable.get("from");
							String to = oneVariable.get("to");
							if (!StringUtils.isBlank(type) && type.equalsIgnoreCase("attach")) {
								if (operation.equalsIgnoreCase("value")) {
									// "value" copies this row's own field, so each file gets its
									// own value.
									value = oneData.get(from);
								} else if (operation.equalsIgnoreCase("fixed")) {
									value = from;
								} else if (operation.equalsIgnoreCase("sumint")) {
									// The aggregate operations read the named column from every
									// row, not just the current one, so every attached file
									// receives the same total. Blanks count as 0. "sumint" rounds
									// the total to 0 decimals through MathFunctions.round.
									Double res = new Double(0);
									for (Map<String, String> oneSumIntData : attachedData) {
										String val = oneSumIntData.get(from);
										if (StringUtils.isBlank(val)) {
											val = "0.0";
										}
										res = MathFunctions.add(res, Double.valueOf(val));
									}
									value = MathFunctions.round(res.toString(), 0);
								} else if (operation.equalsIgnoreCase("sumfloat")) {
									Double res = new Double(0);
									for (Map<String, String> oneSumFloatData : attachedData) {
										String val = oneSumFloatData.get(from);
										if (StringUtils.isBlank(val)) {
											val = "0.0";
										}
										res = MathFunctions.add(res, Double.valueOf(val));
									}
									value = res.toString();
								} else if (operation.equalsIgnoreCase("multiplyint")) {
									// For products, blanks count as 1 so that an empty cell leaves
									// the product unchanged. For example, "2", "" and "3" give 6.
									Double res = new Double(1);
									for (Map<String, String> oneMultiplyIntData : attachedData) {
										String val = oneMultiplyIntData.get(from);
										if (StringUtils.isBlank(val)) {
											val = "1.0";
										}
										res = MathFunctions.multiply(res, Double.valueOf(val));
									}
									value = MathFunctions.round(res.toString(), 0);
								} else if (operation.equalsIgnoreCase("multiplyfloat")) {
									Double res = new Double(1);
									for (Map<String, String> oneMultiplyFloatData : attachedData) {
										String val = oneMultiplyFloatData.get(from);
										if (StringUtils.isBlank(val)) {
											val = "1.0";
										}
										res = MathFunctions.multiply(res, Double.valueOf(val));
									}
									value = res.toString();
								} else if (operation.equalsIgnoreCase("avg")) {
									// The average divides by the number of all rows, including
									// those with blank values counted as 0. For example, "4" and
									// "" give 4 / 2 = 2.0. The row list cannot be empty inside
									// this branch.
									Double res = new Double(0);
									for (Map<String, String> oneAvgData : attachedData) {
										String val = oneAvgData.get(from);
										if (StringUtils.isBlank(val)) {
											val = "0.0";
										}
										res = MathFunctions.add(res, Double.valueOf(val));
									}
									res = MathFunctions.divide(res, new Double(attachedData.size()));
									value = res.toString();
								} else if (operation.equalsIgnoreCase("amount")) {
									value = String.valueOf(attachedData.size());
								} else if (operation.equalsIgnoreCase("variable")) {
									// A variable missing from the activity context yields null,
									// which the type switch below turns into 0, the epoch or an
									// empty string.
									value = Objects.toString(activityContextMap.get(from), null);
								} else {
									// An unknown operation skips the rule and leaves the index
									// unchanged.
									continue;
								}
								// Index names match case-insensitively. A name the class lacks is
								// logged and skipped rather than failing the save.
								DocumentClassIndex index = getIndexByName(documentClass, to);
								if (index == null) {
									log.warn("Klasa dokumentow " + docClassName + " nie zawiera indeksu " + to);
									continue;
								}
								Long indexId = index.getId();

								// The text value is converted to match the index type, and a blank
								// value becomes 0, 0.0 or the epoch date.
								switch (index.getType()) {
								case LONG:
									Long LValue = null;
									if (StringUtils.isBlank(value)) {
										LValue = new Long(0);
									}else{
										// Text that is not a whole number, such as "2.0", makes
										// new Long throw. That exception reaches the Throwable
										// catch and rolls back the whole save.
										LValue = new Long(value);
									}
									bAnyIndexAdded = true;
									indexes.put(indexId, LValue);
									break;
								case DOUBLE:
									Float FValue = null;
									if (StringUtils.isBlank(value)) {
										FValue = new Float(0);
									}else{
										// Backslashes and spaces are removed and commas become
										// dots before parsing. For example, "1 234,5" becomes
										// "1234.5" and is stored as a Float.
										value = value.replaceAll("[\\\\]", "");
										value = value.replaceAll("[,]", ".");
										value = value.replaceAll("[ ]", "");

										FValue = new Float(value);
									}
									bAnyIndexAdded = true;
									indexes.put(indexId, FValue);
									break;
								case DATE:
									Date DValue = null;
									if (StringUtils.isBlank(value)) {
										DValue = new Date(0);
									} else {
										try {
											// Backslash, dash and dot separators are all turned
											// into slashes before Date.parse. Any parse failure
											// stores the epoch instead of failing the save.
											value = value.replaceAll("[\\\\]", "/");
											value = value.replaceAll("[-]", "/");
											value = value.replaceAll("[.]", "/");
											DValue = new Date(Date.parse(value));
										} catch (Exception e) {
											DValue = new Date(0);
										}
									}
									bAnyIndexAdded = true;
									indexes.put(indexId, DValue);
									break;
								default:
									// Index types with no case above are stored as strings, with
									// null stored as empty text.
									if (value == null) {
										value = "";
									}
									bAnyIndexAdded = true;
									indexes.put(indexId, value);
									break;
								}

							}// if

						}
						if (bAnyIndexAdded) {
							// Each file gets a single changeFileIndexes call carrying all of its
							// converted values. fileId must be numeric text for Long.valueOf.
							fileService.changeFileIndexes(Long.valueOf(fileId), indexes);
						}
					}
				}// if

				// detached
				bAnyIndexAdded = false;
				for (String fileId : detachIdsList) {
					// An empty initDocIds splits into one empty entry, and this check skips it.
					if (StringUtils.isBlank(fileId)) {
						continue;
					}
					Map<Long, Object> indexes = new HashMap<Long, Object>();
					for (Map<String, String> oneVariable : saveIndexesAction) {
						String value = "";

						String type = oneVariable.get("type");
						String operation = oneVariable.get("operation");
						String from = oneVariable.get("from");
						String to = oneVariable.get("to");
						// Detached files have no row of their own, so only "detach" rules using
						// "fixed" or "variable" can give them a value.
						if (!StringUtils.isBlank(type) && type.equalsIgnoreCase("detach") && operation != null) {
							if (operation.equalsIgnoreCase("fixed")) {
								value = from;
							} else if (operation.equalsIgnoreCase("variable")) {
								value = Objects.toString(activityContextMap.get(from), null);
							} else {
								continue;
							}

							DocumentClassIndex index = getIndexByName(documentClass, to);
							if (index == null) {
								log.warn("Klasa dokumentow " + docClassName + " nie zawiera indeksu " + to);
								continue;
							}
							Long indexId = index.getId();

							// The conversion rules here are the same as those used for attached
							// files above.
							switch (index.getType()) {
							case LONG:
								Long LValue = null;
								if (StringUtils.isBlank(value)) {
									LValue = new Long(0);
								}else{
									LValue = new Long(value);
								}
								bAnyIndexAdded = true;
								indexes.put(indexId, LValue);
								break;
							case DOUBLE:
								Float FValue = null;
								if (StringUtils.isBlank(value)) {
									FValue = new Float(0);
								}else{
									value = value.replaceAll("[\\\\]", "");
									value = value.replaceAll("[,]", ".");
									value = value.replaceAll("[ ]", "");

									FValue = new Float(value);
								}
								bAnyIndexAdded = true;
								indexes.put(indexId, FValue);
								break;
							case DATE:
								Date DValue = null;
								if (StringUtils.isBlank(value)) {
									DValue = new Date(0);
								} else {
									try {
										value = value.replaceAll("[\\\\]", "/");
										value = value.replaceAll("[-]", "/");
										value = value.replaceAll("[.]", "/");
										DValue = new Date(Date.parse(value));
									} catch (Exception e) {
										DValue = new Date(0);
									}
								}
								bAnyIndexAdded = true;
								indexes.put(indexId, DValue);
								break;
							default:
								if (value == null) {
									value = "";
								}
								bAnyIndexAdded = true;
								indexes.put(indexId, value);
								break;
							}

						}// if

					}
					if (bAnyIndexAdded) {
						// Detached files use the same single changeFileIndexes call per file as
						// attached files.
						fileService.changeFileIndexes(Long.valueOf(fileId), indexes);
					}
				}// for
				log.info("Wykonano operacje na indeksach dokumentow");
			}

			// Operacje na zmiennych procesu
			if (saveVariablesAction.size() > 0) {
				log.info("Operacje na zmiennych procesu");
				if (StringUtils.isBlank(processId) || StringUtils.isBlank(activityId)) {
					throw new PZException("Brak niezbędnych danych do zapisania zmiennych procesu.");
				}
				// Both contexts are read fresh inside this transaction. Each rule writes the same
				// value into both maps, and putContextValue ignores keys a map does not already
				// hold.
				processContextMap = SharkPZFunctions.getProcessContextMap(st, processId);
				activityContextMap = SharkPZFunctions.getActivityContextMap(st, processId, activityId);
				for (Map<String, String> oneVariable : saveVariablesAction) {
					String type = oneVariable.get("type");
					String operation = oneVariable.get("operation");
					String from = oneVariable.get("from");
					String to = oneVariable.get("to");
					String value = "";
					// This only matters when a custom save returned a null row list; the empty
					// list keeps the loops below from failing.
					if (attachedData == null) {
						attachedData = new ArrayList<Map<String, String>>();
					}
					// A "DT" rule yields one semicolon-separated entry per row. Aggregates are
					// repeated once per row, so three rows summing to 6 give "6;6;6", and zero
					// rows give "".
					if (type.equalsIgnoreCase("DT")) {
						if (operation.equalsIgnoreCase("value")) {
							for (Map<String, String> oneData : attachedData) {
								// A row missing the field adds the text "null", because null is
								// appended by string concatenation.
								value += oneData.get(from) + ";";
							}
							// Only the single trailing separator added by the loop is cut off.
							if (value.endsWith(";")) {
								value = value.substring(0, value.length() - 1);
							}
						} else if (operation.equalsIgnoreCase("fixed")) {
							for (int i = 0; i < attachedData.size(); i++) {
								value += from + ";";
							}
							if (value.endsWith(";")) {
								value = value.substring(0, value.length() - 1);
							}
						} else if (operation.equalsIgnoreCase("sumint")) {
							Double res = new Double(0);
							for (Map<String, String> oneData : attachedData) {
								String tempValue = oneData.get(from);
								if (StringUtils.isBlank(tempValue)) {
									tempValue = "0.0";
								}
								res = MathFunctions.add(res, Double.valueOf(tempValue));
							}
							String sRes = MathFunctions.round(res.toString(), 0);
							for (int i = 0; i < attachedData.size(); i++) {
								value += sRes + ";";
							}
							if (value.endsWith(";")) {
								value = value.substring(0, value.length() - 1);
							}
						} else if (operation.equalsIgnoreCase("sumfloat")) {
							Double res = new Double(0);
							for (Map<String, String> oneData : attachedData) {
								String tempValue = oneData.get(from);
								if (StringUtils.isBlank(tempValue)) {
									tempValue = "0.0";
								}
								res = MathFunctions.add(res, Double.valueOf(tempValue));
							}
							String sRes = res.toString();
							for (int i = 0; i < attachedData.size(); i++) {
								value += sRes + ";";
							}
							if (value.endsWith(";")) {
								value = value.substring(0, value.length() - 1);
							}
						} else if (operation.equalsIgnoreCase("multiplyint")) {
							Double res = new Double(1);
							for (Map<String, String> oneData : attachedData) {
								String tempValue = oneData.get(from);
								if (StringUtils.isBlank(tempValue)) {
									tempValue = "1.0";
								}
								res = MathFunctions.multiply(res, Double.valueOf(tempValue));
							}
							String sRes = MathFunctions.round(res.toString(), 0);
							for (int i = 0; i < attachedData.size(); i++) {
								value += sRes + ";";
							}
							if (value.endsWith(";")) {
								value = value.substring(0, value.length() - 1);
							}
						} else if (operation.equalsIgnoreCase("multiplyfloat")) {
							Double res = new Double(1);
							for (Map<String, String> oneData : attachedData) {
								String tempValue = oneData.get(from);
								if (StringUtils.isBlank(tempValue)) {
									tempValue = "1.0";
								}
								res = MathFunctions.multiply(res, Double.valueOf(tempValue));
							}
							String sRes = res.toString();
							for (int i = 0; i < attachedData.size(); i++) {
								value += sRes + ";";
							}
							if (value.endsWith(";")) {
								value = value.substring(0, value.length() - 1);
							}
						} else if (operation.equalsIgnoreCase("avg")) {
							Double res = new Double(0);
							for (Map<String, String> oneData : attachedData) {
								String tempValue = oneData.get(from);
								if (StringUtils.isBlank(tempValue)) {
									tempValue = "0.0";
								}
								res = MathFunctions.add(res, Double.valueOf(tempValue));
							}
							res = MathFunctions.divide(res, new Double(attachedData.size()));
							String sRes = res.toString();
							for (int i = 0; i < attachedData.size(); i++) {
								value += sRes + ";";
							}
							if (value.endsWith(";")) {
								value = value.substring(0, value.length() - 1);
							}
						} else if (operation.equalsIgnoreCase("amount")) {
							String sRes = String.valueOf(attachedData.size());
							for (int i = 0; i < attachedData.size(); i++) {
								value += sRes + ";";
							}
							if (value.endsWith(";")) {
								value = value.substring(0, value.length() - 1);
							}
						} else {
							continue;
						}
					} else if (type.equalsIgnoreCase("FORM")) {
						if (operation.equalsIgnoreCase("fixed")) {
							value = from;
						} else if (operation.equalsIgnoreCase("value")) {
							value = "";
							for (Map<String, String> oneData : attachedData) {
								value += oneData.get(from) + ",";
							}
							if (value.endsWith(",")) {
								value = value.substring(0, value.length() - 1);
							}
						} else if (operation.equalsIgnoreCase("sumint")) {
							Double res = new Double(0);
							for (Map<String, String> oneData : attachedData) {
								String tempValue = oneData.get(from);
								if (StringUtils.isBlank(tempValue)) {
									tempValue = "0.0";
								}
								res = MathFunctions.add(res, Double.valueOf(tempValue));
							}
							value = MathFunctions.round(res.toString(), 0);
						} else if (operation.equalsIgnoreCase("sumfloat")) {
							Double res = new Double(0);
							for (Map<String, String> oneData : attachedData) {
								String tempValue = oneData.get(from);
								if (StringUtils.isBlank(tempValue)) {
									tempValue = "0.0";
								}
								res = MathFunctions.add(res, Double.valueOf(tempValue));
							}
							value = res.toString();
						} else if (operation.equalsIgnoreCase("multiplyint")) {
							Double res = new Double(1);
							for (Map<String, String> oneData : attachedData) {
								String tempValue = oneData.get(from);
								if (StringUtils.isBlank(tempValue)) {
									tempValue = "1.0";
								}
								res = MathFunctions.multiply(res, Double.valueOf(tempValue));
							}
							value = MathFunctions.round(res.toString(), 0);
						} else if (operation.equalsIgnoreCase("multiplyfloat")) {
							Double res = new Double(1);
							for (Map<String, String> oneData : attachedData) {
								String tempValue = oneData.get(from);
								if (StringUtils.isBlank(tempValue)) {
									tempValue = "1.0";
								}
								res = MathFunctions.multiply(res, Double.valueOf(tempValue));
							}
							value = res.toString();
						} else if (operation.equalsIgnoreCase("avg")) {
							Double res = new Double(0);
							for (Map<String, String> oneData : attachedData) {
								String tempValue = oneData.get(from);
								if (StringUtils.isBlank(tempValue)) {
									tempValue = "0.0";
								}
								res = MathFunctions.add(res, Double.valueOf(tempValue));
							}
							res = MathFunctions.divide(res, new Double(attachedData.size()));
							value = res.toString();
						} else if (operation.equalsIgnoreCase("amount")) {
							value = String.valueOf(attachedData.size());
						} else {
							continue;
						}
					} else {
						// A rule whose type is neither DT nor FORM is skipped without touching
						// either context.
						continue;
					}
					processContextMap = putContextValue(processContextMap, to, value);
					activityContextMap = putContextValue(activityContextMap, to, value);
				}
				// The activity map is saved before the process map. Either failure raises a
				// PZException, so its text reaches the client and the commit below never runs.
				boolean bResult = SharkPZFunctions.setActivityContextMap(st, processId, activityId, activityContextMap);

				if (!bResult) {
					throw new PZException("Nie udało się zapisać zmiennych procesu.");
				}

				bResult = SharkPZFunctions.setProcessContextMap(st, processId, processContextMap);

				if (!bResult) {
					throw new PZException("Nie udało się zapisać zmiennych zadania.");
				}
				log.info("Wykonano operacje na zmiennych procesu");
			}

			// Syncing attachments needs both the docclass location and the attach flag from the
			// configuration.
			if (locationType.equalsIgnoreCase("docclass") && conf.isAttachToProcessAction()){
				log.info("Operacja podlaczania dokumentow do procesu");
				// getSession(false) does not create a session, so the request must belong to an
				// existing session that carries a username.
				String userName = (String) request.getSession(false).getAttribute("username");
				DocumentService documentService = ServiceFactory.getDocumentService();
				FileFinder fileFinder = FinderFactory.getFileFinder();
				List<WfFile> files = fileFinder.getDocumentsFromProcess(processId);
				List<String> currentFileIds = new ArrayList<String>();
				List<String> newFileIds = new ArrayList<String>();
				if (files != null && files.size() > 0){
					for (WfFile file : files){
						currentFileIds.add(String.valueOf(file.getId()));
					}
				}
				if (attachedData != null && attachedData.size() > 0) {
					for (Map<String, String> oneData : attachedData) {
						newFileIds.add(oneData.get("fileId"));
					}
				}
				//odczepiamy usunięte dokumenty
				for (String fileId : currentFileIds){
					if (!newFileIds.remove(fileId)){
						WfDocument document = documentService.getDocument(Long.valueOf(fileId));
						documentService.detachDocumentFromProcess(document, processId);
					}
				}
				//załączamy nowe dokumenty
				if (newFileIds.size() > 0) {
					for (String fileId : newFileIds) {
						WfDocument document = documentService.getDocument(new Long(fileId));
						// New attachments are recorded under the session user and the current
						// activity.
						documentService.attachDocumentToProcess(document, userName, processId, activityId);
					}
				}
				log.info("Wykonano operacje podlaczania dokumentow do procesu");
			}
			
			// Tworzenie zestawienia
			if (conf.isActivateSummary()) {
				log.info("Generowanie zestawienia");
				// A summary also needs process and activity ids, both to place the document and to
				// read context variables.
				if (StringUtils.isBlank(processId) || StringUtils.isBlank(activityId)) {
					throw new PZException("Brak niezbędnych danych do wygenerowania zestawienia PZ.");
				}
				String summaryDocClassName = conf.getSummaryDocClassName();
				String summaryTemplateName = conf.getSummaryTemplateName();
				String summaryUserName = conf.getSummaryUserName();
				String summaryDescription = conf.getSummaryDescription();
				boolean summaryHorizontalOrientation = conf.isSummaryHorizontalOrientation();
				String summarySortOrder = conf.getSummarySortOrder();

				DocumentClassService documentClassService = SpringContext.getBean(DocumentClassService.class);
				DocumentClass documentClass = documentClassService.getDocumentClass(summaryDocClassName);
				// A missing target class or template stops the save with a PZException before
				// anything is deleted or generated.
				if (documentClass == null || documentClass.getId() == null) {
					throw new PZException("Klasa dokumntów o nazwie " + summaryDocClassName + ", w której ma być umieszczone zestawienie nie istnieje w systemie.");
				}

				DBManagement dbm = new DBManagement();
				DocumentTemplateTable documentTemplate = dbm.getDocumentTemplateByName(summaryTemplateName);
				if (documentTemplate == null || documentTemplate.getId() == null) {
					throw new PZException("Szablon dokumntu o nazwie " + summaryTemplateName + ", na podstawie którego ma być wygenerowane zestawienie nie istnieje w systemie.");
				}

				AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();

				processContextMap = SharkPZFunctions.getProcessContextMap(st, processId);
				activityContextMap = SharkPZFunctions.getActivityContextMap(st, processId, activityId);
				FileFinder fileFinder = FinderFactory.getFileFinder();
				// Every existing document of the summary class on this process is deleted first.
				// This runs even when no new summary is generated below. Failures in the archive
				// delete actions are only logged.
				List<WfFile> files = fileFinder.getDocumentsFromProcess(processId, "documentClass");
				if (CollectionUtils.isNotEmpty(files)) {
					for (WfFile file : files) {
						DocumentClass fileDocumentClass = file.getDocumentClass();
						if (StringUtils.equals(fileDocumentClass.getName(), summaryDocClassName)) {
							DocumentService documentService = ServiceFactory.getDocumentService();
							WfDocument doc = documentService.getDocument(file.getId());
							documentService.deleteDocument(doc);
							try {
								DocumentClassActionService documentClassActionService = CoreServiceFactory.getDocumentClassActionService();
								documentClassActionService.executeArchiveActions(doc, DocumentEventTypes.DELETE_DOCUMENT_FROM_ARCHIVE);
							} catch (Exception e1) {
								log.error("Błąd podczas wykonwyania akcji usunięcia dokumentu z archiwum");
							}
						}
					}
				}

				if (attachedData != null && attachedData.size() > 0) {
					// posortowanie
					if (StringUtils.isNotBlank(summarySortOrder)) {
						log.info("Sortowanie PZ wzgledem " + summarySortOrder);
						// Sorting happens after the index and variable steps, so only the summary
						// lists see this ordering. The list is not reassigned, so any effect comes
						// from changes to the list itself.
						PZTools.sortPZ(attachedData, summarySortOrder.split(";"));
					}
					// A blank user name falls back to the Shark property
					// SchedulerToolAgent.sharkUsername with its double quotes stripped. The name
					// "staskusername" means the activity's resource user. Any other name is read
					// as a process variable, falling back to the property when that variable is
					// blank.
					if (StringUtils.isBlank(summaryUserName)) {
						summaryUserName = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", "");
					} else {
						if (summaryUserName.equalsIgnoreCase("staskusername")) {
							summaryUserName = adminMisc.getActivityResourceUsername(st, processId, activityId);
						} else {
							summaryUserName = (String) processContextMap.get(summaryUserName);
							if (StringUtils.isBlank(summaryUserName)) {
								summaryUserName = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", "");
							}
						}
					}
					Map<String, Map<String, Object>> dataSourcesMap = new HashMap<String, Map<String, Object>>();

					// All summary and pz fields go into one map, which is registered as the "pz"
					// data source for the template.
					Map<String, Object> forDataSource = new HashMap<String, Object>();
					for (Map<String, String> oneVariable : createSummaryAction) {
						String type = oneVariable.get("type");
						String operation = oneVariable.get("operation");
						String from = oneVariable.get("from");
						String to = oneVariable.get("to");
						String value = "";
						// Summary aggregates use plain float arithmetic here rather than
						// MathFunctions. Math.round rounds to the nearest whole number, so "1.5"
						// and "1" sum to 2.5 and give "3".
						if (!StringUtils.isBlank(type) && type.equalsIgnoreCase("summary")) {
							if (operation.equalsIgnoreCase("fixed")) {
								value = from;
							} else if (operation.equalsIgnoreCase("sumint")) {
								Float res = new Float(0);
								for (Map<String, String> oneData : attachedData) {
									String tempValue = oneData.get(from);
									if (StringUtils.isBlank(tempValue)) {
										tempValue = "0.0";
									}
									res = res + Float.valueOf(tempValue);
								}
								value = String.valueOf(Math.round(res));
							} else if (operation.equalsIgnoreCase("sumfloat")) {
								Float res = new Float(0);
								for (Map<String, String> oneData : attachedData) {
									String tempValue = oneData.get(from);
									if (StringUtils.isBlank(tempValue)) {
										tempValue = "0.0";
									}
									res = res + Float.valueOf(tempValue);
								}
								value = res.toString();
							} else if (operation.equalsIgnoreCase("multiplyint")) {
								Float res = new Float(1);
								for (Map<String, String> oneData : attachedData) {
									String tempValue = oneData.get(from);
									if (StringUtils.isBlank(tempValue)) {
										tempValue = "1.0";
									}
									res = res * Float.valueOf(tempValue);
								}
								value = String.valueOf(Math.round(res));
							} else if (operation.equalsIgnoreCase("multiplyfloat")) {
								Float res = new Float(1);
								for (Map<String, String> oneData : attachedData) {
									String tempValue = oneData.get(from);
									if (StringUtils.isBlank(tempValue)) {
										tempValue = "1.0";
									}
									res = res * Float.valueOf(tempValue);
								}
								value = res.toString();
							} else if (operation.equalsIgnoreCase("avg")) {
								Float res = new Float(0);
								for (Map<String, String> oneData : attachedData) {
									String tempValue = oneData.get(from);
									if (StringUtils.isBlank(tempValue)) {
										tempValue = "0.0";
									}
									res = res + Float.valueOf(tempValue);
								}
								// The average divides the float total by the row count, and blanks
								// count as 0 in that total.
								res = res / Float.parseFloat(String.valueOf(attachedData.size()));
								value = res.toString();
							} else if (operation.equalsIgnoreCase("amount")) {
								value = String.valueOf(attachedData.size());
							} else {
								continue;
							}
							forDataSource.put(to, value);
						}
					}
					// A "pz" rule builds a semicolon list with one entry per row in the current
					// order. The source "PZSequencer" instead gives positions, so three rows give
					// "1;2;3".
					for (Map<String, String> oneVariable : createSummaryAction) {
						String type = oneVariable.get("type");
						String from = oneVariable.get("from");
						String to = oneVariable.get("to");
						String value = "";
						if (!StringUtils.isBlank(type) && type.equalsIgnoreCase("pz")) {
							if (from.equalsIgnoreCase("PZSequencer")) {
								for (int iPositionCounter = 1; iPositionCounter <= attachedData.size(); iPositionCounter++) {
									value += String.valueOf(iPositionCounter) + ";";
								}
							} else {
								for (Map<String, String> oneData : attachedData) {
									value += oneData.get(from) + ";";
								}
							}
							if (value.endsWith(";")) {
								value = value.substring(0, value.length() - 1);
							}
							forDataSource.put(to, value);
						}
					}
					// The data source is added only when at least one field was produced,
					// otherwise the template receives no "pz" entry.
					if (!forDataSource.isEmpty()) {
						dataSourcesMap.put("pz", forDataSource);
					}
					// The call with page orientation is tried first. A platform without that
					// overload throws NoSuchMethodError, and the call is then repeated without the
					// orientation argument.
					try {
						Tools.AddDocumentFromXMLTemplate(st, processId, activityId, documentClass.getId().toString(), documentTemplate.getId().toString(), summaryDescription, dataSourcesMap, summaryUserName, summaryHorizontalOrientation);
					} catch (NoSuchMethodError error) {
						log.warn("System nie zawiera metody generowania dokumentu na podstawie szablonu XML z mozliwoscia okreslenia orientacji strony, uzycie metody domyslnej");
						Tools.AddDocumentFromXMLTemplate(st, processId, activityId, documentClass.getId().toString(), documentTemplate.getId().toString(), summaryDescription, dataSourcesMap, summaryUserName);
					}
					log.info("Wygenerowano zestawienie");
				} else {
					log.info("Brak podlaczonych PZ. Zestawienie nie zostanie wygenerowane");
				}
			}// if

			// The commit happens only after every enabled step succeeds, so a failure in any step
			// leaves no partial changes committed through st.
			st.commit();
			bSuccess = true;
			answerMessage = "Poprawnie wykonano operację kończącą działanie modułu PZ.";

		} catch (PZException e) {
			bSuccess = false;
			answerMessage = e.getMessage();
			log.warn(answerMessage);
		} catch (Throwable e) {
			bSuccess = false;
			answerMessage = "Błąd podczas zapisywania.";
			log.error(e.getMessage(), e);
			try {
				if (st != null) {
					Shark.getInstance().emptyCaches(st);
				}
			} catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
			try {
				if (st != null) {
					st.rollback();
				}
			} catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
		} finally{
			// Process locks are released and the transaction freed on every path. Each is guarded
			// separately so that the reply below is still written.
			try {
				if (st != null) {
					Shark.getInstance().unlockProcesses(st);
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			try {
				if (st != null) {
					st.release();
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			try {
				// The reply is always a JSON object with only success and message, sent as UTF-8.
				answer = new JSONObject();
				answer.put("success", bSuccess);
				answer.put("message", answerMessage);
				response.setContentType("application/json;charset=UTF-8");
				printWriter = response.getWriter();
				printWriter.print(answer);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}

			if (printWriter != null) {
				printWriter.close();
			}
		}
	}

	/**
	 * Only variables the map already holds are updated. The new text is converted to the type of
	 * the current value, and parse failures give 0 or the epoch instead of an error. Only the
	 * Double branch normalizes commas and spaces, so "1,5" gives 1.5 for a Double but 0 for a
	 * Float. A Boolean becomes true only for "TAK" or "on", compared ignoring case, with null
	 * counting as false. Any other or null current value is replaced by the raw text. The same map
	 * object is returned.
	 */
	private Map<String, Object> putContextValue(Map<String, Object> map, String variableId, String variableValue) throws Exception {
		if (!map.containsKey(variableId)) {
			log.warn("Kontekst mapy procesu/zadania nie zawiera zmiennej o identyfikatorze " + variableId);
			return map;
		}

		Object oObj = map.get(variableId);
		if (oObj instanceof Double) {
			try {
				String sVariableValue = variableValue.replaceAll("[\\\\]", "");
				sVariableValue = sVariableValue.replaceAll("[,]", ".");
				sVariableValue = sVariableValue.replaceAll("[ ]", "");

				oObj = new Double(sVariableValue);
			} catch (Exception e) {
				oObj = new Double("0");
			}
		} else if (oObj instanceof Float) {
			try {
				oObj = new Float(variableValue);
			} catch (Exception e) {
				oObj = new Float(0);
			}
		} else if (oObj instanceof Long) {
			try {
				oObj = new Long(variableValue);
			} catch (Exception e) {
				oObj = new Long(0);
			}
		} else if (oObj instanceof Integer) {
			try {
				oObj = new Integer(variableValue);
			} catch (Exception e) {
				oObj = new Integer(0);
			}
		} else if (oObj instanceof Boolean) {
			if (variableValue == null) {
				variableValue = "NIE";
			}
			if (variableValue.compareToIgnoreCase("TAK") == 0 || variableValue.compareToIgnoreCase("on") == 0) {
				oObj = Boolean.valueOf("true");
			} else {
				oObj = Boolean.valueOf("false");
			}
		} else if (oObj instanceof Date) {
			try {
				variableValue = variableValue.replaceAll("[\\\\]", "/");
				variableValue = variableValue.replaceAll("[-]", "/");
				variableValue = variableValue.replaceAll("[.]", "/");

				oObj = new Date(Date.parse(variableValue));
			} catch (Exception ex) {
				oObj = new Date(0);
			}
		} else {
			oObj = variableValue;
		}
		map.put(variableId, oObj);
		return map;
	}

	/**
	 * A null or empty input gives an empty list instead of null. Null or empty row maps are
	 * dropped so they do not count toward averages or amounts.
	 */
	private List<Map<String, String>> filterEmptyRecords(List<Map<String, String>> records) {
		List<Map<String, String>> filtered = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(records)) {
			for (Map<String, String> record : records) {
				if (MapUtils.isNotEmpty(record)) {
					filtered.add(record);
				}
			}
		}
		return filtered;
	}

	/**
	 * Metoda zwaraca indeks danej kalsy na podstawie jego nazwy.
	 */
    private DocumentClassIndex getIndexByName(DocumentClass documentClass, String name) {
        // The class's full index list is fetched on every call and scanned for the first name
        // equal ignoring case; null is returned when none matches.
        DocumentClassIndexFinder documentClassIndexFinder = FinderFactory.getDocumentClassIndexFinder();
        List<DocumentClassIndex> indexes = documentClassIndexFinder.findByDocumentClass(documentClass.getId());
        for (DocumentClassIndex index : indexes) {
            if (StringUtils.equalsIgnoreCase(index.getName(), name)) {
                return index;
            }
        }
        return null;
    }
}
