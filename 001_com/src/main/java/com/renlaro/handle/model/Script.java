/*
 * Parses and builds button scripts, which are ordered lists of actions. The binary form has a
 * 4-byte fixed header, a flag byte that sets breakEvent, three reserved bytes and a big-endian int
 * count. Each action that follows has a type byte, an unsigned length byte and a content block.
 * The constructor reads that stream and lets each Action subclass pull kind, index and payload
 * from its content block. Truncated data stops the parse early and keeps the actions read so far.
 * getMixBtnData and getJoystickAxisData build scripts in memory through the private constructor.
 * toBytes writes one action's content block only, without its type and length.
 */
package com.renlaro.handle.model;

import android.support.annotation.Keep;

import com.renlaro.app.libraries.channel.ByteUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@Keep
public class Script {

    private final byte[] HEAD = new byte[] {0x0D, 0x0C, 0x08, 0x09}; // 固定的开头分辨

    /**
     * True by default and whenever the data cannot be parsed; otherwise taken from the flag byte,
     * and set to false for combination scripts.
     */
    private boolean breakEvent;

    private List<Action> scriptActions;

    public List<Action> getScriptActions() {
        return scriptActions;
    }

    public boolean isBreakEvent() {
        return breakEvent;
    }

    public boolean isScriptData(byte[] data) {
        return ByteUtils.prefixEquals(data, HEAD, HEAD.length);
    }

    public Script(byte[] data) {
        breakEvent = true;
        // At least one byte must follow the header, so exactly 4 bytes also gives an empty script.
        if (data == null || data.length <= HEAD.length) {
            scriptActions = new ArrayList<>(0);
            return;
        }
        ByteBuffer buf = ByteBuffer.wrap(data);
        byte[] head = new byte[HEAD.length];
        buf.get(head);
        if (!isScriptData(head)) {
            scriptActions = new ArrayList<>(0);
            return;
        }
        // Needs 8 bytes after the header: the flag, three reserved bytes and the 4-byte count.
        if (buf.remaining() < 8) {
            scriptActions = new ArrayList<>(0);
            return;
        }
        byte eventByte = buf.get();
        breakEvent = eventByte != 0;
        buf.get(); // 保留字节
        buf.get(); // 保留字节
        buf.get(); // 保留字节
        // ByteBuffer reads big-endian by default, so the bytes 00 00 00 03 give a count of 3.
        int count = buf.getInt();
        if (count < 0) {
            scriptActions = new ArrayList<>(0);
            return;
        }
        // 每个动作至少包含类型和长度两个字节
        scriptActions = new ArrayList<>(Math.min(count, buf.remaining() / 2));
        for (int i = 0; i < count; i++) {
            if (buf.remaining() < 2) {
                break;
            }
            byte type = buf.get();
            // The mask makes the length unsigned, from 0 to 255, so a byte of 0xC8 means 200 and
            // not -56.
            int length = buf.get() & 0xFF;
            if (length > buf.remaining()) {
                break;
            }
            byte[] content = new byte[length];
            // The content is consumed before the switch, so an unknown type is skipped and the
            // next action still starts in the right place.
            buf.get(content);
            switch (type) {
            case DelayAction.TYPE:
                scriptActions.add(new DelayAction(content));
                break;
            case PointAction.TYPE:
                scriptActions.add(new PointAction(content));
                break;
            // FloatPointAction inherits TYPE = 1 from PointAction, so its own type is named TYPE2.
            case FloatPointAction.TYPE2:
                scriptActions.add(new FloatPointAction(content));
                break;
            case MultiPointAction.TYPE:
                scriptActions.add(new MultiPointAction(content));
                break;
            }
        }
    }

    private Script() {
        breakEvent = true;
        scriptActions = new ArrayList<>();
    }

    /**
     * @param codes 组合键的各个编码
     */
    public static Script getMixBtnData(int index, String[] codes, long delay) {
        Script result = new Script();
        // Combination scripts are built with breakEvent false, unlike parsed or joystick scripts.
        result.breakEvent = false;

        // Example: codes {"5","7"} with delay 30 give Point(index,5), Delay(30), Point(index,7); a
        // delay of 0 or less gives just the two points, and a non-numeric code throws
        // NumberFormatException.
        for (int i = 0; i < codes.length; i++) {
            result.scriptActions.add(new PointAction(index, Integer.valueOf(codes[i])));
            if (i < codes.length - 1 && delay > 0) {
                result.scriptActions.add(new DelayAction(delay));
            }
        }
        return result;
    }

    /**
     * 原始摇杆滑动数据
     * 共生成5个数据
     *
     * @param code       摇杆编码
     * @param horizontal 为 true 时改变 x 方向，否则改变 y 方向
     * @param positive   正负
     * @return 生成的脚本
     */
    public static Script getJoystickAxisData(String code, boolean horizontal, boolean positive) {
        Script result = new Script();
        int maxcount = 5;
        // 第一个数据使用 0，其后的使用 2
        int action = 0;
        for (int i = 1; i <= maxcount; i++) {
            // Steps evenly out to full deflection: 0.2, 0.4, 0.6, 0.8 and 1.0, or the negatives of
            // these when positive is false.
            float ratio = 1f / maxcount * i * (positive ? 1 : -1);
            Action axisData = null;
            if (horizontal) {
                // The action value lands in PointAction.x and the code in y, with the ratio on one
                // float axis and 0 on the other.
                axisData = new FloatPointAction(action, Integer.valueOf(code), ratio, 0);
            } else {
                axisData = new FloatPointAction(action, Integer.valueOf(code), 0, ratio);
            }
            action = 2;
            result.scriptActions.add(axisData);
        }
        return result;
    }

    public static class Action {

        public byte index;
        public byte kind;

        /**
         * parse is virtual, so a subclass's parse runs before that subclass's field initializers;
         * adding an initializer to a parsed field would overwrite the parsed value.
         */
        private Action(byte[] data) {
            if (data != null) {
                parse(data);
            }
        }

        protected void parse(byte[] data) {
            // Content shorter than 2 bytes leaves kind and index at 0, and every subclass also
            // checks its own minimum length.
            if (data.length < 2) {
                return;
            }
            kind = data[0];
            index = data[1];
            return;
        }

        public byte[] toBytes() {
            // Writes kind and then index, the same order parse reads them in.
            return ByteUtils.concat(
                ByteUtils.byteToBytes(kind),
                ByteUtils.byteToBytes(index));
        }

        public int byteLength() {
            // Builds the full byte array just to measure it.
            return toBytes().length;
        }

    }

    public static class DelayAction extends Action {

        public static final byte TYPE = 0;

        public long delayMillis;

        private DelayAction(long delay) {
            // No data is given, so kind and index stay 0.
            super(null);
            this.delayMillis = delay;
        }

        public DelayAction(byte[] data) {
            super(data);
        }

        @Override
        protected void parse(byte[] data) {
            super.parse(data);
            // 2+8 : 2个基础数据+一个long型数据
            if (data.length < 2 + 8) {
                return;
            }

            // The long starts at offset 2, right after kind and index.
            this.delayMillis = ByteUtils.readLongBigEndian(data, 2);
        }

        @Override
        public byte[] toBytes() {
            return ByteUtils.concat(
                super.toBytes(),
                ByteUtils.longToBytes(delayMillis));
        }
    }

    public static class PointAction extends Action {

        public static final byte TYPE = 1;
        public int x;
        public int y;

        private PointAction(int index, int code) {
            // Stores the index in x and the code in y, so both constructors and getMixBtnData
            // share this layout.
            super(null);
            this.x = index;
            this.y = code;
        }

        public PointAction(byte[] data) {
            super(data);
        }

        @Override
        protected void parse(byte[] data) {
            super.parse(data);
            // 2+8 : 2个基础数据+两个int型数据
            if (data.length < 2 + 8) {
                return;
            }
            // Two ints at offsets 2 and 6, filling bytes 2 to 9.
            this.x = ByteUtils.readInt(data, 2);
            this.y = ByteUtils.readInt(data, 6);
        }

        @Override
        public byte[] toBytes() {
            return ByteUtils.concat(
                super.toBytes(),
                ByteUtils.intToBytes(x),
                ByteUtils.intToBytes(y)
            );
        }

    }

    /**
     * 两个浮点数
     */
    public static class FloatPointAction extends PointAction {

        public static final byte TYPE2 = 2;
        public float x4;
        public float y4;

        private FloatPointAction(int action, int code, float x, float y) {
            // As in PointAction, the action goes to x and the code to y, and the float pair is
            // held separately.
            super(action, code);
            this.x4 = x;
            this.y4 = y;
        }

        public FloatPointAction(byte[] data) {
            super(data);
        }

        @Override
        protected void parse(byte[] data) {
            super.parse(data);
            // 2+8+8 : 2个基础数据+两个int型数据+2个float
            if (data.length < 2 + 8 + 8) {
                return;
            }
            // The floats follow the inherited ints at offsets 10 and 14, making the 18-byte
            // minimum checked above.
            this.x4 = ByteUtils.readFloat(data, 10);
            this.y4 = ByteUtils.readFloat(data, 14);
        }

        @Override
        public byte[] toBytes() {
            return ByteUtils.concat(
                super.toBytes(),
                ByteUtils.floatToBytes(x4),
                ByteUtils.floatToBytes(y4)
            );
        }

    }

    public static class MultiPointAction extends Action {

        /**
         * Can only be built from bytes: there is no factory for it, so it appears only in parsed
         * scripts.
         */
        public static final byte TYPE = 3;

        public int x1;
        public int y1; // 第一个点的x y

        public int x2;
        public int y2; // 第二个点的x y

        public int x3;
        public int y3; // 第三个点的x y

        public MultiPointAction(byte[] data) {
            super(data);
        }

        @Override
        protected void parse(byte[] data) {
            super.parse(data);
            // 2+3*8 : 2个基础数据+六个int型数据
            if (data.length < 2 + 8 * 3) {
                return;
            }
            // Three int pairs at offsets 2 to 25, which fill the 26 bytes checked above.
            this.x1 = ByteUtils.readInt(data, 2);
            this.y1 = ByteUtils.readInt(data, 6);
            this.x2 = ByteUtils.readInt(data, 10);
            this.y2 = ByteUtils.readInt(data, 14);
            this.x3 = ByteUtils.readInt(data, 18);
            this.y3 = ByteUtils.readInt(data, 22);
        }

        @Override
        public byte[] toBytes() {
            // Writes the pairs in the same order parse reads them, after the two base bytes.
            return ByteUtils.concat(
                super.toBytes(),
                ByteUtils.intToBytes(x1),
                ByteUtils.intToBytes(y1),
                ByteUtils.intToBytes(x2),
                ByteUtils.intToBytes(y2),
                ByteUtils.intToBytes(x3),
                ByteUtils.intToBytes(y3)
            );
        }

    }

}
