// Stand-in for the PlusWorkflow host and the Enhydra Shark engine (not the real host): the in-memory
// state of the archive, the processes, the document templates, Shark's properties and the signed-in user,
// read once, at first use, from a JSON seed (the file named by the system property pz.host.seed,
// else host-seed.json on the class path). Every change is logged at INFO.
package com.talrarex.stub;

import com.suncode.pwfl.archive.DocumentClass;
import com.suncode.pwfl.archive.DocumentClassIndex;
import com.suncode.pwfl.archive.IndexType;
import com.suncode.pwfl.archive.WfDocument;
import com.suncode.pwfl.archive.WfFile;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.json.JSONArray;
import org.json.JSONObject;

public class HostData {

	public static final String SEED_PROPERTY = "pz.host.seed";

	public static Logger log = Logger.getLogger(HostData.class);

	private static HostData instance;

	private final Properties sharkProperties = new Properties();
	private String userName;
	private final Map<String, DocumentClass> documentClasses = new HashMap<String, DocumentClass>();
	private final Map<Long, List<DocumentClassIndex>> indexes = new HashMap<Long, List<DocumentClassIndex>>();
	private final Map<Long, WfDocument> documents = new TreeMap<Long, WfDocument>();
	private final Map<String, WfProcess> processes = new HashMap<String, WfProcess>();
	private final Map<Long, String> templates = new HashMap<Long, String>();
	private long nextDocumentId = 1;

	public static synchronized HostData get() {
		if (instance == null) {
			String seedPath = System.getProperty(SEED_PROPERTY);
			try (InputStream in = seedPath != null ? new FileInputStream(seedPath) : HostData.class.getResourceAsStream("/host-seed.json")) {
				instance = new HostData(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			} catch (Exception e) {
				throw new IllegalStateException("Nie można wczytać danych hosta z " + (seedPath != null ? seedPath : "host-seed.json"), e);
			}
			log.info("Wczytano dane hosta: " + instance.documents.size() + " dokumentów, " + instance.processes.size() + " procesów");
		}
		return instance;
	}

	/** Drops the state, so that the next use reads the seed again. */
	public static synchronized void reset() {
		instance = null;
	}

	private HostData(JSONObject seed) throws Exception {
		JSONObject properties = seed.getJSONObject("sharkProperties");
		for (String key : properties.keySet()) {
			sharkProperties.setProperty(key, properties.getString(key));
		}
		userName = seed.getString("userName");
		Map<String, IndexType> typesByName = new HashMap<String, IndexType>();
		for (Object o : seed.getJSONArray("documentClasses")) {
			JSONObject jsonClass = (JSONObject) o;
			DocumentClass documentClass = new DocumentClass(jsonClass.getLong("id"), jsonClass.getString("name"));
			List<DocumentClassIndex> classIndexes = new ArrayList<DocumentClassIndex>();
			for (Object i : jsonClass.getJSONArray("indexes")) {
				JSONObject jsonIndex = (JSONObject) i;
				classIndexes.add(new DocumentClassIndex(jsonIndex.getLong("id"), jsonIndex.getString("name"), IndexType.valueOf(jsonIndex.getString("type"))));
			}
			documentClasses.put(documentClass.getName(), documentClass);
			indexes.put(documentClass.getId(), classIndexes);
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		for (Object o : seed.getJSONArray("documents")) {
			JSONObject jsonDocument = (JSONObject) o;
			DocumentClass documentClass = documentClasses.get(jsonDocument.getString("documentClass"));
			WfDocument document = new WfDocument(jsonDocument.getLong("id"), documentClass, jsonDocument.getString("fileName"),
					jsonDocument.optString("description"), jsonDocument.optString("owner"), dateFormat.parse(jsonDocument.getString("archiveDate")));
			JSONObject values = jsonDocument.optJSONObject("indexes", new JSONObject());
			for (DocumentClassIndex index : indexes.get(documentClass.getId())) {
				if (values.has(index.getName())) {
					String value = values.get(index.getName()).toString();
					switch (index.getType()) {
					case LONG:
						document.getIndexes().put(index.getId(), Long.valueOf(value));
						break;
					case DOUBLE:
						document.getIndexes().put(index.getId(), Double.valueOf(value));
						break;
					case DATE:
						document.getIndexes().put(index.getId(), dateFormat.parse(value));
						break;
					default:
						document.getIndexes().put(index.getId(), value);
					}
				}
			}
			for (Object processId : jsonDocument.optJSONArray("processes", new JSONArray())) {
				document.getProcessIds().add(processId.toString());
			}
			documents.put(document.getId(), document);
			nextDocumentId = Math.max(nextDocumentId, document.getId() + 1);
		}
		for (Object o : seed.getJSONArray("processes")) {
			JSONObject jsonProcess = (JSONObject) o;
			Map<String, Object> variables = new HashMap<String, Object>();
			JSONObject jsonVariables = jsonProcess.getJSONObject("variables");
			for (String key : jsonVariables.keySet()) {
				Object value = jsonVariables.get(key);
				if (value instanceof Number) {
					String text = value.toString();
					value = text.matches("-?\\d+") ? (Object) Long.valueOf(text) : (Object) Double.valueOf(text);
				}
				variables.put(key, value);
			}
			Map<String, String> activities = new HashMap<String, String>();
			for (Object a : jsonProcess.getJSONArray("activities")) {
				activities.put(((JSONObject) a).getString("id"), ((JSONObject) a).getString("resourceUser"));
			}
			processes.put(jsonProcess.getString("id"), new WfProcess(jsonProcess.getString("id"), variables, activities));
		}
		for (Object o : seed.getJSONArray("templates")) {
			templates.put(((JSONObject) o).getLong("id"), ((JSONObject) o).getString("name"));
		}
	}

	public Properties getSharkProperties() {
		return sharkProperties;
	}

	public String getUserName() {
		return userName;
	}

	public DocumentClass getDocumentClass(String name) {
		return documentClasses.get(name);
	}

	public List<DocumentClassIndex> getIndexes(Long documentClassId) {
		return indexes.getOrDefault(documentClassId, new ArrayList<DocumentClassIndex>());
	}

	public WfProcess getProcess(String processId) {
		return processes.get(processId);
	}

	public Long getTemplateId(String name) {
		for (Map.Entry<Long, String> template : templates.entrySet()) {
			if (template.getValue().equals(name)) {
				return template.getKey();
			}
		}
		return null;
	}

	public String getTemplateName(Long id) {
		return templates.get(id);
	}

	public synchronized WfDocument getDocument(Long id) {
		return documents.get(id);
	}

	public synchronized List<WfFile> getDocumentsOfClass(Long documentClassId) {
		List<WfFile> found = new ArrayList<WfFile>();
		for (WfDocument document : documents.values()) {
			if (document.getDocumentClass().getId().equals(documentClassId)) {
				found.add(document);
			}
		}
		return found;
	}

	public synchronized List<WfFile> getDocumentsOfProcess(String processId) {
		List<WfFile> found = new ArrayList<WfFile>();
		for (WfDocument document : documents.values()) {
			if (document.getProcessIds().contains(processId)) {
				found.add(document);
			}
		}
		return found;
	}

	public synchronized void changeIndexes(Long fileId, Map<Long, Object> values) {
		WfDocument document = documents.get(fileId);
		if (document == null) {
			throw new IllegalArgumentException("Brak dokumentu o identyfikatorze " + fileId);
		}
		document.getIndexes().putAll(values);
		log.info("Dokument " + fileId + ": zmieniono indeksy " + values);
	}

	public synchronized void attach(WfDocument document, String processId, String userName) {
		if (document.getProcessIds().add(processId)) {
			log.info("Dokument " + document.getId() + " dołączono do procesu " + processId + " (" + userName + ")");
		}
	}

	public synchronized void detach(WfDocument document, String processId) {
		if (document.getProcessIds().remove(processId)) {
			log.info("Dokument " + document.getId() + " odłączono od procesu " + processId);
		}
	}

	public synchronized void delete(WfDocument document) {
		if (documents.remove(document.getId()) != null) {
			log.info("Usunięto z archiwum dokument " + document.getId() + " (" + document.getFileName() + ")");
		}
	}

	public synchronized WfDocument addDocument(DocumentClass documentClass, String fileName, String description, String owner, String processId) {
		WfDocument document = new WfDocument(nextDocumentId++, documentClass, fileName, description, owner, new Date());
		document.getProcessIds().add(processId);
		documents.put(document.getId(), document);
		log.info("Dodano do archiwum dokument " + document.getId() + " klasy " + documentClass.getName() + " (" + description + ", " + owner + "), dołączony do procesu " + processId);
		return document;
	}

	public DocumentClass getDocumentClass(Long id) {
		for (DocumentClass documentClass : documentClasses.values()) {
			if (documentClass.getId().equals(id)) {
				return documentClass;
			}
		}
		return null;
	}
}
