// Stand-in for the PlusWorkflow platform (not the real host): reading and writing process variables.
package com.talrarex.util;

import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

public class SharkFunctions {

	public static Map<String, Object> GetProcessContext(SharkTransaction st, WfProcess wfProcess) {
		return wfProcess.getVariables();
	}

	public static Map<String, Object> GetActivityContext(SharkTransaction st, WfActivity wfActivity) {
		return wfActivity.getProcess().getVariables();
	}

	public static void SetProcessContext(SharkTransaction st, WfProcess wfProcess, Map<String, Object> processCtx) {
		wfProcess.setVariables(processCtx);
	}
}
