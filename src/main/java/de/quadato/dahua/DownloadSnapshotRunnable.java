/*
 * Downloads one recorded snapshot file through INetSDK and then shows it or saves it as a picture,
 * reporting back through SnapshotDownloadInterface. run finds the active login, picks a target
 * directory and starts INetSDK.DownloadByRecordFile with this object as the progress callback. It
 * then blocks on finishedEvent in 2-second waits. When invoke sees a negative download_size, it
 * posts a UI-thread runnable that stops the download, shows or copies the file, posts toasts,
 * starts a queued snapshot if one exists, and sets finishedEvent to release run. If the interface
 * is gone or no longer starting a snapshot, invoke stops the download and sets the event instead.
 * downloadHandle, snapshotFile and finishedEvent are shared between run and these callbacks.
 */
package de.quadato.dahua;

import android.os.Build;

import androidx.annotation.NonNull;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.sdk.DahuaSdk;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DownloadSnapshotRunnable extends WeakRunnable<SnapshotDownloadInterface> implements CB_fDownLoadPosCallBack {
	public static final     String               TAG               = DownloadSnapshotRunnable.class.getSimpleName();
	public final            NET_RECORDFILE_INFO  recordFile;
	public final            SnapshotUsage        usage;
	public final            String               extension;
	public                  File                 snapshotFile      = null;
	/**
	 * A value of 0 means no download was started. run sets it, and invoke and the stop helpers
	 * read it.
	 */
	public                  long                 downloadHandle    = 0L;
	/**
	 * Created in run before the download starts, so invoke can release the wait loop. It stays
	 * null until then, which is why invoke checks for null.
	 */
	public                  ManualResetEvent     finishedEvent     = null;
	public                  long                 lastActivityTime;

	@Override
	public void run(@NonNull final SnapshotDownloadInterface sdi) {
		boolean abortedDownload = false;
		boolean showServiceNotAvailableError = false;
		if (recordFile != null) {
			DahuaLogin login = (DahuaLogin) DahuaSdk.GetLogin(ProfilesManager.GetActiveUser(), false);
			if (login != null && login.isLoggedIn()) {
				long loginId = MiscUtil.GetValueOrDefault(login.getLoginHandle(), 0L);
				if (loginId != 0L) {
					String pictureTargetDir;
					// Before Android 10, a DOWNLOAD is written straight to the pictures directory.
					// On Android 10 and later, and always for SHOW, the file goes to the cache
					// directory, and DOWNLOAD copies it out afterwards.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && usage != SnapshotUsage.SHOW) {
						pictureTargetDir = FileSystemUtil.GetPicturesDir();
					} else {
						pictureTargetDir = FileSystemUtil.GetCacheDir();
					}
					// The name is built from the record's start time, so downloading the same
					// record again targets the same file.
					snapshotFile = new File(pictureTargetDir, "Snapshot_" + recordFile.starttime.toString() + "." + extension);
					String snapshotFullFilename = snapshotFile.getAbsolutePath();
					if (!StringUtil.IsNullOrEmpty(snapshotFullFilename)) {
						finishedEvent = new ManualResetEvent(false);
						this.lastActivityTime = System.currentTimeMillis();
						final long currentTime = System.currentTimeMillis();
						// Passing this registers invoke as the position callback. A returned
						// handle of 0 means the download did not start.
						downloadHandle = INetSDK.DownloadByRecordFile(loginId, recordFile, snapshotFullFilename, this);
						if (downloadHandle != 0L) {
							try {
								boolean timeout = true;
								// Wait for the download to finish; give up after 10 seconds while the snapshot is still requested
								while (timeout = !finishedEvent.waitOne(2000)) {
									long timespan = System.currentTimeMillis();
									// The 10000 ms limit is checked only after each 2-second wait,
									// so the abort comes at roughly 10 to 12 seconds. If the
									// snapshot is no longer requested, the loop keeps waiting
									// until invoke sets the event.
									if (sdi.getStartingSnapshot() && 10000 < timespan - currentTime) {
										EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.download_error_connecting_failed)));
										break;
									}
								}
								// The while condition stores false in timeout when the event is
								// set, so timeout is still true only after leaving through the
								// break.
								if (timeout) {
									abortedDownload = true;
								}
							} catch (Exception e) {
								abortedDownload = true;
								EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.download_unexpected_error)));
							}
						} else {
							showServiceNotAvailableError = true;
						}
					} else {
						showServiceNotAvailableError = true;
					}
				} else {
					showServiceNotAvailableError = true;
				}
			} else {
				showServiceNotAvailableError = true;
			}
		} else {
			showServiceNotAvailableError = true;
		}
		// Shared cleanup for every setup failure and for aborted downloads.
		if (showServiceNotAvailableError || abortedDownload) {
			if (usage == SnapshotUsage.SHOW) {
				try {
					sdi.showErrorForShowMode();
				} catch (Exception ignored) {
				}
			} else if (usage == SnapshotUsage.DOWNLOAD) {
				// An aborted download has already posted its own error toast, so only setup
				// failures post one here.
				if (!abortedDownload) {
					EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.download_error_connecting_failed)));
				}
			}
			try {
				sdi.setStartingSnapshot(false);
			} catch (Exception ignored) {
			}
			if (abortedDownload) {
				// Only an aborted download has a started handle to stop.
				INetSDK.StopDownload(downloadHandle);
			}
		}
	}

	@Override
	public void invoke(long return_handle, int total_size, int download_size) {
		this.lastActivityTime = System.currentTimeMillis();
		SnapshotDownloadInterface sdi = getReference();
		// invoke may be called many times. Results are handed to the UI thread through
		// RunOnUiThread.
		if (sdi != null && sdi.getStartingSnapshot()) {
			if (download_size > -1) {
				// Nothing to report yet
			} else {
				ApplicationContextProvider.RunOnUiThread(new WeakRunnable<SnapshotDownloadInterface>(sdi) {
					@Override
					public void run(@NonNull SnapshotDownloadInterface sdi) {
						boolean showDownloadFailedError = true;
						boolean showFileCopyError = false;
						try {
							if (downloadHandle != 0L) {
								// The SDK download is stopped through Async.Start rather than
								// directly on the UI thread.
								Async.Start(() -> stopDownload());
								if (snapshotFile != null) {
									if (usage == SnapshotUsage.SHOW) {
										// SHOW counts the download as failed when
										// showImageFromFile returns false.
										showDownloadFailedError = !sdi.showImageFromFile(snapshotFile, recordFile);
									} else if (usage == SnapshotUsage.DOWNLOAD) {
										String filepath = snapshotFile.getAbsolutePath();
										if (!StringUtil.IsNullOrEmpty(filepath)) {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												try {
													showFileCopyError = FileSystemUtil.CopyTo(snapshotFile, FileSystemUtil.PICTURES) == null;
												} catch (Throwable e) {
													e.printStackTrace();
													showFileCopyError = true;
												}
												// On Android 10 and later, the cached copy is
												// deleted after the copy attempt, whether or not the
												// copy succeeded.
												FileSystemUtil.DeleteFile(filepath);
											}
											// Before Android 10, the file already lies in the
											// pictures directory, so showFileCopyError stays false
											// and success is reported.
											if (!showFileCopyError) {
												try {
													EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.download_finished_message_snapshot)));
												} catch (Exception ignore) {
												}
												showDownloadFailedError = false;
											}
										}
									}
								}
							}
						} catch (Exception ignore) {
						}
						// An exception above leaves showDownloadFailedError true, so it is
						// reported as a failed download.
						if (showDownloadFailedError) {
							if (usage == SnapshotUsage.SHOW) {
								sdi.showErrorForShowMode();
							} else if (usage == SnapshotUsage.DOWNLOAD) {
								if (showFileCopyError) {
									EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.download_error_copying_picture)));
								} else {
									EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.download_error_connecting_failed)));
								}
							}
						}
						// When a queued snapshot takes over, the starting flag is left set for it.
						if (!sdi.startQueuedIfExists()) {
							sdi.setStartingSnapshot(false);
						}
						// Releases the wait loop in run; without this, run would go on waiting in
						// 2-second steps.
						if (finishedEvent != null) {
							finishedEvent.set();
						}
					}

					private void stopDownload() {
						INetSDK.StopDownload(downloadHandle);
					}
				});
			}
		} else if (downloadHandle != 0) {
			// The interface is gone or no longer wants this snapshot, so the download is cancelled
			// through Async.Start.
			Async.Start(() -> cancelDownload());
			// Releases the wait loop in run as well.
			if (finishedEvent != null) {
				finishedEvent.set();
			}
		}
	}

	private void cancelDownload() {
		INetSDK.StopDownload(downloadHandle);
	}

	/**
	 * DOWNLOAD saves the picture and reports through toasts. SHOW passes the file to
	 * showImageFromFile and reports errors through showErrorForShowMode.
	 */
	public enum SnapshotUsage {
		DOWNLOAD,
		SHOW
	}

	/**
	 * recordFile may be null; run then skips the download and reports the service-not-available
	 * error.
	 */
	public DownloadSnapshotRunnable(@NonNull final SnapshotDownloadInterface reference, final NET_RECORDFILE_INFO recordFile, final SnapshotUsage usage, final String extension) {
		super(reference);
		this.recordFile = recordFile;
		this.usage = usage;
		this.extension = extension;
	}
}
