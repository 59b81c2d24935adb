package UI;

import UI.Menu.MainMenu;
import UI.Table.FileTable;
import UI.Tree.DirectoryTree;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * The main frame of this application.
 *
 */
public final class MainFrame extends javax.swing.JFrame {

    // Variables for the GUI
    private javax.swing.JSplitPane Splitter;
    private javax.swing.JScrollPane TreeScroller;
    private javax.swing.JScrollPane TableScroller;
    private DirectoryTree directoryTree;
    private FileTable fileTable;
    // Some constants to define the minimum size of the main window
    private static final int MINWIDTH = 800;
    /**
     * Also used as the initial size.
     */
    private static final int MINHEIGHT = 400;

    /**
     * This private class is used to overide some methods of the
     * WindowListener interface before closing the frame.
     */
    private class MainFrameWinEvt implements java.awt.event.WindowListener {

	@Override
	public void windowOpened(java.awt.event.WindowEvent e) {
	}

	// When the user tries to close the frame, ask again if he really
	// wants to quit.
	@Override
	public void windowClosing(java.awt.event.WindowEvent e) {
	    // Answering No or closing the dialog leaves the application running.
	    int retval = JOptionPane.showConfirmDialog(MainFrame.this,
		    "Do you really want to quit?", "Question",
		    JOptionPane.YES_NO_OPTION);
	    if (retval == JOptionPane.YES_OPTION) {
		// Tree settings are saved only on this confirmed quit.
		directoryTree.saveSettings();
		MainFrame.this.setVisible(false);
		MainFrame.this.dispose();
		System.exit(0);
	    }
	}

	@Override
	public void windowClosed(java.awt.event.WindowEvent e) {
	}

	@Override
	public void windowIconified(java.awt.event.WindowEvent e) {
	}

	@Override
	public void windowDeiconified(java.awt.event.WindowEvent e) {
	}

	@Override
	public void windowActivated(java.awt.event.WindowEvent e) {
	}

	@Override
	public void windowDeactivated(java.awt.event.WindowEvent e) {
	}
    }

    /**
     * Constructor method for the MainFrame. It adds some parameters to the
     * frame and shows it as a GUI.
     */
    public MainFrame() {
	init_stuff();
    }

    public DirectoryTree getDirectoryTree() {
	return directoryTree;
    }

    public FileTable getFileTable() {
	return fileTable;
    }

    private void init_stuff() {

	// Set values to the frame (title, defaults, size).
	setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
	addWindowListener(new MainFrameWinEvt());
	setDefaultLookAndFeelDecorated(false);
	setTitle("JWebStorage");
	setMinimumSize(new java.awt.Dimension(MINWIDTH, MINHEIGHT));
	setSize(new java.awt.Dimension(MINWIDTH, MINHEIGHT));
	setLocationByPlatform(true);

	// Created before the table and tree, which both receive it; see ActionHolder.
	ActionHolder actionHolder = new ActionHolder(this);

	// Create all the components for GUI
	fileTable = new FileTable(actionHolder);
	TableScroller = new javax.swing.JScrollPane(fileTable);
	directoryTree = new DirectoryTree("Servers", actionHolder);
	TreeScroller = new javax.swing.JScrollPane(directoryTree);
	Splitter = new javax.swing.JSplitPane(
		javax.swing.JSplitPane.HORIZONTAL_SPLIT, TreeScroller,
		TableScroller);
	// Initial tree pane width in pixels.
	Splitter.setDividerLocation(266);
	getContentPane().add(Splitter);
	setJMenuBar(new MainMenu(actionHolder));
	// The icon must be on the classpath: a null URL makes the ImageIcon constructor throw.
	setIconImage(new ImageIcon(MainFrame.class.getResource(
		"/images/jwebstorage.jpg")).getImage());
	pack();
	setVisible(true);
	
    }
	
}
