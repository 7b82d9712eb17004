// Host side: plain stand-in for the native core's voice codec (AudioEncoder, AudioDecoder of
// libjgapi_android, served by no registry and not rebuilt). It passes the samples through: the
// encoder writes a 9-byte header and then the 16-bit PCM samples as they come, the decoder checks
// the header and hands the samples back in packets, so that the app's recorder and player run.
// The host's microphone (Robolectric's AudioRecord) is a plain stand-in too: it gives silence at
// the rate the recorder asks for (16 kHz, 16-bit mono), as a device's microphone paces its reads.
package im.xinda.youdu.jgapi;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.robolectric.shadows.ShadowAudioRecord;

final class PassThroughCodec {
    /** The header that AudioPlayRecorder skips (9 bytes) when it reckons the length played. */
    static final byte[] HEADER = "#!PCM16\n\0".getBytes(StandardCharsets.US_ASCII);

    private PassThroughCodec() {
    }

    /** Bytes a second of 16 kHz, 16-bit mono samples, the format AudioPlayRecorder records in. */
    static final int BYTES_PER_SECOND = 32000;

    static final class Encoder extends AudioEncoder {
        static {
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                    try {
                        Thread.sleep(sizeInBytes * 1000L / BYTES_PER_SECOND);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return sizeInBytes;
                }
            });
        }

        private final String path;

        Encoder(String path) {
            this.path = path;
            new java.io.File(path).getAbsoluteFile().getParentFile().mkdirs();
            write(HEADER, HEADER.length, false);
        }

        /** Appends the samples; the recorder never closes its encoder, so each packet is written at once. */
        @Override
        public int Encode(byte[] input, int maxLen) {
            return write(input, Math.min(maxLen, input.length), true);
        }

        private int write(byte[] bytes, int length, boolean append) {
            try (FileOutputStream out = new FileOutputStream(path, append)) {
                out.write(bytes, 0, length);
                return length;
            } catch (IOException e) {
                return -1;
            }
        }
    }

    static final class Decoder extends AudioDecoder {
        private final String path;
        private long position = HEADER.length;

        Decoder(String path) {
            this.path = path;
        }

        /** The next packet of samples, or null at the end or for a file that this codec did not write. */
        @Override
        public byte[] Decode(int maxLen) {
            if (!IsHeaderValid()) return null;
            try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
                in.seek(position);
                byte[] packet = new byte[maxLen];
                int read = in.read(packet);
                if (read <= 0) return null;
                position += read;
                return Arrays.copyOf(packet, read);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public boolean IsHeaderValid() {
            try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
                byte[] header = new byte[HEADER.length];
                return in.read(header) == HEADER.length && Arrays.equals(header, HEADER);
            } catch (IOException e) {
                return false;
            }
        }
    }
}
