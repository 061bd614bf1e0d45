/*
 * Serialises a list of typed packets in the APK Signing Block layout, all little-endian: an 8-byte
 * size, then each packet as an 8-byte length, a 4-byte type and its bytes, then the size again and
 * a 16-byte magic. Packets are written in the order they were added, and writeTo returns the size
 * value it wrote.
 */
package com.renlaro.app.libraries.channel;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class PackageWriter {

    private final List<Packet> items = new ArrayList<>();

    public final List<Packet> getItems() {
        return items;
    }

    public void addItem(Packet item) {
        items.add(item);
    }

    public long writeTo(DataOutput out) throws IOException {
        // Starts at 24 for the trailing size and the magic, and each packet adds 12 for its length
        // and type fields. One 10-byte packet gives 24 + 22 = 46, and 54 bytes are written in all
        // because the leading size field is not counted.
        long length = 24;

        for (int i = 0; i < items.size(); i++) {
            // getBytes is called again in the write loop, so the size matches only if it returns
            // the same length both times.
            byte[] data = items.get(i).getBytes();
            length += 12 + data.length;
        }

        {
            ByteBuffer size = ByteBuffer.allocate(8);
            size.order(ByteOrder.LITTLE_ENDIAN);
            size.putLong(length);
            ((Buffer) size).flip();
            out.write(size.array());
        }

        for (int i = 0; i < items.size(); i++) {
            Packet item = items.get(i);

            byte[] data = item.getBytes();
            {
                // Counts the 4-byte type field plus the data, but not this length field itself.
                long size = data.length + 4;
                ByteBuffer buff = ByteBuffer.allocate(8);
                buff.order(ByteOrder.LITTLE_ENDIAN);
                buff.putLong(size);
                ((Buffer) buff).flip();
                out.write(buff.array());
            }

            {
                int type = item.getType();
                ByteBuffer buff = ByteBuffer.allocate(4);
                buff.order(ByteOrder.LITTLE_ENDIAN);
                buff.putInt(type);
                ((Buffer) buff).flip();
                out.write(buff.array());
            }

            out.write(data);
        }

        {
            ByteBuffer buff = ByteBuffer.allocate(8);
            buff.order(ByteOrder.LITTLE_ENDIAN);
            buff.putLong(length);
            ((Buffer) buff).flip();
            out.write(buff.array());
        }

        // APK Signing Block magic, low and high halves
        {
            ByteBuffer buff = ByteBuffer.allocate(8);
            buff.order(ByteOrder.LITTLE_ENDIAN);
            buff.putLong(2334950737559900225L);
            ((Buffer) buff).flip();
            out.write(buff.array());
        }

        {
            ByteBuffer buff = ByteBuffer.allocate(8);
            buff.order(ByteOrder.LITTLE_ENDIAN);
            buff.putLong(3617552046287187010L);
            ((Buffer) buff).flip();
            out.write(buff.array());
        }

        return length;
    }
}
