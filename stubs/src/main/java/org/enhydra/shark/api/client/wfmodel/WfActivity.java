// Stand-in for the Enhydra Shark workflow engine (not the real engine): an activity of a process.
package org.enhydra.shark.api.client.wfmodel;

import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;

public class WfActivity {

	private final WfProcess process;
	private final String resourceUsername;

	public WfActivity(WfProcess process, String resourceUsername) {
		this.process = process;
		this.resourceUsername = resourceUsername;
	}

	public WfProcess getProcess() {
		return process;
	}

	public String getResourceUsername() {
		return resourceUsername;
	}

	public void set_process_context(SharkTransaction st, Map<String, Object> context) {
		process.setVariables(context);
	}
}
