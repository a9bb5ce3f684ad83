package chatClient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Scanner;

/** This TCPClient will start a new thread which continuously listens to
 *  the servers responds.
 * **/
public class TCPClient implements Runnable
{	
	private Socket socket				= null;
    private Thread thread 				= null;
    private TCPClientThread client 		= null;
    private DataInputStream streamIn 	= null;
    private DataOutputStream  streamOut = null;
    private String nickname 			= "";
	
	public TCPClient(String serverName, int serverPort, String _nickname)
	{
		System.out.println("Trying to establish connection to server " + serverName + " on port " 
				+ serverPort + ".");
	    
		System.out.println("Please wait ...");
	    try
	    {  
	    	socket = new Socket(serverName, serverPort);
	    	nickname = _nickname;
	    	System.out.println("Perfect, connection to server " + serverName + " properly established!\n");  
	    	start();
	    }
	    catch(UnknownHostException uhe)
	    {  
	    	System.out.println("Host " + serverName + "is unknown, maybe wrong IP entered? Error: \n" 
	    			+ uhe.getMessage());    
	    }
	    catch(IOException ioe)
	    {  
	    	System.out.println("Input/Output exception: \n" + ioe.getMessage());
	    }
	}
	
	/** Called inside the constructor of this class.
	 *  Handles the streams for transmitting messages.
	 *  Initializes the threads. **/
	public void start() throws IOException
	{
		// The console is wrapped here, not the socket. Server messages are read only by
		// TCPClientThread.
		streamIn = new DataInputStream(System.in);
		streamOut = new DataOutputStream(socket.getOutputStream());

	    // The guard makes sure the listener and sender threads are created only once per client.
	    if (thread == null)
	    {
	    	// The listener starts reading from the socket as soon as it is constructed, before the
	    	// join message is sent.
	    	client = new TCPClientThread(this, socket);
	    	thread = new Thread(this);
	        // writeUTF adds a two-byte length prefix, so the server has to read this with readUTF.
	        streamOut.writeUTF(nickname + " joined the chat!");
	        streamOut.flush();
	        thread.start();
	    }
	}
	
	/** This function is called by using thread.start() inline the start() function
	 *  of this class.
	 *  Reads lines from the console and sends them to the server. **/
	public void run()
	{
		// This loop keeps sending console lines until stop() sets thread to null.
		while (thread != null)
		{	
			try
	         { 	String line = streamIn.readLine();
	         	// The console input has ended, so there is nothing more to send.
	         	if (line == null)
	         		stop();
	         	else
	         	{
	         		streamOut.writeUTF(nickname + ": " + line);
	         		streamOut.flush();
	         	}
	         }
	         catch(IOException ioe)
	         {  
	        	System.out.println("Error while sending message: " + ioe.getMessage());
	            stop();
	         }
		}
	}

	/** Processes the server responds. **/
	public void handle(String message)
	{
		// Any message that contains "/exit" anywhere shuts the client down. stop() also ends the
		// listener thread that runs this, so the message itself is not printed.
		if (message.contains("/exit"))
	    {
	    	System.out.println("You decided to leave the chat server, thank you for visiting us.");
	        System.out.println("Press return to exit ...");
	        stop();
	    }  
		
		System.out.println(message + "\n");
	}
	
	/** Called by many functions of this and its thread class.
	 *  Simply handles the processing of closing this tcp client safely. **/
	public void stop()
	{
		// The sender thread is cleared before the streams close, so the run loop ends.
		if (thread != null)
	        {  
	    	 	// Stopping the sender from itself would throw before the streams are closed.
	    	 	if (thread != Thread.currentThread())
	    	 		thread.stop();  
	            thread = null;
	        }
	        try
	        {  
	            if (streamIn != null)  
	            	streamIn.close();
	            if (streamOut != null)
	            	streamOut.close();
	            if (socket != null)
	            	socket.close();
	        }
	        catch(IOException ioe)
	        {
	        	System.out.println("Error while closing data streams and server socket. Error: \n" + ioe.getMessage());
	        }
	        // The listener is closed even if closing the streams above failed.
	        client.close();
	        client.stop();
	}
	
	/** Used initially in order to start the tcp client for this server. **/
	public static void main(String[] args) 
	{
		// The port is fixed, so the server must listen on 7896.
		int serverPort = 7896;
		
		Scanner sc = new Scanner(System.in);
		
		System.out.println("Welcome to CommandLineChat 0.1 alpha");
		System.out.println("====================================\n");
		
		System.out.print("Enter server IP: ");
		String serverName = sc.nextLine();
		System.out.print("Choose your nickname: ");
		String nickName = sc.nextLine();
		
		// The constructor connects and starts both threads. The program keeps running after main
		// returns.
		new TCPClient(serverName, serverPort, nickName);
	}
}
