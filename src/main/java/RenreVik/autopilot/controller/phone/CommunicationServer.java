/*
 * Receives phone commands on a TCP port. run blocks forever on its caller's thread, accepting one
 * connection at a time and storing each trimmed line in a volatile field that another thread polls
 * through getCommand.
 */
package RenreVik.autopilot.controller.phone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves the phone: one phone after another connects to the port and sends a command word a line.
 * The latest word is kept for the PhoneController; a disconnect clears it.
 */
public class CommunicationServer {

    private final int port;
    /**
     * Volatile so the polling thread sees the server thread's latest write without locking.
     */
    private volatile String command;

    public CommunicationServer(int port) {
        this.port = port;
    }

    /**
     * @return the latest command word, or null when no phone has sent one since it connected
     */
    public String getCommand() {
        return command;
    }

    /**
     * Listens on the port for as long as the program runs.
     */
    public void run() {
        // With port 0 the system picks a free port. If binding fails, run returns through the
        // outer catch and getCommand stays null.
        try (ServerSocket serverSocket = new ServerSocket(port)) {
            while (true) {
                // The next phone is accepted only after this one closes; others wait in the
                // socket's backlog.
                try (Socket phone = serverSocket.accept();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(phone.getInputStream()))) {
                    System.out.println("Phone connected: " + phone.getRemoteSocketAddress());
                    String line;
                    while ((line = reader.readLine()) != null) {
                        command = line.trim();
                    }
                } catch (IOException e) {
                    System.out.println("Phone connection lost: " + e.getMessage());
                } finally {
                    // Runs on a clean end of stream and on errors alike, so a dropped phone never
                    // leaves its last command acting.
                    command = null;
                }
            }
        } catch (IOException e) {
            System.out.println("Can't serve the phone on port " + port + ": " + e.getMessage());
        }
    }
}
