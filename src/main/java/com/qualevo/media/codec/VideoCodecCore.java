package com.qualevo.media.codec;

import org.monte.media.avi.TechSmithCodecCore;

/**
 * 录像帧编解码: zlib压缩的8位关键帧与差异帧, 由Monte的TechSmith编解码实现
 */
public class VideoCodecCore extends TechSmithCodecCore {
}
