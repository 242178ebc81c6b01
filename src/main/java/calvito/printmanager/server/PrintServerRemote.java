package calvito.printmanager.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The interface to the PrintServer.
 */
public interface PrintServerRemote extends Remote {
	
    /**
     * Invokes the command represented by <code>command</code>
     * on the server.
     *
     * @param command the command to execute 
     * @throws RemoteException if RMI fails
     * @return String
     */
    public String executeCommand(String command) throws RemoteException;

}
