// Stand-in for the runtime's Weex layer (the runtime's core is not in the repo): a map component, told of its map's events.
package io.dcloud.feature.weex.adapter;

public interface IWeexMap {
    void fireEventMapEvent(String event, Object obj);
}
