// Stand-in for the chat server that the client talks to; the real one is not part of this project.
// Start it with: java stubs/ChatServer.java
// It relays every message to all connected clients; a message containing "/exit" goes back to its
// sender alone, so only that client leaves.

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatServer
{
	private static final List<DataOutputStream> clients = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException
	{
		ServerSocket server = new ServerSocket(7896);
		System.out.println("Chat server listening on port 7896");
		while (true)
		{
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	/** Reads the messages of one client until its connection ends. **/
	private static void serve(Socket socket)
	{
		DataOutputStream out = null;
		try (socket)
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			clients.add(out);
			while (true)
			{
				String message = in.readUTF();
				if (message.contains("/exit"))
					send(out, message);
				else
					for (DataOutputStream client : clients)
						send(client, message);
			}
		}
		catch (IOException ioe)
		{
			// The connection ended: drop this client, the others go on.
		}
		clients.remove(out);
	}

	/** Writes one message; writes to the same client don't interleave. **/
	private static void send(DataOutputStream out, String message)
	{
		synchronized (out)
		{
			try
			{
				out.writeUTF(message);
				out.flush();
			}
			catch (IOException ioe)
			{
				clients.remove(out);
			}
		}
	}
}
