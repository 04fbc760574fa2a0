/*
 * Reads the PZ module's XML configuration file and turns it into a PZConfig that holds two views
 * of the same settings: a Configuration object for server-side use and a JSONObject of display and
 * behaviour values for the client. The no-argument create() and create(request) differ only in how
 * they find the application root. Both pass that root to createWithServerPath, which appends
 * DEFAULT_CONFIG_FILE_PATH_POSTFIX and hands the full path to create(String), where all parsing
 * happens. That method walks the DOM one section after another, throws ConfigFileException when a
 * mandatory part (Search, Location, Columns) is absent or invalid, and fills in defaults for
 * optional parts. Nothing is kept between calls; each call builds a fresh result.
 */
package com.talrarex.PZ.util;

import com.talrarex.PZ.util.exception.ConfigFileException;
import com.talrarex.PZ.util.objects.PZConfig;
import com.suncode.pwfl.archive.DocumentClass;
import com.suncode.pwfl.archive.DocumentClassService;
import com.suncode.pwfl.util.SpringContext;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Configurator
{

	/**
	 * Path of the configuration file relative to the application root. createWithServerPath
	 * appends it as it stands, so the root must come without a trailing slash: a root of
	 * "/srv/app" gives "/srv/app/pzmodule/conf/PZModuleConfig.xml".
	 */
	public static final String DEFAULT_CONFIG_FILE_PATH_POSTFIX = "/pzmodule/conf/PZModuleConfig.xml";

	/**
	 * Metoda zwraca konfiguracje modulu PZ.
	 * 
	 * @return PZConfig
	 * @throws ConfigFileException
	 * @throws Exception
	 */
	public static PZConfig create() throws ConfigFileException, Exception
	{
		//sciezka serwera wyznaczana z lokalizacji klasy (czesc przed /WEB-INF)
		String serverPath = URLDecoder.decode(Configurator.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
		// The code-source path is URL-decoded first because URL paths keep escapes such as %20 for
		// spaces. Everything before the first "/WEB-INF" is kept, so a class loaded from
		// "/srv/app/WEB-INF/classes/" gives the root "/srv/app". If the path contains no
		// "/WEB-INF", indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		serverPath = serverPath.substring( 0, serverPath.indexOf( "/WEB-INF" ) );

		return createWithServerPath(serverPath);
	}

	/**
	 * Metoda zwraca konfiguracje modulu PZ.
	 * 
	 * @return PZConfig
	 * @throws ConfigFileException
	 * @throws Exception
	 */
	public static PZConfig create(HttpServletRequest request) throws ConfigFileException, Exception
	{
		//sciezka serwera wyznaczana z katalogu kontekstu aplikacji
		String serverPath = request.getSession(false).getServletContext().getRealPath("/");
		// The request must already have a session, because getSession(false) returns null when
		// there is none. The real path goes through PZTools.convertBackslashesToSlashes before the
		// cut below, which searches only for '/'.
		serverPath = PZTools.convertBackslashesToSlashes(serverPath);
		// Drops everything from the last slash onward, so a real path of "/srv/app/" becomes
		// "/srv/app". If the container returns the path without a trailing slash, the last
		// directory name is dropped instead.
		serverPath = serverPath.substring(0, serverPath.lastIndexOf("/"));

		return createWithServerPath(serverPath);
	}

	/**
	 * Metoda zwraca konfiguracje modulu PZ.
	 * 
	 * @return PZConfig
	 * @throws ConfigFileException
	 * @throws Exception
	 */
	private static PZConfig createWithServerPath(String serverPath) throws ConfigFileException, Exception
	{
		// Both public overloads meet here. The root plus the fixed suffix becomes the file path
		// given to create(String).
		return create(serverPath + DEFAULT_CONFIG_FILE_PATH_POSTFIX);
	}

	/**
	 * Parses the sections in a fixed order, and some later steps rely on earlier results. The JSON
	 * primary key depends on the location type, and attaching columns are checked against the
	 * column lists. Server-side settings go into conf. Client settings go into JSONConfiguration,
	 * mostly as strings plus two arrays. Both are stored in pzConfig only at the end, so any
	 * exception leaves the caller with no partial result.
	 */
	public static PZConfig create(String configFilePath) throws ConfigFileException, Exception
	{
		PZConfig pzConfig = new PZConfig();
		JSONObject JSONConfiguration = new JSONObject();
		JSONArray JSONButtons = null;
		JSONArray JSONColumns = null;
		List<String> jsFiles = null;
		Map<String, String> location = null;
		List<Map<String, String>> searchCriteria = null;
		List<String> forResults = null;
		Map<String, String> expressionColumns = null;
		List<Map<String, String>> columns = null;
		List<String> attachingColumns = null;
		List<Map<String, String>> saveIndexesAction = null;
		List<Map<String, String>> saveVariablesAction = null;
		List<Map<String, String>> createSummaryAction = null;
		// The three chains become semicolon-joined strings of jsFiles, expressionColumns keys and
		// attachingColumns; they are filled only at the end, just before the result is assembled.
		String jsFilesChain = "";
		String expColsChain = "";
		String attachingColumnsChain = "";

		File file = new File(configFilePath);

		// A missing file gets its own message before any parsing is attempted.
		if (!file.exists())
		{
			throw new ConfigFileException("Brak pliku konfiguracyjnego modułu PZ.");
		}

		Document confFile = XMLAnalyzer.convertFileToXML(file);

		// A null document from XMLAnalyzer.convertFileToXML is reported as a parse failure rather
		// than passed on.
		if (confFile == null)
		{
			throw new ConfigFileException("Błąd podczas analizy pliku konfiguracyjnego modułu PZ.");
		}

		// normalize merges adjacent text nodes. Throughout this method a value is read as
		// item(0).getNodeValue() of an element's children, and the merge makes that first child
		// hold the element's whole text instead of a fragment.
		confFile.getDocumentElement().normalize();

		String rootElement = confFile.getDocumentElement().getNodeName();

		// The root element name is compared exactly and case-sensitively, so a file whose root is
		// named anything else is rejected before any section is read.
		if (!rootElement.equals("PZModuleConfig"))
		{
			throw new ConfigFileException("Plik nie jest plikiem konfiguracyjnym modułu PZ.");
		}

		Configuration conf = new Configuration();

		/*
		* Zaciąganie plików .JS
		*/

		NodeList jsImportList = confFile.getElementsByTagName("ImportJavaScript");

		// Only the first ImportJavaScript element is used. getElementsByTagName searches every
		// descendant of the document, so the element may sit at any depth. The text of each
		// JavaScriptFile inside it becomes one entry, in document order. Blank entries are
		// skipped.
		if (jsImportList != null && jsImportList.getLength() > 0)
		{
			Node oneJsImport = jsImportList.item(0);

			if (oneJsImport.getNodeType() == Node.ELEMENT_NODE)
			{
				Element jsImportElem = (Element) oneJsImport;

				NodeList jsFileList = jsImportElem.getElementsByTagName("JavaScriptFile");

				if (jsFileList != null && jsFileList.getLength() > 0)
				{
					// jsFiles stays null when no JavaScriptFile exists; the joining step near the
					// end then writes an empty "jsFiles" value.
					jsFiles = new ArrayList<String>();

					for (int i = 0; i < jsFileList.getLength(); i++)
					{
						Node oneJsFile = jsFileList.item(i);

						if (oneJsFile.getNodeType() == Node.ELEMENT_NODE)
						{
							Element jsFileElem = (Element) oneJsFile;

							NodeList jsFileValue = jsFileElem.getChildNodes();

							if (jsFileValue != null && jsFileValue.getLength() > 0)
							{
								Node childNode = jsFileValue.item(0);

								String jsFilePath = childNode.getNodeValue();

								if (StringUtils.isNotBlank(jsFilePath))
								{
									jsFiles.add(jsFilePath);
								}
							}
						}
					}
				}
			}
		}

		/*
		* Wywolywanie skryptow przez Modul PZ
		*/
		NodeList jsActionsList = confFile.getElementsByTagName("JavaScriptActions");

		// The five hook values start as empty strings, so the JSON always carries all five keys,
		// even when JavaScriptActions is absent.
		String beforerenderJs = "";
		String selectPZJs = "";
		String deselectPZJs = "";
		String attachPZJs = "";
		String dettachPZJs = "";

		if (jsActionsList != null && jsActionsList.getLength() > 0)
		{
			Node oneJsActions = jsActionsList.item(0);
			Element jsActionsElem = (Element) oneJsActions;

			if (jsActionsElem != null)
			{
				// Attributes come from the first JavaScriptActions element. DOM getAttribute
				// returns an empty string for an absent attribute, so missing hooks end up as "".
				// The "detachPZ" attribute is stored under the JSON key "detachPZJs".
				beforerenderJs = jsActionsElem.getAttribute("beforerender");
				selectPZJs = jsActionsElem.getAttribute("selectPZ");
				deselectPZJs = jsActionsElem.getAttribute("deselectPZ");
				attachPZJs = jsActionsElem.getAttribute("attachPZ");
				dettachPZJs = jsActionsElem.getAttribute("detachPZ");
				if (beforerenderJs == null)
				{
					beforerenderJs = "";
				}
				if (selectPZJs == null)
				{
					selectPZJs = "";
				}
				if (deselectPZJs == null)
				{
					deselectPZJs = "";
				}
				if (attachPZJs == null)
				{
					attachPZJs = "";
				}
				if (dettachPZJs == null)
				{
					dettachPZJs = "";
				}
			}
		}

		JSONConfiguration.put("beforerenderJs", beforerenderJs);
		JSONConfiguration.put("selectPZJs", selectPZJs);
		JSONConfiguration.put("deselectPZJs", deselectPZJs);
		JSONConfiguration.put("attachPZJs", attachPZJs);
		JSONConfiguration.put("detachPZJs", dettachPZJs);

		/*
		* Sekcja wyszukiwania
		*/

		NodeList searchList = confFile.getElementsByTagName("Search");

		// Search is mandatory: no Search element, or a first match that is not an element node,
		// aborts parsing.
		if (searchList == null || searchList.getLength() == 0)
		{
			throw new ConfigFileException("Brak sekcji wyszukiwania PZ (Search) w pliku konfiguracyjnym modulu PZ");
		}

		Node oneSearch = searchList.item(0);

		if (oneSearch.getNodeType() != Node.ELEMENT_NODE)
		{
			throw new ConfigFileException("Brak sekcji wyszukiwania PZ (Search) w pliku konfiguracyjnym modulu PZ");
		}

		Element searchElem = (Element) oneSearch;

		/*
		 * Lokalizacja wyszukiwania
		 */

		NodeList locationList = searchElem.getElementsByTagName("Location");

		// Location is looked up only among the descendants of Search and must occur exactly once
		// there. Zero matches fail the count check with the uniqueness message, and so do two or
		// more.
		if (locationList == null)
		{
			throw new ConfigFileException(
					"Brak sekcji lokalizacji wyszukiwania PZ (Location) w pliku konfiguracyjnym modulu PZ");
		}

		if (locationList.getLength() != 1)
		{
			throw new ConfigFileException("sekcja lokalizacji wyszukiwania PZ (Location) musi byc unikalna");
		}

		Node oneLocation = locationList.item(0);

		if (oneLocation.getNodeType() != Node.ELEMENT_NODE)
		{
			throw new ConfigFileException(
					"Brak sekcji lokalizacji wyszukiwania PZ (Location) w pliku konfiguracyjnym modulu PZ");
		}

		Element locationElem = (Element) oneLocation;

		/*
		 * Typ lokalizacji
		 */

		NodeList locationTypeList = locationElem.getElementsByTagName("Type");

		// The first Type inside Location decides which branch runs. "docclass" and "db" are
		// accepted, ignoring case; any other text reaches the final else and throws.
		if (locationTypeList == null)
		{
			throw new ConfigFileException(
					"Brak sekcji typ lokalizacji (Location/Type) w pliku konfiguracyjnym modulu PZ");
		}

		Node oneLocationType = locationTypeList.item(0);

		if (oneLocationType.getNodeType() != Node.ELEMENT_NODE)
		{
			throw new ConfigFileException(
					"Brak sekcji typ lokalizacji (Location/Type) w pliku konfiguracyjnym modulu PZ");
		}

		Element locationTypeElem = (Element) oneLocationType;

		NodeList locationTypeValue = locationTypeElem.getChildNodes();

		// The text is used without a blank check. The comparisons ignore case, so "DB" selects the
		// database branch, and the type is stored lowercased.
		String locationType = locationTypeValue.item(0).getNodeValue();

		if (locationType.equalsIgnoreCase("docclass"))
		{
			/*
			 * Lokalizacja - klasa dokumentow
			 */

			NodeList locationNameList = locationElem.getElementsByTagName("Name");

			if (locationNameList == null)
			{
				throw new ConfigFileException(
						"Brak sekcji nazwa lokalizacji PZ (Location/Name) w pliku konfiguracyjnym modulu PZ");
			}

			Node oneLocationName = locationNameList.item(0);

			if (oneLocationName.getNodeType() == Node.ELEMENT_NODE)
			{
				Element locationNameElem = (Element) oneLocationName;

				NodeList locationNameValue = locationNameElem.getChildNodes();

				String locationName = locationNameValue.item(0).getNodeValue();

				DocumentClassService documentClassService = SpringContext
						.getBean(DocumentClassService.class);

				DocumentClass documentClass = documentClassService.getDocumentClass(locationName);

				if (documentClass == null)
				{
					throw new ConfigFileException(
							"Niepoprawnie określona lokalizacja wyszukiwania - klasa dokumentów o nazwie "
									+ locationName + " nie istnieje w systemie.");
				}

				// For a document class the location map holds only "type" (lowercased) and "name".
				location = new HashMap<String, String>();

				location.put("type", locationType.toLowerCase());

				location.put("name", locationName);

				conf.setLocation(location);
			}
		}
		else if (locationType.equalsIgnoreCase("db"))
		{
			/*
			Location:
				Type: db
				Name: typ bazy danych
				URL: adres bazy (atrybuty port, dbname)
				Authorization:
					username: uzytkownik
					password: haslo
				TableName: nazwa tabeli
				PrimaryKey: klucz unikalny (atrybut type)
			*/

			String dbType = "";
			String url = "";
			String port = "";
			String dbName = "";
			String username = "";
			String password = "";
			String tableName = "";
			String primaryKey = "";
			String primaryKeyType = "";

			/*
			 * Typ bazy danych
			 */

			NodeList dbTypeList = locationElem.getElementsByTagName("Name");

			if (dbTypeList == null)
			{
				throw new ConfigFileException(
						"Brak sekcji nazwa lokalizacji PZ (Location/Name) w pliku konfiguracyjnym modulu PZ");
			}

			Node oneDbType = dbTypeList.item(0);

			if (oneDbType.getNodeType() == Node.ELEMENT_NODE)
			{
				Element dbTypeElem = (Element) oneDbType;

				NodeList dbTypeValue = dbTypeElem.getChildNodes();

				if (dbTypeValue != null && dbTypeValue.getLength() != 0)
				{
					dbType = dbTypeValue.item(0).getNodeValue();
				}
				else
				{
					throw new ConfigFileException(
							"Brak wartosci w sekcji nazwa lokalizacji PZ (Location/Name) w pliku konfiguracyjnym modulu PZ");
				}
			}

			/*
			 * URL do bazy
			 */

			NodeList urlList = locationElem.getElementsByTagName("URL");

			if (urlList == null)
			{
				throw new ConfigFileException(
						"Brak sekcji url bazy danych (Location/URL) w pliku konfiguracyjnym modulu PZ");
			}

			Node oneUrl = urlList.item(0);

			if (oneUrl.getNodeType() == Node.ELEMENT_NODE)
			{
				Element urlElem = (Element) oneUrl;

				NodeList urlValue = urlElem.getChildNodes();

				if (urlValue != null && urlValue.getLength() != 0)
				{
					url = urlValue.item(0).getNodeValue();
					port = urlElem.getAttribute("port");
					dbName = urlElem.getAttribute("dbname");

					if (StringUtils.isBlank(dbName))
					{
						throw new ConfigFileException(
								"Brak atrybutu nazwy bazy danych (Location/URL) w pliku konfiguracyjnym modulu PZ");
					}
				}
				else
				{
					throw new ConfigFileException(
							"Brak wartosci w sekcji url bazy danych (Location/URL) w pliku konfiguracyjnym modulu PZ");
				}
			}

			/*
			 * Dane autoryzacji
			 */

			NodeList authorizationList = confFile.getElementsByTagName("Authorization");

			if (authorizationList != null && authorizationList.getLength() > 0)
			{
				Node oneAuthorization = authorizationList.item(0);
				Element authorizationElem = (Element) oneAuthorization;

				if (authorizationElem == null)
				{
					throw new ConfigFileException(
							"Brak sekcji autoryzacji (Location/Authorization) w pliku konfiguracyjnym modulu PZ");
				}

				username = authorizationElem.getAttribute("username");
				password = authorizationElem.getAttribute("password");

				if (StringUtils.isBlank(username))
				{
					throw new ConfigFileException(
							"Brak atrybutu uzytkownika (Location/Authorization) w pliku konfiguracyjnym modulu PZ");
				}
				if (StringUtils.isBlank(password))
				{
					throw new ConfigFileException(
							"Brak atrybutu hasla (Location/Authorization) w pliku konfiguracyjnym modulu PZ");
				}
			}

			/*
			 * Nazwa tabeli w bazie danych
			 */

			NodeList tableNameList = locationElem.getElementsByTagName("TableName");

			if (tableNameList == null)
			{
				throw new ConfigFileException(
						"Brak sekcji nazwy tabeli w bazie danych (Location/TableName) w pliku konfiguracyjnym modulu PZ");
			}

			Node oneTableName = tableNameList.item(0);

			if (oneTableName.getNodeType() == Node.ELEMENT_NODE)
			{
				Element tableNameElem = (Element) oneTableName;

				NodeList tableNameValue = tableNameElem.getChildNodes();

				if (tableNameValue != null && tableNameValue.getLength() != 0)
				{
					tableName = tableNameValue.item(0).getNodeValue();

					if (StringUtils.isBlank(tableName))
					{
						throw new ConfigFileException(
								"Brak wartosci sekcji nazwy tabeli w bazie danych (Location/TableName) w pliku konfiguracyjnym modulu PZ");
					}
				}
				else
				{
					throw new ConfigFileException(
							"Brak sekcji nazwy tabeli w bazie danych (Location/TableName) w pliku konfiguracyjnym modulu PZ");
				}
			}

			/*
			 * Nazwa klucza glownego (unikalnego)
			 */

			NodeList primnaryKeyList = locationElem.getElementsByTagName("PrimaryKey");

			if (primnaryKeyList == null)
			{
				throw new ConfigFileException(
						"Brak sekcji unikalnego klucza (Location/PrimaryKey) w pliku konfiguracyjnym modulu PZ");
			}

			Node onePrimaryKey = primnaryKeyList.item(0);

			if (onePrimaryKey.getNodeType() == Node.ELEMENT_NODE)
			{
				Element primaryKeyElem = (Element) onePrimaryKey;

				NodeList primaryKeyValue = primaryKeyElem.getChildNodes();

				if (primaryKeyValue != null && primaryKeyValue.getLength() != 0)
				{
					primaryKey = primaryKeyValue.item(0).getNodeValue();

					primaryKeyType = primaryKeyElem.getAttribute("type");

					if (StringUtils.isBlank(primaryKey))
					{
						throw new ConfigFileException(
								"Brak wartosci sekcji unikalnego klucza (Location/PrimaryKey) w pliku konfiguracyjnym modulu PZ");
					}
					else if (StringUtils.isBlank(primaryKeyType))
					{
						throw new ConfigFileException(
								"Brak atrybutu typu unikalnego klucza (Location/PrimaryKey) w pliku konfiguracyjnym modulu PZ");
					}
				}
				else
				{
					throw new ConfigFileException(
							"Brak wartosci w sekcji unikalnego klucza (Location/PrimaryKey) w pliku konfiguracyjnym modulu PZ");
				}
			}

			// The database location map holds ten keys: type, name, url, port, dbName, username,
			// password, tableName, primaryKey and primaryKeyType. The unchanged attribute and text
			// values are stored, apart from type and primaryKeyType, which are lowercased.
			location = new HashMap<String, String>();

			location.put("type", locationType.toLowerCase());

			location.put("name", dbType);

			location.put("url", url);

			location.put("port", port);

			location.put("dbName", dbName);

			location.put("username", username);

			location.put("password", password);

			location.put("tableName", tableName);

			location.put("primaryKey", primaryKey);

			location.put("primaryKeyType", primaryKeyType.toLowerCase());

			conf.setLocation(location);
		}
		else
		{
			throw new ConfigFileException(
					"Nieakceptowany typ lokalizacji PZ (Location/Type) w pliku konfiguracyjnym modulu PZ");
		}

		// Last check that the chosen branch actually stored location entries before the rest of
		// the file is read.
		if (conf.getLocation().isEmpty())
		{
			throw new ConfigFileException("Nie okreslono lokalizacji pobierania PZ");
		}

		JSONConfiguration.put("locationType", locationType);

		// The client always gets a primary key. Document classes use the fixed "fileId" typed
		// "int". A database location uses the PrimaryKey text and its lowercased type from the
		// location map.
		if (locationType.equalsIgnoreCase("docclass"))
		{
			JSONConfiguration.put("primaryKey", "fileId");
			JSONConfiguration.put("primaryKeyType", "int");

		}
		else if (locationType.equalsIgnoreCase("db"))
		{
			JSONConfiguration.put("primaryKey", location.get("primaryKey"));
			JSONConfiguration.put("primaryKeyType", location.get("primaryKeyType"));
		}

		/*
		 * Kryteria wyszukiwania
		 */

		NodeList criteriaList = searchElem.getElementsByTagName("Criteria");

		// Every Criteria element under Search is examined in document order. The checks are
		// nested, so the first failing check silently drops that criterion, and the ones below it
		// are not evaluated.
		if (criteriaList != null && criteriaList.getLength() > 0)
		{
			searchCriteria = new ArrayList<Map<String, String>>();

			for (int i = 0; i < criteriaList.getLength(); i++)
			{
				Node oneCriteria = criteriaList.item(i);

				if (oneCriteria.getNodeType() == Node.ELEMENT_NODE)
				{
					Map<String, String> oneCriteriaMap = new HashMap<String, String>();

					String criteriaAttached;
					String criteriaType;
					String criteriaValue;
					String criteriaRequired;
					String criteriaAllowEmpty;

					Element criteriaElem = (Element) oneCriteria;

					/*
					 * Atrybut dołączenia
					 */

					NodeList criteriaAttachedList = criteriaElem.getElementsByTagName("Attached");

					// Attached must read "true" or "false", ignoring case. It is stored as
					// written, so "TRUE" reaches the map unchanged.
					if (criteriaAttachedList != null)
					{
						Node oneCriteriaAttached = criteriaAttachedList.item(0);

						if (oneCriteriaAttached.getNodeType() == Node.ELEMENT_NODE)
						{
							Element criteriaAttachedElem = (Element) oneCriteriaAttached;

							NodeList criteriaAttachedValue = criteriaAttachedElem.getChildNodes();

							if (criteriaAttachedValue != null && criteriaAttachedValue.getLength() != 0)
							{
								criteriaAttached = criteriaAttachedValue.item(0).getNodeValue();

								if (criteriaAttached != null
										&& (criteriaAttached.equalsIgnoreCase("true") || criteriaAttached
												.equalsIgnoreCase("false")))
								{
									/*
									 * Typ
									 */

									NodeList criteriaTypeList = criteriaElem.getElementsByTagName("Type");

									if (criteriaTypeList != null)
									{
										Node oneCriteriaType = criteriaTypeList.item(0);

										if (oneCriteriaType.getNodeType() == Node.ELEMENT_NODE)
										{
											Element criteriaTypeElem = (Element) oneCriteriaType;

											NodeList criteriaTypeValue = criteriaTypeElem.getChildNodes();

											if (criteriaTypeValue != null && criteriaTypeValue.getLength() != 0)
											{
												criteriaType = criteriaTypeValue.item(0).getNodeValue();

												// Only these nine type keywords are accepted, with
												// case ignored when matching. The keyword is stored
												// as written, not lowercased.
												if (criteriaType != null
														&& (criteriaType.equalsIgnoreCase("fixed")
																|| criteriaType.equalsIgnoreCase("fixedcomasplit")
																|| criteriaType.equalsIgnoreCase("fixedsemicolonsplit")
																|| criteriaType.equalsIgnoreCase("variable")
																|| criteriaType.equalsIgnoreCase("variablecomasplit")
																|| criteriaType.equalsIgnoreCase("variablesemicolonsplit")
																|| criteriaType.equalsIgnoreCase("datefrom")
																|| criteriaType.equalsIgnoreCase("dateto") || criteriaType
																	.equalsIgnoreCase("owner")))
												{
													/*
													 * Wartosc
													 */

													NodeList criteriaValueList = criteriaElem
															.getElementsByTagName("Value");

													if (criteriaValueList != null)
													{
														Node oneCriteriaValue = criteriaValueList.item(0);

														if (oneCriteriaValue.getNodeType() == Node.ELEMENT_NODE)
														{
															// A Value element must be present, but its text is
															// optional. An empty <Value/> gives "" rather than
															// dropping the criterion.
															criteriaValue = "";
															Element criteriaValueElem = (Element) oneCriteriaValue;

															NodeList criteriaValueValue = criteriaValueElem
																	.getChildNodes();

															if (criteriaValueValue != null
																	&& criteriaValueValue.getLength() > 0)
															{
																criteriaValue = criteriaValueValue.item(0)
																		.getNodeValue();

																if (criteriaValue == null)
																{
																	criteriaValue = "";
																}
															}

															// The six fixed and variable types also need a
															// non-blank Mapping. A missing mapping, a
															// non-element first match or blank text triggers
															// continue, which drops the criterion. datefrom,
															// dateto and owner skip this check and have no
															// "mapping" key.
															if (criteriaType.equalsIgnoreCase("fixed")
																	|| criteriaType.equalsIgnoreCase("fixedcomasplit")
																	|| criteriaType
																			.equalsIgnoreCase("fixedsemicolonsplit")
																	|| criteriaType.equalsIgnoreCase("variable")
																	|| criteriaType.equalsIgnoreCase("variablecomasplit")
																	|| criteriaType
																			.equalsIgnoreCase("variablesemicolonsplit"))
															{
																/*
																 * Mapping (kryterium bez mapowania jest pomijane)
																 */

																NodeList criteriaMappingList = criteriaElem
																		.getElementsByTagName("Mapping");

																if (criteriaMappingList != null && criteriaMappingList.getLength() > 0)
																{
																	Node oneCriteriaMapping = criteriaMappingList
																			.item(0);

																	if (oneCriteriaMapping.getNodeType() == Node.ELEMENT_NODE)
																	{
																		Element criteriaMappingElem = (Element) oneCriteriaMapping;

																		NodeList criteriaMappingValue = criteriaMappingElem
																				.getChildNodes();

																		String criteriaMapping = criteriaMappingValue
																				.item(0).getNodeValue();

																		if (!StringUtils.isBlank(criteriaMapping))
																		{
																			oneCriteriaMap.put("mapping",
																					criteriaMapping);
																		}
																		else
																		{
																			continue;
																		}
																	}
																	else
																	{
																		continue;
																	}
																}
																else
																{
																	continue;
																}
															}

															// Required defaults to "true". Any text other than
															// true or false, ignoring case, falls back to that
															// default. An accepted value is kept with its
															// original case.
															criteriaRequired = "true";

															/*
															 * Wymagalnosc
															 */

															NodeList criteriaRequiredList = criteriaElem
																	.getElementsByTagName("Required");

															if (criteriaRequiredList != null
																	&& criteriaRequiredList.getLength() > 0)
															{
																Node oneCriteriaRequired = criteriaRequiredList
																		.item(0);

																if (oneCriteriaRequired.getNodeType() == Node.ELEMENT_NODE)
																{
																	Element criteriaRequiredElem = (Element) oneCriteriaRequired;

																	NodeList criteriaRequiredValue = criteriaRequiredElem
																			.getChildNodes();

																	if (criteriaRequiredValue != null
																			&& criteriaRequiredValue.getLength() > 0)
																	{
																		criteriaRequired = criteriaRequiredValue
																				.item(0).getNodeValue();

																		if (criteriaRequired == null
																				|| (!criteriaRequired
																						.equalsIgnoreCase("true") && !criteriaRequired
																						.equalsIgnoreCase("false")))
																		{
																			criteriaRequired = "true";

																		}
																	}
																}
															}

															// AllowEmpty follows the same rule as Required, but
															// its default is "false", so an absent or
															// unrecognised element gives "false".
															criteriaAllowEmpty = "false";

															/*
															 * Dozwolona wartosc pusta
															 */

															NodeList criteriaAllowEmptyList = criteriaElem
																	.getElementsByTagName("AllowEmpty");

															if (criteriaAllowEmptyList != null
																	&& criteriaAllowEmptyList.getLength() > 0)
															{
																Node oneCriteriaAllowEmptyList = criteriaAllowEmptyList
																		.item(0);

																if (oneCriteriaAllowEmptyList.getNodeType() == Node.ELEMENT_NODE)
																{
																	Element criteriaAllowEmptyElem = (Element) oneCriteriaAllowEmptyList;

																	NodeList criteriaAllowEmptyValue = criteriaAllowEmptyElem
																			.getChildNodes();

																	if (criteriaAllowEmptyValue != null
																			&& criteriaAllowEmptyValue.getLength() > 0)
																	{
																		criteriaAllowEmpty = criteriaAllowEmptyValue
																				.item(0).getNodeValue();

																		if (criteriaAllowEmpty == null
																				|| (!criteriaAllowEmpty
																						.equalsIgnoreCase("true") && !criteriaAllowEmpty
																						.equalsIgnoreCase("false")))
																		{
																			criteriaAllowEmpty = "false";

																		}
																	}
																}
															}

															// Example: Attached "true", Type "variable", Value
															// "x", Mapping "m", with no Required or AllowEmpty
															// elements. This yields the map {mapping=m,
															// attached=true, type=variable, value=x,
															// required=true, allowEmpty=false}.
															oneCriteriaMap.put("attached", criteriaAttached);
															oneCriteriaMap.put("type", criteriaType);
															oneCriteriaMap.put("value", criteriaValue);
															oneCriteriaMap.put("required", criteriaRequired);
															oneCriteriaMap.put("allowEmpty", criteriaAllowEmpty);

															searchCriteria.add(oneCriteriaMap);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// The setter runs only when at least one Criteria element exists. The list it receives
			// can still be empty if every criterion was dropped. With no Criteria elements conf
			// never receives a list.
			conf.setSearchCriteria(searchCriteria);
		}

		// The optional class attribute of Search is handed to conf only when non-blank.
		String searchClass = searchElem.getAttribute("class");

		if (StringUtils.isNotBlank(searchClass))
		{
			conf.setSearchClass(searchClass);
		}

		/*
		 * Wielkosc strony dla zakladki NotAttachedTab
		 */

		NodeList pageSizeList = confFile.getElementsByTagName("NotAttachedTabPageSize");

		// The page size is kept as text with a default of "20", and the enablePreview default is
		// "true". The number is parsed only to validate it: "abc" becomes a ConfigFileException
		// through the NumberFormatException catch, "0" or "-5" is rejected, and "50" passes into
		// the JSON unchanged. Blank text resets the value to "20".
		String pageSize = "20";
		String enablePreview = "true";

		if (pageSizeList != null && pageSizeList.getLength() > 0)
		{
			Node onePageSize = pageSizeList.item(0);
			Element pageSizeElem = (Element) onePageSize;

			if (onePageSize.getNodeType() == Node.ELEMENT_NODE)
			{
				NodeList pageSizeValue = pageSizeElem.getChildNodes();

				if (pageSizeValue != null && pageSizeValue.getLength() > 0)
				{
					Node childNode = pageSizeValue.item(0);

					pageSize = childNode.getNodeValue();

					if (StringUtils.isNotBlank(pageSize))
					{
						try
						{
							int iPageSize = Integer.parseInt(pageSize);

							if (iPageSize < 1)
							{
								throw new ConfigFileException(
										"W sekcji wielkości strony (NotAttachedTabPageSize) podano wartość niedodatnią.");
							}
						}
						catch (NumberFormatException e)
						{
							throw new ConfigFileException(
									"W sekcji wielkości strony (NotAttachedTabPageSize) nie podano wartości liczbowej.");
						}

					}
					else
					{
						pageSize = "20";
					}
				}
			}

			// enablePreview is an attribute of the same NotAttachedTabPageSize element. Blank or
			// non-boolean text becomes "true", and the value is lowercased on output, so "FALSE"
			// becomes "false".
			enablePreview = pageSizeElem.getAttribute("enablePreview");

			if (StringUtils.isBlank(enablePreview)
					|| (!enablePreview.equalsIgnoreCase("true") && !enablePreview.equalsIgnoreCase("false")))
			{
				enablePreview = "true";
			}
		}

		JSONConfiguration.put("pageSize", pageSize);
		JSONConfiguration.put("enablePreview", enablePreview.toLowerCase());

		/*
		* Tytuły zakładek
		*/

		NodeList topTabTitleList = confFile.getElementsByTagName("NotAttachedTabTitle");

		// Tab titles default to "", and blank text is normalised to "". The first
		// NotAttachedTabTitle and AttachedTabTitle anywhere in the document are used.
		String topTabTitle = "";

		if (topTabTitleList != null && topTabTitleList.getLength() > 0)
		{
			Node oneTopTabTitle = topTabTitleList.item(0);

			if (oneTopTabTitle.getNodeType() == Node.ELEMENT_NODE)
			{
				Element topTabTitleElem = (Element) oneTopTabTitle;

				NodeList topTabTitleValue = topTabTitleElem.getChildNodes();

				if (topTabTitleValue != null && topTabTitleValue.getLength() > 0)
				{
					Node childNode = topTabTitleValue.item(0);

					topTabTitle = childNode.getNodeValue();

					if (StringUtils.isBlank(topTabTitle))
					{
						topTabTitle = "";
					}
				}
			}
		}

		NodeList downTabTitleList = confFile.getElementsByTagName("AttachedTabTitle");

		String downTabTitle = "";

		if (downTabTitleList != null && downTabTitleList.getLength() > 0)
		{
			Node oneDownTabTitle = downTabTitleList.item(0);

			if (oneDownTabTitle.getNodeType() == Node.ELEMENT_NODE)
			{
				Element downTabTitleElem = (Element) oneDownTabTitle;

				NodeList downTabTitleValue = downTabTitleElem.getChildNodes();

				if (downTabTitleValue != null && downTabTitleValue.getLength() > 0)
				{
					Node childNode = downTabTitleValue.item(0);

					downTabTitle = childNode.getNodeValue();

					if (StringUtils.isBlank(downTabTitle))
					{
						downTabTitle = "";
					}
				}
			}
		}

		NodeList rightTabTitleList = confFile.getElementsByTagName("RightTabPanel");

		String rightTabTitle = "";
		String showRightPanel = "true";

		// RightTabPanel supplies the right panel title from its text. Its show attribute defaults
		// to "true" when blank or not a boolean word.
		if (rightTabTitleList != null && rightTabTitleList.getLength() > 0)
		{
			Node oneRightTabTitle = rightTabTitleList.item(0);

			if (oneRightTabTitle.getNodeType() == Node.ELEMENT_NODE)
			{
				Element rightTabTitleElem = (Element) oneRightTabTitle;

				NodeList rightTabTitleValue = rightTabTitleElem.getChildNodes();

				if (rightTabTitleValue != null && rightTabTitleValue.getLength() > 0)
				{
					Node childNode = rightTabTitleValue.item(0);

					rightTabTitle = childNode.getNodeValue();

					if (StringUtils.isBlank(rightTabTitle))
					{
						rightTabTitle = "";
					}
				}

				showRightPanel = rightTabTitleElem.getAttribute("show");

				if (StringUtils.isBlank(showRightPanel)
						|| (!showRightPanel.equalsIgnoreCase("true") && !showRightPanel.equalsIgnoreCase("false")))
				{
					showRightPanel = "true";
				}
			}
		}

		// The not-attached tab title becomes the left top panel title, and the attached tab title
		// becomes the left bottom one.
		JSONConfiguration.put("leftTopPanelTitle", topTabTitle);
		JSONConfiguration.put("leftBottomPanelTitle", downTabTitle);
		JSONConfiguration.put("showRightPanel", showRightPanel.toLowerCase());
		JSONConfiguration.put("rightPanelTitle", rightTabTitle);

		/*
		 * Sekcja kolumn
		 */

		NodeList columnsList = confFile.getElementsByTagName("Columns");

		// Columns is mandatory. Its first match must be an element with at least one Column
		// descendant; otherwise parsing stops here.
		if (columnsList == null || columnsList.getLength() == 0)
		{
			throw new ConfigFileException("Brak sekcji kolumn (Columns) w pliku konfiguracyjnym modulu PZ.");
		}

		Node oneColumns = columnsList.item(0);

		if (oneColumns.getNodeType() != Node.ELEMENT_NODE)
		{
			throw new ConfigFileException("Brak sekcji kolumn (Columns) w pliku konfiguracyjnym modulu PZ.");
		}

		Element columnsElem = (Element) oneColumns;

		NodeList columnList = columnsElem.getElementsByTagName("Column");

		if (columnList == null || columnList.getLength() == 0)
		{
			throw new ConfigFileException(
					"Brak definicji jakiejkolwiek kolumny (Column w sekcji Columns) w pliku konfiguracyjnym modulu PZ.");
		}

		// forResults collects the ids of plain columns. expressionColumns maps ids to expressions
		// and keeps document order because it is a LinkedHashMap. columns holds the server-side
		// definitions, and JSONColumns the client copies.
		forResults = new ArrayList<String>();

		expressionColumns = new LinkedHashMap<String, String>();

		columns = new ArrayList<Map<String, String>>();

		JSONColumns = new JSONArray();

		for (int i = 0; i < columnList.getLength(); i++)
		{
			Node oneColumn = columnList.item(i);

			if (oneColumn.getNodeType() == Node.ELEMENT_NODE)
			{
				Element columnElem = (Element) oneColumn;

				/*
				 * Id
				 */

				NodeList idList = columnElem.getElementsByTagName("Id");

				// A Column without an Id element, without Id text, or with a blank Id is skipped
				// silently, and none of its other fields are read.
				if (idList == null || idList.getLength() == 0)
				{
					continue;
				}

				Node oneId = idList.item(0);

				if (oneId.getNodeType() == Node.ELEMENT_NODE)
				{
					String colId = "";
					String colName = "";
					String colType = "";
					String colFormat = "";
					String colInputFormat = "";
					String colFilter = "";
					String colHidden = "";
					String colHiddenInAttached = "";
					String colWordWrap = "";
					String colExpression = "";

					Element idElem = (Element) oneId;

					NodeList idValue = idElem.getChildNodes();

					if (idValue == null || idValue.getLength() == 0)
					{
						continue;
					}

					colId = idValue.item(0).getNodeValue();

					if (StringUtils.isBlank(colId))
					{
						continue;
					}

					/*
					 * Name
					 */

					NodeList nameList = columnElem.getElementsByTagName("Name");

					// The first Name descendant of the column supplies the display name. Blank or
					// missing text falls back to the id.
					if (nameList != null && nameList.getLength() != 0)
					{
						Node oneName = nameList.item(0);

						if (oneName.getNodeType() == Node.ELEMENT_NODE)
						{
							Element nameElem = (Element) oneName;

							NodeList nameValue = nameElem.getChildNodes();

							if (nameValue != null && nameValue.getLength() > 0)
							{
								colName = nameValue.item(0).getNodeValue();
							}
						}
					}

					if (StringUtils.isBlank(colName))
					{
						colName = colId;
					}

					/*
					 * Type
					 */

					NodeList typeList = columnElem.getElementsByTagName("Type");

					// The Type text defaults to "string" and is lowercased on output. The format
					// and inputFormat attributes sit on the same Type element and are "" when
					// absent or when no Type exists.
					if (typeList != null && typeList.getLength() != 0)
					{
						Node oneType = typeList.item(0);

						if (oneType.getNodeType() == Node.ELEMENT_NODE)
						{
							Element typeElem = (Element) oneType;

							NodeList typeValue = typeElem.getChildNodes();

							if (typeValue != null && typeValue.getLength() > 0)
							{
								colType = typeValue.item(0).getNodeValue();
							}

							colFormat = typeElem.getAttribute("format");
							colInputFormat = typeElem.getAttribute("inputFormat");
						}
					}

					if (StringUtils.isBlank(colType))
					{
						colType = "string";
					}
					if (colFormat == null)
					{
						colFormat = "";
					}
					if (colInputFormat == null)
					{
						colInputFormat = "";
					}

					/*
					 * Filter
					 */

					NodeList filterList = columnElem.getElementsByTagName("Filter");

					if (filterList != null && filterList.getLength() != 0)
					{
						Node oneFilter = filterList.item(0);

						if (oneFilter.getNodeType() == Node.ELEMENT_NODE)
						{
							Element filterElem = (Element) oneFilter;

							NodeList filterValue = filterElem.getChildNodes();

							if (filterValue != null && filterValue.getLength() > 0)
							{
								colFilter = filterValue.item(0).getNodeValue();
							}
						}
					}

					// Filter, Hidden, HiddenInAttached and WordWrap each default to "false" when
					// blank or missing. Their text is not checked against true/false, so any
					// non-blank text passes through as written.
					if (StringUtils.isBlank(colFilter))
					{
						colFilter = "false";
					}

					/*
					 * Hidden
					 */

					NodeList hiddenList = columnElem.getElementsByTagName("Hidden");

					if (hiddenList != null && hiddenList.getLength() != 0)
					{
						Node oneHidden = hiddenList.item(0);

						if (oneHidden.getNodeType() == Node.ELEMENT_NODE)
						{
							Element hiddenElem = (Element) oneHidden;

							NodeList hiddenValue = hiddenElem.getChildNodes();

							if (hiddenValue != null && hiddenValue.getLength() > 0)
							{
								colHidden = hiddenValue.item(0).getNodeValue();
							}
						}
					}

					if (StringUtils.isBlank(colHidden))
					{
						colHidden = "false";
					}

					/*
					 * HiddenInAttached
					 */

					NodeList hiddenInAttachedList = columnElem.getElementsByTagName("HiddenInAttached");

					if (hiddenInAttachedList != null && hiddenInAttachedList.getLength() != 0)
					{
						Node oneHiddenInAttached = hiddenInAttachedList.item(0);

						if (oneHiddenInAttached.getNodeType() == Node.ELEMENT_NODE)
						{
							Element hiddenInAttachedElem = (Element) oneHiddenInAttached;

							NodeList hiddenInAttachedValue = hiddenInAttachedElem.getChildNodes();

							if (hiddenInAttachedValue != null && hiddenInAttachedValue.getLength() > 0)
							{
								colHiddenInAttached = hiddenInAttachedValue.item(0).getNodeValue();
							}
						}
					}

					if (StringUtils.isBlank(colHiddenInAttached))
					{
						colHiddenInAttached = "false";
					}

					/*
					 * WordWrap
					 */

					NodeList wordWrapList = columnElem.getElementsByTagName("WordWrap");

					if (wordWrapList != null && wordWrapList.getLength() != 0)
					{
						Node oneWordWrap = wordWrapList.item(0);

						if (oneWordWrap.getNodeType() == Node.ELEMENT_NODE)
						{
							Element wordWrapElem = (Element) oneWordWrap;

							NodeList wordWrapValue = wordWrapElem.getChildNodes();

							if (wordWrapValue != null && wordWrapValue.getLength() > 0)
							{
								colWordWrap = wordWrapValue.item(0).getNodeValue();
							}
						}
					}

					if (StringUtils.isBlank(colWordWrap))
					{
						colWordWrap = "false";
					}

					/*
					 * Expression
					 */

					NodeList expressionList = columnElem.getElementsByTagName("Expression");

					if (expressionList != null && expressionList.getLength() != 0)
					{
						Node oneExpression = expressionList.item(0);

						if (oneExpression.getNodeType() == Node.ELEMENT_NODE)
						{
							Element expressionElem = (Element) oneExpression;

							NodeList expressionValue = expressionElem.getChildNodes();

							if (expressionValue != null && expressionValue.getLength() > 0)
							{
								colExpression = expressionValue.item(0).getNodeValue();
							}
						}
					}

					if (colExpression == null)
					{
						colExpression = "";
					}

					// A column with a non-blank Expression goes only into expressionColumns; every
					// other column goes into forResults. Both kinds still get a definition in
					// columns and JSONColumns below.
					if (!StringUtils.isBlank(colExpression))
					{
						expressionColumns.put(colId, colExpression);
					}
					else
					{
						forResults.add(colId);
					}

					// spacje w identyfikatorze kolumny zamieniane na podkreslenia
					final String colIdTranslation = colId.replaceAll(" ", "_");

					Map<String, String> oneColumnDef = new HashMap<String, String>();

					// Example: Id "Order No" gives "Order_No" as "id" and keeps "Order No" as
					// "dataIndex". Only plain spaces are replaced.
					oneColumnDef.put("id", colIdTranslation);
					oneColumnDef.put("dataIndex", colId);
					oneColumnDef.put("name", colName);
					oneColumnDef.put("type", colType.toLowerCase());
					oneColumnDef.put("format", colFormat);
					oneColumnDef.put("inputFormat", colInputFormat);
					oneColumnDef.put("filter", colFilter);
					oneColumnDef.put("hidden", colHidden);
					oneColumnDef.put("hiddenInAttached", colHiddenInAttached);
					oneColumnDef.put("wordWrap", colWordWrap);

					columns.add(oneColumnDef);

					// The client copy leaves out inputFormat, and unlike the server map it
					// lowercases wordWrap.
					JSONObject JSONColumn = new JSONObject();

					JSONColumn.put("id", colIdTranslation);
					JSONColumn.put("dataIndex", colId);
					JSONColumn.put("name", colName);
					JSONColumn.put("type", colType.toLowerCase());
					JSONColumn.put("format", colFormat);
					JSONColumn.put("filter", colFilter);
					JSONColumn.put("hidden", colHidden);
					JSONColumn.put("hiddenInAttached", colHiddenInAttached);
					JSONColumn.put("wordWrap", colWordWrap.toLowerCase());

					JSONColumns.put(JSONColumn);
				}
			}
		}

		// At least one column without an expression is required. A file whose usable columns all
		// carry an Expression fails here, and so does one whose columns were all skipped.
		if (forResults == null || forResults.size() == 0 || columns == null || columns.size() == 0)
		{
			throw new ConfigFileException("Brak kolumn tabeli PZ w pliku konfiguracyjnym modulu PZ.");
		}

		conf.setForResults(forResults);
		conf.setExpressionColumns(expressionColumns);
		conf.setColumns(columns);

		NodeList filterLabelsList = columnsElem.getElementsByTagName("FilterLabels");

		String showFilterLabels = "false";

		// FilterLabels is looked up inside Columns. Its show attribute gives "false" unless it
		// reads true or false, ignoring case.
		if (filterLabelsList != null && filterLabelsList.getLength() > 0)
		{
			Node oneFilterLabel = filterLabelsList.item(0);

			if (oneFilterLabel.getNodeType() == Node.ELEMENT_NODE)
			{
				Element oneFilterLabelElem = (Element) oneFilterLabel;

				showFilterLabels = oneFilterLabelElem.getAttribute("show");

				if (showFilterLabels == null
						|| (!showFilterLabels.equalsIgnoreCase("true") && !showFilterLabels.equalsIgnoreCase("false")))
				{
					showFilterLabels = "false";
				}
			}
		}

		JSONConfiguration.put("showFilterLabels", showFilterLabels.toLowerCase());

		/*
		 * Grupowanie (nie przylaczone)
		 */

		NodeList groupNotAttachedByList = columnsElem.getElementsByTagName("GroupNotAttachedBy");

		// Unlike the three blocks below, the not-attached grouping direction starts as "" rather
		// than "ASC". It becomes the given direction, or "ASC", only when the grouping column is
		// non-blank, so no grouping leaves groupNotAttachedDir empty.
		String groupNotAttachedBy = "";
		String groupNotAttachedDirection = "";
		String groupingNotAttachedTemplate = "";
		String startNotAttachedCollapsed = "false";

		if (groupNotAttachedByList != null && groupNotAttachedByList.getLength() > 0)
		{
			Node oneGroupNotAttachedBy = groupNotAttachedByList.item(0);

			if (oneGroupNotAttachedBy.getNodeType() == Node.ELEMENT_NODE)
			{
				Element oneGroupNotAttachedByElem = (Element) oneGroupNotAttachedBy;

				NodeList groupNotAttachedByValue = oneGroupNotAttachedByElem.getChildNodes();

				if (groupNotAttachedByValue != null && groupNotAttachedByValue.getLength() > 0)
				{
					Node childNode = groupNotAttachedByValue.item(0);

					groupNotAttachedBy = childNode.getNodeValue();

					if (groupNotAttachedBy == null)
					{
						groupNotAttachedBy = "";
					}

					if (StringUtils.isNotBlank(groupNotAttachedBy))
					{
						groupNotAttachedDirection = oneGroupNotAttachedByElem.getAttribute("direction");

						if (StringUtils.isBlank(groupNotAttachedDirection)
								|| (!groupNotAttachedDirection.equalsIgnoreCase("asc") && !groupNotAttachedDirection
										.equalsIgnoreCase("desc")))
						{
							groupNotAttachedDirection = "ASC";
						}
					}

					// template and startCollapsed are read whenever the element has a child node,
					// even when the grouping column text is blank. A non-boolean startCollapsed
					// falls back to "false".
					groupingNotAttachedTemplate = oneGroupNotAttachedByElem.getAttribute("template");

					if (groupingNotAttachedTemplate == null)
					{
						groupingNotAttachedTemplate = "";
					}

					startNotAttachedCollapsed = oneGroupNotAttachedByElem.getAttribute("startCollapsed");

					if (startNotAttachedCollapsed == null
							|| (!startNotAttachedCollapsed.equalsIgnoreCase("true") && !startNotAttachedCollapsed
									.equalsIgnoreCase("false")))
					{
						startNotAttachedCollapsed = "false";
					}
				}
			}
		}

		// Directions are uppercased, so "desc" is sent as "DESC". The grouping column and
		// direction also go into conf, not only into the JSON.
		JSONConfiguration.put("groupNotAttachedBy", groupNotAttachedBy);
		JSONConfiguration.put("groupNotAttachedDir", groupNotAttachedDirection.toUpperCase());
		JSONConfiguration.put("groupingNotAttachedTemplate", groupingNotAttachedTemplate);
		JSONConfiguration.put("startNotAttachedCollapsed", startNotAttachedCollapsed.toLowerCase());

		conf.setGroupNotAttachedBy(groupNotAttachedBy);
		conf.setGroupNotAttachedDirection(groupNotAttachedDirection.toUpperCase());

		/*
		 * Sortowanie (nie przylaczone)
		 */

		NodeList sortNotAttachedByList = columnsElem.getElementsByTagName("SortNotAttachedBy");

		String sortNotAttachedBy = "";
		// Sorting of not-attached rows defaults to "ASC"; a direction other than asc or desc,
		// ignoring case, also becomes "ASC". The result goes only into the JSON.
		String sortNotAttachedDirection = "ASC";

		if (sortNotAttachedByList != null && sortNotAttachedByList.getLength() > 0)
		{
			Node oneSortNotAttachedBy = sortNotAttachedByList.item(0);

			if (oneSortNotAttachedBy.getNodeType() == Node.ELEMENT_NODE)
			{
				Element sortNotAttachedByElem = (Element) oneSortNotAttachedBy;

				NodeList sortNotAttachedByValue = sortNotAttachedByElem.getChildNodes();

				if (sortNotAttachedByValue != null && sortNotAttachedByValue.getLength() > 0)
				{
					Node childNode = sortNotAttachedByValue.item(0);

					sortNotAttachedBy = childNode.getNodeValue();

					if (sortNotAttachedBy == null)
					{
						sortNotAttachedBy = "";
					}

					if (StringUtils.isNotBlank(sortNotAttachedBy))
					{
						sortNotAttachedDirection = sortNotAttachedByElem.getAttribute("direction");

						if (StringUtils.isBlank(sortNotAttachedDirection)
								|| (!sortNotAttachedDirection.equalsIgnoreCase("asc") && !sortNotAttachedDirection
										.equalsIgnoreCase("desc")))
						{
							sortNotAttachedDirection = "ASC";
						}
					}
				}
			}
		}

		JSONConfiguration.put("sortNotAttachedBy", sortNotAttachedBy);
		JSONConfiguration.put("sortNotAttachedDir", sortNotAttachedDirection.toUpperCase());

		/*
		 * Grupowanie (przylaczone)
		 */

		NodeList groupAttachedByList = columnsElem.getElementsByTagName("GroupAttachedBy");

		String groupAttachedBy = "";
		// Grouping of attached rows mirrors the not-attached block, with the direction starting at
		// "ASC". It adds an enableMenu attribute that defaults to "false", and it also writes its
		// column and direction into conf.
		String groupAttachedDirection = "ASC";
		String groupingAttachedTemplate = "";
		String enableAttachedMenu = "false";
		String startAttachedCollapsed = "false";

		if (groupAttachedByList != null && groupAttachedByList.getLength() > 0)
		{
			Node oneGroupAttachedBy = groupAttachedByList.item(0);

			if (oneGroupAttachedBy.getNodeType() == Node.ELEMENT_NODE)
			{
				Element oneGroupAttachedByElem = (Element) oneGroupAttachedBy;

				NodeList groupAttachedByValue = oneGroupAttachedByElem.getChildNodes();

				if (groupAttachedByValue != null && groupAttachedByValue.getLength() > 0)
				{
					Node childNode = groupAttachedByValue.item(0);

					groupAttachedBy = childNode.getNodeValue();

					if (groupAttachedBy == null)
					{
						groupAttachedBy = "";
					}

					if (StringUtils.isNotBlank(groupAttachedBy))
					{
						groupAttachedDirection = oneGroupAttachedByElem.getAttribute("direction");

						if (StringUtils.isBlank(groupAttachedDirection)
								|| (!groupAttachedDirection.equalsIgnoreCase("asc") && !groupAttachedDirection
										.equalsIgnoreCase("desc")))
						{
							groupAttachedDirection = "ASC";
						}
					}

					groupingAttachedTemplate = oneGroupAttachedByElem.getAttribute("template");

					if (groupingAttachedTemplate == null)
					{
						groupingAttachedTemplate = "";
					}

					enableAttachedMenu = oneGroupAttachedByElem.getAttribute("enableMenu");

					if (enableAttachedMenu == null
							|| (!enableAttachedMenu.equalsIgnoreCase("true") && !enableAttachedMenu
									.equalsIgnoreCase("false")))
					{
						enableAttachedMenu = "false";
					}

					startAttachedCollapsed = oneGroupAttachedByElem.getAttribute("startCollapsed");

					if (startAttachedCollapsed == null
							|| (!startAttachedCollapsed.equalsIgnoreCase("true") && !startAttachedCollapsed
									.equalsIgnoreCase("false")))
					{
						startAttachedCollapsed = "false";
					}
				}
			}
		}

		JSONConfiguration.put("groupAttachedBy", groupAttachedBy);
		JSONConfiguration.put("groupAttachedDir", groupAttachedDirection.toUpperCase());
		JSONConfiguration.put("groupingAttachedTemplate", groupingAttachedTemplate);
		JSONConfiguration.put("startAttachedCollapsed", startAttachedCollapsed.toLowerCase());
		JSONConfiguration.put("enableAttachedMenu", enableAttachedMenu.toLowerCase());

		conf.setGroupAttachedBy(groupAttachedBy);
		conf.setGroupAttachedDirection(groupAttachedDirection.toUpperCase());

		/*
		 * Sortowanie (przylaczone)
		 */

		NodeList sortAttachedByList = columnsElem.getElementsByTagName("SortAttachedBy");

		String sortAttachedBy = "";
		// Sorting of attached rows follows the same rules as the not-attached sort and also
		// reaches only the JSON.
		String sortAttachedDirection = "ASC";

		if (sortAttachedByList != null && sortAttachedByList.getLength() > 0)
		{
			Node oneSortAttachedBy = sortAttachedByList.item(0);

			if (oneSortAttachedBy.getNodeType() == Node.ELEMENT_NODE)
			{
				Element sortAttachedByElem = (Element) oneSortAttachedBy;

				NodeList sortAttachedByValue = sortAttachedByElem.getChildNodes();

				if (sortAttachedByValue != null && sortAttachedByValue.getLength() > 0)
				{
					Node childNode = sortAttachedByValue.item(0);

					sortAttachedBy = childNode.getNodeValue();

					if (sortAttachedBy == null)
					{
						sortAttachedBy = "";
					}

					if (StringUtils.isNotBlank(sortAttachedBy))
					{
						sortAttachedDirection = sortAttachedByElem.getAttribute("direction");

						if (StringUtils.isBlank(sortAttachedDirection)
								|| (!sortAttachedDirection.equalsIgnoreCase("asc") && !sortAttachedDirection
										.equalsIgnoreCase("desc")))
						{
							sortAttachedDirection = "ASC";
						}
					}
				}
			}
		}

		JSONConfiguration.put("sortAttachedBy", sortAttachedBy);
		JSONConfiguration.put("sortAttachedDir", sortAttachedDirection.toUpperCase());

		/*
		 * Sekcja przylaczania (atrybut i kolumny)
		 */

		NodeList attachingList = confFile.getElementsByTagName("Attaching");

		String showAttachingWindow = "false";

		// This section must run after the columns are parsed, because each attaching column is
		// checked against forResults and the expressionColumns keys using original ids,
		// case-sensitively. "fileId" is excluded, ignoring case. A name that matches no known
		// column is dropped.
		if (attachingList != null && attachingList.getLength() > 0)
		{
			Node oneAttaching = attachingList.item(0);

			Element attachingElem = (Element) oneAttaching;

			if (oneAttaching.getNodeType() == Node.ELEMENT_NODE)
			{
				/*
				 * Kolumny
				 */

				NodeList attachingColumnList = attachingElem.getElementsByTagName("Column");

				if (attachingColumnList != null && attachingColumnList.getLength() > 0)
				{
					attachingColumns = new ArrayList<String>();

					for (int i = 0; i < attachingColumnList.getLength(); i++)
					{
						Node oneAttachingColumn = attachingColumnList.item(i);

						if (oneAttachingColumn.getNodeType() == Node.ELEMENT_NODE)
						{
							Element attachingColumnElem = (Element) oneAttachingColumn;

							NodeList attachingColumnValue = attachingColumnElem.getChildNodes();

							if (attachingColumnValue != null && attachingColumnValue.getLength() > 0)
							{
								String attachingColumn = attachingColumnValue.item(0).getNodeValue();

								if (StringUtils.isNotBlank(attachingColumn)
										&& !attachingColumn.equalsIgnoreCase("fileId")
										&& (forResults.contains(attachingColumn) || expressionColumns
												.containsKey(attachingColumn)))
								{
									// spacje w nazwie kolumny zamieniane na podkreslenia, jak w identyfikatorach kolumn
									final String attachingColumnTranslation = attachingColumn.replaceAll(" ", "_");

									// An accepted name is stored with spaces turned into
									// underscores, so it matches the "id" given to the column
									// earlier. Example: "Order No" is stored as "Order_No".
									attachingColumns.add(attachingColumnTranslation);
								}
							}
						}
					}

					// conf receives the list whenever at least one Column is found under
					// Attaching, even if every name was rejected and the list is empty.
					conf.setAttachingColumns(attachingColumns);
				}
			}

			/*
			 * Atrybut okna przylaczania
			 */

			showAttachingWindow = attachingElem.getAttribute("window");

			if (showAttachingWindow == null
					|| (!showAttachingWindow.equalsIgnoreCase("true") && !showAttachingWindow.equalsIgnoreCase("false")))
			{
				showAttachingWindow = "false";
			}
		}

		JSONConfiguration.put("showAttachingWindow", showAttachingWindow.toLowerCase());

		/*
		 * Obsluga duplikatow
		 */

		NodeList enableDuplicateChoiceList = confFile.getElementsByTagName("EnableDuplicateChoice");

		// EnableDuplicateChoice defaults to "false". Non-boolean text also falls back to "false".
		String enableDuplicateChoice = "false";

		if (enableDuplicateChoiceList != null && enableDuplicateChoiceList.getLength() > 0)
		{
			Node oneEnableDuplicateChoice = enableDuplicateChoiceList.item(0);

			if (oneEnableDuplicateChoice.getNodeType() == Node.ELEMENT_NODE)
			{
				Element enableDuplicateChoiceElem = (Element) oneEnableDuplicateChoice;

				NodeList enableDuplicateChoiceValue = enableDuplicateChoiceElem.getChildNodes();

				if (enableDuplicateChoiceValue != null && enableDuplicateChoiceValue.getLength() > 0)
				{
					Node childNode = enableDuplicateChoiceValue.item(0);

					enableDuplicateChoice = childNode.getNodeValue();

					if (StringUtils.isBlank(enableDuplicateChoice)
							|| (!enableDuplicateChoice.equalsIgnoreCase("true") && !enableDuplicateChoice
									.equalsIgnoreCase("false")))
					{
						enableDuplicateChoice = "false";
					}
				}
			}
		}

		JSONConfiguration.put("enableDuplicateChoice", enableDuplicateChoice.toLowerCase());

		// Boolean.valueOf ignores case, so text "True" gives true in conf while the JSON receives
		// "true".
		conf.setEnableDuplicateChoise(Boolean.valueOf(enableDuplicateChoice));

		/*
		 * Dodatkowe operacje na zbiorze (buttons)
		 */

		NodeList buttonsList = confFile.getElementsByTagName("Buttons");

		// JSONButtons is always an array, empty when no Buttons section exists, so the client
		// always finds a "buttons" key.
		JSONButtons = new JSONArray();

		if (buttonsList != null && buttonsList.getLength() > 0)
		{
			Node oneButtons = buttonsList.item(0);

			if (oneButtons.getNodeType() == Node.ELEMENT_NODE)
			{
				Element buttonsElem = (Element) oneButtons;

				NodeList buttonList = buttonsElem.getElementsByTagName("Button");

				if (buttonList != null && buttonList.getLength() > 0)
				{
					for (int i = 0; i < buttonList.getLength(); i++)
					{
						Node oneButton = buttonList.item(i);

						if (oneButton.getNodeType() == Node.ELEMENT_NODE)
						{
							Element buttonElem = (Element) oneButton;

							NodeList buttonValue = buttonElem.getChildNodes();

							if (buttonValue != null && buttonValue.getLength() > 0)
							{
								String buttonLocation = "";
								String buttonName = "";
								String buttonAction = "";

								/*
								 * Button location
								 */

								NodeList buttonLocationList = buttonElem.getElementsByTagName("Location");

								// Each Button is kept only with a Location text of top, bottom or
								// right (case ignored), a non-blank Name and a non-blank Action.
								// Any failing check hits continue and drops that button without an
								// error.
								if (buttonLocationList == null || buttonLocationList.getLength() == 0)
								{
									continue;
								}

								Node oneButtonLocation = buttonLocationList.item(0);

								if (oneButtonLocation.getNodeType() == Node.ELEMENT_NODE)
								{
									Element buttonLocationElem = (Element) oneButtonLocation;

									NodeList buttonLocationValue = buttonLocationElem.getChildNodes();

									if (buttonLocationValue == null || buttonLocationValue.getLength() == 0)
									{
										continue;
									}

									buttonLocation = buttonLocationValue.item(0).getNodeValue();

									if (buttonLocation != null
											&& (!buttonLocation.equalsIgnoreCase("top")
													&& !buttonLocation.equalsIgnoreCase("bottom") && !buttonLocation
														.equalsIgnoreCase("right")))
									{
										continue;
									}

									/*
									 * Button name
									 */

									NodeList buttonNameList = buttonElem.getElementsByTagName("Name");

									if (buttonNameList == null || buttonNameList.getLength() == 0)
									{
										continue;
									}

									Node oneButtonName = buttonNameList.item(0);

									if (oneButtonName.getNodeType() == Node.ELEMENT_NODE)
									{
										Element buttonNameElem = (Element) oneButtonName;

										NodeList buttonNameValue = buttonNameElem.getChildNodes();

										if (buttonNameValue == null || buttonNameValue.getLength() == 0)
										{
											continue;
										}

										buttonName = buttonNameValue.item(0).getNodeValue();

										if (StringUtils.isBlank(buttonName))
										{
											continue;
										}

										/*
										 * Button action
										 */

										NodeList buttonActionList = buttonElem.getElementsByTagName("Action");

										if (buttonActionList == null || buttonActionList.getLength() == 0)
										{
											continue;
										}

										Node oneButtonAction = buttonActionList.item(0);

										if (oneButtonAction.getNodeType() == Node.ELEMENT_NODE)
										{
											Element buttonActionElem = (Element) oneButtonAction;

											NodeList buttonActionValue = buttonActionElem.getChildNodes();

											if (buttonActionValue == null || buttonActionValue.getLength() == 0)
											{
												continue;
											}

											buttonAction = buttonActionValue.item(0).getNodeValue();

											if (StringUtils.isBlank(buttonAction))
											{
												continue;
											}
										}
										else
										{
											continue;
										}
									}
									else
									{
										continue;
									}

									// The location is lowercased, while the name and action are
									// stored as written. Buttons keep their document order.
									JSONObject JSONButton = new JSONObject();

									JSONButton.put("location", buttonLocation.toLowerCase());
									JSONButton.put("name", buttonName);
									JSONButton.put("action", buttonAction);

									JSONButtons.put(JSONButton);
								}
							}
						}
					}
				}
			}
		}

		/*
		 * Ustawienia zapisywania
		 */

		NodeList saveList = confFile.getElementsByTagName("Save");

		// Both confirmations default to "true". Without a Save section they stay "true".
		String askBeforeSave = "true";
		String askBeforeClose = "true";

		if (saveList != null && saveList.getLength() > 0)
		{
			Node oneSave = saveList.item(0);

			if (oneSave.getNodeType() == Node.ELEMENT_NODE)
			{
				Element saveElem = (Element) oneSave;

				String saveClass = saveElem.getAttribute("class");

				// The optional class attribute of Save is handed to conf only when non-blank.
				if (StringUtils.isNotBlank(saveClass))
				{
					conf.setSaveClass(saveClass);
				}

				askBeforeSave = saveElem.getAttribute("askBeforeSave");

				if (StringUtils.isBlank(askBeforeSave)
						|| (!askBeforeSave.equalsIgnoreCase("true") && !askBeforeSave.equalsIgnoreCase("false")))
				{
					askBeforeSave = "true";
				}

				askBeforeClose = saveElem.getAttribute("askBeforeClose");

				if (StringUtils.isBlank(askBeforeClose)
						|| (!askBeforeClose.equalsIgnoreCase("true") && !askBeforeClose.equalsIgnoreCase("false")))
				{
					askBeforeClose = "true";
				}

				/*
				 * Akcja zapisu indeksow
				 */

				NodeList saveIndexesActionList = saveElem.getElementsByTagName("SaveIndexesAction");

				// SaveIndexesAction is processed only when its active attribute reads "true",
				// ignoring case. Each Variable descendant becomes a map of from, to, type and
				// operation, with "" for absent attributes. The setter runs only when at least one
				// Variable exists.
				if (saveIndexesActionList != null && saveIndexesActionList.getLength() > 0)
				{
					Node oneSaveIndexesAction = saveIndexesActionList.item(0);

					if (oneSaveIndexesAction.getNodeType() == Node.ELEMENT_NODE)
					{
						Element saveIndexesActionElem = (Element) oneSaveIndexesAction;

						String isActive = saveIndexesActionElem.getAttribute("active");

						if (isActive != null && isActive.equalsIgnoreCase("true"))
						{
							/*
							 * Akcja zapisu indeksow - zmienne
							 */

							NodeList variablesList = saveIndexesActionElem.getElementsByTagName("Variable");

							if (variablesList != null && variablesList.getLength() > 0)
							{
								saveIndexesAction = new ArrayList<Map<String, String>>();

								for (int i = 0; i < variablesList.getLength(); i++)
								{
									Map<String, String> oneVariableMap = new HashMap<String, String>();

									String from = "";
									String to = "";
									String type = "";
									String operation = "";

									Node oneVariable = variablesList.item(i);
									Element variableElem = (Element) oneVariable;

									from = variableElem.getAttribute("from");

									if (from == null)
									{
										from = "";
									}

									to = variableElem.getAttribute("to");

									if (to == null)
									{
										to = "";
									}

									type = variableElem.getAttribute("type");

									if (type == null)
									{
										type = "";
									}

									operation = variableElem.getAttribute("operation");

									if (operation == null)
									{
										operation = "";
									}

									oneVariableMap.put("from", from);
									oneVariableMap.put("to", to);
									oneVariableMap.put("type", type);
									oneVariableMap.put("operation", operation);

									saveIndexesAction.add(oneVariableMap);
								}

								conf.setSaveIndexesAction(saveIndexesAction);
							}
						}
					}
				}

				/*
				 * Akcja zapisu do zmiennych
				 */

				NodeList saveVariablesActionList = saveElem.getElementsByTagName("SaveVariablesAction");

				// SaveVariablesAction follows the same rules as SaveIndexesAction: active must be
				// "true" and its Variable elements fill the list in document order.
				if (saveVariablesActionList != null && saveVariablesActionList.getLength() > 0)
				{
					Node oneSaveVariablesAction = saveVariablesActionList.item(0);

					if (oneSaveVariablesAction.getNodeType() == Node.ELEMENT_NODE)
					{
						Element saveVariablesActionElem = (Element) oneSaveVariablesAction;

						String isActive = saveVariablesActionElem.getAttribute("active");

						if (isActive != null && isActive.equalsIgnoreCase("true"))
						{
							/*
							 * Akcja zapisu do zmiennych - zmienne
							 */

							NodeList variablesList = saveVariablesActionElem.getElementsByTagName("Variable");

							if (variablesList != null && variablesList.getLength() > 0)
							{
								saveVariablesAction = new ArrayList<Map<String, String>>();

								for (int i = 0; i < variablesList.getLength(); i++)
								{
									Map<String, String> oneVariableMap = new HashMap<String, String>();

									String from = "";
									String to = "";
									String type = "";
									String operation = "";

									Node oneVariable = variablesList.item(i);
									Element variableElem = (Element) oneVariable;

									from = variableElem.getAttribute("from");

									if (from == null)
									{
										from = "";
									}

									to = variableElem.getAttribute("to");

									if (to == null)
									{
										to = "";
									}

									type = variableElem.getAttribute("type");

									if (type == null)
									{
										type = "";
									}

									operation = variableElem.getAttribute("operation");

									if (operation == null)
									{
										operation = "";
									}

									oneVariableMap.put("from", from);
									oneVariableMap.put("to", to);
									oneVariableMap.put("type", type);
									oneVariableMap.put("operation", operation);

									saveVariablesAction.add(oneVariableMap);
								}

								conf.setSaveVariablesAction(saveVariablesAction);
							}
						}
					}
				}

				/*
				 * Akcja tworzenia podsumowania.
				 */
				NodeList createSummaryActionList = saveElem.getElementsByTagName("CreateSummaryAction");
				if (createSummaryActionList != null && createSummaryActionList.getLength() > 0)
				{
					Node oneCreateSummaryAction = createSummaryActionList.item(0);
					if (oneCreateSummaryAction.getNodeType() == Node.ELEMENT_NODE)
					{
						Element createSummaryActionElem = (Element) oneCreateSummaryAction;
						String isActive = createSummaryActionElem.getAttribute("active");
						// An active value of "true" or "false" sets the summary flag in conf. Any
						// other value leaves conf untouched. Only "true" goes on to read the
						// summary parameters and variables.
						if (isActive != null
								&& (isActive.equalsIgnoreCase("true") || isActive.equalsIgnoreCase("false")))
						{
							conf.setActivateSummary(Boolean.parseBoolean(isActive));
						}
						if (isActive != null && isActive.equalsIgnoreCase("true"))
						{
							/*
							 * Akcja tworzenia podsumowania - parametry konfiguracyjne.
							 */
							String summaryDocClassName = createSummaryActionElem.getAttribute("docClassName");
							String summaryTemplateName = createSummaryActionElem.getAttribute("templateName");
							String summaryUserName = createSummaryActionElem.getAttribute("userName");
							String summaryDescription = createSummaryActionElem.getAttribute("description");
							String summaryHorizontalOrientation = createSummaryActionElem
									.getAttribute("horizontalOrientation");
							String summarySortOrder = createSummaryActionElem.getAttribute("sortOrder");
							// Only non-blank attributes reach conf. horizontalOrientation uses
							// Boolean.parseBoolean, so any text other than "true" in some case,
							// e.g. "yes", gives false.
							if (StringUtils.isNotBlank(summaryDocClassName))
							{
								conf.setSummaryDocClassName(summaryDocClassName);
							}
							if (StringUtils.isNotBlank(summaryTemplateName))
							{
								conf.setSummaryTemplateName(summaryTemplateName);
							}
							if (StringUtils.isNotBlank(summaryUserName))
							{
								conf.setSummaryUserName(summaryUserName);
							}
							if (StringUtils.isNotBlank(summaryDescription))
							{
								conf.setSummaryDescription(summaryDescription);
							}
							if (StringUtils.isNotBlank(summaryHorizontalOrientation))
							{
								conf.setSummaryHorizontalOrientation(Boolean.parseBoolean(summaryHorizontalOrientation));
							}
							if (StringUtils.isNotBlank(summarySortOrder))
							{
								conf.setSummarySortOrder(summarySortOrder);
							}
							/*
							 * Akcja tworzenia podsumowania - zmienne
							 */
							NodeList variablesList = createSummaryActionElem.getElementsByTagName("Variable");
							// Summary variables use the same from/to/type/operation maps as the
							// other save actions.
							if (variablesList != null && variablesList.getLength() > 0)
							{
								createSummaryAction = new ArrayList<Map<String, String>>();
								for (int i = 0; i < variablesList.getLength(); i++)
								{
									Map<String, String> oneVariableMap = new HashMap<String, String>();

									String from = "";
									String to = "";
									String type = "";
									String operation = "";

									Node oneVariable = variablesList.item(i);
									Element variableElem = (Element) oneVariable;

									from = variableElem.getAttribute("from");
									if (from == null)
									{
										from = "";
									}
									to = variableElem.getAttribute("to");
									if (to == null)
									{
										to = "";
									}
									type = variableElem.getAttribute("type");
									if (type == null)
									{
										type = "";
									}
									operation = variableElem.getAttribute("operation");
									if (operation == null)
									{
										operation = "";
									}
									oneVariableMap.put("from", from);
									oneVariableMap.put("to", to);
									oneVariableMap.put("type", type);
									oneVariableMap.put("operation", operation);

									createSummaryAction.add(oneVariableMap);
								}
								conf.setCreateSummaryAction(createSummaryAction);
							}
						}
					}
				}

				/*
				 * Akcja przylaczenia do procesu.
				 */
				NodeList attachToProcessActionList = saveElem.getElementsByTagName("AttachToProcessAction");
				if (attachToProcessActionList != null && attachToProcessActionList.getLength() > 0)
				{
					Node oneAttachToProcessAction = attachToProcessActionList.item(0);
					Element attachToProcessActionElem = (Element) oneAttachToProcessAction;

					if (attachToProcessActionElem != null)
					{
						String isActive = attachToProcessActionElem.getAttribute("active");
						// AttachToProcessAction sets its flag in conf only for "true" or "false"
						// (case ignored). Other values, including an absent attribute, leave conf
						// untouched.
						if (isActive != null
								&& (isActive.equalsIgnoreCase("true") || isActive.equalsIgnoreCase("false")))
						{
							conf.setAttachToProcessAction(Boolean.parseBoolean(isActive));
						}
					}
				}
			}
		}

		// The two save confirmations are lowercased, so "FALSE" is sent as "false".
		JSONConfiguration.put("askBeforeSave", askBeforeSave.toLowerCase());
		JSONConfiguration.put("askBeforeClose", askBeforeClose.toLowerCase());

		// The JavaScript files are joined with ";" and the trailing separator is cut off, so
		// ["a.js", "b.js"] becomes "a.js;b.js". No files gives "".
		if (jsFiles != null && jsFiles.size() > 0)
		{
			for (String jsFile : jsFiles)
			{
				jsFilesChain += jsFile + ";";
			}

			if (jsFilesChain.endsWith(";"))
			{
				jsFilesChain = jsFilesChain.substring(0, jsFilesChain.length() - 1);
			}
		}

		JSONConfiguration.put("jsFiles", jsFilesChain);

		// The attaching columns are joined the same way, using their underscore forms.
		if (attachingColumns != null && attachingColumns.size() > 0)
		{
			for (String attachingColumn : attachingColumns)
			{
				attachingColumnsChain += attachingColumn + ";";
			}

			if (attachingColumnsChain.endsWith(";"))
			{
				attachingColumnsChain = attachingColumnsChain.substring(0, attachingColumnsChain.length() - 1);
			}
		}

		JSONConfiguration.put("attachingColumns", attachingColumnsChain);

		// Expression column ids are joined in document order thanks to the LinkedHashMap. These
		// are the original ids with spaces, unlike the translated attaching columns.
		if (expressionColumns != null && expressionColumns.size() > 0)
		{
			Set<String> expColsSet = expressionColumns.keySet();

			for (String oneExpCol : expColsSet)
			{
				expColsChain += oneExpCol + ";";
			}

			if (expColsChain.endsWith(";"))
			{
				expColsChain = expColsChain.substring(0, expColsChain.length() - 1);
			}
		}

		JSONConfiguration.put("expressionColumns", expColsChain);

		// Columns and buttons are added as JSON arrays of objects, not as joined strings.
		JSONConfiguration.put("columns", JSONColumns);
		JSONConfiguration.put("buttons", JSONButtons);

		// Both views are attached only here, after every section has parsed without an exception.
		pzConfig.setConfiguration(conf);
		pzConfig.setJSONConfiguration(JSONConfiguration);

		return pzConfig;
	}

}
