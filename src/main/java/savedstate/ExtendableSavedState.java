/*
 * Saved view state that carries, along with the parent view's state, a map from string keys to
 * Bundles, and moves both through a Parcel. The parcel layout is the parent state, then an entry
 * count, then all keys as one string array, then all bundles as one typed array at matching
 * indexes. writeToParcel produces this layout and the Parcel constructor reads it back in the same
 * order, so the two must change together. CREATOR rebuilds instances, with or without a class
 * loader.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {

    public final ArrayMap<String, Bundle> states;

    /**
     * The super constructor consumes the parent state first, so the count, keys and bundles that
     * follow line up with what writeToParcel wrote after it.
     */
    ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        final int size = source.readInt();
        String[] keys = new String[size];
        source.readStringArray(keys);
        Bundle[] bundles = new Bundle[size];
        source.readTypedArray(bundles, Bundle.CREATOR);

        // Entries are re-paired by index: for example, with size 2, keys[1] is stored with
        // bundles[1].
        states = new ArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            states.put(keys[i], bundles[i]);
        }
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new ArrayMap<>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent state is written first because the reading constructor hands the parcel to
        // the super constructor before reading anything else.
        dest.writeParcelable(getSuperState(), flags);
        final int size = states.size();
        dest.writeInt(size);

        // Keys and bundles are written as two parallel arrays of the same length
        String[] keys = new String[size];
        Bundle[] bundles = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = states.keyAt(i);
            bundles[i] = states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(bundles, 0);
    }

    @Override
    public String toString() {
        return new StringBuilder("ExtendableSavedState{").append(Integer.toHexString(System.identityHashCode(this)))
                .append(" states=").append(states)
                .append("}")
                .toString();
    }

    /**
     * The one-argument createFromParcel passes a null loader, while the two-argument form forwards
     * the loader the platform supplies.
     */
    public static final Creator<ExtendableSavedState> CREATOR =
            new ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };
}
