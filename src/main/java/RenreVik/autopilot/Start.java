package RenreVik.autopilot;

import RenreVik.autopilot.UI.Gui;
import RenreVik.autopilot.controller.phone.CommunicationServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import p_en_o_cw_2016.Autopilot;
import p_en_o_cw_2016.AutopilotFactory;
import p_en_o_cw_2016.Drone;
import p_en_o_cw_2016.wireprotocol.TestbedStub;

public class Start {

    /**
     * Static so the anonymous thread can reassign it on every attempt, which a captured local
     * could not, and the finally block can close it.
     */
    static Socket socket;
    static Gui gui;
    static AutoPilot autoPilot;


    public static void main(String[] args) {
        CommunicationServer server = new CommunicationServer(9898);

        Thread clientAutopilot = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        socket = new Socket("127.0.0.1", 8000);
                        {
                            /*
                             * Om de autopiloot in het Testbed te starten:
                             */
                            TestbedStub.run(new DataInputStream(new BufferedInputStream(socket.getInputStream())),
                                    new DataOutputStream(new BufferedOutputStream(socket.getOutputStream())), new AutopilotFactory() {
                                        @Override
                                        public Autopilot create(Drone drone) {
                                            // The Gui constructor calls autoPilot.setGui, so the
                                            // autopilot has its window before timeHasPassed runs.
                                            AutoPilot autoPilot = new AutoPilot(drone, server);
                                            gui = new Gui(autoPilot);
                                            autoPilot.timeHasPassed();

                                            return autoPilot;
                                        }
                                    });
                        }
                    } catch (SocketException e) {
                        System.out.println("Can't find server simulation : retry");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Closes the socket, also when the session ended in an error.
                            if (socket != null) {
                                socket.close();
                            }
                            // The pause also follows a normal session end, so attempts come at
                            // most every two seconds; an interrupt is only printed and the loop
                            // goes on.
                            Thread.sleep(2000);
                        } catch (InterruptedException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        Thread serverApp = new Thread(new Runnable() {
            @Override
            public void run() {
                server.run();
            }
        });


        clientAutopilot.start();
        serverApp.start();
    }
}
