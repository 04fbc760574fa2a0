/*
 * Finds PZ rows for a parsed configuration, either among the archive files of a document class or
 * in a database table, and returns one sorted page of them in a PZResultSet. It also resolves the
 * configuration file path and rounds float columns. In prepareGetPZ the data passes through fixed
 * stages. prepareCriteria turns the configured search criteria into Criterion objects, and each
 * source row becomes a map of strings that is kept only when matchesCriteria accepts it. createRow
 * then cuts the row down to the result columns plus the key, after which attached keys, table
 * filters and the group value remove rows before createComparator orders them and the page is cut
 * out. All methods are static and no state is shared between calls except the logger.
 */
package com.talrarex.PZ.util;

import com.talrarex.PZ.util.exception.DefaultConfigException;
import com.talrarex.PZ.util.exception.SearchException;
import com.talrarex.PZ.util.objects.PZResultSet;
import com.suncode.pwfl.archive.DocumentClass;
import com.suncode.pwfl.archive.DocumentClassIndex;
import com.suncode.pwfl.archive.DocumentClassService;
import com.suncode.pwfl.archive.WfFile;
import com.suncode.pwfl.util.FinderFactory;
import com.suncode.pwfl.util.SpringContext;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;

public class PZTools {

	public static Logger log = Logger.getLogger(PZTools.class);

	/**
	 * Turns every backslash into a slash, so conf\pz.xml becomes conf/pz.xml; a null path throws
	 * NullPointerException.
	 */
	public static String convertBackslashesToSlashes(String path) {

		return path.replace('\\', '/');
	}

	/**
	 * Metoda zwraca ścieżkę domyślnego pliku konfiguracyjnego modułu PZ
	 * (katalog aplikacji wyznaczony z lokalizacji klas modułu, część przed /WEB-INF).
	 * 
	 * @return ścieżka domyślnego pliku konfiguracyjnego
	 * @throws DefaultConfigException gdy klasy modułu nie leżą w katalogu WEB-INF
	 */
	public static String getDefaultConfigFilePath() {

		// The location of the code source holding Configurator is a URL path, so it is URL-decoded
		// as UTF-8 to turn escapes such as %20 back into characters before it is searched.
		String serverPath = URLDecoder.decode(Configurator.class.getProtectionDomain().getCodeSource().getLocation().getPath(), StandardCharsets.UTF_8);
		int webInfPosition = serverPath.indexOf("/WEB-INF");

		// Classes loaded from outside a WEB-INF directory leave no way to find the application
		// directory, so the method fails instead of guessing.
		if (webInfPosition == -1) {

			throw new DefaultConfigException("Nie można wyznaczyć ścieżki domyślnego pliku konfiguracyjnego modułu PZ - klasy modułu nie znajdują się w katalogu WEB-INF aplikacji.");
		}

		// Only the first, case-sensitive occurrence counts: for /app/WEB-INF/lib/pz.jar the
		// position is 4, so /app is kept and the configured postfix is appended to it.
		return serverPath.substring(0, webInfPosition) + Configurator.DEFAULT_CONFIG_FILE_PATH_POSTFIX;
	}

	/**
	 * A null, empty or whitespace-only path falls back to the default file; any other path is kept
	 * untrimmed and only has its backslashes turned into slashes.
	 */
	public static String validatetConfigFilePath(String configFilePath) {

		if (StringUtils.isBlank(configFilePath)) {

			return getDefaultConfigFilePath();
		}

		return convertBackslashesToSlashes(configFilePath);
	}

	/**
	 * Sorts the given list in place with PZComparator over the given columns; no new list is made.
	 */
	public static void sortPZ(List<Map<String, String>> pzList, String[] columns) {

		Collections.sort(pzList, new PZComparator(columns));
	}

	/**
	 * Metoda zaokrągla wartości kolumn typu float do liczby miejsc po przecinku
	 * określonej formatem kolumny (np. format 0.00 - 2 miejsca).
	 * 
	 */
	public static List<Map<String, String>> stringRounder(Configuration conf, List<Map<String, String>> pzList) {

		// Each configured column is checked on its own, and only a column whose type is exactly
		// float and whose format contains a dot is rounded.
		for (Map<String, String> column : conf.getColumns()) {

			String format = column.get("format");

			if (!"float".equals(column.get("type")) || format == null || format.indexOf('.') == -1) {

				continue;
			}

			int iAccuracy = 0;

			// The number of places is the count of digit characters after the first dot: 0.00
			// gives 2, #,##0.000 gives 3, and 0.## gives 0 because # is not a digit.
			for (char c : format.substring(format.indexOf('.') + 1).toCharArray()) {

				if (Character.isDigit(c)) {

					iAccuracy++;
				}
			}

			// dataIndex is the key under which the column's value sits in each row map.
			String colId = column.get("dataIndex");

			for (Map<String, String> pz : pzList) {

				String value = pz.get(colId);

				// Null and blank cells are left as they are instead of being parsed.
				if (StringUtils.isBlank(value)) {

					continue;
				}

				// The rounded string replaces the cell in the caller's map; a value that does not
				// parse keeps its text and is only logged at debug level, so one bad cell does not
				// stop the rest.
				try {

					pz.put(colId, MathFunctions.round(value, iAccuracy));
				} catch (NumberFormatException e) {

					log.debug("Wartość " + value + " kolumny " + colId + " nie jest liczbą - pozostawiono bez zaokrąglenia.");
				}
			}
		}

		// The same list that came in is returned, with its maps changed in place.
		return pzList;
	}

	/**
	 * Domyślne wyszukiwanie PZ (gdy w konfiguracji nie wskazano klasy wyszukującej).
	 * 
	 */
	public static PZResultSet prepareGetPZ(boolean bAttached, Map<String, String> processParams, int iOffset, int iLimit,
			String sortBy, String sortDir, String[] filterIdsTab, String[] filterTypesTab, String[] filterFromsTab,
			String[] filterTosTab, String[] attachedKeysTab, String groupValue, FileConfig fileConfig) throws Exception {

		Configuration conf = fileConfig.getPzConfig().getConfiguration();
		Map<String, String> translator = fileConfig.getColumnIdsTranslator();
		Map<String, String> location = conf.getLocation();
		// The location type docclass is matched ignoring case; any other type is read as a
		// database table, and the key column is then the configured primary key instead of fileId.
		boolean bDocClass = "docclass".equalsIgnoreCase(location.get("type"));
		String keyColumn = bDocClass ? "fileId" : location.get("primaryKey");

		// Criteria are built before any data is read, so a missing required value ends the search
		// with SearchException without touching the archive or the database.
		List<Criterion> criteria = prepareCriteria(conf, bAttached, processParams);
		List<Map<String, String>> pzList = new ArrayList<Map<String, String>>();

		if (bDocClass) {

			DocumentClassService documentClassService = SpringContext.getBean(DocumentClassService.class);
			// The document class is looked up by the location name, and its index definitions give
			// the names under which each file's index values are stored.
			DocumentClass documentClass = documentClassService.getDocumentClass(location.get("name"));
			List<DocumentClassIndex> indexes = FinderFactory.getDocumentClassIndexFinder().findByDocumentClass(documentClass.getId());
			// Dates are written as yyyy-MM-dd so that the plain string comparisons in
			// matchesCriteria and matchesFilter follow calendar order.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			for (WfFile file : FinderFactory.getFileFinder().findByDocumentClass(documentClass.getId())) {

				Map<String, String> values = new HashMap<String, String>();

				for (DocumentClassIndex index : indexes) {

					Object value = file.getIndexes().get(index.getId());
					// Every index of the class gets an entry: null becomes an empty string, a Date
					// is formatted, and anything else uses toString.
					values.put(index.getName(), value == null ? "" : value instanceof Date ? sdf.format((Date) value) : value.toString());
				}

				// Archive files pass their archive date and owner so that datefrom, dateto and
				// owner criteria apply to them.
				if (matchesCriteria(criteria, values, sdf.format(file.getArchiveDate()), file.getOwner())) {

					Map<String, String> pz = createRow(conf, values);
					// fileId is added after createRow, so it is in the row even when it is not a
					// result column.
					pz.put("fileId", String.valueOf(file.getId()));
					pzList.add(pz);
				}
			}
		} else {

			for (Map<String, String> values : readTable(location)) {

				// Table rows have no archive date or owner, so matchesCriteria skips datefrom,
				// dateto and owner criteria for them.
				if (matchesCriteria(criteria, values, null, null)) {

					Map<String, String> pz = createRow(conf, values);
					// The primary key is copied in after createRow so that attached-key removal
					// can match rows by it.
					pz.put(keyColumn, values.get(keyColumn));
					pzList.add(pz);
				}
			}
		}

		// PZ już przyłączone są pomijane, o ile nie dopuszczono duplikatów
		if (!bAttached && !conf.isEnableDuplicateChoise() && attachedKeysTab != null) {

			// Keys are compared as exact strings against each row's key column; with attached keys
			// 1 and 2, rows keyed 1 or 2 are dropped.
			List<String> attachedKeys = Arrays.asList(attachedKeysTab);
			pzList.removeIf(pz -> attachedKeys.contains(pz.get(keyColumn)));
		}

		// filtry tabeli
		if (filterIdsTab != null) {

			// The four filter arrays are parallel: index i of each describes one filter, so the
			// types, froms and tos arrays must be at least as long as the ids array.
			for (int i = 0; i < filterIdsTab.length; i++) {

				String from = filterFromsTab[i];
				String to = filterTosTab[i];

				// A filter with both bounds blank is ignored instead of removing rows.
				if (StringUtils.isBlank(from) && StringUtils.isBlank(to)) {

					continue;
				}

				// The filter id is mapped through the column id translator to the key used in the
				// row maps; colId, type, from and to are fresh in each iteration so the lambda
				// below can capture them.
				String colId = translateColumnId(translator, filterIdsTab[i]);
				String type = filterTypesTab[i];
				pzList.removeIf(pz -> !matchesFilter(pz.get(colId), type, from, to));
			}
		}

		// Attached and free searches have separate group columns and directions in the
		// configuration.
		String groupBy = bAttached ? conf.getGroupAttachedBy() : conf.getGroupNotAttachedBy();
		String groupDir = bAttached ? conf.getGroupAttachedDirection() : conf.getGroupNotAttachedDirection();

		if (StringUtils.isNotBlank(groupValue) && StringUtils.isNotBlank(groupBy)) {

			// Only rows whose group cell equals the value exactly are kept; a blank group value or
			// no group column keeps all rows.
			pzList.removeIf(pz -> !groupValue.equals(pz.get(groupBy)));
		}

		// sortowanie: najpierw po kolumnie grupującej, potem po wybranej kolumnie
		Comparator<Map<String, String>> comparator = null;

		if (StringUtils.isNotBlank(groupBy)) {

			// When a group column is configured it always leads the order.
			comparator = createComparator(conf, groupBy, groupDir);
		}

		if (StringUtils.isNotBlank(sortBy)) {

			Comparator<Map<String, String>> sortComparator = createComparator(conf, translateColumnId(translator, sortBy), sortDir);
			// thenComparing only breaks ties, so rows stay ordered by group first and the chosen
			// sort column orders them inside each group.
			comparator = comparator == null ? sortComparator : comparator.thenComparing(sortComparator);
		}

		if (comparator != null) {

			pzList.sort(comparator);
		}

		PZResultSet pzResultSet = new PZResultSet();
		// The global size counts every row that survived the filters, before the page is cut out.
		pzResultSet.setGlobalSize(pzList.size());
		// Both ends are clamped to the list size: with 5 rows, offset 4 and limit 20 give
		// subList(4, 5), one row, and offset 10 gives subList(5, 5), an empty page. Offset and
		// limit must not be negative and their sum must fit in an int. The slice is copied so the
		// result is not a view of pzList.
		pzResultSet.setRecords(new ArrayList<Map<String, String>>(
				pzList.subList(Math.min(iOffset, pzList.size()), Math.min(iOffset + iLimit, pzList.size()))));

		return pzResultSet;
	}

	/**
	 * Kryterium wyszukiwania z wyznaczonymi wartościami; bez wartości (<code>values</code> równe null)
	 * pasują wiersze z pustą kolumną <code>mapping</code>.
	 * 
	 */
	private static class Criterion {

		/**
		 * Lowercased criterion type, which decides how matchesCriteria tests the row.
		 */
		private String type;
		/**
		 * Key of the row value that the criterion is compared with.
		 */
		private String mapping;
		private List<String> values;
	}

	private static List<Criterion> prepareCriteria(Configuration conf, boolean bAttached,
			Map<String, String> processParams) throws SearchException {

		List<Criterion> criteria = new ArrayList<Criterion>();

		for (Map<String, String> criterionMap : conf.getSearchCriteria()) {

			// Only criteria whose attached setting matches the kind of search are used; a missing
			// setting parses as false, so such criteria apply only to free searches.
			if (Boolean.parseBoolean(criterionMap.get("attached")) != bAttached) {

				continue;
			}

			Criterion criterion = new Criterion();
			// Every criterion needs a type, since it is lowercased here and a missing one throws
			// NullPointerException.
			criterion.type = criterionMap.get("type").toLowerCase();
			criterion.mapping = criterionMap.get("mapping");
			// Types beginning with variable take their value from the process parameter named by
			// value; other types use value itself.
			String value = criterion.type.startsWith("variable") ? processParams.get(criterionMap.get("value")) : criterionMap.get("value");

			if (StringUtils.isBlank(value)) {

				// A blank value has three outcomes. With allowEmpty and a mapping, the criterion
				// is kept with null values, so it matches only rows where that column is blank.
				// Otherwise a required criterion throws SearchException naming the value, and any
				// other criterion is dropped and restricts nothing.
				if (Boolean.parseBoolean(criterionMap.get("allowEmpty")) && criterion.mapping != null) {

					criteria.add(criterion);
				} else if (Boolean.parseBoolean(criterionMap.get("required"))) {

					throw new SearchException("Brak wartości " + criterionMap.get("value") + " wymaganej do wyszukania PZ.");
				}

				continue;
			}

			String[] values = new String[] { value };

			// Split types accept several values: a value of A, B ,C with a comasplit type gives A,
			// B and C after stripping whitespace, and semicolonsplit does the same on semicolons.
			if (criterion.type.endsWith("comasplit")) {

				values = StringUtils.stripAll(value.split(","));
			} else if (criterion.type.endsWith("semicolonsplit")) {

				values = StringUtils.stripAll(value.split(";"));
			}

			criterion.values = Arrays.asList(values);
			criteria.add(criterion);
		}

		return criteria;
	}

	private static boolean matchesCriteria(List<Criterion> criteria, Map<String, String> values,
			String archiveDate, String owner) {

		// A row must satisfy every criterion, and the first failing one returns false; an empty
		// criteria list accepts every row.
		for (Criterion criterion : criteria) {

			String type = criterion.type;

			if (criterion.values == null) {

				// A criterion kept without values accepts only a blank or missing column.
				if (StringUtils.isNotBlank(values.get(criterion.mapping))) {

					return false;
				}
			} else if (type.equals("datefrom") || type.equals("dateto") || type.equals("owner")) {

				// kryteria dokumentów archiwum (pomijane dla bazy danych)
				if (archiveDate == null) {

					continue;
				}

				// Only the first value is used; the date bounds are inclusive, and owner must
				// equal the file owner exactly.
				String value = criterion.values.get(0);

				if ((type.equals("datefrom") && archiveDate.compareTo(value) < 0)
						|| (type.equals("dateto") && archiveDate.compareTo(value) > 0)
						|| (type.equals("owner") && !value.equals(owner))) {

					return false;
				}
			} else if (!criterion.values.contains(values.get(criterion.mapping))) {

				return false;
			}
		}

		return true;
	}

	private static boolean matchesFilter(String value, String type, String from, String to) {

		// Numeric filters ignore case in the type name and compare as doubles.
		if ("int".equalsIgnoreCase(type) || "float".equalsIgnoreCase(type)) {

			double dValue;

			try {

				// A missing or non-numeric cell fails the filter, so such rows are removed.
				dValue = Double.parseDouble(value);
			} catch (NullPointerException | NumberFormatException e) {

				return false;
			}

			// Bounds are inclusive and a blank bound is open, so from 2 with no to keeps every
			// value of 2 or more. A non-blank bound that is not a number becomes NaN, every
			// comparison with it is false, and no row passes.
			return (StringUtils.isBlank(from) || NumberUtils.toDouble(from, Double.NaN) <= dValue)
					&& (StringUtils.isBlank(to) || dValue <= NumberUtils.toDouble(to, Double.NaN));
		} else if ("date".equalsIgnoreCase(type)) {

			// Date filters compare yyyy-MM-dd strings, inclusive at both ends; a row without the
			// value fails.
			return value != null && (StringUtils.isBlank(from) || from.compareTo(value) <= 0)
					&& (StringUtils.isBlank(to) || value.compareTo(to) <= 0);
		}

		// Any other type is a case-insensitive substring test on from alone, with to ignored: from
		// sTA keeps every value containing sta in any case, and a null cell fails.
		return StringUtils.containsIgnoreCase(value, from);
	}

	private static Map<String, String> createRow(Configuration conf, Map<String, String> values) {

		Map<String, String> pz = new HashMap<String, String>();

		// Only result columns found in the source are copied; an absent column is left out of the
		// row, not stored as an empty string.
		for (String colId : conf.getForResults()) {

			if (values.containsKey(colId)) {

				pz.put(colId, values.get(colId));
			}
		}

		return pz;
	}

	private static List<Map<String, String>> readTable(Map<String, String> location) throws Exception {

		String url = "jdbc:" + location.get("name") + "://" + location.get("url")
				+ (StringUtils.isBlank(location.get("port")) ? "" : ":" + location.get("port")) + "/" + location.get("dbName");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		// try-with-resources closes the result set, statement and connection in reverse order,
		// also when reading fails; the whole table is loaded into memory before filtering.
		try (Connection connection = DriverManager.getConnection(url, location.get("username"), location.get("password"));
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery("SELECT * FROM " + location.get("tableName"))) {

			ResultSetMetaData metaData = resultSet.getMetaData();

			while (resultSet.next()) {

				Map<String, String> row = new HashMap<String, String>();

				for (int i = 1; i <= metaData.getColumnCount(); i++) {

					// Rows are keyed by column label and every value is read as text, with SQL
					// NULL stored as an empty string so blank checks and filters treat it as
					// empty.
					row.put(metaData.getColumnLabel(i), StringUtils.defaultString(resultSet.getString(i)));
				}

				rows.add(row);
			}
		}

		return rows;
	}

	private static String translateColumnId(Map<String, String> translator, String colId) {

		// With no translator, or an id the translator lacks, the id is returned unchanged.
		return translator != null && translator.containsKey(colId) ? translator.get(colId) : colId;
	}

	private static Comparator<Map<String, String>> createComparator(Configuration conf, String colId, String direction) {

		// By default the single column is compared by PZComparator.
		Comparator<Map<String, String>> comparator = new PZComparator(new String[] { colId });

		for (Map<String, String> column : conf.getColumns()) {

			// kolumny typu int i float sortowane wg wartości liczbowej (puste na początku)
			if (colId.equals(column.get("dataIndex")) && ("int".equals(column.get("type")) || "float".equals(column.get("type")))) {

				// A configured int or float column with this dataIndex gets a numeric comparison
				// instead; blank or non-numeric cells count as negative infinity.
				comparator = Comparator.comparingDouble(pz -> NumberUtils.toDouble(pz.get(colId), Double.NEGATIVE_INFINITY));
			}
		}

		// DESC in any case reverses the whole order, which also moves numeric blanks to the end;
		// any other direction, null included, keeps ascending order.
		return "DESC".equalsIgnoreCase(direction) ? comparator.reversed() : comparator;
	}
}
