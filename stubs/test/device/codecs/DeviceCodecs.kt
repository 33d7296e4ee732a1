/*
 * Stand-in for a device's audio codecs, which Robolectric does not have: a FLAC decoder and an AAC
 * encoder registered with Robolectric's ShadowMediaCodec and ShadowMediaCodecList, so that Media3
 * can run a whole export. The decoder gives each FLAC frame the PCM length that its header names
 * (silence); the encoder turns each PCM buffer into one short frame and announces its
 * AudioSpecificConfig as csd-0.
 */
package device.codecs

import android.media.AudioFormat
import android.media.MediaFormat
import java.nio.ByteBuffer
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

object DeviceCodecs {
  private const val FLAC_DECODER = "stand-in.flac.decoder"
  private const val AAC_ENCODER = "stand-in.aac.encoder"
  private val aacSampleRates = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000)

  fun register() {
    ShadowMediaCodec.addDecoder(FLAC_DECODER, ShadowMediaCodec.CodecConfig(65536, 65536, FlacDecoder()))
    ShadowMediaCodec.addEncoder(AAC_ENCODER, ShadowMediaCodec.CodecConfig(2048, 2048, AacEncoder()))
    addCodecInfo(FLAC_DECODER, MediaFormat.MIMETYPE_AUDIO_FLAC, isEncoder = false)
    addCodecInfo(AAC_ENCODER, MediaFormat.MIMETYPE_AUDIO_AAC, isEncoder = true)
  }

  private fun addCodecInfo(name: String, mimeType: String, isEncoder: Boolean) {
    val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
      .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mimeType) })
      .setIsEncoder(isEncoder)
      .build()
    ShadowMediaCodecList.addCodec(
      MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(isEncoder).setCapabilities(capabilities).build()
    )
  }

  private class FlacDecoder : ShadowMediaCodec.CodecConfig.Codec {
    private var channels = 2

    override fun onConfigured(format: MediaFormat, surface: android.view.Surface?, crypto: android.media.MediaCrypto?, flags: Int) {
      channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
      format.setString(MediaFormat.KEY_MIME, "audio/raw")
      format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
    }

    override fun process(input: ByteBuffer, output: ByteBuffer) {
      if (input.remaining() < 4) return
      // The frame header's block size code (RFC 9639, 9.1.1).
      val byte = { at: Int -> input.get(input.position() + at).toInt() and 0xFF }
      val code = byte(2) shr 4
      // Codes 6 and 7 store the size less one after the UTF-8-like coded frame number.
      val sizeAt = 4 + if (byte(4) < 0x80) 1 else Integer.numberOfLeadingZeros(byte(4).inv() and 0xFF) - 24
      val blockSize = when (code) {
        1 -> 192
        in 2..5 -> 576 shl (code - 2)
        6 -> byte(sizeAt) + 1
        7 -> (byte(sizeAt) shl 8 or byte(sizeAt + 1)) + 1
        in 8..15 -> 256 shl (code - 8)
        else -> error("Reserved FLAC block size code $code")
      }
      output.put(ByteArray(blockSize * channels * 2))
      input.position(input.limit())
    }
  }

  private class AacEncoder : ShadowMediaCodec.CodecConfig.Codec {
    override fun onConfigured(format: MediaFormat, surface: android.view.Surface?, crypto: android.media.MediaCrypto?, flags: Int) {
      // AudioSpecificConfig: AAC LC (object type 2), sample rate index, channel configuration.
      val rateIndex = aacSampleRates.indexOf(format.getInteger(MediaFormat.KEY_SAMPLE_RATE))
      val channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
      val config = byteArrayOf(((2 shl 3) or (rateIndex shr 1)).toByte(), (((rateIndex and 1) shl 7) or (channels shl 3)).toByte())
      format.setByteBuffer("csd-0", ByteBuffer.wrap(config))
    }

    override fun process(input: ByteBuffer, output: ByteBuffer) {
      if (!input.hasRemaining()) return
      output.put(byteArrayOf(0x21, 0x10, 0x04, 0x60, 0x8C.toByte(), 0x1C))
      input.position(input.limit())
    }
  }
}
