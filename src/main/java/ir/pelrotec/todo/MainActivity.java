package ir.pelrotec.todo;

import android.app.Activity;

/**
 * The launcher activity; a due-alarm notification opens it.
 */
public class MainActivity extends Activity {
}
