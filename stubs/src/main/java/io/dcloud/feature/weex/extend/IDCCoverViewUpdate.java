// Stand-in for the runtime's Weex layer (the runtime's core is not in the repo): a parent told that a cover view it shows has changed.
package io.dcloud.feature.weex.extend;

import java.util.Map;

public interface IDCCoverViewUpdate {
    void update(Map info);
}
