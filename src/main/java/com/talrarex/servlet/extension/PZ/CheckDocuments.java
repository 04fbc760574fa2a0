package com.talrarex.servlet.extension.PZ;

import com.talrarex.util.json.extjs.gson.GsonCustomUtils;
import com.talrarex.util.json.extjs.objects.JsonStore;
import com.suncode.pwfl.archive.FileService;
import com.suncode.pwfl.archive.WfFile;
import com.suncode.pwfl.util.ServiceFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Servlet which is called to check the given documents
 */
public class CheckDocuments extends HttpServlet {
	public static Logger log = Logger.getLogger(CheckDocuments.class);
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

		log.trace("************************* CheckDocuments Servlet ****************************");

		// Whatever happens below, the finally block always writes a JSON store, so the client gets
		// success=false and a message instead of an error page.
		PrintWriter printWriter = null;
		JsonStore jsonStore = null;
		GsonCustomUtils gsonCustomUtils = null;
		List<Map<String, String>> records = null;
		boolean bSuccess = false;
		String answerMessage = "";

		try {
			records = new ArrayList<Map<String, String>>();
			String DocIds = request.getParameter("DocIds");

			if (StringUtils.isNotBlank(DocIds)) {
				// Ids are split on commas with no trimming, so " 12" fails Long.valueOf below.
				String[] DocIdsSplit = DocIds.split(",");

				for (String fileId : DocIdsSplit) {
					// Each id is handled on its own: a bad id or a failed lookup is logged and
					// skipped, and the rest are still returned. An id with no file is dropped
					// silently.
					try {
						Map<String, String> oneFile = new HashMap<String, String>();
						FileService fileService = ServiceFactory
								.getFileService();
						WfFile file = fileService.getFile(Long.valueOf(fileId));

						if (file != null) {
							String name = file.getFileName();
							String descrption = file.getDescription();

							String info = "";

							String extension = getFileExtension(name);

							if (isAcceptedExtension(extension)) {
								if (StringUtils.isNotBlank(descrption)) {
									// zrobic ograniczenie dlugosci

									if (descrption.length() > 10) {
										// Descriptions longer than 10 characters become their
										// first 8 plus "...". For example, a 12-character text
										// shows as 11 characters, while texts of 9 or 10
										// characters are kept whole.
										descrption = descrption.substring(0, 8)
												+ "...";
									}
								} else {
									// zrobic ograniczenie dlugosci
									if (name.length() > 10) {
										// With no description, the file name stands in and is
										// shortened by the same rule.
										descrption = name.substring(0, 8)
												+ "...";
									} else {
										descrption = name;
									}
								}
							} else {
								// For an unaccepted extension the description is left as stored,
								// and fileInfo carries the reason.
								info = "Nie można wyświetlić pliku, nieakceptowane rozszerzenie "
										+ extension + ".";
							}

							oneFile.put("fileId", fileId);

							// For example, id "12" encodes to "MTI=".
							oneFile.put("encodedFileId", encodeBase64(fileId));
							oneFile.put("fileDescr", descrption);
							oneFile.put("fileInfo", info);

							records.add(oneFile);
						}
					} catch (Exception e) {
						log.error(e.getMessage(), e);
					}
				}
			}

			// Success is true even when some ids were skipped or none were given; records then
			// holds only the files that were found.
			bSuccess = true;
			answerMessage = "Zweryfikowano dokumnety.";
		} catch (Exception e) {
			bSuccess = false;
			answerMessage = "Błąd podczas weryfikacji dokumentów.";
			log.error(e.getMessage(), e);
		}

		finally {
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

	private String getFileExtension(String name) {
		// The last dot wins: "a.tar.gz" gives "gz". A name with no dot, or ending in a dot, gives
		// "", which is never accepted.
		int lastDotPos = name.lastIndexOf(".");

		if (lastDotPos != -1) {
			// return extension without dot
			return name.substring(lastDotPos + 1, name.length());
		} else {
			// there is no extension at file
			return "";
		}
	}

	private boolean isAcceptedExtension(String extension) {
		// The comparison ignores case, so "PDF" and "pdf" are both accepted.
		return (extension.equalsIgnoreCase("pdf")
				|| extension.equalsIgnoreCase("jpg")
				|| extension.equalsIgnoreCase("jpeg")
				|| extension.equalsIgnoreCase("png")
				|| extension.equalsIgnoreCase("gif")
				|| extension.equalsIgnoreCase("xml")
				|| extension.equalsIgnoreCase("htm")
				|| extension.equalsIgnoreCase("html") || extension
					.equalsIgnoreCase("txt"));
	}

	private String encodeBase64(String fileId) {
		// Returns "" only if the UTF8 charset is unavailable.
		try {
			byte[] bytes = fileId.getBytes("UTF8");
			return new String(new Base64().encode(bytes), "UTF8");
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage(), e);
			return "";
		}
	}
}
