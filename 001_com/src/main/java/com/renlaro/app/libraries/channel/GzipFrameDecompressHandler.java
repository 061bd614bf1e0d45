/*
 * Gunzips each raw frame into a new list, keeping the input order.
 */
package com.renlaro.app.libraries.channel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class GzipFrameDecompressHandler extends AbstractHandler<Collection<byte[]>, Collection<byte[]>> {
    @Override
    public Collection<byte[]> handle(ChannelChain chain, Collection<byte[]> frames) {
        Collection<byte[]> decompressed = new ArrayList<byte[]>(frames.size());
        for (byte[] input : frames) {
            try {
                byte[] output = GzipUtils.decompressToBytes(input);
                decompressed.add(output);
            } catch (IOException e) {
                // A frame that fails to decompress is logged and left out, so the result can be
                // shorter than the input, e.g. 3 frames with one bad gives 2.
                ImLog.warn("Pipeline >> compression", "GZIP Uncompress with error");
                ImLog.warn("Pipeline >> compression", e);
            }
        }
        return decompressed;
    }
}
