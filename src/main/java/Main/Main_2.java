/*
 * Starts the program: creates the JWS initializer, then builds the main frame later on the Swing
 * event dispatch thread.
 */
package Main;

import UI.MainFrame;

import ch.renrinia.JWS.JWSInitializer;

import javax.swing.SwingUtilities;

public final class Main_2 {

    public static void main(final String[] args) {

        new JWSInitializer();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new MainFrame();
            }
        });
    }
}
