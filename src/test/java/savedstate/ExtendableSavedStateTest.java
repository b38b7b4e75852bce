/*
 * Checks that ExtendableSavedState survives being parcelled. A state holding a super-state Bundle
 * and three keyed Bundles is written and read back in two ways: straight through CREATOR, and
 * through readParcelable with a class loader. Each copy must match the original in size, key order
 * and values, and toString must name every entry.
 */
package savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtendableSavedStateTest {

    /**
     * Each value Bundle stores its int under the same key it is filed under in states, so
     * assertSameStates can read it back with keyAt(i).
     */
    private static Bundle bundle(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    /**
     * The comparison goes index by index, so the copy must list keys in the original's order. The
     * super state must be the Bundle carrying scroll 42 in every read path.
     */
    private static void assertSameStates(ExtendableSavedState expected, ExtendableSavedState actual) {
        assertEquals(42, ((Bundle) actual.getSuperState()).getInt("scroll"));
        assertEquals(expected.states.size(), actual.states.size());
        for (int i = 0; i < expected.states.size(); i++) {
            assertEquals(expected.states.keyAt(i), actual.states.keyAt(i));
            String key = expected.states.keyAt(i);
            assertEquals(expected.states.valueAt(i).getInt(key), actual.states.valueAt(i).getInt(key));
        }
    }

    @Test
    public void parcelRoundTripKeepsEveryStateInOrderAndTheSuperState() {
        ExtendableSavedState state = new ExtendableSavedState(bundle("scroll", 42));
        state.states.put("toolbar", bundle("toolbar", 1));
        state.states.put("fab", bundle("fab", 2));
        state.states.put("sheet", bundle("sheet", 3));

        Parcel plain = Parcel.obtain();
        state.writeToParcel(plain, 0);
        // Rewinds the parcel so createFromParcel starts at the first written byte instead of at
        // the end of the data.
        plain.setDataPosition(0);
        assertSameStates(state, ExtendableSavedState.CREATOR.createFromParcel(plain));
        plain.recycle();

        // As a parent view's state reads it back: through the ClassLoaderCreator with a loader.
        Parcel withLoader = Parcel.obtain();
        // writeParcelable stores the class name ahead of the state, so readParcelable can find the
        // creator and pass it the class loader.
        withLoader.writeParcelable(state, 0);
        withLoader.setDataPosition(0);
        assertSameStates(state, withLoader.readParcelable(getClass().getClassLoader(), ExtendableSavedState.class));
        withLoader.recycle();

        // Only the prefix and each key with a Bundle value are checked, not the order they print
        // in.
        String text = state.toString();
        assertTrue(text, text.startsWith("ExtendableSavedState{"));
        assertTrue(text, text.contains(" states={") && text.contains("fab=Bundle[")
                && text.contains("sheet=Bundle[") && text.contains("toolbar=Bundle["));
    }
}
