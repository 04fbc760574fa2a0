// Stand-in for the Enhydra Shark workflow engine (not the real engine): its entry point over the host's in-memory state.
package org.enhydra.shark;

import com.talrarex.stub.HostData;

import java.util.Properties;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfservice.AdminInterface;

public class Shark {

	private static final Shark instance = new Shark();

	public static Shark getInstance() {
		return instance;
	}

	public SharkTransaction createTransaction() {
		return new SharkTransaction();
	}

	/** The stand-in keeps no caches. */
	public void emptyCaches(SharkTransaction st) {
	}

	/** The stand-in locks no processes. */
	public void unlockProcesses(SharkTransaction st) {
	}

	public Properties getProperties() {
		return HostData.get().getSharkProperties();
	}

	public AdminInterface getAdminInterface() {
		return new AdminInterface();
	}
}
