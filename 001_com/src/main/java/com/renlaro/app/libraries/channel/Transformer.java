package com.renlaro.app.libraries.channel;

/**
 * transforms input data into output data
 */
public interface Transformer<I, O> {

    /**
     * do transformation
     *
     * @param input input data
     * @return transformed data
     */
    O transform(I input);

}
