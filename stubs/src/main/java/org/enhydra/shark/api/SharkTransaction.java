// Stand-in for the Enhydra Shark workflow engine (not the real engine): a transaction; the in-memory
// state is changed at once, so commit, rollback and release only mark its end.
package org.enhydra.shark.api;

import org.apache.log4j.Logger;

public class SharkTransaction {

	public static Logger log = Logger.getLogger(SharkTransaction.class);

	public void commit() {
		log.debug("commit");
	}

	public void rollback() {
		log.warn("rollback: zmiany stanu w pamięci nie są wycofywane");
	}

	public void release() {
		log.debug("release");
	}
}
