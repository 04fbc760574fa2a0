// Stand-in for the Enhydra Shark workflow engine (not the real engine): miscellaneous administration.
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.SharkTransaction;

public class AdminMisc {

	public String getActivityResourceUsername(SharkTransaction st, String processId, String activityId) throws Exception {
		return new ExecutionAdministration().getActivity(st, processId, activityId).getResourceUsername();
	}
}
