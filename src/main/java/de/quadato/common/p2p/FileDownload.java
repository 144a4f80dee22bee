/*
 * Describes one download request by its action, optional argument and creation time. It also
 * carries the target directory, file name and extension, the result and the transfer state. The
 * state is changed through the FileTransferCallbackImplementation created in the constructor,
 * which filters callback events and forwards them to an optional outer callback. The file name
 * starts as a timestamped default with a zip extension. An inherited name can replace it until a
 * name is set explicitly with setFilename.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.DeepEqualityHelper;
import de.quadato.lupusec.FileTransferUtils;

import java.util.Date;
import java.util.Objects;

/**
 * A file download
 */
public final class FileDownload implements FileTransfer {
	private final String action;
	private final String arg;
	private final long creationTime;
	private final FileTransferCallbackImplementation callback;
	private FileTransfer.State state = State.None;
	private String ext;
	private String name;
	private String result;

	/**
	 * Which directory to save that to
	 */
	private int dir = 5;
	/**
	 * Stays true until setFilename runs; while it is true, applyInheritedFilename may replace the
	 * name and extension.
	 */
	private boolean inheritFilename = true;

	public FileDownload(String action) {
		this(action, null, null);
	}

	/**
	 * Applies the given filename as long as the filename is still inherited
	 * @param filename filename with extension (optional)
	 */
	public void applyInheritedFilename(String filename) {
		if (this.inheritFilename) {
			// Filename was never set
			this.setFilename(filename);
			// setFilename clears the flag, so it is set back here, and a later inherited name can
			// still replace this one.
			this.inheritFilename = true;
		}
	}

	public void setResultIfUnset(String result) {
		if (this.result != null) {
			return;
		}
		// Only the first call stores a value; after that, result is non-null and later calls
		// return early. The argument passes through MiscUtil.GetValueOrDefault with an
		// empty-string default.
		this.result = MiscUtil.GetValueOrDefault(result, "");
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof FileDownload) {
			FileDownload f = (FileDownload) obj;
			// Identity is the creation time in milliseconds plus the action and argument. hashCode
			// uses a subset of these fields, so equal downloads hash equally.
			return this.creationTime == f.creationTime && Objects.equals(this.action, f.action) && Objects.equals(this.arg, f.arg);
		}
		return false;
	}

	@NonNull
	public String getFilename() {
		// A null or empty extension gives the bare name with no trailing dot.
		if (StringUtil.IsNullOrEmpty(this.ext)) {
			return this.getName();
		}
		return this.getName() + "." + this.getExtension();
	}

	public void setDestination(int dir, String filename) {
		if (filename == null) {
			throw new IllegalArgumentException("value is null");
		}
		if (filename.length() == 0) {
			throw new IllegalArgumentException("Invalid value");
		}

		this.setDirectory(dir);
		// Unlike setFilename, a filename without a dot keeps the current extension instead of
		// clearing it, and the inherit flag is left unchanged.
		if (filename.contains(".")) {
			this.name = StringUtil.BeforeLast(filename, ".");
			this.ext = StringUtil.AfterLast(filename, ".");
		} else {
			this.name = filename;
		}
	}

	public void setExtension(String ext) {
		if (ext == null) {
			throw new IllegalArgumentException("value is null");
		}
		if (ext.length() == 0) {
			throw new IllegalArgumentException("Invalid value");
		}
		// The value goes through StringUtil.TrimStart with '.' and ' ', and the remaining
		// whitespace is then trimmed.
		this.ext = StringUtil.TrimStart(ext, '.', ' ').trim();
	}

	public void setFilename(String value) {
		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}
		if (value.length() == 0) {
			throw new IllegalArgumentException("Invalid value");
		}
		if (value.contains(".")) {
			this.ext = StringUtil.AfterLast(value, ".");
			this.name = StringUtil.BeforeLast(value, ".");
		} else {
			this.ext = "";
			this.name = value;
		}
		this.inheritFilename = false;
	}

	public void setName(String value) {
		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}
		if (value.length() == 0) {
			throw new IllegalArgumentException("Invalid value");
		}
		// Changes only the name; the extension and the inherit flag stay as they are.
		this.name = value;
	}

	/**
	 * Creates a new FileDownload
	 *
	 * @param action action of the download
	 * @param arg    optional argument defining the download of the file.
	 */
	public FileDownload(String action, @Nullable String arg, @Nullable FileTransferCallback fileTransferCallback) {
		if (action == null) {
			throw new IllegalArgumentException("path is null");
		}
		this.action = action;
		this.arg = MiscUtil.GetValueOrDefault(arg, "");
		this.creationTime = System.currentTimeMillis();
		// The wrapper holds this download so that its state checks and updates act on it.
		callback = new FileTransferCallbackImplementation(this);
		callback.setCallback(fileTransferCallback);

		// Colons in the formatted creation time are replaced with dots in the default name.
		name = StringUtil.Replace("Download " + DateUtil.ToString(new Date(this.creationTime), "dd.MM.yyyy HH:mm:ss"), ":", ".");
		ext = "zip";
	}

	@NonNull
	public FileTransferCallback getFileTransferCallback() {
		return callback;
	}

	@Override
	public void cancel() {
		FileTransferUtils.startTransfer(this);
	}

	@Override
	public boolean deepEquals(Object obj1, Object obj2) {
		return DeepEqualityHelper.alwaysEqual(this, obj1, obj2);
	}

	@Override
	public boolean equals(FileTransfer obj1, FileTransfer obj2) {
		return FileTransferUtils.isSameTransferPair(this, obj1, obj2);
	}

	@Override
	public boolean equals(Object obj1, Object obj2) {
		return FileTransferUtils.isSameTransferObjects(this, obj1, obj2);
	}

	public void setState(@NonNull State state) {
		this.state = state;
	}

	@Override
	@NonNull
	public String getAction() {
		return action;
	}

	public int getDirectory() {
		return this.dir;
	}

	@NonNull
	public String getExtension() {
		return ext;
	}

	@NonNull
	public String getName() {
		return name;
	}

	@Override
	@NonNull
	public String getParameters() {
		return arg;
	}

	@Override
	@Nullable
	public String getResult() {
		return result;
	}

	@Override
	@NonNull
	public State getState() {
		return state;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.creationTime, this.action);
	}

	public boolean inheritsFilename() {
		return inheritFilename;
	}

	@Override
	public void retry() {
		FileTransferUtils.retryTransfer(this);
	}

	public void setDirectory(int dir) {
		this.dir = dir;
	}

	public void setFileTransferCallback(@Nullable FileTransferCallback callback) {
		this.callback.setCallback(callback);
	}

	public void setInheritFilename(boolean inheritFilename) {
		this.inheritFilename = inheritFilename;
	}

	@NonNull
	@Override
	public String toString() {
		// Delegates to the callback wrapper, which formats the class, action, state and the
		// progress, result or error.
		return callback.toString();
	}
}
