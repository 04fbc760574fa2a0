// Stand-in for the PlusWorkflow platform (not the real host): the host's own bookkeeping of variable values.
package com.talrarex.util;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.xpdl.elements.Package;

public class CoreTools {

	public static Logger log = Logger.getLogger(CoreTools.class);

	public static void SaveVariableValuesToDB(SharkTransaction st, Package pack, WfProcess wfProcess, Map<String, Object> values) {
		log.info("Zapis wartości zmiennych procesu do bazy hosta: " + values.keySet());
	}
}
