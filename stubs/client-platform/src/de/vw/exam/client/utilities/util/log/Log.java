package de.vw.exam.client.utilities.util.log;

import java.util.Arrays;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Stand-in for the client platform's logging: info, warnings and errors go to the platform log of
 * the caller's bundle (which the launch echoes on the console with -consoleLog), debug messages to
 * the console only. Every level but debug is enabled.
 */
public final class Log {

	private Log() {
	}

	/** The owner is the logging object or its class. */
	public static Logger logger(Object owner) {
		return new Logger(owner instanceof Class ? (Class<?>) owner : owner.getClass());
	}

	public static Tracer tracer(Object owner) {
		return TRACER;
	}

	private static final Tracer TRACER = new Tracer();

	/** Tells which levels are enabled. */
	public static final class Tracer {

		public boolean isDebug() {
			return false;
		}

		public boolean isInfo() {
			return true;
		}

		public boolean isWarning() {
			return true;
		}

		public boolean isError() {
			return true;
		}
	}

	/** Writes the messages of one class. */
	public static final class Logger {

		private final Class<?> owner;

		Logger(Class<?> owner) {
			this.owner = owner;
		}

		public void debug(String message) {
			System.out.println("DEBUG " + owner.getSimpleName() + ": " + message);
		}

		public void info(String message) {
			log(IStatus.INFO, message, null);
		}

		public void warn(String message) {
			log(IStatus.WARNING, message, null);
		}

		public void error(String message) {
			log(IStatus.ERROR, message, null);
		}

		public void error(String message, Throwable t) {
			log(IStatus.ERROR, message, t);
		}

		/** The parts are joined to one message. */
		public void error(String[] messageParts) {
			log(IStatus.ERROR, String.join("", messageParts), null);
		}

		/** The details follow the message, each on a line of its own. */
		public void error(Throwable t, String message, Object... details) {
			final StringBuilder b = new StringBuilder(message);
			Arrays.stream(details).forEach(d -> b.append('\n').append(d));
			log(IStatus.ERROR, b.toString(), t);
		}

		private void log(int severity, String message, Throwable t) {
			final Bundle bundle = FrameworkUtil.getBundle(owner);
			final String pluginId = bundle == null ? owner.getName() : bundle.getSymbolicName();
			final IStatus status = new Status(severity, pluginId, message, t);
			if (bundle == null) {
				System.err.println(status);
			} else {
				ILog.of(bundle).log(status);
			}
		}
	}
}
