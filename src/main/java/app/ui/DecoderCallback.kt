/*
 * Passes MediaCodec events on to VideoDecoder, ignoring any from a codec that is no longer the
 * current one. Errors and output failures reset the stream, free input slots are queued and
 * filled, and output buffers are rendered straight to the surface.
 */
package app.ui

import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log

/** The decoder's events, handed on to VideoDecoder. */
class DecoderCallback : MediaCodec.Callback() {
    /**
     * Format changes need no handling because decoded output goes straight to the surface.
     */
    override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {}

    override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
        // An error from a codec already released or replaced must not tear down the current one.
        if (codec !== VideoDecoder.codec) {
            return
        }
        Log.w("bwb", "decoder error ${e.errorCode}")
        // Resetting drops the codec and asks the host for a fresh IDR frame to restart from.
        VideoDecoder.reset()
    }

    override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
        VideoDecoder.runTask {
            if (codec !== VideoDecoder.codec) return@runTask
            // The free slot waits in line until a frame fills it.
            VideoDecoder.inputBufferIndices.addLast(index)
            // Any frame already waiting is matched to the new slot at once.
            VideoDecoder.feedInput(codec)
        }
    }

    override fun onOutputBufferAvailable(
        codec: MediaCodec,
        index: Int,
        info: MediaCodec.BufferInfo
    ) {
        try {
            // A buffer from a released codec is not rendered.
            if (codec === VideoDecoder.codec) {
                // Renders the decoded picture to the surface.
                codec.releaseOutputBuffer(index, true)
            }
        } catch (e: Exception) {
            Log.w("bwb", "decoder: ${e.javaClass.simpleName}")
            VideoDecoder.reset()
        }
    }
}
