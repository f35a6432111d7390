// Stand-in for the runtime's Weex layer (the runtime's core is not in the repo): a component's own measurement.
package io.dcloud.feature.uniapp.layout;

import com.taobao.weex.layout.ContentBoxMeasurement;

public abstract class UniContentBoxMeasurement extends ContentBoxMeasurement {
}
