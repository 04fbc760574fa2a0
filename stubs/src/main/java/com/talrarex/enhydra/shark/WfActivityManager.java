// Stand-in for the PlusWorkflow platform (not the real host): saves a form's variables into its process,
// each value converted to the type the variable has now.
package com.talrarex.enhydra.shark;

import com.talrarex.struts.form.VariableListForm;

import java.util.HashMap;
import java.util.Map;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;

public class WfActivityManager {

	private final VariableListForm[] variables;
	private final String processId;
	private final String adminUsername;
	private final String adminPassword;

	public WfActivityManager(VariableListForm[] variables, String activityId, String processId, String adminUsername,
			String adminPassword, String userName, String mapping, String document) {
		this.variables = variables;
		this.processId = processId;
		this.adminUsername = adminUsername;
		this.adminPassword = adminPassword;
	}

	public void saveActivity() throws Exception {
		SharkTransaction st = Shark.getInstance().createTransaction();
		ExecutionAdministration ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
		ea.connect(st, adminUsername, adminPassword, "PlusWorkflow", null);
		WfProcess wfProcess = ea.getProcess(st, processId);
		Map<String, Object> current = wfProcess.getVariables();
		Map<String, Object> values = new HashMap<String, Object>();
		for (VariableListForm variable : variables) {
			Object old = current.get(variable.getId());
			String value = variable.getValue();
			if (old instanceof Long) {
				values.put(variable.getId(), Long.valueOf(value.trim()));
			} else if (old instanceof Double) {
				values.put(variable.getId(), Double.valueOf(value.replace(',', '.').trim()));
			} else if (old instanceof Boolean) {
				values.put(variable.getId(), Boolean.valueOf(value));
			} else {
				values.put(variable.getId(), value);
			}
		}
		wfProcess.setVariables(values);
		ea.disconnect(st);
		st.commit();
	}
}
