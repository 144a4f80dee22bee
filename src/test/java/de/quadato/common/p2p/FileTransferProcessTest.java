/*
 * Exercises FileTransferProcess against a KcpFtpClient that records every sent frame and counts
 * finish calls, and a callback that records progress and errors. An upload sends a JSON request,
 * then the file in chunks of at most ChunkSize, and finishes only on the panel's reply. A download
 * sends a request, reads a JSON header with filename and size, then counts data frames by length
 * until the size is reached. A refusal, or more bytes than announced, ends it in Error. The last
 * test checks that cancelling the manager's queue fails what is queued.
 */
package de.quadato.common.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.util.FileSystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Framing of a transfer on the KCP channel: request, sized data, panel header or reply. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferProcessTest {

    /**
     * Sent frames land in a list instead of a channel; frame 0 is always the request.
     */
    static final class FakeClient implements KcpFtpClient {
        final List<byte[]> frames = new ArrayList<>();
        /**
         * Counts fileTransferFinished calls, so the tests can check that a transfer ends exactly
         * once.
         */
        int finished;

        /**
         * Copies the given slice, so a recorded frame keeps its bytes even if the caller later
         * reuses its buffer.
         */
        @Override public void send(byte[] bytes, int offset, int length) { frames.add(Arrays.copyOfRange(bytes, offset, offset + length)); }
        @Override public void fileTransferFinished() { finished++; }
        @Override public void startNextFileTransfer() { }
        @Override public void enqueue(FileTransfer fileTransfer) { }
        @Override public ReadOnlyCollection<FileTransfer> getFileTransfers() { return null; }
        @Override public ChannelKey getKey() { return null; }
        @Override public int size() { return 0; }
        @Override public boolean isClosed() { return false; }
        @Override public boolean isConnected() { return true; }
        @Override public void close() { }

        /**
         * Parses the first frame as UTF-8 JSON; it throws if nothing has been sent yet.
         */
        JSONObject request() throws Exception { return new JSONObject(new String(frames.get(0), StandardCharsets.UTF_8)); }
    }

    /**
     * Keeps every reported percentage in order and the last error passed to onError.
     */
    static final class Events implements FileTransferCallback {
        final List<Integer> percentages = new ArrayList<>();
        Exception error;
        @Override public void onStart(FileTransfer transfer) { }
        @Override public void onPercentageChanged(FileTransfer transfer, int percentage) { percentages.add(percentage); }
        @Override public void onFinished(FileTransfer transfer) { }
        @Override public void onError(FileTransfer transfer, Exception exception) { error = exception; }
    }

    static byte[] bytes(String text) { return text.getBytes(StandardCharsets.UTF_8); }

    @Test
    public void uploadSendsRequestThenFileInChunksAndEndsWithThePanelsReply() throws Exception {
        // Two full chunks plus 500 bytes, so both full and partial last chunks are sent; e.g. with
        // a ChunkSize of 1024 that is 2548 bytes in chunks of 1024, 1024 and 500.
        final byte[] content = new byte[2 * FileTransferProcess.ChunkSize + 500];
        // The cast wraps every 256 bytes, giving a pattern that changes with position, so lost or
        // reordered chunks fail the comparison.
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        final File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backup.cfg");
        Files.write(source.toPath(), content);
        final FakeClient client = new FakeClient();
        // The path is given with a leading slash; the request's action carries it without one.
        final FileUpload upload = new FileUpload("/action/configImport", "mode=1", Uri.fromFile(source), null);
        final FileTransferProcess process = new FileTransferProcess(client, upload);

        process.start();

        final JSONObject request = client.request();
        assertEquals("action/configImport", request.getString("action"));
        assertEquals("mode=1", request.getString("post-data"));
        assertEquals(content.length, request.getInt("size"));
        assertEquals("backup.cfg", request.getString("filename"));
        // Only the length is checked: an MD5 digest is 16 bytes, 32 hex characters.
        assertEquals(32, request.getString("md5").length());
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Everything after the request frame is file data, joined again to compare with the
        // source.
        for (byte[] frame : client.frames.subList(1, client.frames.size())) {
            assertTrue(frame.length <= FileTransferProcess.ChunkSize);
            sent.write(frame);
        }
        assertArrayEquals(content, sent.toByteArray());
        // All data has been sent, but the upload stays Started until the panel replies.
        assertEquals(FileTransfer.State.Started, upload.getState());

        final String reply = "{\"result\":1,\"message\":\"{WEB_MSG_SUBMIT_SUCCESS}\"}";
        process.receiveData(bytes(reply));
        assertEquals(FileTransfer.State.Finished, upload.getState());
        // The panel's reply is kept as the raw JSON text.
        assertEquals(reply, upload.getResult());
        assertEquals(1, client.finished);
        // A later update on a finished transfer must not report it again.
        process.update();
        assertEquals("a finished transfer ends once", 1, client.finished);
    }

    @Test
    public void downloadWritesExactlyTheAnnouncedBytesUnderTheHeadersName() throws Exception {
        final FakeClient client = new FakeClient();
        final Events events = new Events();
        final FileDownload download = new FileDownload("action/configExport", null, events);
        download.setDirectory(FileSystemUtil.TEMP);
        final FileTransferProcess process = new FileTransferProcess(client, download);

        process.start();
        // Before any header arrives, only the request has been sent.
        assertEquals(1, client.frames.size());
        assertEquals("action/configExport", client.request().getString("action"));
        // With no post data given, the key is left out of the request rather than sent empty.
        assertFalse(client.request().has("post-data"));

        final String header = "{\"result\":1,\"filename\":\"backup.tar\",\"size\":6}";
        // The header names the file and announces 6 bytes.
        process.receiveData(bytes(header));
        assertEquals("backup.tar", download.getFilename());
        // Data frames count by size, even one that looks like JSON.
        process.receiveData(bytes("{ab"));
        // 3 of the 6 announced bytes have arrived, so the download is still running.
        assertEquals(FileTransfer.State.Started, download.getState());
        // 3 + 3 = 6 reaches the announced size, which finishes the download.
        process.receiveData(bytes("cd}"));

        assertEquals(FileTransfer.State.Finished, download.getState());
        // The download's result is the header text, not the file's content.
        assertEquals(header, download.getResult());
        assertArrayEquals(bytes("{abcd}"), Files.readAllBytes(process.file.toPath()));
        // The last progress report is 100 once all bytes are written.
        assertEquals(Integer.valueOf(100), events.percentages.get(events.percentages.size() - 1));
        assertEquals(1, client.finished);
    }

    @Test
    public void refusalAndOverrunFailTheDownload() throws Exception {
        final FakeClient client = new FakeClient();
        final Events refused = new Events();
        final FileDownload first = new FileDownload("action/syslogExport", null, refused);
        final FileTransferProcess firstProcess = new FileTransferProcess(client, first);
        firstProcess.start();
        // A header with result 0 fails the transfer; its message becomes the error's message.
        firstProcess.receiveData(bytes("{\"result\":0,\"message\":\"{WEB_ERR_OPERATION_ERR}\"}"));
        assertEquals(FileTransfer.State.Error, first.getState());
        assertEquals("{WEB_ERR_OPERATION_ERR}", refused.error.getMessage());

        final Events overrun = new Events();
        final FileDownload second = new FileDownload("action/syslogExport", null, overrun);
        second.setDirectory(FileSystemUtil.TEMP);
        final FileTransferProcess secondProcess = new FileTransferProcess(client, second);
        secondProcess.start();
        // Only 2 bytes are announced here.
        secondProcess.receiveData(bytes("{\"result\":1,\"filename\":\"log.tar\",\"size\":2}"));
        // 3 bytes against an announced 2 overrun the size and fail the download.
        secondProcess.receiveData(bytes("abc"));
        assertEquals(FileTransfer.State.Error, second.getState());
        assertFalse("the partial file is removed", secondProcess.file.exists());
        // The client is shared, so each failed download counts one finish, two in all.
        assertEquals(2, client.finished);
    }

    @Test
    public void aLostConnectionFailsTheQueuedTransfersToo() {
        final FileDownload queued = new FileDownload("action/syslogExport", null, new Events());
        // Queued through the manager, not run by a process, so only the cancel below decides its
        // state.
        FileTransferManager.enqueue(queued);
        FileTransferManager.cancelQueue("The connection has been closed.");
        // failed, so a caller awaiting it (FileTransferManager.Await) gets its result instead of waiting forever
        assertEquals(FileTransfer.State.Error, queued.getState());
    }
}
