package miverix;

/**
 * One satellite: the two lines of its TLE and its uplink frequency, set when it is made.
 */
public class Satellite
{
    private final String name;
    private final String tleLine1;
    private final String tleLine2;
    private final double upLinkHz;

    /**
     * Nothing is checked: the name and TLE lines are kept as given. SatelliteDirectory passes the
     * SQF uplink kHz times 1000, so upLinkHz is in Hz.
     */
    public Satellite(String name, String tleLine1, String tleLine2, double upLinkHz)
    {
        this.name = name;
        this.tleLine1 = tleLine1;
        this.tleLine2 = tleLine2;
        this.upLinkHz = upLinkHz;
    }

    public String getName()
    {
        return name;
    }

    public String getTleLine1()
    {
        return tleLine1;
    }

    public String getTleLine2()
    {
        return tleLine2;
    }

    /**
     * @return the uplink frequency in Hz
     */
    public double getUpLinkHz()
    {
        return upLinkHz;
    }
}
