package de.vw.exam.client.common.adapter;

import de.vw.exam.shared.ws1.base.ElementTO;

/**
 * Stand-in for the client platform's adapter type: gives the server element behind a client
 * object.
 */
public interface IElementTOAdapter {

	/** Null when the object stands for no server element. */
	ElementTO adapt(Object element);
}
