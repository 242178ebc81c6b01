package de.calvito.printmanager.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Helps setting up the RMI registry the PrintServer binds to.
 */
public final class RegistryUtil {

	/**
	 * Tells whether the given port is already taken on this machine.
	 * 
	 * @param port
	 *            the port to check
	 * @return true if the port cannot be opened
	 */
	public static final boolean isPortInUse(final int port) {
		try {
			ServerSocket socket = new ServerSocket(port);
			socket.close();
			return false;
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Creates an RMI registry on the given port.
	 * 
	 * @param port
	 *            the port the registry listens on
	 * @return the new registry
	 * @throws RemoteException
	 *             if the registry could not be created
	 */
	public static final Registry createRegistry(final int port) throws RemoteException {
		return LocateRegistry.createRegistry(port);
	}
}
