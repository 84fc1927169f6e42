/*
 * Drives a Psk31Transmitter against a SourceDataLine built as a dynamic proxy, so the tests need
 * no sound device and can read back the bytes written. The first test sends one character and
 * checks its bit pattern by correlating each bit's samples with the shifted carrier. The second
 * checks that listeners added from other threads while notification is running do not stop later
 * characters.
 */
package miverix.dsp;

import static org.junit.Assert.*;

import miverix.event.SatelliteUpdateEvent;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.SourceDataLine;

import org.junit.Test;

public class Psk31TransmitterTest
{
    @Test
    public void sentCharacterCarriesItsVaricodeOnTheDopplerCorrectedCarrier() throws Exception
    {
        // A one-element array lets the proxy handler and the listener lambda share the most recent
        // write.
        final byte[][] lastWrite = new byte[1][];
        CompletableFuture<byte[]> sent = new CompletableFuture<>();

        // 48 kHz, 16-bit mono, signed, big-endian, with a 1500 Hz carrier.
        Psk31Transmitter tx = new Psk31Transmitter(line(lastWrite), new AudioFormat(48000f, 16, 1, true, true), 1500);
        tx.SatelliteUpdateEventOccured(new SatelliteUpdateEvent("AO-7", 0, 0, 62.5, 0));
        // Completes with the block written just before the listener is told, which holds that
        // character's samples.
        tx.addListener(c -> sent.complete(lastWrite[0]));
        tx.putChar('A');
        tx.startTx();
        ByteBuffer samples = ByteBuffer.wrap(sent.get(10, TimeUnit.SECONDS));
        tx.stopAudioThread();

        // Correlate each bit with the 1562.5 Hz carrier: a kept phase gives a full-strength
        // correlation of alternating sign after each reversal, a reversal bit (half-cosine swing)
        // next to none.
        String pattern = Varicode.getPattern('A');
        // 1536 samples at 48000 Hz is 32 ms per bit.
        int samplesPerBit = 1536;
        // Two bytes per sample: a 6-bit pattern would give 6 × 1536 × 2 = 18432 bytes.
        assertEquals(pattern.length() * samplesPerBit * 2, samples.capacity());
        double w = 2 * Math.PI * 1562.5 / 48000;
        StringBuilder bits = new StringBuilder();
        double firstRe = 0, firstIm = 0;
        int reversals = 0;
        for (int b = 0; b < pattern.length(); b++)
        {
            double re = 0, im = 0;
            for (int n = b * samplesPerBit; n < (b + 1) * samplesPerBit; n++)
            {
                // Sample n sits at byte 2n, big-endian, and is scaled to about ±1.
                double s = samples.getShort(2 * n) / 32767.0;
                re += s * Math.cos(w * n);
                im -= s * Math.sin(w * n);
            }
            // A steady full-amplitude cosine correlated over N samples has magnitude of about N/2,
            // so dividing by 768 gives about 1.
            double strength = Math.hypot(re, im) / (samplesPerBit / 2);
            if (strength > 0.9)
            {
                bits.append('1');
                if (b == 0)
                {
                    firstRe = re;
                    firstIm = im;
                }
                double sameAsFirst = re * firstRe + im * firstIm;
                // After an even number of reversals the phase must match bit 0's, after an odd
                // number it must be opposite.
                assertEquals(reversals % 2 == 0, sameAsFirst > 0);
            }
            else
            {
                assertTrue(strength < 0.1);
                bits.append('0');
                reversals++;
            }
        }
        assertEquals(pattern, bits.toString());
    }

    @Test
    public void lineFeedHasItsOwnCode()
    {
        assertEquals("1110100", Varicode.getPattern('\n'));
    }

    @Test
    public void listenerAddedFromAnotherThreadDuringNotificationStopsNoCharacter() throws Exception
    {
        final Psk31Transmitter tx = new Psk31Transmitter(line(new byte[1][]), new AudioFormat(48000f, 16, 1, true, true), 1500);
        // Two listeners times two characters gives four notifications.
        final CountDownLatch told = new CountDownLatch(4);
        for (int i = 0; i < 2; i++)
        {
            tx.addListener(c ->
            {
                // Each notification adds a listener from another thread and waits for it, so the
                // list grows while it is being walked.
                Thread adder = new Thread(() -> tx.addListener(x -> { }));
                adder.start();
                try
                {
                    adder.join(1000);
                }
                catch (InterruptedException ex)
                {
                }
                told.countDown();
            });
        }
        tx.putString("ab");
        tx.startTx();
        // Both listeners hear both characters: the audio thread survives the additions.
        assertTrue(told.await(10, TimeUnit.SECONDS));
        tx.stopAudioThread();
    }

    /**
     * A line that keeps the last block written; the transmitter writes a character's samples in
     * one block, then tells its listeners.
     */
    private static SourceDataLine line(byte[][] lastWrite)
    {
        // Methods other than the two below return null, so any call to one with a primitive return
        // type would throw NullPointerException.
        return (SourceDataLine) Proxy.newProxyInstance(Psk31TransmitterTest.class.getClassLoader(), new Class<?>[] {SourceDataLine.class}, (proxy, method, args) ->
        {
            if (method.getName().equals("getBufferSize"))
            {
                return 48000;
            }
            if (method.getName().equals("write"))
            {
                lastWrite[0] = Arrays.copyOfRange((byte[]) args[0], (int) args[1], (int) args[1] + (int) args[2]);
                // Reports every byte as written.
                return args[2];
            }
            return null;
        });
    }
}
