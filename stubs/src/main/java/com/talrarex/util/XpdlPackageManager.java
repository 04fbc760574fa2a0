// Stand-in for the PlusWorkflow platform (not the real host): the XPDL packages of process definitions.
package com.talrarex.util;

import org.enhydra.shark.xpdl.elements.Package;

public class XpdlPackageManager {

	private static final XpdlPackageManager instance = new XpdlPackageManager();

	public static XpdlPackageManager getInstance() {
		return instance;
	}

	public Package getPackageByProcessId(String processId) {
		return new Package();
	}
}
