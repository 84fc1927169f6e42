package miverix.dsp;

/** Simple quadratic oscillator with synchronized adjustable chirp rate 
 * 
 * 
 */
public class LocalOscillator
{
    private double dopplerCenter=2000;
    private double f0=2000;
    /**
     * Volatile because getDopplerRate reads k without the lock.
     */
    private volatile double k=0;
    private double ph0=0;
    private double ph=0;
    private double t=0;
    private final double sr;
    private int sampleSinceUpdate=0;
    /** Oscillator that produces sinusoidal signal of varying frequency
     * @param sr Sample rate in Hz
     * @param centerFreq Center frequency in Hz
     */
    public LocalOscillator(double sr, double centerFreq)
    {
        this.sr = sr;
        this.dopplerCenter=centerFreq;
    }

    public double getInstantaneousFrequency()
    {
        return this.f0;
    }

    public void setInstantaneousFrequency(double f)
    {
        this.f0=f;
    }

    public double getDopplerRate()
    {
        return k;
    }
    synchronized public void adjustCarrierFrequency(double absDopplerShift, double chirpRate)
    {
        // The chirp has been running for sampleSinceUpdate samples; folding f0 + elapsed*k into
        // the new start frequency keeps the frequency continuous when the rate changes.
        double elapsedTime=sampleSinceUpdate/sr;
        if (sampleSinceUpdate>0) //Adjust frequency
        {
            f0+=(elapsedTime)*k; // Instantaneous frequency adjustment
            // The phase restarts from the last emitted phase and t restarts one sample in, so
            // there is no phase jump; adjustment is skipped when no sample was taken since the
            // last update.
            ph0=ph; //Adjust phase
            t=1/sr;
        }
        this.k=chirpRate;
        sampleSinceUpdate=0;

    }
    /** Return a single sample from the Oscillator. 
     * This method is synchronized and moves internal state forward in time. 
    */
    synchronized public double getNextSample()
    {
        // Quadratic phase: with t in seconds, the instantaneous frequency is f0 + k*t, so k is a
        // chirp rate in Hz per second.
        ph=ph0+2*Math.PI*(f0*t+k/2*Math.pow(t,2));
        t+=1/sr;
        sampleSinceUpdate++;
        return Math.sin(ph);
    }
    
    public double getCenterFrequency()
    {
        return dopplerCenter;
    }
}
