/*
 * Callback contract with one method per XFS completion kind, each taking the finished operation's
 * WFSResult, so the method names themselves are part of the contract.
 */
package com.belrotec.java.xfs.common;

/**
 * The application's handler of XFS completions. Events reach the handler's own public methods by
 * name.
 */
public interface IXfsEvent {

	void WFS_OPEN_COMPLETE(WFSResult result);

	void WFS_CLOSE_COMPLETE(WFSResult result);

	void WFS_LOCK_COMPLETE(WFSResult result);

	void WFS_UNLOCK_COMPLETE(WFSResult result);

	void WFS_REGISTER_COMPLETE(WFSResult result);

	void WFS_DEREGISTER_COMPLETE(WFSResult result);

	void WFS_GETINFO_COMPLETE(WFSResult result);

	void WFS_EXECUTE_COMPLETE(WFSResult result);
}
