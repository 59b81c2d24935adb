/*
 * Declares the operations a storage back end offers the client: connecting with a password,
 * walking and editing a directory tree addressed by integer ids, and moving files in and out. The
 * tree client calls doConnect before getRootID and starts every directory walk from that root id.
 * makeDirectory and uploadFile return the ids of new entries, and every failure is reported as
 * JWSException.
 */
package ch.renrinia.JWS;

import ch.renrinia.JWS.Exception.JWSException;

import java.io.File;
import java.util.LinkedList;

/**
 * Defines the common functions of JWebStorage implementations.
 */
public interface JWebStorageInterface {

    //
    // Connect and disconnect
    //
    public void doConnect(char[] password) throws JWSException;

    public void doDisconnect() throws JWSException;

    /**
     * Does not throw, so callers can check the state before connecting; the tree node uses it to
     * avoid connecting twice.
     */
    public boolean isConnected();

    public int getRootID() throws JWSException;

    //
    // Directory operations:
    //
    public int makeDirectory(int directory_id, String dirname) throws JWSException;

    public void renameDirectory(int directory_id, String dirname) throws JWSException;

    public void deleteDirectory(int directory_id) throws JWSException;

    public JWSDirectoryInfo getDirectoryInformation(int directory_id) throws JWSException;

    /**
     * DirectoryTreeNode accepts a null result and treats it as no subdirectories.
     */
    public LinkedList<JWSDirectoryInfo> listDirectories(int directory_id) throws JWSException;

    public LinkedList<JWSFileInfo> listFiles(int directory_id) throws JWSException;


    //
    // File operations:
    //
    public int uploadFile(int directory_id, File file) throws JWSException;    

    public void downloadFile(int file_id, File destfile) throws JWSException;

    public void renameFile(int file_id, String filename) throws JWSException;

    public void deleteFile(int file_id) throws JWSException;

    public JWSFileInfo getFileInformation(int file_id) throws JWSException;

    public String getFileComment(int file_id) throws JWSException;

    public void setFileComment(int file_id, String comment) throws JWSException;

    public String toString();

    /**
     * Supplies the user, host and database that the tree shows as a server node's label.
     */
    public JWSConnInfo getConnInfo();
}
