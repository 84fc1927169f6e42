/*
 * Contract for a startable, stoppable producer that pushes SatelliteUpdateEvent objects to
 * registered sinks.
 */
package miverix.event;

public interface ISatelliteEventSource
{
    void start();
    void stop();
    void addEventListener(ISatelliteEventSink snk);
    void removeEventListener(ISatelliteEventSink snk);
}
