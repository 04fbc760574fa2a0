// Stand-in for the Enhydra Shark workflow engine (not the real engine): finds the processes and activities of the in-memory state.
package org.enhydra.shark.api.client.wfservice;

import com.talrarex.stub.HostData;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

public class ExecutionAdministration {

	/** The stand-in signs nobody in: any user is taken. */
	public void connect(SharkTransaction st, String userName, String password, String engineName, String scope) {
	}

	public void disconnect(SharkTransaction st) {
	}

	public WfProcess getProcess(SharkTransaction st, String processId) throws Exception {
		WfProcess wfProcess = HostData.get().getProcess(processId);
		if (wfProcess == null) {
			throw new Exception("Brak procesu o identyfikatorze " + processId);
		}
		return wfProcess;
	}

	public WfActivity getActivity(SharkTransaction st, String processId, String activityId) throws Exception {
		WfActivity wfActivity = getProcess(st, processId).getActivity(activityId);
		if (wfActivity == null) {
			throw new Exception("Brak zadania " + activityId + " w procesie " + processId);
		}
		return wfActivity;
	}
}
