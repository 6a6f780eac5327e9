package com.evtavel.pms.calling;

import android.app.Activity;

/**
 * The calling screen, which finishCalling closes.
 */
public class CallingActivity extends Activity {
}
