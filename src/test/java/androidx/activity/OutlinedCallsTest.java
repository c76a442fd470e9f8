/*
 * Robolectric test that calls each static helper of
 * ComponentDialogExternalSyntheticApiModelOutline0 and checks that it reaches the matching
 * platform object. It checks that objects come back unchanged, that fields are set, and that type
 * checks and casts behave as expected.
 */
package androidx.activity;

import static androidx.activity.ComponentDialogExternalSyntheticApiModelOutline0.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.window.OnBackInvokedCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutlinedCallsTest {

    @Test
    public void outlinedCallsReachThePlatform() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent("work");
        // The work item must wrap the very same Intent instance.
        assertSame(intent, newJobWorkItem(intent).getIntent());
        assertEquals("id", newShortcutInfoBuilder(activity, "id").setShortLabel("label").build().getId());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        // ArrayAdapter implements ThemedSpinnerAdapter, so the check is true here. For a String it
        // is false, and the cast helper throws ClassCastException.
        assertTrue(isThemedSpinnerAdapter(adapter));
        assertSame(adapter, asThemedSpinnerAdapter(adapter));
        assertFalse(isThemedSpinnerAdapter("text"));
        assertThrows(ClassCastException.class, () -> asThemedSpinnerAdapter("text"));

        ComponentDialog dialog = new ComponentDialog(activity);
        // The helper must return the dialog's own dispatcher, not a new one.
        assertSame(dialog.getOnBackInvokedDispatcher(), dispatcherOf(dialog));
        OnBackInvokedCallback callback = () -> { };
        assertSame(callback, asOnBackInvokedCallback(callback));

        Configuration configuration = new Configuration();
        // Each setter must write the public field directly, as the following equality checks show.
        setColorMode(configuration, Configuration.COLOR_MODE_HDR_YES);
        assertEquals(Configuration.COLOR_MODE_HDR_YES, configuration.colorMode);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, params.layoutInDisplayCutoutMode);
        // Only checked to return without throwing.
        doNothing();
    }
}
