/*
 * Keeps a queue of characters and a background audio thread that keeps turning them into PSK31
 * audio written to a sound line. Callers queue text with putChar or putString, or set a repeating
 * loop message, and startTx/stopTx gate whether anything is sent. On each pass the thread takes at
 * most one character under charLock, synthesizes its baseband with DbpskDDS, passes it through a
 * Mixer driven by a LocalOscillator, writes the samples, and then notifies listeners. Satellite
 * update events retune that oscillator for Doppler shift.
 */
package miverix.dsp;

import miverix.event.ISatelliteEventSink;
import miverix.event.SatelliteUpdateEvent;

import java.nio.ByteBuffer;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.SourceDataLine;

public class Psk31Transmitter implements ISatelliteEventSink
{
    private final SourceDataLine line;
    private final AudioFormat format;
    private final float samplerate;
    private final Deque<Character> txQueue;
    private final Mixer mixer;
    private final DbpskDDS dds;
    private final Object charLock;
    private AudioThread playThrd;
    private volatile boolean isTx;
    private final Set<ITxListener> listeners;
    private final double baudrate=31.25; //PSK31 baud
    private final LocalOscillator lo;
    private String lastName;
    private volatile boolean loop;
    private volatile String loopMsg;

    public Psk31Transmitter(SourceDataLine line, AudioFormat format,double centerFrequencyHz)
    {
        this.charLock = new Object();
        this.listeners = new CopyOnWriteArraySet<>();
        this.line=line;
        this.format=format;
        this.samplerate=format.getSampleRate();
        this.lo=new LocalOscillator(format.getSampleRate(),centerFrequencyHz);
        this.mixer=new Mixer(lo);
        this.dds=new DbpskDDS(samplerate, baudrate);
        this.txQueue =new LinkedList<>();
        // The thread starts at once, so silent idle audio is written from construction onward,
        // before any startTx.
        startAudioThread();
    }

    synchronized public void addListener(ITxListener l)
    {
            listeners.add(l);
    }
    synchronized public void removeListener(ITxListener l)
    {
        listeners.remove(l);
    }

    private void startAudioThread()
    {
        line.start();
        if (playThrd!=null) playThrd.kill();
        playThrd=new AudioThread();
        playThrd.start();
    }
    public void stopAudioThread()
    {
        if (playThrd!=null) playThrd.kill();
    }

    public void startTx()
    {
        this.isTx=true;
    }
    public void stopTx()
    {
        this.isTx=false;
    }

    /**
     * Drops the most recently queued character that the audio thread has not yet taken, like a
     * backspace. It does nothing when the queue is empty.
     */
    public void removeChar()
    {
        synchronized(charLock)
        {
            if (!txQueue.isEmpty())
            txQueue.removeLast();
        }
    }
    public void putChar(char c)
    {
        synchronized(charLock)
        {
            txQueue.add(c);
        }
    }

     public void putString(String s)
    {
        for (char c:s.toCharArray()) putChar(c);
    }

     

    public void clearBuffer()
    {
        synchronized (charLock) {
            txQueue.clear();
        }
    }

    class AudioThread extends Thread
    {
        private volatile boolean kill;
        private final ByteBuffer buf;
        public AudioThread()
        {
            // The buffer is sized to the line's buffer in bytes, and each sample takes two bytes.
            this.buf=ByteBuffer.allocate(line.getBufferSize());
        }
        @Override
        public void run()
            {
                while (!kill)
                {
                    Character ch = null;
                    
                    synchronized(charLock)
                    {
                        if (!txQueue.isEmpty())
                        {
                            // While not transmitting, queued characters stay in place and only
                            // idle bits are produced.
                            if (isTx)
                            {
                                ch=txQueue.poll();
                            }
                        }
                        else if (isLoop() && loopMsg!=null) {
                            // putString takes charLock again, which is allowed because Java
                            // monitors are reentrant. The whole loop message is requeued every
                            // time the queue runs empty, even when not transmitting.
                            putString(loopMsg);
                            if (isTx) {
                                ch=txQueue.poll();
                            }
                        }
                        
                    }
                    
                    double baseband[];
                    if (ch==null) 
                    {
                        // A null character yields one idle bit, so a pass with nothing to send
                        // lasts one bit period, about 32 ms at 31.25 baud.
                        baseband=dds.getSamples(null);
                    }
                    else
                    {
                        baseband = dds.getSamples(ch);
                    }
                       double[] waveform=mixer.mix(baseband );
                       // Silence replaces the mixed signal at the same length, so the oscillator
                       // and DDS state still advance and the loop keeps its timing.
                       if (!isTx) waveform=new double[waveform.length];
                       // SourceDataLine.write blocks until the data is accepted, which paces this
                       // loop to the audio rate.
                       play(waveform);
                // Listeners hear about a character once its samples are handed to the line, which
                // can be before the samples are played.
                if (ch!=null) notifyListeners(ch);
                }
                // The line is stopped and closed on this thread once kill ends the loop.
                line.stop();
                line.close();
            }
        private void play(double[] waveform)
        {
            buf.clear();
            for (int i=0;i<waveform.length;i++)
            {
                // Each sample is scaled so that 1.0 becomes 32767 and stored in ByteBuffer's
                // default big-endian order.
                buf.putShort((short)(waveform[i]*Short.MAX_VALUE));
            }
            line.write(buf.array(),0,buf.position());
        }
        private void kill()
        {
            kill=true;
        }

        /**
         * The listener set is copy-on-write, so listeners may be added or removed while they are
         * being notified.
         */
        private synchronized void notifyListeners(Character c)
        {
            for (ITxListener l: listeners) l.TxCharacterSent(c);
        }
    }

    /** Responds to Satellite state update events
     * 
     * @param evt {@link SatelliteUpdateEvent} describing the state of the satellite.  
     */
    @Override
    public void SatelliteUpdateEventOccured(SatelliteUpdateEvent evt) 
    {
        String name=evt.getName();
        // On a new satellite name the oscillator jumps to the center frequency plus the Doppler
        // shift; for example, a 2000 Hz center with a +150 Hz shift gives 2150 Hz. The first event
        // always takes this branch because lastName starts null.
        if (!name.equals(lastName))
        {
            lo.setInstantaneousFrequency(lo.getCenterFrequency()+evt.getDopplerShift());
            lastName=name;
        }
        // While transmitting on the same satellite the frequency is not snapped, so it changes
        // only through the chirp rate set below and does not jump mid-transmission.
        if (!isTx)
        {
            lo.setInstantaneousFrequency(lo.getCenterFrequency()+evt.getDopplerShift());
            
        }
        // Every event updates the chirp rate. LocalOscillator first folds the drift accumulated
        // since the previous update into its frequency.
        lo.adjustCarrierFrequency(evt.getDopplerShift(), evt.getDopplerRate());
    }
    public double getCenterFrequency()
    {
        return lo.getCenterFrequency();
    }
    public double getInstantaneousFrequency() {
      return lo.getInstantaneousFrequency();
    }

    public void setLoop(boolean loop)
    {
        this.loop=loop;
        // setLoop clears the message, so putLoopMessage must be called after setLoop(true) for a
        // loop to run.
        loopMsg=null;
    }

    public void putLoopMessage(String message)
    {
        this.loopMsg=message;
    }

    public boolean isLoop()
    {
        return loop;
    }
}
