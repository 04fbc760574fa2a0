/*
 * Reads and writes workflow variables of Shark process and activity instances by id. Each
 * operation comes in two overloads: the id-only one opens a transaction, delegates to the
 * transaction-taking one, commits, and on any Throwable logs, empties caches and rolls back, then
 * in every case unlocks processes and releases the transaction. The transaction-taking overloads
 * connect an ExecutionAdministration with the configured administrator credentials, look up the
 * process or activity, read or write its context, and disconnect in finally. Failures propagate
 * from the transaction-taking overloads but become false or null in the id-only ones.
 */
package com.talrarex.PZ.util;

import com.talrarex.util.CoreTools;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;

public class SharkPZFunctions {
	/**
	 * Shared logger; every method traces its entry and the id-only overloads log each caught
	 * failure here.
	 */
	public static Logger log = Logger.getLogger(SharkPZFunctions.class);

	
	/**
	 * Returns true only when the inner overload finished and the commit succeeded; any failure is
	 * logged and yields false, so callers never see an exception.
	 */
	public static boolean setProcessContextMap(String sProcessId,
			Map<String, Object> processCtx) {
		log.trace("************************* setProcessContextMap(sProcessId="
				+ sProcessId + ", Map) ********************");
		boolean status = false;

		SharkTransaction st = null;
		try {
			st = Shark.getInstance().createTransaction();
			status = setProcessContextMap(st, sProcessId, processCtx);
			st.commit();
			
		} catch (Throwable throwable) {
			log.error(throwable.getMessage(), throwable);

			// If createTransaction itself failed, st is still null here, and each cleanup call
			// sits in its own try so a failure in one is logged without skipping the rest.
			try {
				Shark.getInstance().emptyCaches(st);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			try {
				st.rollback();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		} finally {
			// Runs on success and failure alike, so the transaction is always released after the
			// engine drops its process locks.
			try {
				Shark.getInstance().unlockProcesses(st);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}

			try {
				st.release();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		return status;
	}

	/**
	 * Throws instead of returning false, so status is only ever true when it returns; the caller
	 * owns st and must commit or roll back.
	 */
	public static boolean setProcessContextMap(SharkTransaction st,
            String sProcessId, Map<String, Object> processCtx) throws Exception {
		log.trace("************************* setProcessContextMap(SharkTransaction, sProcessId="
				+ sProcessId + ", Map) ********************");
		boolean status = false;
		ExecutionAdministration ea = null;
		try {

			// replaceAll strips every double quote from the property, so a configured value of
			// "admin" with quotes becomes admin.
			String username = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll(
							"[\"]", "");
			String password = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll(
							"[\"]", "");

			// ea stays null if this lookup fails, which the finally block uses to skip disconnect.
			ea = Shark.getInstance().getAdminInterface()
					.getExecutionAdministration();
			ea.connect(st, username, password, "KlientTestowy", null);

			WfProcess wfProcess = ea.getProcess(st, sProcessId);
			// Writes the map into the engine's process context and then also stores the same
			// values in the database, using the XPDL package found for this process id.
			SharkFunctions.SetProcessContext(st, wfProcess, processCtx);
			org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance().getPackageByProcessId(sProcessId);
			CoreTools.SaveVariableValuesToDB(st, pack, wfProcess, processCtx);
			
			status = true;
            
		} catch (Exception e) {
			throw e;
		} finally {

			// Disconnect runs only when an admin connection object exists; an exception from it
			// replaces any exception already thrown in the try.
			try {
				if (st != null && ea != null) {
					ea.disconnect(st);
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return status;
	}

	/**
	 * Returns the context map, or null when any step or the commit failed.
	 */
	public static Map<String, Object> getProcessContextMap(String sProcessId) {
		log.trace("************************* getProcessContextMap(sProcessId="
				+ sProcessId + ") ********************");

		SharkTransaction st = null;
		Map<String, Object> mapa = null;
		try {
			st = Shark.getInstance().createTransaction();
			mapa = getProcessContextMap(st, sProcessId);
			st.commit();
		} catch (Throwable throwable) {
			log.error(throwable.getMessage(), throwable);

			try {
				Shark.getInstance().emptyCaches(st);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			try {
				st.rollback();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		} finally {
			try {
				Shark.getInstance().unlockProcesses(st);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}

			try {
				st.release();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		return mapa;

	}

	/**
	 * Same connect, look-up and disconnect sequence as the setter, but only reads; exceptions
	 * reach the caller and st is left for the caller to finish.
	 */
	public static Map<String, Object> getProcessContextMap(SharkTransaction st,
			String sProcessId) throws Exception {
		log.trace("************************* getProcessContextMap(SharkTransaction,"
				+ " sProcessId=" + sProcessId + ") ********************");
		Map<String, Object> mapa = null;
		ExecutionAdministration ea = null;
		try {
			String username = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll(
							"[\"]", "");
			String password = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll(
							"[\"]", "");

			ea = Shark.getInstance().getAdminInterface()
					.getExecutionAdministration();
			ea.connect(st, username, password, "KlientTestowy", null);

			WfProcess wfProcess = ea.getProcess(st, sProcessId);
			mapa = SharkFunctions.GetProcessContext(st, wfProcess);
            
		} catch (Exception e) {
			throw e;
		} finally {

			try {
				if (st != null && ea != null) {
					ea.disconnect(st);
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return mapa;

	}

	/**
	 * Returns the activity's context, or null after a logged failure.
	 */
	public static Map<String, Object> getActivityContextMap(String sProcessId,
			String sActivityId) {
		log.trace("************************* getActivityContextMap(sProcessId="
				+ sProcessId + ", sActivityId=" + sActivityId
				+ ") ********************");
		Map<String, Object> mapa = null;
		SharkTransaction st = null;
		try {
			st = Shark.getInstance().createTransaction();
			mapa = getActivityContextMap(st, sProcessId, sActivityId);
			st.commit();
		} catch (Throwable throwable) {
			log.error(throwable.getMessage(), throwable);

			try {
				Shark.getInstance().emptyCaches(st);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			try {
				st.rollback();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		} finally {
			try {
				Shark.getInstance().unlockProcesses(st);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}

			try {
				st.release();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		return mapa;
	}

	public static Map<String, Object> getActivityContextMap(SharkTransaction st,
			String sProcessId, String sActivityId) throws Exception {
		log.trace("************************* getActivityContextMap(SharkTransaction, "
				+ "sProcessId=" + sProcessId + ", sActivityId=" + sActivityId
				+ ") ********************");
		Map<String, Object> mapa = null;
		ExecutionAdministration ea = null;
		try {
			String username = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll(
							"[\"]", "");
			String password = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll(
							"[\"]", "");

			ea = Shark.getInstance().getAdminInterface()
					.getExecutionAdministration();
			ea.connect(st, username, password, "KlientTestowy", null);

			// The activity is looked up within the given process, so both ids must match a live
			// activity of that process.
			WfActivity wfActivity = ea.getActivity(st, sProcessId, sActivityId);
			mapa = SharkFunctions.GetActivityContext(st, wfActivity);
            
		} catch (Exception e) {
			throw e;
		} finally {

			try {
				if (st != null && ea != null) {
					ea.disconnect(st);
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return mapa;
	}

	/**
	 * Wraps the transaction-taking setter; false means something failed and the transaction was
	 * rolled back.
	 */
	public static boolean setActivityContextMap(String sProcessId,
			String sActivityId, Map<String, Object> activityCtx) {
		log.trace("************************* setActivityContextMap(sProcessId="
				+ sProcessId + ", sActivityId=" + sActivityId
				+ ", Map) ********************");
		boolean status = false;
		SharkTransaction st = null;
		try {
			st = Shark.getInstance().createTransaction();
			status = setActivityContextMap(st, sProcessId, sActivityId,
					activityCtx);
			st.commit();
		} catch (Throwable throwable) {
			log.error(throwable.getMessage(), throwable);

			try {
				Shark.getInstance().emptyCaches(st);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			try {
				st.rollback();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		} finally {
			try {
				Shark.getInstance().unlockProcesses(st);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}

			try {
				st.release();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		return status;
	}

	public static boolean setActivityContextMap(SharkTransaction st,
            String sProcessId, String sActivityId,
            Map<String, Object> activityCtx) throws Exception {
		log.trace("************************* setActivityContextMap(SharkTransaction, sProcessId="
				+ sProcessId
				+ ", sActivityId="
				+ sActivityId
				+ ", Map) ********************");
		boolean status = false;
		ExecutionAdministration ea = null;
		try {

			String username = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll(
							"[\"]", "");
			String password = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll(
							"[\"]", "");

			ea = Shark.getInstance().getAdminInterface()
					.getExecutionAdministration();
			ea.connect(st, username, password, "KlientTestowy", null);

			WfActivity wfActivity = ea.getActivity(st, sProcessId, sActivityId);

			// Unlike the process setter, only the engine's activity context is updated here;
			// nothing is written to the database through CoreTools.
			wfActivity.set_process_context(st, activityCtx);
			status = true;
            
		} catch (Exception e) {
			throw e;
		} finally {

			try {
				if (st != null && ea != null) {
					ea.disconnect(st);
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return status;
	}

}
