/*
 * Command handler that ends the DOORS client session through the shared DOORSSessionFactory
 * instance each time the command runs.
 */
package de.vw.exam.client.requirements.doors.command;

import de.vw.exam.client.requirements.doors.communication.DOORSSessionFactory;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * The DOORS client logout command.
 * 
 */
public class Logout extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		// The handler hands back null because the command has no result value.
		DOORSSessionFactory.INSTANCE.logout();
		return null;
	}
}
