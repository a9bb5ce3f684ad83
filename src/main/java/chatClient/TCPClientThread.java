package chatClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/** This class just handles the listening of this clients input stream.
 *  The main class or others will have to process listener events. **/
public class TCPClientThread extends Thread
{
	private TCPClient client 	= null;
	private Socket socket		= null;
	private DataInputStream streamIn = null;
	
	public TCPClientThread(TCPClient givenClient, Socket givenSocket)
	{
		client = givenClient;
	    socket = givenSocket;
	    // The stream is opened before start(), so run() reads from an open stream.
	    open();  
	    start();
	}
	
	/** Open the input stream. **/
	public void open()
	{
		try
	    {  
	    	streamIn = new DataInputStream(socket.getInputStream());
	    }
	    catch(IOException ioe)
	    {  
	    	System.out.println("Error while opening input stream. Error: \n" + ioe);
	    	client.stop();
	    }
	}
	
	/** Close the input stream. **/
	public void close()
	{
		try
	    {  
			if (streamIn != null) 
				streamIn.close();
	    }
	    catch(IOException ioe)
	    {  
	    	System.out.println("Error while closing input stream. Error: \n" + ioe);
	    	client.stop();
	    }
	}
	
	public void run()
	{
		while (true)
		{
			try
		    {  
		    	// Each readUTF blocks until one length-prefixed message arrives, and handle() runs
		    	// on this listener thread.
		    	client.handle(streamIn.readUTF());
		    }
		    catch(IOException ioe)
		    {
		    	System.out.println("Error while listening on input stream. Error: \n" + ioe);
		        // On a read failure client.stop() is called, which also stops this thread.
		        client.stop();
		    }
		}
	}
}
