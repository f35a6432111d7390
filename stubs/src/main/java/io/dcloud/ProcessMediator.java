// Stand-in for the host runtime's activity that carries a call between processes (the runtime's core is not in the repo).
package io.dcloud;

import android.app.Activity;

public class ProcessMediator extends Activity {
}
