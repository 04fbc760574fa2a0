package com.talrarex.servlet.extension.PZ;

import com.talrarex.util.json.extjs.gson.GsonCustomUtils;
import com.talrarex.util.json.extjs.objects.JsonStore;
import com.suncode.pwfl.archive.FileFinder;
import com.suncode.pwfl.archive.WfFile;
import com.suncode.pwfl.util.FinderFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Servlet used to get ids of documents linked to process
 */
public class GetDocIds extends HttpServlet {
	public static Logger log = Logger.getLogger(GetDocIds.class);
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

		log.trace("************************* GetDocIds Servlet ****************************");

		PrintWriter printWriter = null;
		JsonStore jsonStore = null;
		GsonCustomUtils gsonCustomUtils = null;
		boolean bSuccess = false;
		String answerMessage = "";

		try {

			// The parameter name is "ProccessId" as spelled here; clients must send exactly that.
			String processId = request.getParameter("ProccessId");

			log.info("Pobieranie informacji o dokumentach podlaczonych do procesu");

			FileFinder fileFinder = FinderFactory.getFileFinder();

			List<WfFile> files = fileFinder
					.getDocumentsFromProcess(processId);
			List<String> fileIds = new ArrayList<String>();

			if (CollectionUtils.isNotEmpty(files)) {
				for (WfFile file : files) {
					fileIds.add(String.valueOf(file.getId()));
				}

				// The ids travel in the message as a comma-joined list, e.g. "5,9", which is the
				// form CheckDocuments splits. No documents leaves the message "" with success
				// true.
				answerMessage = StringUtils.join(fileIds, ",");
			} else {
				log.info("Brak dokumentow podlaczonych do procesu");
			}

			bSuccess = true;
		} catch (Exception e) {
			bSuccess = false;
			// On failure the message stays "", so the client sees only success=false.
			log.error(e.getMessage(), e);
		}

		finally {
			try {
				jsonStore = new JsonStore();

				jsonStore.setSuccess(bSuccess);
				jsonStore.setMessage(answerMessage);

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
