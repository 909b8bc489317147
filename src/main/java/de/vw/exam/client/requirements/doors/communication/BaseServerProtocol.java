package de.vw.exam.client.requirements.doors.communication;

import de.vw.exam.client.utilities.util.log.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.BufferOverflowException;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Helper class for basic communication protocol with a server process.
 */
public abstract class BaseServerProtocol implements Runnable {
	/**
	 * Guards whole request/answer exchanges; tryLock() and lock() take it here, and the caller
	 * must call unlock() afterwards.
	 */
	private final Lock lock = new ReentrantLock();

	protected final String systemName;
	private final Timer idleTimer;
	private final int maxIdleTime;

    protected static final int RECEIVE_BUFFER_SIZE = 4096;
    
	private Thread receiveThread;
	private final CharBuffer receiveBuffer = CharBuffer.allocate(RECEIVE_BUFFER_SIZE);
	private Exception lastReceiveThreadException;
	private String lastAnswer;

    protected final Socket serverSocket;
    

    private OutputStreamWriter sendWriter;
    private InputStreamReader  receiveReader;

    /**
     * Scheduled by resetIdleTimer() and run on the timer thread, which takes neither the lock nor
     * this object's monitor.
     */
    protected class IdleTimoutTask extends TimerTask {

		private final String sessionName;

	    public IdleTimoutTask(String sessionName) {
			this.sessionName = sessionName;
		}

		@Override
		public void run() {
			if (Log.tracer(this).isDebug()) {
				Log.logger(this).debug("Closing communication to " + systemName + " Server " + sessionName + " due to idle timeout.");
			}

			expireActiveDoorsSession(true);
		}
		
	}


	private IdleTimoutTask currentIdleTask = null;

	/**
	 * Constructor.
	 * 
	 * @param doorsServerAddress Address of the DOORS server
	 * @param maxIdleTime Time in seconds until the session is expired if no
	 *                    data is exchanged. 
	 */
	public BaseServerProtocol(InetSocketAddress doorsServerAddress, int maxIdleTime) {
		this(doorsServerAddress, maxIdleTime, "DOORS");
	}
	

	/**
	 * Constructor.
	 * 
	 * @param doorsServerAddress Address of the DOORS server
	 * @param maxIdleTime Time in seconds until the session is expired if no
	 *                    data is exchanged.
	 * @param name for e.g. error messages and thread names 
	 */
	public BaseServerProtocol(InetSocketAddress doorsServerAddress, int maxIdleTime, String name) {
		systemName = name;

		// Converts seconds to milliseconds for Timer.schedule, e.g. 300 becomes 300000. A negative
		// delay makes schedule throw.
		this.maxIdleTime = maxIdleTime * 1000;
		try {
			serverSocket = new Socket();
			serverSocket.setKeepAlive(true);
			serverSocket.connect(doorsServerAddress);
		} catch (IOException e) {
			throw new RuntimeException("Error building up I/O connection to " + doorsServerAddress.getAddress() + ":" + doorsServerAddress.getPort() + ".", e);
		}

	    try {
			sendWriter = new OutputStreamWriter(serverSocket.getOutputStream(), Charset.forName(DOORSMessages.COMMON_CHARSET));
		} catch (IOException e) {
			throw new RuntimeException("I/O Error connecting to " + systemName + " Server Process's socket input.");
		}

	    try {
			receiveReader = new InputStreamReader(serverSocket.getInputStream(), Charset.forName(DOORSMessages.COMMON_CHARSET));
		} catch (IOException e) {
			throw new RuntimeException("I/O Error connecting to " + systemName + " Server Process's socket output.");
		}
		
		// Daemon thread, so a pending idle task does not keep the JVM running.
		idleTimer = new Timer(systemName + "ServerProcessIdleTimer", true);
		resetIdleTimer();
	}
	
	/**
	 * Fails at once instead of queueing behind a running request. On success the caller owns the
	 * lock and must unlock it.
	 */
	protected void tryLock() {
		if (!lock.tryLock()) {
			throw new RuntimeException(systemName + " Server is busy with previous request. Please wait and retry.");
		}
	}

	protected void lock() {
		lock.lock();
	}

	protected void unlock() {
		lock.unlock();
	}
	protected abstract void expireActiveDoorsSession(boolean timedOut);
	

	/**
	 * A TimerTask cannot be scheduled twice, so each reset cancels the old task, purges it from
	 * the queue and schedules a new one.
	 */
	private void resetIdleTimer() {
		if (currentIdleTask != null) {
			currentIdleTask.cancel();
		}
		idleTimer.purge();
		
		currentIdleTask = new IdleTimoutTask(serverSocket.getInetAddress().getHostAddress()); 

		idleTimer.schedule(currentIdleTask, maxIdleTime);
	}
	
	/** 
	 * Send protocol message to server process.
	 * 
	 * @param data
	 * @param answerExpected
	 */
	protected synchronized void sendRequest(String data, boolean answerExpected) {
		// The end sign is written after the payload so the server can tell where the message ends.
		// The session is expired before the failure is rethrown.
		try {
			sendWriter.write(data);
			sendWriter.write(DOORSMessages.MESSAGE_END_SIGN);
			sendWriter.flush();
		} catch (IOException e) {
			expireActiveDoorsSession(false);
			throw new RuntimeException("I/O-Error sending request to " + systemName + " Server Process.", e);
		}

		/* restart idle timeout of DOORS server process */
		resetIdleTimer();

		if (answerExpected) {
			setupReceiveThread();
		}
	}

	/**
	 * Clears the previous result before start, so getReceivedData never returns a stale answer.
	 */
	protected synchronized void setupReceiveThread() {
		lastAnswer = null;
		lastReceiveThreadException = null;
		receiveThread = new Thread(this, "receiveThread");
		receiveThread.start();
	}

	/**
	 * Get the answer from the DOORS server process.
	 * 
	 * @param timeOut
	 *            time in Milliseconds after which a TimeoutException shall be
	 *            thrown.
	 * @return The answer from the DOORS server process.
	 * @throws TimeoutException
	 */
	protected synchronized String getReceivedData(int timeOut) throws TimeoutException {
		if (receiveThread == null) {
			throw new RuntimeException("Trying to receive while no request sent to Server " + serverSocket.getRemoteSocketAddress().toString() + "." );
		}

		// Seeing the thread dead, whether through isAlive or join, makes its writes to lastAnswer
		// visible here. join(0) waits without limit.
		if (receiveThread.isAlive()) {
			try {
				receiveThread.join(timeOut);
			} catch (InterruptedException e) {
				throw new RuntimeException("Thread " + Thread.currentThread().getName() + " interrupted waiting for answer from " +  systemName + " Server at " + serverSocket.getRemoteSocketAddress().toString() + "."); 
			}

			// On timeout receiveThread stays set, so a later call waits on the same thread again.
			if (receiveThread.isAlive()) {
				receiveThread.interrupt();

				String ip = serverSocket.getRemoteSocketAddress().toString();

				expireActiveDoorsSession(false);
				throw new TimeoutException("Timeout receiving answer from " + systemName + " Server Process " + ip + ". Please check if timeout is sufficient and try again or restart application." );
			}
		}

		// Later calls need a new request before receiving again.
		receiveThread = null;

		/* restart idle timeout of DOORS server process */
		resetIdleTimer();


		if (lastReceiveThreadException != null) {
			String ip = serverSocket.getRemoteSocketAddress().toString();

			expireActiveDoorsSession(false);
			throw new RuntimeException("Error receiving data from " + systemName + " Server Process " + ip + ". Please try again.", lastReceiveThreadException);
		}
		
		if (lastAnswer == null || lastAnswer.length() == 0) {
			String ip = serverSocket.getRemoteSocketAddress().toString();

			expireActiveDoorsSession(false);
			throw new RuntimeException("No data received from " + systemName + " Server Process " + ip + ". Please try again or restart application.");
		} else {
			// run() only ends without an exception once the answer ends with the end sign.
			// Dropping it turns "X\r\r" into "X".
			lastAnswer = lastAnswer.substring(0, lastAnswer.length () - DOORSMessages.MESSAGE_END_SIGN.length);

			// The error text follows the "ERROR\n" prefix.
			if (lastAnswer.startsWith(DOORSMessages.MsgType.ERROR.strToSend())) {
				String la = lastAnswer;

				expireActiveDoorsSession(false);
				throw new RuntimeException(systemName + " Server Process returned an error:\n" + la.substring(DOORSMessages.MsgType.ERROR.strToSend().length()));

			} else {
				return lastAnswer;
			}
		}
	}

	/**
	 * The thread running the method Run() is to be started after sending a
	 * reqeust to the DOORS server proces. Until the answer is received in the
	 * requesting thread, Thread.isAlive() will return true and the receiving
	 * thread will block until Run() terminates with an answer received.
	 */
	@Override
	public void run() {
		receiveBuffer.clear();
	    // Sliding window holding the last characters read. It is compared with the end sign after
	    // each character.
	    char[] lastCharsReceived = new char[DOORSMessages.MESSAGE_END_SIGN.length]; 

	    try {
			lastAnswer = "";
			// Pre-filled with '_' so the window cannot match the end sign before that many real
			// characters arrive.
			Arrays.fill(lastCharsReceived, '_');

			int nextChar;
			char c;
			do {
				// On end of stream read() returns -1: the server process closed the connection
				// before the end sign, and no more characters can come.
				if ((nextChar = receiveReader.read()) < 0) {
					throw new EOFException("Connection closed before the end of the answer.");
				}

				c = (char)nextChar;

			    for (int i = (lastCharsReceived.length - 1); i > 0 ; i--) {
			    	lastCharsReceived[i - 1] = lastCharsReceived[i];
			    }
			    lastCharsReceived[lastCharsReceived.length - 1] = c;

			    // When 4096 characters are buffered, they are appended to lastAnswer and the
			    // buffer restarts with the current character.
			    try {
			    	receiveBuffer.put(c);
				} catch (BufferOverflowException e) {
					lastAnswer += receiveBuffer.flip().toString();
			    	
					receiveBuffer.clear();
					receiveBuffer.put(c);
				}
			} while (!Arrays.equals(lastCharsReceived, DOORSMessages.MESSAGE_END_SIGN));

		} catch (Exception e) {
			lastReceiveThreadException = e;
		} finally {
			// Runs on failure too, so lastAnswer keeps whatever was received.
			lastAnswer +=  receiveBuffer.flip().toString();
		}
	}


	/**
	 * Stops all underlying threads.
	 */
	public void end() {
		// Closing the socket first makes a blocked read fail. That ends a receive thread that
		// getReceivedData may be joining while it holds the monitor taken below.
		try {
			serverSocket.close();
		} catch (IOException e) {
			if (DOORSServerProtocol.LOGGER.isLoggable(Level.SEVERE)) {
				DOORSServerProtocol.LOGGER.severe("Could not close TCPIP socket for " + systemName + " Server Process.");
			}
		}

		synchronized (this) {
			idleTimer.cancel();

			if (receiveThread != null) {
				receiveThread.interrupt();
			}

			lastAnswer = null;
		}
	}
}
