package de.quadato.common.stream;

import android.util.Log;

import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.Async;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.util.MiscUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStreamReader extends DisposableClass {

    public static final String TAG = JsonStreamReader.class.getSimpleName();
    public int _bufferSize = 8192;
    public final BufferedInputStream _input;
    public static String lastResult = null;
    public final String _charsetName;
    private InputStreamReader _reader;

    public boolean _reportErrors = true;

    public JsonStreamReader(InputStream in) {
        this(in, null);
    }

    public JsonStreamReader(InputStream in, boolean reportErrors) {
        this(in, 8192, null, reportErrors);
    }

    public JsonStreamReader(InputStream in, int bufferSize) {
        this(in, bufferSize, null, false);
    }

    public JsonStreamReader(InputStream in, @Nullable String charsetName) {
        lastResult = null;
        if (in == null) throw new IllegalArgumentException("in was null.");
        _charsetName = MiscUtil.GetValueOrDefault(charsetName, "UTF-8");
        _input = new BufferedInputStream(in);
    }

    public JsonStreamReader(InputStream in, int bufferSize, @Nullable String charsetName, boolean reportErrors) {
        this(in, charsetName);
        if (bufferSize <= 0) throw new IllegalArgumentException("buffersize has to be positive.");
        _bufferSize = bufferSize;
        _reportErrors = reportErrors;
    }

    @Override
    public void close() throws IOException {
        if (_input != null)
        {
            Async.Start(this::releaseStream);
            _input.close();
        }
        super.close();
    }

    private void releaseStream() {
        closeQuietly(this);
    }

    public static void closeQuietly(JsonStreamReader jsonStreamReader) {
        if (jsonStreamReader != null && jsonStreamReader._input != null) {
            try {
                jsonStreamReader._input.close();
            }
            catch (IOException ignored) {}
        }
    }

    synchronized public @Nullable JSONObject read()
    {
        String result = null;
        try {
            if (_reader == null) _reader = new InputStreamReader(_input, _charsetName);
            InputStreamReader input = _reader;
            List<char[]> buffers = new ArrayList<>();
            char[] buffer = new char[_bufferSize];
            int bufPos = 0;
            boolean started = false;
            boolean marked = false;
            int depth = 0;
            // last character written to the buffer
            char previous = '\0';
            int skipped = 0;
            int ch;
            while ((ch = input.read()) != -1) {
                if (ch == '"') {
                    if (started) {
                        buffer[bufPos++] = (char)ch;
                        if (marked) {
                            // a quote preceded by a backslash is escaped and does not end the string
                            if (previous != '\\') marked = false;
                        }
                        else {
                            marked = true;
                        }
                        previous = (char)ch;
                    } else if (_reportErrors)
                    {
                        if (ApplicationContextProvider.IsDebugable()) {
                            buffer[bufPos++] = (char)ch;
                            result = joinChunks(buffers, buffer, bufPos);
                            Log.e(TAG, TAG + " failed at pos: " + bufPos + " (started: " + started + ", marks: " + marked + " , char: " + (char) ch + ")");
                            Log.e(TAG, "JSON: " + result);
                            Log.w(TAG, "Last result: " + lastResult);
                            Log.w(TAG, "Skipped chars: " + skipped);
                        }
                        return null;
                    }
                    else
                    {
                        skipped++;
                    }
                } else if (ch == '{') {
                    buffer[bufPos++] = (char)ch;
                    if (!marked && depth++ == 0) {
                        started = true;
                    }
                    previous = (char)ch;
                } else if (ch == '}') {
                    if (started) {
                        buffer[bufPos++] = (char)ch;
                        if (!marked && --depth == 0)
                        {
                            result = joinChunks(buffers, buffer, bufPos);
                            break;
                        }
                        previous = (char)ch;
                    } else if (_reportErrors)
                    {
                        buffer[bufPos++] = (char)ch;
                        result = joinChunks(buffers, buffer, bufPos);
                        Log.e(TAG, TAG + " failed at pos: " + bufPos + " (started: " + started + ", marks: " + marked + " , char: " + (char) ch + ")");
                        Log.e(TAG, "JSON: " + result);
                        Log.w(TAG, "Last result: " + lastResult);
                        Log.w(TAG, "Skipped chars: " + skipped);
                        return null;
                    } else
                    {
                        skipped++;
                        continue;
                    }
                } else if (ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t' || ch == '\u000B' || ch == '\u000C' || ch == '\u0085' || ch == '\u00A0') {
                    if (started && marked) {
                        buffer[bufPos++] = (char)ch;
                        previous = (char)ch;
                    }
                    else {
                        skipped++;
                        continue;
                    }
                } else {
                    if (started) {
                        buffer[bufPos++] = (char) ch;
                        // an escaped backslash does not escape the following character
                        previous = (ch == '\\' && previous == '\\') ? '\0' : (char)ch;
                    }
                }
                if (bufPos == _bufferSize) {
                    buffers.add(buffers.size(), buffer);
                    buffer = new char[_bufferSize];
                    bufPos = 0;
                }
            }
            if (ch == -1) {
                return null;
            }
            try {
                return new JSONObject(result);
            } catch (JSONException e) {
                String error = "Error parsing JSONObject: " + result + "\nCause: " + e.getMessage();
                Log.wtf(TAG, error);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if(result != null) lastResult = result;
        }
        return null;
    }

    public static String joinChunks(List<char[]> chunks, char[] buffer, int bufPos) {
        StringBuilder result = new StringBuilder();
        while (!chunks.isEmpty()) result.append(chunks.remove(0));
        if (bufPos > 0) result.append(buffer, 0, bufPos);
        return result.toString();
    }
}
