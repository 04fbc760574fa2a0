/*
 * Recomputes the expression columns of one table row after a single column has changed, and
 * returns the row as an ExtJS-style JSON store. doPost reads the configuration path, the change
 * and the row from request parameters, and takes the column-to-expression map from the cached file
 * configuration. It then keeps replacing bracketed column references with current row values and
 * evaluating them with JEP until no further column depends on a changed one. Errors become a
 * failed store whose message goes to the client, and doGet delegates to doPost.
 */
package com.talrarex.servlet.extension.PZ;

import com.talrarex.PZ.util.Configuration;
import com.talrarex.PZ.util.FileConfig;
import com.talrarex.PZ.util.FileConfigHolder;
import com.talrarex.PZ.util.PZTools;
import com.talrarex.PZ.util.exception.PZException;
import com.talrarex.util.json.extjs.gson.GsonCustomUtils;
import com.talrarex.util.json.extjs.objects.JsonStore;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.cheffo.jeplite.JEP;

/**
 *	Przeliczanie kolumn
 */

public class Recalculate extends HttpServlet
{

	public static Logger log = Logger.getLogger(Recalculate.class);
	
	private static final long serialVersionUID = 1L;

	public void destroy()
	{
		super.destroy();
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException 
    {

		doPost(request, response);
    
	} 
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException 
	{	
		log.trace("************************* Recalculate Servlet ****************************");

		PrintWriter printWriter = null;
		JsonStore jsonStore = null;
		GsonCustomUtils gsonCustomUtils = new GsonCustomUtils();
		
		List<Map<String, String>> answer = null;
		List<Map<String, String>> changeData = null;
		List<Map<String, String>> recordData = null;
		
		Map<String, String> change = null;
		Map<String, String> record = null;
		
		Set<String> recordIds = null;
		
		String changedId = null;
		
		
		boolean bSuccess = false;
		String answerMessage = "";
		
		FileConfig fileConfig = null;
		Configuration conf = null;
		Map<String, String> expressionColumns = null;
		Set<String> expColsSet = null;
		Map<String, String> recalculatedRow = null;
				
		// Matches each bracketed reference such as [price]; the lazy quantifier keeps "[a]*[b]" as
		// two matches rather than one spanning both.
		String regex = "\\[(.+?)\\]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = null;
		
		JEP  jep   = new JEP();
		
		// Names of columns whose value has changed so far, starting with the changed column; the
		// list only grows, and any expression column that references one of them is recalculated.
		List<String> toRecalculate = new ArrayList<String>();
		
		try
		{
			answer = new ArrayList<Map<String,String>>();
			
			String configFilePath = PZTools.validatetConfigFilePath(request.getParameter("configFilePath"));
			String changeText = request.getParameter("change");
			String rowText = request.getParameter("record");
			
			fileConfig = FileConfigHolder.getInstance().get(configFilePath);
			if(fileConfig == null) {
				throw new PZException("Brak pliku konfiguracyjnego modułu PZ.");		
			}
			conf = fileConfig.getPzConfig().getConfiguration();
			expressionColumns = conf.getExpressionColumns();
			
			if(expressionColumns == null || expressionColumns.size() == 0) {
				throw new PZException("Brak kolumn wymagających przeliczenia.");
			}
			expColsSet = expressionColumns.keySet();
			
			//Pobieramy zmiany
			changeData = gsonCustomUtils.getMapDataForExtJsonStore(changeText);
			
			recordData = gsonCustomUtils.getMapDataForExtJsonStore(rowText);
			
			// Only the first entry of the change data and its first key are used, as the name of
			// the changed column; all values are taken from the record, not from the change.
			change = changeData.get(0);
			changedId = change.keySet().iterator().next();
			toRecalculate.add(changedId);
			record = recordData.get(0);
			//robimy roboczą kopię rekordu
			recalculatedRow = new HashMap<String, String>(record);
			
			recordIds = record.keySet();
			
			//kolumna zależna od innej kolumny z wyrażeniem przeliczana jest ponownie, aż nic nie dojdzie do przeliczenia
			int iRecalculated = 0;
			// Each pass starts by noting how many columns are marked changed, and a pass that
			// marks none ends the loop; this must happen because the list holds each column name
			// at most once.
			while(iRecalculated != toRecalculate.size()) {
				iRecalculated = toRecalculate.size();
				for(String recordId : recordIds) {
					boolean bRecalculate = false;
					String expression = "";
				
					// The changed column itself is never recalculated, even if it has an
					// expression.
					if(expColsSet.contains(recordId) && recordId.compareTo(changedId) != 0) {
						expression = expressionColumns.get(recordId);
					
						// The matcher scans the unmodified expression text while replacements
						// build a new string, so every token is still found after earlier
						// replacements.
						matcher = pattern.matcher(expression);
					
						while(matcher.find()) {
							String match = matcher.group();
							String value = match.substring(1, match.length()-1);
							if(record.containsKey(value)) {
								// Reads the working copy, so values computed earlier in this or a
								// previous pass feed later columns; replace substitutes every
								// occurrence of the token at once.
								expression = expression.replace(match, recalculatedRow.get(value));
							}
							else {
								// A name that is not a record column is inserted without its
								// brackets, so JEP parses the text as written.
								expression = expression.replace(match, value);
							}
							//żeby nie przeliczać tego co nie musi być przeliczone
							if(toRecalculate.contains(value)) {
								bRecalculate = true;
							}	
						}
					}
				
					if(bRecalculate) {
						// Example: [a]*[b] with a = 2 and b = 3 becomes 2*3, which evaluates to
						// 6.0 and is stored as "6.0".
						jep.parseExpression(expression);
						double d;
						try
						{
							d = jep.getValue();
						} catch(Exception e) {
							throw new PZException("Nie można przeliczyć kolumny " + recordId + ".");
						}
						recalculatedRow.put(recordId, String.valueOf(d));
						// Marking the column as changed makes columns that reference it eligible
						// in the next pass.
						if(!toRecalculate.contains(recordId)) {
							toRecalculate.add(recordId);
						}
					}
					else {
						// Columns that need no evaluation keep the value sent in the record.
						recalculatedRow.put(recordId, record.get(recordId));
					}
				}
			}
			
			answer.add(recalculatedRow);
			
			bSuccess = true;
			answerMessage = "Przeliczono";

		}
		catch (PZException e) {
			bSuccess = false;
			answerMessage = e.getMessage();
			log.warn(answerMessage);
		}
		catch (Exception e) {
			bSuccess = false;
			answerMessage = "Błąd podczas przeliczania.";
			log.error(e.getMessage(),e);
		}
		finally {	
			// Runs on success and failure alike, so the client always receives a JSON store with
			// the success flag and message, and the recalculated row only on success.
			try {
				jsonStore = new JsonStore();
				jsonStore.setSuccess(bSuccess);
				jsonStore.setMessage(answerMessage);
								
				jsonStore.setRecords(answer);
												    
				String sJsonData = gsonCustomUtils.getJsonForExtJsonStore(jsonStore);

				response.setContentType("application/json;charset=UTF-8");
				printWriter = response.getWriter();
				printWriter.print(sJsonData);
				
			}
			catch (Exception e) {
				log.error(e.getMessage(),e);
			}
			if (printWriter != null) {
				printWriter.close();
			}
		}
	}
}
