// Stand-in for the runtime's barcode framework: the handler of a capture session (only its type is used).
package io.dcloud.feature.barcode.decoding;

import android.os.Handler;

public class CaptureHandler extends Handler {
}
