/*
 * Tests the chat client by standing in for both of its partners. A local server socket on a free
 * port accepts the client's connection and exchanges writeUTF/readUTF strings with it. System.in
 * is swapped for a pipe that the test writes typed lines into, and System.out for a buffer that it
 * searches. setUp must install these before any client is built, and tearDown restores them.
 */
package chatClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The test plays the chat server and the user typing at the console. **/
public class TCPClientTest
{
	private final InputStream consoleIn = System.in;
	private final PrintStream consoleOut = System.out;
	/**
	 * Collects everything the client prints, so assertions can search it as one string.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PipedOutputStream typed;
	private ServerSocket server;
	private Socket connection;
	private DataInputStream fromClient;
	private DataOutputStream toClient;

	@Before
	public void setUp() throws IOException
	{
		typed = new PipedOutputStream();
		// start() wraps System.in, so the pipe is in place before the client is made.
		System.setIn(new PipedInputStream(typed));
		// Autoflush pushes each println into the buffer at once.
		System.setOut(new PrintStream(printed, true));
		// Port 0 lets the system pick a free port, which the tests read back with getLocalPort.
		server = new ServerSocket(0);
	}

	@After
	public void tearDown() throws IOException
	{
		// Closing the connection makes a client still running stop itself.
		if (connection != null)
			connection.close();
		server.close();
		System.setIn(consoleIn);
		System.setOut(consoleOut);
	}

	private void connectBob() throws IOException
	{
		new TCPClient("localhost", server.getLocalPort(), "bob");
		connection = server.accept();
		// With this timeout, a readUTF that never gets data fails the test after 5 seconds instead
		// of hanging.
		connection.setSoTimeout(5000);
		fromClient = new DataInputStream(connection.getInputStream());
		toClient = new DataOutputStream(connection.getOutputStream());
	}

	private void waitForPrinted(String text) throws InterruptedException
	{
		// Polls up to 100 times, 50 ms apart, so it gives up after about 5 seconds, because the
		// client prints some time after the test writes.
		for (int i = 0; i < 100 && !printed.toString().contains(text); i++)
			Thread.sleep(50);
		assertTrue("expected \"" + text + "\" in:\n" + printed, printed.toString().contains(text));
	}

	@Test
	public void joinsAndSendsTypedLines() throws IOException
	{
		connectBob();
		assertEquals("bob joined the chat!", fromClient.readUTF());
		typed.write("hello\n".getBytes());
		typed.flush();
		assertEquals("bob: hello", fromClient.readUTF());
		// When the console input ends, the client closes its connection.
		typed.close();
		// An EOFException shows the client closed the stream cleanly.
		assertThrows(EOFException.class, fromClient::readUTF);
	}

	@Test
	public void printsMessagesFromTheServer() throws Exception
	{
		connectBob();
		toClient.writeUTF("alice: hi");
		waitForPrinted("alice: hi");
	}

	@Test
	public void exitFromTheServerSaysGoodbyeAndCloses() throws Exception
	{
		connectBob();
		assertEquals("bob joined the chat!", fromClient.readUTF());
		toClient.writeUTF("bob: /exit");
		waitForPrinted("You decided to leave the chat server, thank you for visiting us.");
		assertThrows(EOFException.class, fromClient::readUTF);
	}

	@Test
	public void errorsArePrinted() throws Exception
	{
		connectBob();
		connection.close();
		waitForPrinted("Error while listening on input stream");

		// The reserved .invalid domain never resolves, so the host lookup fails.
		new TCPClient("nohost.invalid", server.getLocalPort(), "bob");
		assertTrue(printed.toString().contains("is unknown"));

		int port = server.getLocalPort();
		// With the listener closed, connecting to its old port is refused.
		server.close();
		new TCPClient("localhost", port, "bob");
		assertTrue(printed.toString().contains("Input/Output exception"));
	}
}
