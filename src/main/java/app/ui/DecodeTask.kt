/*
 * Feeds one H.264 access unit to a shared MediaCodec decoder that renders onto surface. On a key
 * frame it builds a new decoder if none exists or the frame size changed, taking SPS and PPS from
 * the frame as codec config. Every frame is then queued in inputFrames and pushed with feedInput.
 * It relies on state it shares with the rest of the decoder: running, surface, codec, limits,
 * inputFrames, callback and dispatcher.
 */
package app.ui

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import java.nio.ByteBuffer
import kotlin.math.max

class DecodeTask(
    private val data: ByteArray,
    private val keyFrame: Boolean,
    private val width: Int,
    private val height: Int
) : () -> Unit {

    override fun invoke() {
        with(VideoDecoder) {
        // If running was set, it is cleared and the decoder is released before this frame is
        // handled.
        if (running.getAndSet(false)) {
            release()
        }
        val surface = surface ?: return
        // The loop runs once; break@decode leaves decoder setup early and still falls through to
        // queueing.
        decode@ do {
            if (keyFrame) {
                // Delta frames never create a decoder, so they are dropped until a key frame
                // brings one up.
                if (codec == null || limits != (width to height)) {
                    release()
                    val header = startCode
                    var offset = findStartCode(data, 0)
                    var sps: ByteArray? = null
                    var pps: ByteArray? = null
                    // The frame is scanned NAL unit by NAL unit until both parameter sets are
                    // found or no start code remains.
                    while (offset >= 0 && (sps == null || pps == null)) {
                        // This skips the three-byte start-code prefix that findStartCode locates.
                        offset += 3
                        val next = findStartCode(data, offset)
                        var end = if (next < 0) {
                            data.size
                        } else {
                            next
                        }
                        // Trailing zeros before the next start code, such as the leading zero of a
                        // four-byte start code, are trimmed from the unit.
                        while (end > offset && data[end - 1] == 0.toByte()) {
                            end--
                        }
                        if (end > offset) {
                            // The low five bits of the NAL header give the H.264 unit type, where
                            // 7 is SPS and 8 is PPS; only the first of each is kept.
                            val type = data[offset].toInt() and 0x1f
                            if (type == 7) {
                                if (sps == null) {
                                    sps = header + data.copyOfRange(offset, end)
                                }
                            } else if (type == 8 && pps == null) {
                                pps = header + data.copyOfRange(offset, end)
                            }
                        }
                        offset = next
                    }
                    val params = if (sps != null && pps != null) sps to pps else null
                    if (params == null) {
                        Log.w("bwb", "key frame without SPS/PPS (${data.size} bytes)")
                        break@decode
                    }
                    // On API R and later, a low-latency decoder is tried first and a normal one is
                    // the fallback; earlier versions get a single normal attempt.
                    for (lowLatency in if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        listOf(true, false)
                    } else {
                        listOf(false)
                    }) {
                        val format = MediaFormat.createVideoFormat(
                            MediaFormat.MIMETYPE_VIDEO_AVC,
                            width,
                            height
                        )
                        format.setByteBuffer(
                            "csd-0",
                            ByteBuffer.wrap(params.first)
                        )
                        format.setByteBuffer(
                            "csd-1",
                            ByteBuffer.wrap(params.second)
                        )
                        if (lowLatency) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                format.setInteger(MediaFormat.KEY_LOW_LATENCY, 1)
                            }
                        }
                        format.setInteger(MediaFormat.KEY_PRIORITY, 0)
                        // For 1920x1080 the pixel count, 2,073,600, is above 1,048,576 and wins
                        // unless the frame itself is larger.
                        format.setInteger(
                            MediaFormat.KEY_MAX_INPUT_SIZE,
                            max(width * height, max(data.size, 1048576))
                        )
                        try {
                            val decoder =
                                MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
                            // codec is assigned before configure so that release() can clean up
                            // this decoder if a later step throws.
                            codec = decoder
                            decoder.setCallback(callback, dispatcher)
                            decoder.configure(format, surface, null, 0)
                            decoder.start()
                            limits = width to height
                            Log.i(
                                "bwb",
                                "decoding ${width}x${height}${if (lowLatency) "" else " without low latency"}"
                            )
                            break@decode
                        } catch (e: Exception) {
                            Log.w(
                                "bwb",
                                "decoder for ${width}x${height}${
                                if (lowLatency) " with low latency" else ""
                                }: ${e.javaClass.simpleName}"
                            )
                            release()
                        }
                    }
                }
            }
        } while (false)
        val instance = codec
        if (instance != null) {
            inputFrames.addLast(data)
            inputFrames.size.let { queued ->
                if (queued > 30) {
                    Log.w("bwb", "decoder stalled: $queued frames waiting")
                    reset()
                } else {
                    feedInput(instance)
                }
            }
        }
        }
    }
}
