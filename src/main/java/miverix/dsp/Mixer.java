package miverix.dsp;

/**
 * Puts a baseband signal on the carrier of a {@link LocalOscillator}.
 */
public class Mixer
{
    private final LocalOscillator lo;

    public Mixer(LocalOscillator lo)
    {
        this.lo = lo;
    }

    /**
     * @return a new array: each baseband sample times the oscillator's next sample
     */
    public double[] mix(double[] baseband)
    {
        // Draws exactly one oscillator sample per input sample. An empty array draws none.
        double[] rVal = new double[baseband.length];
        for (int i = 0; i < baseband.length; i++)
        {
            rVal[i] = baseband[i] * lo.getNextSample();
        }
        return rVal;
    }
}
