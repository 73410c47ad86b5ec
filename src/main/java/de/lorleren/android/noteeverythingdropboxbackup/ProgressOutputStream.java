/*
 * Wraps an OutputStream and passes every write, flush and close straight through to it. After each
 * write it tells the Listener the running byte count along with the fixed total given at
 * construction.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes through to another stream and reports the bytes written so far after each write.
 */
public class ProgressOutputStream extends OutputStream {

    public interface Listener {
        void progress(long doneSize, long totalSize);
    }

    private final long mTotal;
    private final OutputStream mOut;
    private final Listener mListener;
    private long mDone;

    public ProgressOutputStream(long total, OutputStream out, Listener listener) {
        mTotal = total;
        mOut = out;
        mListener = listener;
    }

    @Override
    public void write(int b) throws IOException {
        mOut.write(b);
        mDone++;
        mListener.progress(mDone, mTotal);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        mOut.write(b, off, len);
        // The count grows by len rather than b.length, so writing a slice of a larger buffer adds
        // only the bytes actually passed on. The listener runs only after the wrapped write
        // returns, so a write that throws reports nothing.
        mDone += len;
        mListener.progress(mDone, mTotal);
    }

    @Override
    public void flush() throws IOException {
        mOut.flush();
    }

    @Override
    public void close() throws IOException {
        mOut.close();
    }
}
