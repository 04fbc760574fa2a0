/*
 * Saves a list of workflow process variables for one activity and reports the outcome as a small
 * XML response. doPost reads the activity id, the process id and a JSON array of variables from
 * the request, and the user name from the existing session. saveVariables then hands them,
 * together with administrator credentials from the Shark engine properties, to WfActivityManager,
 * which performs the save. Any throwable turns the status from ok to error, and doGet delegates to
 * doPost.
 */
package com.talrarex.servlet.extension.PZ;

import com.google.gson.Gson;
import com.talrarex.enhydra.shark.WfActivityManager;
import com.talrarex.struts.form.VariableListForm;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ajaxtags.xml.AjaxXmlBuilder;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

public class SaveProcessVariables extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	public static Logger log = Logger.getLogger(SaveProcessVariables.class);
	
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
		
		log.trace("************ SaveProcessVariables Servlet ************");
		String status = "ok";
		AjaxXmlBuilder ajaxXmlBuilder = null;
		PrintWriter printWriter = null;
		
		// getSession(false) does not create a session, so without one session is null and reading
		// the user name fails into the catch, giving status error.
		HttpSession session = request.getSession(false);
		
		String activityId = request.getParameter("activityId");
		String processKey  = request.getParameter("processId");
		String jList = request.getParameter("list");
		String sUserName = null;
		
		log.debug("actId: "+activityId);
		log.debug("ProcessId: "+processKey);
		
		try
		{
			ajaxXmlBuilder = new AjaxXmlBuilder();
			printWriter = response.getWriter();
			sUserName = (String)session.getAttribute("username");
			
			Gson gson = new Gson();
			
			log.debug("lista zmiennych:");
			log.debug(jList);
			
			log.debug("Pobieram listę zmiennych");
			// Gson maps the list parameter, a JSON array, onto VariableListForm objects.
			VariableListForm[] variableListForm = gson.fromJson(jList, VariableListForm[].class);
			log.debug("Pobieranie zakonczone");

	        
	        //i teraz zapisuje te zmienne
						
			saveVariables(variableListForm, activityId, processKey, sUserName);
		}
		catch (Throwable e) {
			status = "error";
			log.error(e.getMessage(),e);
		}
		finally {
			// If the builder or writer was never created, the failure here is only logged and the
			// client receives no status item.
			try{
				response.setContentType("text/xml");
	            response.setHeader("Cache-Control", "no-cache");
	            
				ajaxXmlBuilder.addItem("status", status);
				
	            String sAjaxResponse = ajaxXmlBuilder.toString();

	            printWriter.print(sAjaxResponse);
			}
			catch (Exception e) {
				log.error(e.getMessage(),e);
			}
			if (printWriter != null) {
				printWriter.close();
			}
		}
       
		
	}

	private void saveVariables(VariableListForm[] variableListForm, String activityId, String processKey, String sUserName) throws Throwable
	{
		// Every double-quote character is removed from the configured values; a missing property
		// makes replaceAll fail, which reaches doPost's catch as status error.
		String adminUsername = Shark.getInstance().getProperties()
		.getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll("[\"]","");
		String adminPassword = Shark.getInstance().getProperties()
		.getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll("[\"]","");
		
		log.debug("login admina: "+adminUsername);
		log.debug("username: "+sUserName);
		WfActivityManager wfActivityManager = new WfActivityManager(
				variableListForm,
				activityId,
				processKey,
				adminUsername,
				adminPassword,
				sUserName,
				null,
				null);
		log.debug("utworzylem activitymanager");
		// Saving is delegated entirely to saveActivity, and any exception it throws propagates to
		// doPost.
		wfActivityManager.saveActivity();
		log.debug("Zapisano pomyslnie");
	}
	
	
	
}
