package miverix.event;

/**
 * Immutable values from one calculation: the satellite name, azimuth and elevation (degrees as
 * produced by the source), Doppler shift and Doppler rate.
 */
public class SatelliteUpdateEvent
{
    private final double az;
    private final double el;
    private final double df;
    private final double ddf;
    private final String name;

    public SatelliteUpdateEvent(String name, double az, double el, double df, double ddf)
    {
        this.name = name;
        this.az = az;
        this.el = el;
        this.df = df;
        this.ddf = ddf;
    }

    public String getName()
    {
        return name;
    }

    public double getAz()
    {
        return az;
    }

    public double getEl()
    {
        return el;
    }
    
    /**
     * Shifted minus nominal uplink frequency, in the unit of the uplink frequency given to the
     * source.
     */
    public double getDopplerShift()
    {
        return df;
    }

    /**
     * Change in Doppler shift per second across one update interval.
     */
    public double getDopplerRate()
    {
        return ddf;
    }

    @Override
    public String toString()
    {
        return "name=" + this.name + " az=" + this.az + " el=" + this.el + " df =" + this.df + " ddf=" + this.ddf;
    }
}
