package de.vw.exam.client.requirements.doors.communication;

import de.vw.exam.client.requirements.doors.datamodel.DOORSTreeItem;
import de.vw.exam.client.requirements.doors.datamodel.EDSAttributeValue;
import de.vw.exam.client.requirements.doors.datamodel.EDSDOORSTestCase;
import de.vw.exam.client.requirements.doors.datamodel.EDSTestCase;
import de.vw.exam.client.requirements.doors.datamodel.MasterMode;
import de.vw.exam.client.requirements.doors.editor.SyncListEditorInput;
import de.vw.exam.client.requirements.doors.internal.DoorsSynchronzierPlugin;
import de.vw.exam.client.requirements.doors.preferences.DoorsPreferenceConstants;
import de.vw.exam.client.requirements.doors.preferences.SyncedAttributePair;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.common.types.ByRef;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;

import java.io.InvalidObjectException;
import java.net.InetSocketAddress;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Request/answer protocol to the server process. Each request is one text message starting with a
 * DOORSMessages.MsgType prefix. Each answer must start with the expected reply prefix, otherwise a
 * RuntimeException is thrown.
 */
public class DOORSServerProtocol extends BaseServerProtocol {

	/** Java util logging Logger */
	protected static final Logger LOGGER = Logger.getLogger(DOORSServerProtocol.class.getName());
	
	/**
	 * Creates new server protocol.
	 * 
	 * @param doorsServerAddress
	 * @param maxIdleTime
	 */
	public DOORSServerProtocol(InetSocketAddress doorsServerAddress, int maxIdleTime) {
		super(doorsServerAddress, maxIdleTime);
	}

	/**
	 * <p>Gets the subitems of a folder.</p>
	 * 
	 * @param parent Folder OR <code>null</code> (for top level).
	 * @param timeout The maximum time to wait.
	 */
	private DOORSTreeItem[] getFolderSubItems(DOORSTreeItem parent, int timeout) {

		// A null parent sends an empty ID, which asks for the top-level items. The caller must
		// hold the protocol lock.
		String idStr = (parent == null) ? "" : parent.getID();
		
		String request = DOORSMessages.MsgType.REQUEST_FOLDER_SUBITEMS.strToSend() + idStr;
		sendRequest(request, true);
		
		String answerStr;
		try {
			answerStr = getReceivedData(timeout);
		} 
		catch (TimeoutException e) {
			throw new RuntimeException("Timeout error retrieving subitems of DOORS folder with ID " + idStr, e);
		}
		
		if (answerStr.startsWith(DOORSMessages.MsgType.FOLDER_SUBITEMS.strToSend())) {
			
			String subItemsStr = answerStr.substring(DOORSMessages.MsgType.FOLDER_SUBITEMS.strToSend().length());
			// An empty payload returns an empty array and leaves the parent's children untouched.
			if (subItemsStr.length() == 0) {
				return new DOORSTreeItem[0];
			}
			
			// Items are separated by OBJECT_SEPARATOR, and each one is trimmed before parsing.
			String[] subItemsStrs = subItemsStr.split(DOORSMessages.OBJECT_SEPARATOR_SPLIT_REGEX);
			DOORSTreeItem[] items = new DOORSTreeItem[subItemsStrs.length];
			for (int i=0; i<items.length; i++) {
				items[i] = DOORSTreeItem.fromDataBaseTreeItem(subItemsStrs[i].trim());
			}
			// Only a real folder gets the items as children, because the top level has no item to
			// hold them.
			if (parent != null) {
				parent.setChildren(items);
			}
			return items;
		}
		else {
			throw new RuntimeException("Unexpected answer to folder subitem request.\n'" + answerStr + "'");
		}
	}

	/**
	 * <p>Gets the views of a DOORS module.</p>
	 * 
	 * @param parent DOORS module item
	 * @param timeout The maximum time to wait.
	 * @return The received DOORS module views.
	 */
	private DOORSTreeItem[] getModuleViews(DOORSTreeItem parent, int timeout) {

		// Needs a non-null module item and expects the caller to hold the protocol lock.
		String request = DOORSMessages.MsgType.REQUEST_MODULE_VIEWS.strToSend() + parent.getID();
		sendRequest(request, true);
		
		String answerStr;
		try {
			answerStr = getReceivedData(timeout);
		} 
		catch (TimeoutException e) {
			throw new RuntimeException("Timeout error retrieving views of DOORS module with ID " + parent.getID(), e);
		}
		
		if (answerStr.startsWith(DOORSMessages.MsgType.MODULE_VIEWS.strToSend())) {
			
			String subItemsStr = answerStr.substring(DOORSMessages.MsgType.MODULE_VIEWS.strToSend().length());
			if (subItemsStr.length() == 0) {
				return new DOORSTreeItem[0];
			}
			
			String[] subItemsStrs = subItemsStr.split(DOORSMessages.OBJECT_SEPARATOR_SPLIT_REGEX);
			DOORSTreeItem[] items = new DOORSTreeItem[subItemsStrs.length];
			for (int i=0; i<items.length; i++) {
				items[i] = DOORSTreeItem.fromDataBaseTreeItem(subItemsStrs[i].trim());
			}
			// Replaces the module's children with its views.
			parent.setChildren(items);
			return items;
		}
		else {
			throw new RuntimeException("Unexpected answer to project tree request.\n'" + answerStr + "'");
		}
	}

	/**
	 * <p>Gets the subitems of a DOORS folder or the views of a DOORS module.</p>
	 * 
	 * @param parent Folder OR <code>null</code> (for top level).
	 * @param timeout The maximum time to wait.
	 * @return The received DOORS tree elements.
	 */
	public DOORSTreeItem[] getDOORSItemSubItems(DOORSTreeItem parent, int timeout) {
		
		// Module items are asked for their views; everything else, including null for the top
		// level, is asked for folder subitems. One lock is held across send and receive.
		lock();
		try {
			if (  parent != null
			   && parent.getType() == DOORSMessages.ItemType.Module
			   ) {
				return getModuleViews(parent, timeout);
			}
			return getFolderSubItems(parent, timeout);
		}
		finally {
			unlock();
		}
	}

	/**
	 * <p>Gets the supported features.</p>
	 * 
	 * @param timeout The maximum time to wait.
	 * @return The received supported features.
	 */
	public DOORSSupportedFeatures getSupportedFeatures(int timeout) {
		
		tryLock();
		try {
			String request = DOORSMessages.MsgType.REQUEST_SUPPORTED_FEATURES.strToSend();
			sendRequest(request, true);
			
			String answerStr;
			try {
				answerStr = getReceivedData(timeout);
			} 
			catch (TimeoutException e) {
				throw new RuntimeException("Timeout error retrieving supported features from DOORS Server Process.", e);
			}
			DOORSSupportedFeatures result = new DOORSSupportedFeatures();
			if (answerStr.startsWith(DOORSMessages.MsgType.SUPPORTED_FEATURES.strToSend())) {
				String supportedFeatureStr = answerStr.substring(DOORSMessages.MsgType.SUPPORTED_FEATURES.strToSend().length());
				// Expected payload is the compatibility ID, then the master mode, separated by
				// ITEM_SEPARATOR. With fewer than two items, indexing throws
				// ArrayIndexOutOfBoundsException.
				String[] supportedFeatureStrs = supportedFeatureStr.split(DOORSMessages.ITEM_SEPARATOR_SPLIT_REGEX);
				result.setCompatibilityID(supportedFeatureStrs[0]);
                try { 
    				// The mode name is matched after upper-casing and trimming. An unknown name
    				// leaves the mode null instead of failing the request.
    				result.setMasterMode(MasterMode.valueOf(supportedFeatureStrs[1].toUpperCase().trim()));
                }
                catch (IllegalArgumentException e) {
                	result.setMasterMode(null); // unknown master mode.
                }
				return result;
			}
			else {
				throw new RuntimeException("Unexpected answer to supported features request.\n'" + answerStr + "'");
			}
		}
		finally {
			unlock();
		}
	}

	/**
	 * <p>Sends a DOORS module data request to the server process.</p>
	 * 
	 * @param moduleID
	 * @param viewName
	 * @param tcAttributesToSync
	 */
	public void sendTestCaseDataRequest(String moduleID, String viewName, SyncedAttributePair[] tcAttributesToSync) {

		// The lock is still held when this method returns. receiveTestCase releases it on the end
		// of module data, so every call must be followed by receiving until null.
		tryLock();
		
		// Layout: prefix, module ID, optional ITEM_SEPARATOR plus view name, OBJECT_SEPARATOR,
		// link module from preferences, OBJECT_SEPARATOR, then the attribute datagrams joined by
		// ITEM_SEPARATOR.
		StringBuilder request = new StringBuilder();
		request.append(DOORSMessages.MsgType.REQUEST_MODULE_DATA.strToSend());
		request.append(moduleID);
		request.append((viewName == null) ? "" : DOORSMessages.ITEM_SEPARATOR + viewName);
		request.append(DOORSMessages.OBJECT_SEPARATOR);
	
		// Transmit the link module.
		final IPreferenceStore prefs = DoorsSynchronzierPlugin.getDefault().getPreferenceStore();
		request.append(prefs.getString(DoorsPreferenceConstants.LINKMODULE));
		request.append(DOORSMessages.OBJECT_SEPARATOR);
		
		// Transmit attribute table definition.
		for (SyncedAttributePair syncedAttributePair : tcAttributesToSync) {
			
			// Only the name and transfer mode are sent; the value is null because this part
			// defines the attribute table.
			request.append(EDSAttributeValue.toDatagram(syncedAttributePair.getDoorsAttributeName(), null, syncedAttributePair.getTransferMode()));
			request.append(DOORSMessages.ITEM_SEPARATOR);
		}
		// With no attributes nothing is trimmed, and the request ends in OBJECT_SEPARATOR.
		if (tcAttributesToSync.length > 0) { // Remove last ITEM_SEPARATOR.
			request.setLength(request.length() - DOORSMessages.ITEM_SEPARATOR.length());
		}
		
		sendRequest(request.toString(), true);
	}

	/**
	 * <p>Receives a test case from the server process.</p>
	 * <p>The lock taken by {@link #sendTestCaseDataRequest(String, String, SyncedAttributePair[])}
	 * is released when the {@link DOORSMessages.MsgType#MODULE_DATA_END}
	 * datagram or an empty module data datagram is read.</p>
	 * 
	 * @param timeout The maximum time to wait for the received test case.
	 * @param syncListEditorInput The current SyncList.
	 * @param hiddenDOORSRootIDPath The ID path of hidden DOORS root (output)
	 * @return The test case received OR <code>null</code> if no more test cases exist.
	 * @throws InvalidObjectException
	 * @throws InvalidNameException 
	 * @throws TimeoutException 
	 * @throws InvalidPackagePathException 
	 */
	public EDSTestCase receiveTestCase(int timeout, SyncListEditorInput syncListEditorInput, ByRef<String> hiddenDOORSRootIDPath) 
	throws InvalidObjectException, InvalidNameException, TimeoutException, InvalidPackagePathException {
		// Called repeatedly after sendTestCaseDataRequest, one test case per call, without taking
		// the lock itself.
		String answerStr = getReceivedData(timeout);
		if (answerStr.startsWith(DOORSMessages.MsgType.MODULE_DATA.strToSend())) {
			String subItemsStr = answerStr.substring(DOORSMessages.MsgType.MODULE_DATA.strToSend().length(), answerStr.length() - DOORSMessages.MESSAGE_END_SIGN.length + 1);
			// An empty module data payload ends the transfer just like MODULE_DATA_END and
			// releases the lock.
			if (subItemsStr.length() == 0) {
				unlock();
				return null;
			}
			EDSDOORSTestCase testCase = new EDSDOORSTestCase(syncListEditorInput);
			try {
				// hiddenDOORSRootIDPath is filled in by the parser as an output value.
				testCase.readFromString(subItemsStr, hiddenDOORSRootIDPath);
			}
			catch (InvalidNameException e) {
				
				if (Log.tracer(this).isError()) {
					Log.logger(this).error("InvalidNameException in datagram\n" + answerStr);
				}
				throw e; // RETHROW
			}
			finally {
				
				// Runs after every parsed datagram, whether parsing succeeded or threw.
				setupReceiveThread();
			}
			return testCase;
		}
		else if (answerStr.startsWith(DOORSMessages.MsgType.MODULE_DATA_END.strToSend())) {
			// No further test cases.
			unlock();
			return null;
		}
		else {
			throw new RuntimeException("Unexpected answer to module data request.\n'" + answerStr + "'");
		}
	}
	
	/**
	 * <p>Sends a test case synchronization request to the DOORS Server Process.</p>
	 * 
	 * @param timeout The maximum time to wait.
	 * @param masterTestCase The LOCAL TEST CASE to write or <code>null</code> for delete.
	 * @param testCaseSyncID
	 * @param tcs Test case state.
	 * @param tcsComment Test case state comment.
	 * @param syncOperation
	 * @param moduleID
	 * @param moduleOperation
	 * @param correctPath
	 * @return The answer of the DOORS Server Process to the synchronization request.
	 */
	public String sendSyncTestCaseRequest(int timeout, EDSTestCase masterTestCase, String hiddenDOORSRootNamePath, String hiddenDOORSRootIDPath,
			String testCaseSyncID, TestCaseState tcs, String tcsComment, 
			DOORSMessages.SyncOp syncOperation, String moduleID, DOORSMessages.ModOp moduleOperation, DOORSMessages.CorrectPath correctPath) {

		// A null test case is allowed only for DELETE. In that case the sync ID is sent instead of
		// a serialized test case.
		Assert.isTrue((masterTestCase != null) || (syncOperation == DOORSMessages.SyncOp.DELETE), ((masterTestCase == null) ? "<null>" : masterTestCase.getFullName()) + " " + DOORSMessages.SyncOp.DELETE.toString());
		
		tryLock();
		try {
			// Layout: prefix, module ID, ITEM_SEPARATOR, three single characters for module
			// operation, sync operation and path correction, then the payload.
			String request = DOORSMessages.MsgType.SYNC_MODULE_DATA.strToSend()
				+ moduleID + DOORSMessages.ITEM_SEPARATOR
				+ moduleOperation.toChar() + syncOperation.toChar() + correctPath.toChar() 
				+ ((masterTestCase == null) ? testCaseSyncID : masterTestCase.writeToString(tcs, tcsComment, hiddenDOORSRootNamePath, hiddenDOORSRootIDPath));
			sendRequest(request, true);
			
			String answerStr;
			try {
				answerStr = getReceivedData(timeout);
			} 
			catch (TimeoutException e) {
				throw new RuntimeException("Timeout error retreiving answer to sent test case\n\n"
					+ request, e);
			}
			if (answerStr.startsWith(DOORSMessages.MsgType.SYNCED_MODULE_DATA.strToSend())) {
				// Returns everything after the reply prefix, unparsed.
				return answerStr.substring(DOORSMessages.MsgType.SYNCED_MODULE_DATA.strToSend().length());
			}
			else {
				throw new RuntimeException("Unexpected answer to sync test case request.\n'" + answerStr + "'");
			}
		}
		finally {
			unlock();
		}
	}

	/**
	 * <p>Sends a single test case attribute synchronization request to the DOORS Server Process.</p>
	 * 
	 * @param timeout The maximum time to wait.
	 * @param doorsTestCaseSyncID
	 * @param moduleID
	 * @param moduleOperation
	 * @param attribNameValPair Attribute name/value pair to transmit.
	 * @return The answer of the DOORS Server Process to the synchronization request.
	 */
	public String sendSyncTestCaseAttributeRequest(int timeout, 
			String doorsTestCaseSyncID, String moduleID, 
			DOORSMessages.ModOp moduleOperation, EDSAttributeValue... attribNameValPair) {

		// At least one attribute must be given.
		Assert.isTrue(attribNameValPair.length > 0);
		
		tryLock();
		try {
			// Same layout as a test case sync, with the operation fixed to UPDATE_ATTRIBUTE and no
			// path correction. Each attribute datagram follows its own ITEM_SEPARATOR.
			String request = DOORSMessages.MsgType.SYNC_MODULE_DATA.strToSend() 
				+ moduleID + DOORSMessages.ITEM_SEPARATOR
				+ moduleOperation.toChar() + DOORSMessages.SyncOp.UPDATE_ATTRIBUTE.toChar() + DOORSMessages.CorrectPath.NO.toChar() // Attribute update.
				+ doorsTestCaseSyncID;
			for (EDSAttributeValue attrVal : attribNameValPair) {
				request += DOORSMessages.ITEM_SEPARATOR;
				request += attrVal.toDatagram();
			}
			sendRequest(request, true);
			
			String answerStr;
			try {
				answerStr = getReceivedData(timeout);
			} 
			catch (TimeoutException e) {
				throw new RuntimeException("Timeout error retreiving answer to sent test case\n\n"
					+ request, e);
			}
			if (answerStr.startsWith(DOORSMessages.MsgType.SYNCED_MODULE_DATA.strToSend())) {
				return answerStr.substring(DOORSMessages.MsgType.SYNCED_MODULE_DATA.strToSend().length());
			}
			else {
				throw new RuntimeException("Unexpected answer to sync test case request.\n'" + answerStr + "'");
			}
		}
		finally {
			unlock();
		}
	}

	/**
	 * <p>Sends an {@link DOORSMessages.MsgType#EXIT} request to the server process.</p>
	 */
	public void sendExit() {

		tryLock();
		try {
			String request = DOORSMessages.MsgType.EXIT.strToSend();
			// No answer is read for EXIT.
			sendRequest(request, false);
		}
		finally {
		
			unlock();
		}
	}
	
	@Override
	protected void expireActiveDoorsSession(boolean sendExitCommand) {
		
		// Expiry is delegated to the factory singleton, which also clears its active session.
		DOORSSessionFactory.INSTANCE.expireActiveDoorsSession(sendExitCommand);
	}


}
