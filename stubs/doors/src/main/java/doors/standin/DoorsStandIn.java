package doors.standin;

import de.ixvania.exam.doors.sessionManager.EDSSM_RMIInterface;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for DOORS and the session manager that starts it: a plain program, not DOORS. It opens
 * an RMI registry on the given port (default 49152), binds the session manager there, checks
 * logins against the users of its data file and serves each session with a server process (a
 * thread on a free loopback port) that speaks the synchronizer's protocol on that data.
 * <p>
 * Usage: java -jar doors-standin.jar &lt;data file&gt; [port]
 */
public class DoorsStandIn extends UnicastRemoteObject implements EDSSM_RMIInterface {

	private static final long serialVersionUID = 1L;

	public static final String BINDING_NAME = "EXAM_DOORS_SychronizerSessionManager";

	private final transient DoorsData data;
	private final transient KeyPair keyPair;
	private final transient Map<String, ServerProcess> sessions = new ConcurrentHashMap<>();

	DoorsStandIn(DoorsData data) throws Exception {
		this.data = data;
		final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
	}

	public static void main(String[] args) throws Exception {
		final int port = args.length > 1 ? Integer.parseInt(args[1]) : 49152;
		System.setProperty("java.rmi.server.hostname", "localhost");
		final DoorsStandIn sessionManager = new DoorsStandIn(new DoorsData(args[0]));
		final Registry registry = LocateRegistry.createRegistry(port);
		registry.rebind(BINDING_NAME, sessionManager);
		System.out.println("DOORS stand-in: session manager bound as " + BINDING_NAME + " on port " + port + ".");
	}

	@Override
	public PublicKey getPublicKey() {
		return keyPair.getPublic();
	}

	/** A wrong user or password is refused with a SecurityException, which reaches the client. */
	@Override
	public InetSocketAddress requestServer(String sessionID, String dxlScriptName, String userName, byte[] encPassword)
			throws RemoteException {
		System.out.println("requestServer: session " + sessionID + ", script " + dxlScriptName + ", user " + userName);
		final String password;
		try {
			final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
			password = encPassword.length == 0 ? "" : new String(cipher.doFinal(encPassword), StandardCharsets.UTF_8);
		} catch (final Exception e) {
			throw new RemoteException("Cannot decrypt the password.", e);
		}
		if (!password.equals(data.users.get(userName))) {
			throw new SecurityException("DOORS login refused for user '" + userName + "': wrong user name or password.");
		}
		try {
			final ServerProcess server = new ServerProcess(sessionID, data);
			sessions.put(sessionID, server);
			return new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getPort());
		} catch (final Exception e) {
			throw new RemoteException("Cannot start a DOORS server process.", e);
		}
	}

	@Override
	public boolean alive(String sessionID) {
		final ServerProcess server = sessions.get(sessionID);
		return server != null && server.isRunning();
	}
}
