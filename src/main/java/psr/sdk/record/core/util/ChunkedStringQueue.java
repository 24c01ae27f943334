/*
 * Holds strings in a concurrent queue and streams them to a Writer through a caller-supplied char
 * buffer. Each full buffer is written as it fills and the remainder is written at the end, so the
 * chunks are never joined into one large string; clear() empties the queue and zeroes the counter
 * together.
 */
package psr.sdk.record.core.util;

import java.io.Writer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ChunkedStringQueue implements Iterable<String> {
    public AtomicInteger count = null;
    public ConcurrentLinkedQueue queue = null;

    public ChunkedStringQueue() {
        this.queue = new ConcurrentLinkedQueue();
        this.count = new AtomicInteger(0);
    }

    public void clear() {
        this.queue.clear();
        this.count.set(0);
    }

    @Override
    public Iterator<String> iterator() {
        return this.queue.iterator();
    }

    // Copies all queued strings into buff and writes it out each time it fills up
    public void writeTo(Writer writer, char[] buff) {
        // A null or empty buffer makes the call do nothing: nothing is written and the writer is
        // not flushed.
        if (buff != null && buff.length != 0) {
            int len = buff.length;
            try {
                Iterator itr = this.queue.iterator();
                int need = len;
                int pos = 0;
                while (itr.hasNext()) {
                    String chunk = (String) itr.next();
                    int remain = chunk.length();
                    int idx = 0;
                    while (remain > 0) {
                        // Copies whichever is smaller, the rest of the chunk or the free space.
                        // With a 4-char buffer and chunks "abc" and "defgh": "abc" leaves one
                        // slot, "d" fills it and "abcd" is written, then "efgh" fills it and is
                        // written, leaving pos at 0.
                        int count = need > remain ? remain : need;
                        int end = idx + count;
                        chunk.getChars(idx, end, buff, pos);
                        need -= count;
                        pos += count;
                        remain -= count;
                        if (need == 0) {
                            writer.write(buff, 0, len);
                            need = len;
                            pos = 0;
                        }
                        idx = end;
                    }
                }
                // Writes the partly filled tail; pos is 0 when the total length is an exact
                // multiple of the buffer length.
                if (pos > 0) {
                    writer.write(buff, 0, pos);
                }
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }
}
