/*
 * Computes, on a repeating timer, a satellite's azimuth, elevation, uplink Doppler shift and
 * Doppler rate as seen from a fixed ground station, and pushes each result to registered sinks.
 * The constructor registers Orekit data from the working directory and builds an Earth ellipsoid
 * in ITRF, the station point and a TLE propagator. start schedules calc, which propagates the TLE
 * to now and to one interval ahead, derives the shift at both instants and the per-second change
 * between them, and hands the event to updateListeners. Timer control and listener changes are
 * synchronized on the instance.
 */
package miverix.event;

import miverix.Satellite;

import java.io.File;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.orekit.bodies.BodyShape;
import org.orekit.bodies.GeodeticPoint;
import org.orekit.bodies.OneAxisEllipsoid;
import org.orekit.data.DataProvidersManager;
import org.orekit.data.DirectoryCrawler;
import org.orekit.errors.OrekitException;
import org.orekit.frames.Frame;
import org.orekit.frames.FramesFactory;
import org.orekit.frames.TopocentricFrame;
import org.orekit.propagation.SpacecraftState;
import org.orekit.propagation.analytical.tle.TLE;
import org.orekit.propagation.analytical.tle.TLEPropagator;
import org.orekit.time.AbsoluteDate;
import org.orekit.time.TimeScalesFactory;
import org.orekit.utils.Constants;
import org.orekit.utils.IERSConventions;

public class OrekitSatelliteEventSource implements ISatelliteEventSource
{
    /**
     * Divides the range rate into a fractional frequency offset in calc.
     */
    private final static double c = 2.9970464453915E08;  // speed of light m/s

    private final Frame itrf;
    private final TLEPropagator prop;
    private final BodyShape earth;
    private final GeodeticPoint station;
    /**
     * Duplicate registrations of one sink are ignored, and iteration runs over a snapshot.
     */
    private final Set<ISatelliteEventSink> listeners = new CopyOnWriteArraySet<>();
    /**
     * Milliseconds; serves both as the timer period and as the look-ahead offset for the second
     * propagation in calc.
     */
    private final long updateInterval;
    /**
     * Null until start is first called; each start replaces it.
     */
    private Timer timer;
    private final double uplinkFreq;
    private final String satName;

    public OrekitSatelliteEventSource(Satellite sat, double stationLat, double stationLon, double stationAltMeters, double uplinkFreq, double updateIntervalSeconds) throws OrekitException
    {
        // Truncates to whole milliseconds, e.g. 2.5 s gives 2500; a result of 0 makes start fail,
        // because Timer requires a positive period.
        this.updateInterval = (long)(updateIntervalSeconds * 1000);
        this.uplinkFreq = uplinkFreq;

        File orekitData = new File(".");
        // The ITRF and UTC lookups below rely on Orekit data files found under the current working
        // directory.
        DataProvidersManager.getInstance().addProvider(new DirectoryCrawler(orekitData));

        itrf = FramesFactory.getITRF(IERSConventions.IERS_2010, true);

        // The ellipsoid is attached to the Earth-fixed frame, so the station turns with the Earth.
        earth = new OneAxisEllipsoid(Constants.WGS84_EARTH_EQUATORIAL_RADIUS, Constants.WGS84_EARTH_FLATTENING, itrf);

        satName = sat.getName();
        // Orekit's GeodeticPoint takes latitude and longitude in radians and altitude in metres,
        // so callers must pass radians.
        station = new GeodeticPoint(stationLat, stationLon, stationAltMeters);

        // create TLE from the specified line1 and line2 from the satellite config object
        TLE tle = new TLE(sat.getTleLine1(), sat.getTleLine2());

        // create the propagator
        prop = TLEPropagator.selectExtrapolator(tle);
    }

    @Override
    public synchronized void start()
    {
        // Cancelling any previous timer means a second start restarts the schedule instead of
        // running two timers.
        if (timer != null)
        {
            timer.cancel();
        }

        timer = new Timer();
        
        // run cannot throw checked exceptions, so an OrekitException is logged and the timer keeps
        // firing; an unchecked exception from calc or a listener would end the timer thread.
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    calc();
                }
                catch (OrekitException ex)
                {
                    Logger.getLogger(OrekitSatelliteEventSource.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        };
        
        // A delay of 0 makes the first event fire immediately.
        timer.scheduleAtFixedRate(task, 0, this.updateInterval);
    }

    @Override
    public synchronized void stop()
    {
        // Does nothing before start; the cancelled timer stays in the field until a later start
        // replaces it.
        if (timer != null)
        {
            timer.cancel();
        }
    }

    /**
     * Example for the shift: with uplinkFreq 1e8 and a range rate of 3000 m/s, (c+3000)/c·1e8 −
     * 1e8 ≈ 1001, i.e. uplinkFreq·rangeRate/c.
     */
    private void calc() throws OrekitException
    {
        TopocentricFrame stationFrame = new TopocentricFrame(earth, station, "earth station");

        Date nowDate = new Date();
        Date futureDate = new Date(nowDate.getTime() + this.updateInterval);

        // Both instants are converted through UTC so the propagator receives absolute dates.
        AbsoluteDate now = new AbsoluteDate(nowDate, TimeScalesFactory.getUTC());
        AbsoluteDate future = new AbsoluteDate(futureDate, TimeScalesFactory.getUTC());

        SpacecraftState currentState = prop.propagate(now);
        SpacecraftState futureState = prop.propagate(future);

        // Angles come back in radians and are converted to degrees.
        double el = Math.toDegrees(stationFrame.getElevation(currentState.getPVCoordinates().getPosition(), currentState.getFrame(), currentState.getDate()));
        double az = Math.toDegrees(stationFrame.getAzimuth(currentState.getPVCoordinates().getPosition(), currentState.getFrame(), currentState.getDate()));

        double currentRangeRate = stationFrame.getRangeRate(currentState.getPVCoordinates(), currentState.getFrame(), currentState.getDate());
        double futureRangeRate = stationFrame.getRangeRate(futureState.getPVCoordinates(), futureState.getFrame(), futureState.getDate());

        double currentdf = (c + currentRangeRate) / c * uplinkFreq - uplinkFreq;
        double futuredf = (c + futureRangeRate) / c * uplinkFreq - uplinkFreq;

        // Slope per second over one interval, e.g. shifts of 1001 then 991 with a 10 s interval
        // give −1.
        double ddf = (futuredf - currentdf) / (this.updateInterval / 1000.0);

        SatelliteUpdateEvent evt = new SatelliteUpdateEvent(satName, az, el, currentdf, ddf);
        updateListeners(evt);
    }

    /**
     * The listener set is copy-on-write, so a listener may add or remove listeners from its
     * callback.
     */
    private synchronized void updateListeners(SatelliteUpdateEvent evt)
    {
        // Every event is also printed to standard output.
        System.out.println(evt);
         
        // Listeners run on the timer thread while this object's lock is held, so a slow listener
        // delays stop and listener changes.
        for (ISatelliteEventSink s : listeners)
        {
            s.SatelliteUpdateEventOccured(evt);
        }
    }

    @Override
    public synchronized void addEventListener(ISatelliteEventSink snk)
    {
        listeners.add(snk);
    }

    @Override
    public synchronized void removeEventListener(ISatelliteEventSink snk)
    {
        listeners.remove(snk);
    }
}
