/*
 * Hands out fixed-size ByteBuffer slices cut from larger shared blocks and takes them back for
 * reuse. Free entries form a singly linked queue: pop() takes from the head, push() appends at the
 * tail, and an empty pool grows by three entries before popping. Each block is allocated once, on
 * the heap or direct, and cut into sizePerBuffer-byte slices, so entries share memory with their
 * block. The public methods synchronize on the pool.
 */
package com.obdelio.engine.polarismultiplayer;

import java.nio.ByteBuffer;

public class ByteBufferPool {
    private boolean direct;
    private Entry head;
    private int sizePerBuffer;
    private Entry tail;

    public class Entry {
        public ByteBuffer buf;
        public Entry next;

        private Entry(ByteBuffer buffer) {
            this.buf = buffer;
            // A slice runs from its offset to the end of its block, and only this limit keeps it
            // to sizePerBuffer bytes. Users must not raise the limit.
            this.buf.limit(ByteBufferPool.this.sizePerBuffer);
        }

        public void recycle() {
            this.buf.position(0).limit(ByteBufferPool.this.sizePerBuffer);
        }
    }

    public ByteBufferPool(int sizePerBuffer, int initialBufferCount, boolean direct) {
        int i = 2;
        this.head = null;
        this.tail = null;
        this.sizePerBuffer = sizePerBuffer;
        this.direct = direct;
        if (initialBufferCount >= 2) {
            i = initialBufferCount;
        }
        // At least two entries are made. For example, size 256 and count 4 give a 1024-byte block
        // with entries at offsets 0, 256, 512 and 768.
        ByteBuffer buffer = this.direct ? ByteBuffer.allocateDirect(this.sizePerBuffer * i) : ByteBuffer.allocate(this.sizePerBuffer * i);
        this.head = new Entry(buffer.slice());
        this.tail = sliceBuffer(buffer, 1, i, this.head);
    }

    // Splits the buffer into entries start..end-1, chains them after the given entry and returns the last one.
    private Entry sliceBuffer(ByteBuffer buffer, int start, int end, Entry entry) {
        Entry entry2 = null;
        for (int i = start; i < end; i++) {
            buffer.position(this.sizePerBuffer * i);
            entry2 = new Entry(buffer.slice());
            entry.next = entry2;
            entry = entry2;
        }
        return entry2;
    }

    public synchronized void grow(int numOfEntries) {
        if (numOfEntries < 2) {
            numOfEntries = 2;
        }
        ByteBuffer buffer = this.direct ? ByteBuffer.allocateDirect(this.sizePerBuffer * numOfEntries) : ByteBuffer.allocate(this.sizePerBuffer * numOfEntries);
        int i = 0;
        Entry entry = this.tail;
        if (entry == null) {
            entry = new Entry(buffer.slice());
            this.head = entry;
            i = 1;
        }
        this.tail = sliceBuffer(buffer, i, numOfEntries, entry);
    }

    public synchronized Entry pop() {
        Entry ret = this.head;
        if (ret != null) {
            this.head = ret.next;
            if (ret == this.tail) {
                this.tail = null;
            }
        } else {
            // grow(3) always leaves entries at the head, so the recursive call returns on its
            // first pass.
            grow(3);
            ret = pop();
        }
        return ret;
    }

    public synchronized void push(Entry entry) {
        // Push an entry only once per pop; appending one already in the queue would link it twice.
        entry.next = null;
        if (this.tail != null) {
            this.tail.next = entry;
            this.tail = entry;
        } else {
            this.tail = entry;
            this.head = entry;
        }
        entry.buf.position(0).limit(this.sizePerBuffer);
    }
}
