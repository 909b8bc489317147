package de.vw.exam.client.rpc.api;

import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.base.ElementTO;
import de.vw.exam.shared.ws1.base.PackageTO;
import de.vw.exam.shared.ws1.types.FullnameTO;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the server's modeler service.
 */
public interface ModelerService {

	FullnameTO getFullname(PackageTO element) throws RemoteException, ExamException;

	/** The children of a package, or the top-level elements for null. */
	List<ElementTO> getChildren(PackageTO parent) throws RemoteException, ExamException;
}
