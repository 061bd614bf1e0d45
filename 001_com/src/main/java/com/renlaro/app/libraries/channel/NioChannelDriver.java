/*
 * Drives a raw TCP channel with NIO. send() opens a non-blocking socket, waits for the connect to
 * finish, starts one writer thread fed by a bounded queue and one reader thread, then reports
 * onStart. onReceive() queues packets only while the socket is open. The writer serialises each
 * packet into a shared write buffer, and the reader turns each read into a ByteArrayPacket for the
 * listener. start() stops both threads, closes the socket and reports the stop; the next send()
 * creates new threads.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.im.channel.ChannelConnector;
import cn.gardero.im.channel.exception.ChannelException;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class NioChannelDriver extends ChannelDriver {

    private static final String LOG_TAG = "IO >> Driver";
    /**
     * Capacity passed to the writer thread's queue: 32 packets.
     */
    public static final int QUEUE_SIZE = 32;
    /**
     * 100 * 1024 = 102400 bytes; a single read() call fills at most that much of readBuffer.
     */
    public static final int WRITE_BUFFER_SIZE = 100 * 1024;
    public static final int READ_BUFFER_SIZE = 100 * 1024;

    /**
     * Filled and flipped only on the writer thread, once per packet; start() also clears it.
     */
    private ByteBuffer writeBuffer = ByteBuffer.allocate(WRITE_BUFFER_SIZE);
    private ByteBuffer readBuffer = ByteBuffer.allocate(READ_BUFFER_SIZE);
    /**
     * Starts as an adapter, so events raised before setListener() still have a target.
     * setListener() stores the listener here and does not call the superclass.
     */
    private ChannelDriverListener channelListener = new ChannelDriverListener.ChannelDriverListenerAdapter();
    private ChannelSocket socket = new NioSocket();
    /**
     * Created here and again in send() after start() has nulled them, because a finished thread
     * cannot be started a second time.
     */
    private QueueConsumer<Packable> writeThread = new WriteThread();
    private ReadThread readThread = new ReadThread();

    @Override
    public void setListener(ChannelDriverListener listener) {
        this.channelListener = listener;
    }

    public ChannelSocket getSocket() {
        return socket;
    }

    @Override
    public void send(ChannelConnector connector) {
        try {
            socket.open(new InetSocketAddress(connector.getHost(), connector.getPort()));
        } catch (Exception e) {
            // notify connect attempt fail event
            ImLog.warn(LOG_TAG, "fail to open channel, host: %s, port: %d", connector.getHost(),
                connector.getPort());
            ImLog.warn(LOG_TAG, e);
            channelListener.onDownstreamError(this, 1, new ChannelException(e));
            return;
        }

        if (socket.isOpen()) {
            // start read/write thread
            synchronized (this) {
                if (writeThread == null) {
                    writeThread = new WriteThread();
                }
                if (readThread == null) {
                    readThread = new ReadThread();
                }
                if (writeThread.getState() == Thread.State.NEW) {
                    writeThread.start();
                }
                if (readThread.getState() == Thread.State.NEW) {
                    readThread.start();
                }
            }

        }
        channelListener.onStart(this);
    }

    @Override
    public void onReceive(Packable packet) {
        // Packets given while the socket is closed are dropped without any event.
        if (socket.isOpen()) {
            writeThread.enqueue(packet);
        }
    }

    @Override
    public void start() {
        synchronized (this) {
            // stop read/write thread.
            if (writeThread != null) {
                writeThread.requestStop();
            }
            if (readThread != null) {
                readThread.requestStop();
            }
            writeThread = null;
            readThread = null;
        }
        this.writeBuffer.clear();

        // If the socket was already closed, no status 0 event is sent; only onStop is reported.
        if (socket.isOpen()) {
            try {
                socket.close();
                this.channelListener.onUpstreamError(this, 0, null);
            } catch (IOException e) {
                ImLog.warn(LOG_TAG, "fail to close channel");
                ImLog.warn(LOG_TAG, e);
                channelListener.onDownstreamError(this, 2, new ChannelException(e));
            }
        }

        channelListener.onStop(this);
    }

    @Override
    public ChannelChain.Builder configureUpstream(ChannelChain.Builder builder) {
        return builder.addHandlerLast("channel-write", new PacketSink(this));
    }

    @Override
    public ChannelChain.Builder configureDownstream(ChannelChain.Builder builder) {
        return builder.addHandlerFirst("channel-read", new ByteBufferEncoder());
    }

    /**
     * Socket operations that the driver and its threads use; NioSocket is the implementation the
     * driver creates.
     */
    interface ChannelSocket {

        void open(SocketAddress socketAddress) throws IOException;

        int write(ByteBuffer buffer) throws IOException;

        int read(ByteBuffer buffer) throws IOException;

        void close() throws IOException;

        int available();

        boolean isOpen();

        boolean isConnected();

    }

    class NioSocket implements ChannelSocket {

        private static final String LOG_TAG = "IO >> NioSocket";
        private SocketChannel channel;
        private Selector selector;

        @Override
        public boolean isOpen() {
            // channel is read once into a local because close() on another thread can null the
            // field between the check and the call.
            SocketChannel current = channel;
            return current != null && current.isOpen();
        }

        @Override
        public boolean isConnected() {
            SocketChannel current = channel;
            return current != null && current.isConnected();
        }

        @Override
        public void open(SocketAddress socketAddress) throws IOException {
            // Any previous channel and selector are closed first, so reopening replaces them.
            close();
            try {
                channel = SocketChannel.open();
                channel.configureBlocking(false);
                selector = Selector.open();
                channel.register(selector, SelectionKey.OP_CONNECT);
                channel.connect(socketAddress);
                // select() blocks until the connect is ready. finishConnect() then completes it,
                // and the loop repeats while it still returns false.
                selector.select();
                // spin until the non-blocking connect has completed
                while (!channel.finishConnect()) {
                    ;
                }
                // Registering again on the same selector replaces the interest set with OP_READ,
                // which read() waits on.
                channel.register(selector, SelectionKey.OP_READ);
            } catch (IOException | RuntimeException e) {
                // On failure the half-open channel and selector are closed before the error is
                // rethrown. An error from that close is ignored, so the original exception is the
                // one the caller sees.
                try {
                    close();
                } catch (IOException ignored) {
                }
                throw e;
            }
        }

        @Override
        public int write(ByteBuffer buffer) throws IOException {
            // Loops until the whole buffer is sent, because non-blocking writes may be partial. If
            // channel becomes null, the write fails with ClosedChannelException.
            while (buffer.hasRemaining()) {
                SocketChannel current = channel;
                if (current == null) {
                    throw new ClosedChannelException();
                }
                if (current != null) {
                    int n = current.write(buffer);
                    ImLog.verbose(LOG_TAG, "write bytes: %d", n);
                }
            }
            // Returns the buffer's limit, that is the whole flipped size, not a count of bytes
            // written by this call.
            return buffer.limit();
        }

        @Override
        public int read(ByteBuffer buffer) throws IOException {
            Selector currentSelector = selector;
            if (currentSelector != null) {
                // Blocks until a registered key is ready or the selector is woken up.
                currentSelector.select();
            }
            SocketChannel current = channel;
            if (current != null && (current.validOps() & SelectionKey.OP_READ) > 0) {
                int n;
                int readBytes = 0;
                buffer.clear();
                // Reads until the channel has nothing more or the buffer is full. For example,
                // 3000 pending bytes give readBytes 3000, then a 0 read ends the loop, and the
                // flipped buffer has limit 3000.
                while ((n = current.read(buffer)) > 0) {
                    ImLog.verbose(LOG_TAG, "receive bytes: %d", n);
                    readBytes += n;
                }
                // A read of -1 at end of stream with no data closes the socket and throws.
                if (n < 0 && readBytes == 0) {
                    close();
                    throw new EOFException("connection closed by remote side");
                }
                // If data arrived before end of stream, it is returned now; the -1 shows up again
                // on the next call, which then throws EOFException.
                if (readBytes <= 0) {
                    return 0;
                }
                current.register(currentSelector, SelectionKey.OP_READ);
                buffer.flip();
                return buffer.limit();
            }
            return 0;
        }

        @Override
        public void close() throws IOException {
            // Locked on the socket object, so a close from the reader and a close from start()
            // cannot both close the same objects; the second one finds null fields.
            synchronized (this) {
                if (selector != null) {
                    selector.close();
                    selector = null;
                }
                if (channel != null) {
                    channel.close();
                    channel = null;
                }
            }
        }

        @Override
        public int available() {
            return 0;
        }

    }

    /**
     * Takes packets from its queue on its own thread and writes each one in full, reporting a
     * write failure with status 4. If the socket is closed or not connected, it reports status 3
     * and drops the packet.
     */
    class WriteThread extends QueueConsumer<Packable> {

        WriteThread() {
            super(QUEUE_SIZE);

            setName("channel-write-" + 1);
        }

        @Override
        protected void consume(Packable packet) {
            boolean open = socket.isOpen();
            boolean connected = socket.isConnected();
            if (!open || !connected) {
                ImLog.warn(LOG_TAG, "socket closed unexpectedly.");
                channelListener.onUpstreamError(NioChannelDriver.this, 3, null);
            } else {
                packet.writeTo(writeBuffer);
                // flip() sets the limit to what writeTo() wrote and the position to 0, so write()
                // sends exactly those bytes. The clear() below prepares the buffer for the next
                // packet, even after a failure.
                writeBuffer.flip();
                try {
                    socket.write(writeBuffer);
                } catch (Exception e) {
                    ImLog.warn(LOG_TAG, "exception on write packable: %s", packet);
                    ImLog.warn(LOG_TAG, e);
                    channelListener.onDownstreamError(NioChannelDriver.this, 4, new ChannelException(e));
                }
                writeBuffer.clear();
            }
        }
    }

    /**
     * Each doWork() call blocks in read() and hands any data to the listener as one packet. A
     * closed socket gives status 3, and a read failure, including end of stream, gives status 5.
     */
    class ReadThread extends LoopThread {

        ReadThread() {
            setName("channel-read-" + 1);
        }

        @Override
        public void doWork() {
            boolean open = socket.isOpen();
            boolean connected = socket.isConnected();
            if (!open || !connected) {
                ImLog.warn(LOG_TAG, "socket closed unexpectedly.");
                channelListener.onUpstreamError(NioChannelDriver.this, 3, null);
            } else {
                try {
                    if (socket.read(readBuffer) > 0) {
                        Packable packet = ByteArrayPacket.fromBuffer(readBuffer);
                        channelListener.onPacket(NioChannelDriver.this, packet);
                    }
                } catch (Exception e) {
                    ImLog.warn(LOG_TAG, "exception on read from socket.");
                    ImLog.warn(LOG_TAG, e);
                    channelListener.onDownstreamError(NioChannelDriver.this, 5, new ChannelException(e));
                }
            }
        }
    }

}
