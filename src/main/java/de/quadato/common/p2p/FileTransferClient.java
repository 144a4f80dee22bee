package de.quadato.common.p2p;

interface FileTransferClient extends KcpClient, ChannelKeyOwner, ByteSink {
	/**
	 * Start next file transfer
	 */
	void startNextFileTransfer();
	/**
	 * Called when a file transfer finished
	 */
	void fileTransferFinished();
}
