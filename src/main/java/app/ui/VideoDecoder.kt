/*
 * Keeps a single AVC decoder together with two queues: frames waiting to be decoded and input
 * slots the codec has freed. Frames and slots are paired oldest first by feedInput. Any failure
 * goes through reset, which empties both queues, lets go of the codec and asks the host for an IDR
 * frame so decoding can start over. DecoderCallback compares each event's codec with codec, so
 * releasing and nulling it makes late events from the old codec harmless.
 */
package app.ui

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/** Holds the AVC decoder, the frames waiting for it and its free input
 *  slots. */
object VideoDecoder {
    /**
     * The thread is started on first use and is never stopped here.
     */
    val dispatcher: Handler by lazy {
        Handler(HandlerThread("bwb-decoder").apply { start() }.looper)
    }
    @JvmField
    var surface: Surface? = null
    @JvmField
    var codec: MediaCodec? = null
    val framesReceived = AtomicInteger()
    /**
     * Set when frames were dropped and a key frame was asked for; the next decode drops the codec,
     * so delta frames wait for that key frame.
     */
    val running = AtomicBoolean()
    /** Frames handed to dispatcher and not yet decoded. */
    val queued = AtomicInteger()
    val bytesReceived = AtomicLong()
    var limits: Pair<Int, Int> = 0 to 0

    /**
     * The decoder reads these deques without locking, so callers must keep their use on one
     * thread.
     */
    val inputFrames = ArrayDeque<ByteArray>()
    val inputBufferIndices = ArrayDeque<Int>()
    val callback = DecoderCallback()

    /** Hands queued frames to free decoder slots. */
    @JvmStatic
    fun feedInput(codec: MediaCodec) {
        // Stops as soon as either queue runs dry; the leftover frames or slots wait for their
        // partner.
        while (!inputFrames.isEmpty() && !inputBufferIndices.isEmpty()) {
            val index = inputBufferIndices.removeFirst()
            val frame = inputFrames.removeFirst()
            val buffer = codec.getInputBuffer(index)
            // A lost slot or frame breaks the chain of reference frames, so the stream is
            // restarted from an IDR frame rather than skipped.
            if (buffer == null) {
                reset()
                return
            }
            if (frame.size > buffer.capacity()) {
                Log.w("bwb", "frame of ${frame.size} bytes over the decoder's ${buffer.capacity()}")
                reset()
                return
            }
            buffer.clear()
            buffer.put(frame)
            // The presentation time is the current time in microseconds, not a time taken from the
            // stream.
            codec.queueInputBuffer(index, 0, frame.size, System.nanoTime() / 1000, 0)
        }
    }

    /** The largest width and height the first AVC decoder supports, or
     *  null. */
    fun findDecoderLimits(): Pair<Int, Int>? {
        return try {
            // Only the first decoder that lists the video/avc type is used, and a missing codec or
            // missing video capabilities give null.
            val decoder = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
                .firstOrNull { !it.isEncoder && it.supportedTypes.any { type -> type.equals("video/avc", ignoreCase = true) } }
                ?: return null
            val video = decoder.getCapabilitiesForType("video/avc")?.videoCapabilities ?: return null
            // These are the upper bounds of the separate width and height ranges. Their pair is
            // not promised to be supported together.
            video.supportedWidths.upper to video.supportedHeights.upper
        } catch (e: Exception) {
            Log.w("bwb", "decoder limits: ${e.javaClass.simpleName}")
            null
        }
    }

    /** Drops the queued frames and slots and lets go of the codec. */
    fun release() {
        // The queues are cleared even when there is no codec, so stale frames never reach a later
        // one.
        inputFrames.clear()
        inputBufferIndices.clear()
        val codec = codec ?: return
        // The codec is cleared before releasing it, so callbacks that arrive meanwhile already see
        // it as stale.
        this.codec = null
        try {
            codec.release()
        } catch (e: Exception) {
            Log.w("bwb", "decoder release: ${e.javaClass.simpleName}")
        }
    }

    /** Releases the codec and asks the host for an IDR frame. */
    fun reset() {
        release()
        AppState.core?.viewIdr()
    }

    /**
     * A codec made for an earlier surface can't draw on a new one: it is dropped, and a key frame
     * is asked for when there is a surface to draw on.
     */
    fun setSurface(surface: Surface?) {
        this.surface = surface
        if (surface == null) release() else reset()
    }

    /** Decodes one frame that BwbListener.onFrame posted to dispatcher. */
    fun decode(data: ByteArray, keyframe: Boolean, width: Int, height: Int) {
        queued.decrementAndGet()
        runTask(DecodeTask(data, keyframe, width, height))
    }

    /** Run an action the decoder owns, resetting the stream on any
     *  failure. */
    fun runTask(event: () -> Unit) {
        try {
            event()
        } catch (e: Exception) {
            Log.w("bwb", "decoder: ${e.javaClass.simpleName}")
            reset()
        }
    }
}

/** The name BwbListener uses for the decoder. */
typealias FrameDecoder = VideoDecoder
