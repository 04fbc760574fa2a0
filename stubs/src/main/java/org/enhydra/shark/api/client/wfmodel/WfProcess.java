// Stand-in for the Enhydra Shark workflow engine (not the real engine): a process with its variables and
// its activities (id and resource user).
package org.enhydra.shark.api.client.wfmodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * Keeps variables in memory: setVariables stores and logs only changed values, getVariables
 * returns a copy, unknown activity ids give null.
 */
public class WfProcess {

	public static Logger log = Logger.getLogger(WfProcess.class);

	private final String id;
	private final Map<String, Object> variables;
	private final Map<String, String> activityUsers;

	public WfProcess(String id, Map<String, Object> variables, Map<String, String> activityUsers) {
		this.id = id;
		this.variables = variables;
		this.activityUsers = activityUsers;
	}

	public synchronized Map<String, Object> getVariables() {
		return new HashMap<String, Object>(variables);
	}

	public synchronized void setVariables(Map<String, Object> values) {
		for (Map.Entry<String, Object> value : values.entrySet()) {
			if (!Objects.equals(variables.get(value.getKey()), value.getValue())) {
				variables.put(value.getKey(), value.getValue());
				log.info("Proces " + id + ": zmienna " + value.getKey() + " = " + value.getValue());
			}
		}
	}

	public WfActivity getActivity(String activityId) {
		return activityUsers.containsKey(activityId) ? new WfActivity(this, activityUsers.get(activityId)) : null;
	}
}
