/*
 * Stand-in for the car's head unit (the navigator) on the phone's Wi-Fi, test class path only. The
 * phone's WifiRemoteService is the TCP server; this is its client on 127.0.0.1:1223 (it skips the
 * multicast discovery, since the phone announces no loopback address). It connects as soon as the
 * phone listens, sends the heartbeat <kml><H></H></kml> at once and every 2 s while its heartbeat is
 * on, and reads the <kml> documents the phone writes back to back: it keeps every one that is not a
 * heartbeat (P = destination "lon,lat,1", L = map centre "lon,lat,scale").
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class HeadUnitStub {

	public static final int PORT = 1223;
	static final String HEARTBEAT = "<kml><H></H></kml>";

	private final List<String> commands = new ArrayList<String>();
	private volatile boolean heartbeat = true;
	private volatile boolean connected;
	private volatile boolean closed;
	private volatile Socket socket;

	/** Starts connecting to the phone, retrying every 200 ms until it listens. */
	public static HeadUnitStub start() {
		final HeadUnitStub unit = new HeadUnitStub();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				unit.run();
			}
		}, "head unit");
		thread.setDaemon(true);
		thread.start();
		return unit;
	}

	private void run() {
		while (socket == null && !closed) {
			try {
				socket = new Socket(InetAddress.getLoopbackAddress(), PORT);
			} catch (IOException e) {
				pause(200);
			}
		}
		if (socket == null) {
			return;
		}
		try {
			final Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			Thread beats = new Thread(new Runnable() {
				public void run() {
					try {
						while (!closed) {
							if (heartbeat) {
								out.write(HEARTBEAT);
								out.flush();
							}
							pause(2000);
						}
					} catch (IOException e) {
						// the phone closed the link
					}
				}
			}, "head unit heartbeat");
			beats.setDaemon(true);
			connected = true;
			beats.start();
			Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
			StringBuilder text = new StringBuilder();
			char[] buf = new char[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				text.append(buf, 0, n);
				for (int end; (end = text.indexOf("</kml>")) >= 0;) {
					String doc = text.substring(0, end + 6).trim();
					text.delete(0, end + 6);
					if (!doc.equals(HEARTBEAT)) {
						synchronized (commands) {
							commands.add(doc);
						}
					}
				}
			}
		} catch (IOException e) {
			// the phone closed the link
		}
		close();
	}

	/** Whether the phone has accepted the connection (and not yet dropped it). */
	public boolean connected() {
		return connected && !closed;
	}

	/** Whether the link is over: the phone closed it, or close() was called. */
	public boolean closed() {
		return closed;
	}

	/** Stops (false) or resumes the heartbeat, as a head unit that hangs would. */
	public void heartbeat(boolean on) {
		heartbeat = on;
	}

	/** The documents received from the phone other than heartbeats, in order. */
	public List<String> commands() {
		synchronized (commands) {
			return new ArrayList<String>(commands);
		}
	}

	public void close() {
		closed = true;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
