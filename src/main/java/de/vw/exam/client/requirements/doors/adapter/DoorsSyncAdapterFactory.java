package de.vw.exam.client.requirements.doors.adapter;

import de.vw.exam.client.common.adapter.IElementTOAdapter;
import de.vw.exam.client.requirements.doors.datamodel.TestCasePair;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Factory of adapter objects, which adapt client-side informations of ElementTO objects from the DOORS synchronizer plugin to their EXAM servitor-.dto-
 * representation.
 *
 */
public class DoorsSyncAdapterFactory implements IAdapterFactory {

	/** Singleton 'TestCasePairAdapter', which converts DOORS synchronizer specific wrapper objects to their ElementTO representation. */
	private TestCasePairAdapter testCasePairAdapter;

	/** Default-constructor for the 'DoorsSyncAdapterFatory'. */
	public DoorsSyncAdapterFactory() {
		// One adapter instance serves every request; it has no fields, so sharing it across
		// elements is fine.
		testCasePairAdapter = new TestCasePairAdapter();
	}

	/** Default-method, which deliveres an instance of an adapter for a given object. */
	@Override
	public Object getAdapter(final Object adaptableObject, final Class adapterType) {
		// A TestCasePair gets the adapter only for a type that the adapter implements; every other
		// request gets null.
		if (adaptableObject instanceof TestCasePair && adapterType.isInstance(testCasePairAdapter)) {
			return testCasePairAdapter;
		}// if
		return null;
	}// getAdapter

	/** Returns the list of adaptable interfaces. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Class[] getAdapterList() {
		return new Class[] { IElementTOAdapter.class, IWorkbenchAdapter.class };
	}// getAdapterList
}
