package de.vw.exam.shared.ws1.types;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Stand-in for the result of a finished server-side job: the transfer objects it produced.
 */
public class CTOJobResultTO extends MinimalEObjectImpl.Container {

	private final EList<EObject> jobResults = new BasicEList<>();

	public EList<EObject> getJobResults() {
		return jobResults;
	}
}
