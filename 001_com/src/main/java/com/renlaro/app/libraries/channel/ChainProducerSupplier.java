/*
 * Builds one producer chain for ImageResult requests on first init, together with the scheduler
 * its stages use, and hands the chain out through get. get returns null until init has run, and
 * later init calls keep the first chain. Both methods are synchronized on the instance.
 */
package com.renlaro.app.libraries.channel;

public class ChainProducerSupplier implements ProducerSupplier {

    private final ChainBuilders chainBuilders;

    private Producer<ImageResult, com.taobao.phenix.request.b> chain;
    private com.taobao.rxm.schedule.k scheduler;

    public ChainProducerSupplier(ChainBuilders chainBuilders) {
        Preconditions.checkNotNull(chainBuilders, "ChainBuilders cannot be NULL when DrawableChainProducerSupplier constructed");

        this.chainBuilders = chainBuilders;
    }

    public com.taobao.rxm.schedule.k getScheduler() {
        return scheduler;
    }

    public synchronized void init() {
        // Only the first call builds anything; the scheduler is assigned here too, so getScheduler
        // returns null before init.
        if (chain == null) {
            scheduler = chainBuilders.schedulerBuilder().build();
            boolean catchLocalFileException = chainBuilders.isCatchLocalFileException();
            // Each following stage passes the same scheduler.a() or scheduler.b() value to both
            // its b and c calls.
            chain = ChainFactory.create(new TypedProducer(ImageResult.class), catchLocalFileException)
                    .next(new com.taobao.phenix.cache.disk.i(chainBuilders.diskCacheBuilder().build())
                            .b(scheduler.a())
                            .c(scheduler.a()))
                    .next(new com.taobao.phenix.loader.network.c(chainBuilders.httpLoaderBuilder().build())
                            .b(scheduler.b())
                            .c(scheduler.b()))
                    .build();
        }
    }

    @Override
    public synchronized Producer<ImageResult, com.taobao.phenix.request.b> get() {
        return chain;
    }
}
