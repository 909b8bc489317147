package doors.standin;

import de.vw.exam.client.utilities.util.util.TextUtil;
import doors.standin.DoorsData.DoorsObject;
import doors.standin.DoorsData.Item;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Part of the DOORS stand-in: the server process of one session. It accepts one connection on a
 * free loopback port and answers the synchronizer's requests on the shared data until EXIT or the
 * end of the connection. A message ends with two carriage returns; items of a message are separated
 * by newlines, objects by a carriage return; newline, carriage return and backslash in values are
 * escaped with a backslash.
 */
class ServerProcess implements Runnable {

	static final char[][] ESCAPES = { { '\\', '\\' }, { '\n', 'n' }, { '\r', 'r' } };
	private static final String ITEM = "\n";
	private static final String OBJECT = "\r";
	private static final String END = "\r\r";

	private final String sessionID;
	private final DoorsData data;
	private final ServerSocket serverSocket;
	private volatile boolean running = true;
	private Writer out;

	ServerProcess(String sessionID, DoorsData data) throws IOException {
		this.sessionID = sessionID;
		this.data = data;
		serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final Thread thread = new Thread(this, "DOORS server process " + sessionID);
		thread.setDaemon(true);
		thread.start();
	}

	int getPort() {
		return serverSocket.getLocalPort();
	}

	boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		try (ServerSocket listener = serverSocket; Socket socket = listener.accept()) {
			final Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			for (String request = read(in); request != null; request = read(in)) {
				System.out.println("session " + sessionID + ": " + request.replace("\n", "\\n").replace("\r", "\\r"));
				final int nameEnd = request.indexOf(ITEM);
				final String type = nameEnd < 0 ? request : request.substring(0, nameEnd);
				final String body = nameEnd < 0 ? "" : request.substring(nameEnd + 1);
				if (type.equals("EXIT")) {
					break;
				}
				synchronized (data) {
					try {
						answer(type, body);
					} catch (final RuntimeException e) {
						send("ERROR" + ITEM + e.getMessage());
					}
				}
				out.flush();
			}
		} catch (final IOException e) {
			System.out.println("session " + sessionID + ": " + e);
		} finally {
			running = false;
			System.out.println("session " + sessionID + " ended.");
		}
	}

	/**
	 * The next message without its end sign; null at the end of the stream. A message that itself
	 * ends with a carriage return (a module data request without attributes) leaves one behind the
	 * end sign, so carriage returns before a message are skipped.
	 */
	private static String read(Reader in) throws IOException {
		final StringBuilder b = new StringBuilder();
		for (int c = in.read(); c >= 0; c = in.read()) {
			if (b.length() == 0 && c == '\r') {
				continue;
			}
			b.append((char) c);
			if (b.length() >= END.length() && b.lastIndexOf(END) == b.length() - END.length()) {
				return b.substring(0, b.length() - END.length());
			}
		}
		return null;
	}

	private void send(String message) throws IOException {
		out.write(message);
		out.write(END);
	}

	private void answer(String type, String body) throws IOException {
		switch (type) {
		case "GET_SUPPORTED_FEATURES":
			// a mode the client does not know allows either mode
			send("SUPPORTED_FEATURES" + ITEM + data.compatibilityId + ITEM + (data.masterMode.isEmpty() ? "EITHER" : data.masterMode));
			break;
		case "GET_FOLDER_SUBITEMS":
			send("FOLDER_SUBITEMS" + ITEM + items(body.isEmpty() ? List.of(data.database) : item(body).children));
			break;
		case "GET_MODULE_VIEWS":
			send("MODULE_VIEWS" + ITEM + items(item(body).children));
			break;
		case "GET_MODULE_DATA":
			sendModuleData(body);
			break;
		case "SET_MODULE_DATA":
			send("MODULE_DATA_SET" + ITEM + setModuleData(body));
			break;
		default:
			send("ERROR" + ITEM + "Unknown request " + type);
		}
	}

	/** A request that the data cannot answer is answered with ERROR and its message. */
	private Item item(String id) {
		final Item item = data.items.get(id);
		if (item == null) {
			throw new IllegalArgumentException("No DOORS item with ID " + id);
		}
		return item;
	}

	private static String items(List<Item> items) {
		return items.stream().map(i -> i.type + ITEM + i.id + ITEM + i.name).collect(Collectors.joining(OBJECT));
	}

	/** Module id [newline view name], link module, then attribute name and transfer mode pairs. */
	private void sendModuleData(String body) throws IOException {
		final String[] parts = body.split(OBJECT, -1);
		final String[] moduleAndView = parts[0].split(ITEM);
		final Item module = item(moduleAndView[0]);
		final Set<String> shown = moduleAndView.length > 1 ? module.children.stream()
				.filter(v -> v.name.equals(moduleAndView[1])).findFirst().map(v -> v.shownSyncIds).orElse(null) : null;
		final String[] attributes = parts.length > 2 && !parts[2].isEmpty() ? parts[2].split(ITEM, -1) : new String[0];
		for (final DoorsObject o : module.objects) {
			if (shown != null && !shown.contains(o.syncId)) {
				continue;
			}
			final StringBuilder b = new StringBuilder("MODULE_DATA").append(ITEM);
			for (final String field : Arrays.asList(o.syncId, escape(o.name), o.state, escape(o.comment),
					escape(o.functionalRequirement), escape(o.namePath), o.idPath, o.lastChange)) {
				b.append(field).append(ITEM);
			}
			for (int i = 0; i + 1 < attributes.length; i += 2) {
				final String value = o.attributes.get(attributes[i]);
				b.append(attributes[i]).append(ITEM).append(attributes[i + 1]).append(value == null ? "" : escape(value)).append(ITEM);
			}
			send(b.toString());
		}
		send("MODULE_DATA_END" + ITEM);
	}

	/**
	 * Module id, newline, the module, sync and path operation characters, then the sync id
	 * (delete), the sync id and attribute datagrams (attribute update) or the test case (create,
	 * update): sync id, name, state, comment, link module, requirement mode and requirement, name
	 * path, id path, change date, attribute datagrams. Answers with the sync id.
	 */
	private String setModuleData(String body) throws IOException {
		final int moduleEnd = body.indexOf(ITEM);
		final Item module = item(body.substring(0, moduleEnd));
		final char syncOp = body.charAt(moduleEnd + 2);
		final boolean correctPath = body.charAt(moduleEnd + 3) == 'y';
		final String[] tokens = body.substring(moduleEnd + 4).split(ITEM, -1);
		final String syncId = tokens[0];
		final DoorsObject existing = module.objects.stream().filter(o -> o.syncId.equals(syncId)).findFirst().orElse(null);
		if (syncOp == 'X') {
			module.objects.remove(existing);
			return syncId;
		}
		final DoorsObject o = existing == null ? new DoorsObject() : existing;
		if (syncOp == 'a') {
			for (int i = 1; i + 1 < tokens.length; i += 2) {
				final String value = unescape(tokens[i + 1].substring(1));
				if (tokens[i].equals("testCaseState")) {
					o.state = value;
				} else if (tokens[i].equals("testCaseStateComment")) {
					o.comment = value;
				} else {
					o.attributes.put(tokens[i], value);
				}
			}
			return syncId;
		}
		o.syncId = syncId;
		o.name = unescape(tokens[1]);
		o.state = tokens[2];
		o.comment = unescape(tokens[3]);
		final String requirement = unescape(tokens[5].substring(1));
		o.functionalRequirement = tokens[5].charAt(0) == 'a' && o.functionalRequirement != null
				? addLines(o.functionalRequirement, requirement) : requirement;
		if (existing == null || correctPath) {
			o.namePath = unescape(tokens[6]);
			o.idPath = tokens[7];
		}
		o.lastChange = tokens[8];
		for (int i = 9; i + 1 < tokens.length; i += 2) {
			o.attributes.put(tokens[i], unescape(tokens[i + 1].substring(1)));
		}
		if (existing == null) {
			module.objects.add(o);
		}
		return syncId;
	}

	private static String addLines(String lines, String added) {
		final Set<String> all = new LinkedHashSet<>(Arrays.asList(lines.split("\n")));
		all.addAll(Arrays.asList(added.split("\n")));
		return all.stream().filter(l -> !l.isEmpty()).collect(Collectors.joining("\n"));
	}

	private static String escape(String s) {
		return s == null ? "" : TextUtil.escapeString(s, ESCAPES);
	}

	private static String unescape(String s) {
		return TextUtil.unescapeString(s, ESCAPES);
	}
}
