package io.logging;

import android.util.Log;

import java.io.Writer;

/**
 * A {@link java.io.Writer} which buffers characters until a newline is reached.
 */
public final class LogLineWriter extends Writer {
    private StringBuilder buffer = new StringBuilder(128);
    private final String tag;
    
    public LogLineWriter(String tag) {
        this.tag = tag;
    }

    @Override
    public final void close() {
        this.flushLine();
    }

    @Override
    public final void flush() {
        this.flushLine();
    }

    @Override
    public final void write(char[] cbuf, int off, int len) {
        for (int i = 0; len > i; i++) {
            char c = cbuf[off + i];
            if (c == '\n') {
                this.flushLine();
            } else {
                this.buffer.append(c);
            }
        }
    }

    private void flushLine() {
        if (this.buffer.length() > 0) {
            // the completed line goes to the log under the tag
            Log.d(this.tag, this.buffer.toString());

            this.buffer.delete(0, this.buffer.length());
        }
    }
}
