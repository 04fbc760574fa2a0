package com.talrarex.servlet.extension.PZ;

import com.talrarex.PZ.util.FileConfig;
import com.talrarex.PZ.util.FileConfigHolder;
import com.talrarex.PZ.util.PZTools;
import com.talrarex.PZ.util.exception.ConfigFileException;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CreateConfiguration extends HttpServlet {
	
	public static Logger log = Logger.getLogger(CreateConfiguration.class);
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
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		doPost(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		log.trace("************************* CreateConfiguration Servlet ****************************");
		// The finally block always writes a response, so a failure still returns success and
		// message.
		PrintWriter printWriter = null;
		JSONObject JSONConfiguration = null;
		FileConfig fileConfig = null;
		boolean bSuccess = false;
		String answerMessage = "";
		
		try {
			String configFilePath = request.getParameter("configFilePath");
			configFilePath = PZTools.validatetConfigFilePath(configFilePath);
			
			// Every call stamps the module start time with the current date.
			fileConfig = FileConfigHolder.getInstance().get(configFilePath);
			fileConfig.setModuleStartTime(getCurrentDate());
			
			JSONConfiguration = fileConfig.getPzConfig().getJSONConfiguration();
			
			bSuccess = true;
			answerMessage = "Poprawnie pobrano konfigurację modułu PZ.";
		} catch (ConfigFileException e) {
			bSuccess = false;
			answerMessage = e.getMessage();
			log.warn(answerMessage);
		} catch(Exception e) {
			bSuccess = false;
			answerMessage = "Wystąpił błąd podczas konfigurowania modułu PZ.";
			log.error(e.getMessage(), e);
		} finally {
			try {
				// On failure there is no configuration, so the response holds only success and
				// message.
				if(JSONConfiguration == null) {
					JSONConfiguration = new JSONObject();
				}
				
				// dodajemy do odpowiedzi parametry success i message
				JSONConfiguration.put("success", bSuccess);
				// These keys go into the same object as the configuration, so configuration keys
				// named success or message are replaced in the response.
				JSONConfiguration.put("message", answerMessage);
				
				response.setContentType("application/json;charset=UTF-8");
				printWriter = response.getWriter();
				printWriter.print(JSONConfiguration);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			
			if (printWriter != null) {
				printWriter.close();
			}
		}		
	}
	
	private String getCurrentDate() {
		// A new formatter is built per call because SimpleDateFormat is not thread-safe. Output is
		// 24-hour time with seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
}
