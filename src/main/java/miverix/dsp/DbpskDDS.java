/*
 * Turns text into a baseband DBPSK waveform of ±1 levels. Each character is looked up as a
 * Varicode bit string, and each bit becomes one bit period of samples copied from four precomputed
 * arrays. A '1' bit holds the current level, and a '0' bit swaps it through a cosine-shaped ramp.
 * The current level is kept in isHigh across calls, so consecutive calls join into one continuous
 * signal.
 */
package miverix.dsp;

import java.util.Arrays;

/** 
 * Differential binary phase shift keying direct digital synthesis 
 * 
 * Uses Varicode to generate the bit patterns.
 *
 */
public class DbpskDDS
{
    private final double sr;
    double[] high, low, transition_low, transition_high;
    private final double bitDuration; 
    private final int samplesPerBit;
    boolean isHigh = false;
    /** Instantiate DDS */
    public DbpskDDS(double sampleRate, double baudRate)
    {
        this.sr = sampleRate;
        bitDuration = (1d/baudRate);
        // The sample count per bit is rounded to whole samples; for example, 48000 Hz at 31.25
        // baud gives 0.032 s, or 1536 samples per bit.
        samplesPerBit = (int)Math.round(bitDuration*sr);        
        makeDdsArrays(); 
    }
    /** Synthesize BPSK baseband signal */
    public double[] getSamples(char ch)
    {
       return getSamples(ch+"");
    }
    /** Synthesize BPSK baseband signal */
    public double[] getSamples(String text)
    {
        // A null text gives the single idle bit "0", which is one phase reversal. A character
        // gives its pattern followed by two zero bits, so the result length is the pattern length
        // times samplesPerBit.
        String l=Varicode.getPattern(text);
         double[] rVal=new double[l.length()*samplesPerBit];
           int pos=0;
            for (int i=0;i<l.length();i++)
            {
                char c=l.charAt(i);
                double bitSamples[];
                // '1' keeps the phase, '0' reverses it
                if (c=='1') bitSamples= keepPhase(); else bitSamples=reversePhase();
                System.arraycopy(bitSamples,0,rVal,pos,bitSamples.length);
                pos+=bitSamples.length;
            }
            
        
        return rVal;
    }
    
    private double[] keepPhase()
    {
        if (isHigh)
        {
            return high;
        }
        else
        {
            return low;
        }

    }
    private double[] reversePhase()
    {
            double[] rVal;
                if (isHigh)
                    rVal=transition_low;
                else
                   rVal=transition_high;
                // The level is flipped after the ramp is chosen, so that the next keepPhase holds
                // the level this ramp ends at.
                isHigh=!isHigh;
        return rVal;       
    }
    
    private void makeDdsArrays()
    {
        high=new double[samplesPerBit];
        low=new double[samplesPerBit];
        transition_low=new double[samplesPerBit];
        transition_high=new double[samplesPerBit];
        Arrays.fill(high,1);
        Arrays.fill(low,-1);
    
        for (int i=0;i<transition_low.length;i++)
        {
            double dt=1.0/samplesPerBit;
            double t=i*dt;
            // This is a half cosine from +1 toward -1 across the bit. The last sample, at
            // t=(n-1)/n, sits just short of -1, so a following steady -1 bit joins it smoothly.
            transition_low[i]=Math.cos(Math.PI*t);
        }

        for (int i=0;i<transition_high.length;i++)
        {
                double dt=1.0/samplesPerBit;
                double t=i*dt;
                transition_high[i]=-Math.cos(Math.PI*t);
        }
    }
}
