package com.renlaro.app.libraries.channel;

/**
 * Options of one image load: the processors applied to the bitmap.
 */
public class PhenixOptions {
    private ImageProcessor[] processors = new ImageProcessor[0];

    public PhenixOptions setProcessors(ImageProcessor... processors) {
        this.processors = processors == null ? new ImageProcessor[0] : processors;
        return this;
    }

    public ImageProcessor[] getProcessors() {
        return processors;
    }
}
