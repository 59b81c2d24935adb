/*
 * Creates each UI action once, all tied to the same main frame, and hands them out through
 * getters. MainFrame passes one holder to the file table, the directory tree and the menu, so they
 * share one instance per action.
 */
package UI;

import UI.Action.ActionAbout;
import UI.Action.ActionConnect;
import UI.Action.ActionCreateDirectory;
import UI.Action.ActionDeleteDirectory;
import UI.Action.ActionDeleteFile;
import UI.Action.ActionDisconnect;
import UI.Action.ActionDownload;
import UI.Action.ActionFileComment;
import UI.Action.ActionReload;
import UI.Action.ActionRenameDirectory;
import UI.Action.ActionRenameFile;
import UI.Action.ActionUpload;

public class ActionHolder {

    private ActionConnect actionConnect;
    private ActionDisconnect actionDisconnect;
    private ActionCreateDirectory actionCreateDirectory;
    private ActionRenameDirectory actionRenameDirectory;
    private ActionDeleteDirectory actionDeleteDirectory;
    private ActionDeleteFile actionDeleteFile;
    private ActionRenameFile actionRenameFile;
    private ActionReload actionReload;
    private ActionUpload actionUpload;
    private ActionDownload actionDownload;
    private ActionFileComment actionFileComment;
    private ActionAbout actionAbout;
    /**
     * Kept so that code holding only this object can still reach the frame.
     */
    private MainFrame mainFrame;

    /**
     * MainFrame calls this before it creates its tree and table, so the frame's getDirectoryTree
     * and getFileTable still return null while these actions are built.
     */
    public ActionHolder(MainFrame mainFrame) {
	this.mainFrame = mainFrame;
	actionConnect = new ActionConnect(mainFrame);
	actionDisconnect = new ActionDisconnect(mainFrame);
	actionCreateDirectory = new ActionCreateDirectory(mainFrame);
	actionRenameDirectory = new ActionRenameDirectory(mainFrame);
	actionDeleteDirectory = new ActionDeleteDirectory(mainFrame);
	actionDeleteFile = new ActionDeleteFile(mainFrame);
	actionRenameFile = new ActionRenameFile(mainFrame);
	actionReload = new ActionReload(mainFrame);
	actionUpload = new ActionUpload(mainFrame);
	actionDownload = new ActionDownload(mainFrame);
	actionFileComment = new ActionFileComment(mainFrame);
	actionAbout = new ActionAbout(mainFrame);
    }

    public MainFrame getMainFrame() {
	return mainFrame;
    }

    /**
     * Each getter returns the same instance on every call, shared by all callers.
     */
    public ActionConnect getActionConnect() {
	return actionConnect;
    }

    public ActionDisconnect getActionDisconnect() {
	return actionDisconnect;
    }

    public ActionCreateDirectory getActionCreateDirectory() {
	return actionCreateDirectory;
    }

    public ActionRenameDirectory getActionRenameDirectory() {
	return actionRenameDirectory;
    }

    public ActionDeleteDirectory getActionDeleteDirectory() {
	return actionDeleteDirectory;
    }

    public ActionDeleteFile getActionDeleteFile() {
	return actionDeleteFile;
    }

    public ActionRenameFile getActionRenameFile() {
	return actionRenameFile;
    }

    public ActionReload getActionReload() {
	return actionReload;
    }

    public ActionUpload getActionUpload() {
	return actionUpload;
    }

    public ActionDownload getActionDownload() {
	return actionDownload;
    }

    public ActionFileComment getActionFileComment() {
	return actionFileComment;
    }

    public ActionAbout getActionAbout() {
	return actionAbout;
    }
}
