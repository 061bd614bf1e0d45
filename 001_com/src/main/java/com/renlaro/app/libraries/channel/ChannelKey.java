/*
 * Holds a key/value pair together with the numbers parsed out of the key, and rebuilds a key
 * string from them.
 */
package com.renlaro.app.libraries.channel;

public class ChannelKey {

    public int prefixNumber;
    public int number;
    public String suffix;
    public String value;
    public boolean numeric;
    public String originalKey;

    public ChannelKey(String value) {
        this.value = value;
    }

    public ChannelKey(String numberKey, String value) {
        this.originalKey = numberKey;
        this.value = value;
    }

    /**
     * Example: number 3000001 with value v gives 3000001#v even when numeric is false. A
     * non-numeric key with number 42 falls back to originalKey, giving originalKey#v.
     */
    public String buildKey() {
        if (numeric) {
            return number + "#" + value;
        } else if (number >= 3000000 && number < 5999999) {
            return number + "#" + value;
        } else {
            return originalKey + "#" + value;
        }
    }
}
