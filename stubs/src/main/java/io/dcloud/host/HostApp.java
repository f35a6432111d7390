// Stand-in for the host runtime's app (the runtime's core is not in the repo): its id and its
// system-event listeners.
package io.dcloud.host;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;

import java.net.URI;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class HostApp implements IApp {
    private final String appId;
    private final Map<ISysEventListener.SysEventType, List<ISysEventListener>> listeners =
            new EnumMap<>(ISysEventListener.SysEventType.class);

    public HostApp(String appId) {
        this.appId = appId;
    }

    @Override
    public String obtainAppId() {
        return appId;
    }

    @Override
    public synchronized void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        List<ISysEventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    @Override
    public synchronized void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        List<ISysEventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Hands an event to every listener registered for it. */
    public void dispatch(ISysEventListener.SysEventType type, Object args) {
        List<ISysEventListener> list;
        synchronized (this) {
            list = listeners.containsKey(type) ? new ArrayList<>(listeners.get(type)) : new ArrayList<ISysEventListener>();
        }
        for (ISysEventListener listener : list) {
            listener.onExecute(type, args);
        }
    }

    private final Map<String, String> config = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public String obtainConfigProperty(String key) {
        return config.get(key);
    }

    /** Sets one of the app's configuration settings. */
    public void setConfigProperty(String key, String value) {
        config.put(key, value);
    }

    /** The app's files are its assets under /apps/<appid>/www/: "/x" is one of them, "x" sits beside the page there (or at the top). */
    @Override
    public String convert2AbsFullPath(String currentFullUrl, String path) {
        String root = "file:///android_asset/apps/" + appId + "/www/";
        boolean beside = currentFullUrl != null && currentFullUrl.startsWith(root) && !path.startsWith("/");
        URI page = URI.create(beside ? currentFullUrl : root);
        return page.resolve(path.startsWith("/") ? path.substring(1) : path).getPath().substring("/android_asset".length());
    }
}
