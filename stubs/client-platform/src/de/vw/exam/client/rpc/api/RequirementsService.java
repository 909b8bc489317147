package de.vw.exam.client.rpc.api;

import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.requirements.RQAttributePairTO;
import de.vw.exam.shared.ws1.requirements.RQExamTestCaseBiSyncAttributesTO;
import de.vw.exam.shared.ws1.requirements.RQExamTestCaseTO;
import de.vw.exam.shared.ws1.types.StatusTO;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the server's requirements synchronization service. The read calls start a server
 * job and return its id; its result is a CTOJobResultTO of RQExamTestCaseTO.
 */
public interface RequirementsService {

	String getSyncPackageUUIDFullName(String packageId) throws RemoteException, ExamException;

	int readTestCases(String packageId, List<RQAttributePairTO> attributePairs) throws RemoteException, ExamException;

	int readTestCasesByUuid(String packageId, List<String> syncIds, List<RQAttributePairTO> attributePairs)
			throws RemoteException, ExamException;

	List<StatusTO> synchronize(String startPackage, List<RQExamTestCaseTO> testCases, List<String> deletedSyncIds,
			boolean considerPath) throws RemoteException, ExamException;

	List<StatusTO> synchronizeBiDiAttributes(String startPackage, List<RQExamTestCaseBiSyncAttributesTO> attributes)
			throws RemoteException, ExamException;
}
