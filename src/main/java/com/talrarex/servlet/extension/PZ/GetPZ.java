package com.talrarex.servlet.extension.PZ;

import com.talrarex.PZ.util.Configuration;
import com.talrarex.PZ.util.FileConfig;
import com.talrarex.PZ.util.FileConfigHolder;
import com.talrarex.PZ.util.PZTools;
import com.talrarex.PZ.util.exception.ConfigFileException;
import com.talrarex.PZ.util.exception.SearchException;
import com.talrarex.PZ.util.objects.PZResultSet;
import com.talrarex.util.classLoader.PlusClassLoader;
import com.talrarex.util.json.extjs.gson.GsonCustomUtils;
import com.talrarex.util.json.extjs.objects.JsonStore;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Servlet which is called to get PZ with the actual process
 */
public class GetPZ extends HttpServlet {
	
	public static Logger log = Logger.getLogger(GetPZ.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Destruction of the servlet. <br>
	 */
	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		doPost(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		log.trace("************************* GetPZ Servlet ****************************");
		
		PrintWriter printWriter = null;
		JsonStore jsonStore = null;
		GsonCustomUtils gsonCustomUtils = null;
		List<Map<String, String>> records = null;
		boolean bSuccess = false;
		String answerMessage = "";
		FileConfig fileConfig = null;
		Configuration conf = null;
		Map<String, String> processParams = null;
		String searchClass = null;
		
		PZResultSet finalPZ = null;
		try {
			finalPZ = new PZResultSet();
			records = new ArrayList<Map<String, String>>();
			String configFilePath = PZTools.validatetConfigFilePath(request.getParameter("configFilePath"));
			String attached = request.getParameter("attached");
			String varIds = request.getParameter("varIds");
			String varValues = request.getParameter("varValues");

			// parametry paginujące
			String offset = request.getParameter("offset");
			String limit = request.getParameter("limit");
			String filterIds = request.getParameter("filterIds");
			String filterTypes = request.getParameter("filterTypes");
			String filterFroms = request.getParameter("filterFroms");
			String filterTos = request.getParameter("filterTos");
			// parametry do wyszukiwania dokumentow powiazanych
			String attachedKeys = request.getParameter("attachedKeys");
			String groupValue = request.getParameter("groupValue");
			// parametry sortowania
			String sortBy = request.getParameter("sortBy");
			String sortDir = request.getParameter("sortDir");
			
			boolean bAttached = Boolean.parseBoolean(attached);
			// A missing or non-numeric offset or limit throws here and ends in the generic error
			// message.
			int iOffset = Integer.parseInt(offset);
			int iLimit = Integer.parseInt(limit);

			// jesli pobieramy pzty powiazane, to nie ograniczamy
			// powiazan przez warunki
			if (bAttached) {
				// When fetching attached items, attachedKeysTab stays null.
				attachedKeys = "";
			}

			// tworzymy tablice parametrów z przekazanych warunków filtrowania
			// @joiner@ to separator między filtrami i jednoczesnie wartej filtrow
			String[] filterIdsTab = null;
			String[] filterTypesTab = null;
			String[] filterFromsTab = null;
			String[] filterTosTab = null;
			String[] attachedKeysTab = null;
			// Filters are used only when all four parameters are present; the four arrays are
			// matched by index.
			if ((filterIds != null) && (filterTypes != null)
					&& (filterFroms != null) && (filterTos != null)) {

				filterIdsTab = filterIds.split("@joiner@");
				filterTypesTab = filterTypes.split("@joiner@");
				// With limit -1 trailing empty values are kept, e.g. "a@joiner@" gives ["a", ""]
				// rather than ["a"]. Ids and types are split without it, so trailing empties there
				// are dropped.
				filterFromsTab = filterFroms.split("@joiner@", -1); // -1 (limit)
																	// to
																	// aby
																	// wczytywal
																	// tez
																	// puste
																	// wartosci
				filterTosTab = filterTos.split("@joiner@", -1);				
			}
			
			if (StringUtils.isNotBlank(attachedKeys)) {
				attachedKeysTab = attachedKeys.split("@joiner@");
			}

			processParams = new HashMap<String, String>();
			if (StringUtils.isNotBlank(varIds) && varValues != null) {
				// -1 (limit) to aby wczytywal tez puste wartosci
				String[] varIdsTab = varIds.split("@joiner@", -1); 
				String[] varValuesTab = varValues.split("@joiner@", -1);

				// The ids and values are paired by position, so a count mismatch is rejected and
				// its message goes back to the client.
				if (varIdsTab.length != varValuesTab.length) {
					throw new SearchException("Niepoprawnie określono dane z procesu.");
				}

				for (int i = 0; i < varIdsTab.length; i++) {
					processParams.put(varIdsTab[i], varValuesTab[i]);
				}
			}

			// pobieramy konfiguracje
			fileConfig = FileConfigHolder.getInstance().get(configFilePath);
			
			if(fileConfig == null) {
				throw new ConfigFileException("Brak pliku konfiguracyjnego modułu PZ.");
			}
			
			// konfiguracja modułu
			conf = fileConfig.getPzConfig().getConfiguration();
			
			searchClass = conf.getSearchClass();
			
			// With no search class configured, the built-in search is used; otherwise getPZ of the
			// named class is called by reflection.
			if(StringUtils.isBlank(searchClass)) {
				finalPZ = PZTools
						.prepareGetPZ(bAttached, processParams, 
							iOffset, iLimit, sortBy, 
							sortDir, filterIdsTab, 
							filterTypesTab, filterFromsTab,
							filterTosTab, attachedKeysTab, 
							groupValue, fileConfig);
			} else {
				
				Object[] oMethodArgs = new Object[] {bAttached,
					  conf,
					  processParams,
					  iOffset,
					  iLimit, 
					  sortBy, 
					  sortDir,
					  filterIdsTab, 
					  filterTypesTab, 
					  filterFromsTab, 
					  filterTosTab,
					  attachedKeysTab,
					  groupValue
					};
				
				// These types must match PZDownloader.getPZ exactly, in order. boolean and int are
				// primitive there, so boolean.class and int.class are needed, not the wrapper
				// classes.
				Class<?>[] cMethodArgs = {boolean.class, 
						Configuration.class, 
						Map.class, 
						int.class, 
						int.class, 
						String.class, 
						String.class, 
						String[].class,
						String[].class, 
						String[].class,
						String[].class,
						String[].class,
						String.class
						};
				
				try {
					log.info("Wywolanie funkcji getPZ z klasy "+searchClass);
					PlusClassLoader plusClassLoader = new PlusClassLoader();
					finalPZ = (PZResultSet)plusClassLoader.executeClassMethod(searchClass, "getPZ", oMethodArgs, cMethodArgs);
				} catch(Exception e) {
					// Any failure in loading or calling the class is reported with this message
					// naming the class.
					throw new SearchException("Blad w definicji klasy "+searchClass+", metody lub brak definicji dla funkcji getPZ");
				}
			}

			if (finalPZ != null) {
				bSuccess = true;
				records = finalPZ.getRecords();
				// The message carries the total hit count, e.g. 120 becomes "120", while records
				// holds only the requested page.
				answerMessage = String.valueOf(finalPZ.getGlobalSize());
			} else {
				throw new SearchException("Błąd podczas pobierania PZ.");
			}
		} catch(SearchException e) {
			bSuccess = false;
			answerMessage = e.getMessage();
			// On error an empty record list is sent, so the store never carries partial results.
			records = new ArrayList<Map<String, String>>();
			log.warn(answerMessage);
		} catch (Exception e) {
			bSuccess = false;
			answerMessage = "Błąd podczas pobierania PZ.";
			records = new ArrayList<Map<String, String>>();
			log.error(e.getMessage(), e);
		} finally {
			try {
				jsonStore = new JsonStore();

				jsonStore.setSuccess(bSuccess);
				jsonStore.setMessage(answerMessage);
				jsonStore.setRecords(records);

				// konwersja obiektu jsonStore na postać odpowiedzi
				// obsługiwaną przez js EXT
				gsonCustomUtils = new GsonCustomUtils();

				String sJsonData = gsonCustomUtils
						.getJsonForExtJsonStore(jsonStore);

				response.setContentType("application/json;charset=UTF-8");
				printWriter = response.getWriter();
				printWriter.print(sJsonData);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}

			if (printWriter != null) {
				printWriter.close();
			}
		}
	}
}
