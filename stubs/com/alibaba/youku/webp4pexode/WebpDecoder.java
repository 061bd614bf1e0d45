package com.alibaba.youku.webp4pexode;

/**
 * Stand-in for the webp decoder plugin (not served): the platform decodes webp itself.
 */
public class WebpDecoder {
}
