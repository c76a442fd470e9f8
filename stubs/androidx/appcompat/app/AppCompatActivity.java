// Stand-in for androidx.appcompat's AppCompatActivity (its aar needs Android's Gradle build): a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
