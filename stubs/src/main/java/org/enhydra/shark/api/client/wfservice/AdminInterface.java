// Stand-in for the Enhydra Shark workflow engine (not the real engine): its administration interface.
package org.enhydra.shark.api.client.wfservice;

public class AdminInterface {

	public ExecutionAdministration getExecutionAdministration() {
		return new ExecutionAdministration();
	}

	public AdminMisc getAdminMisc() {
		return new AdminMisc();
	}
}
