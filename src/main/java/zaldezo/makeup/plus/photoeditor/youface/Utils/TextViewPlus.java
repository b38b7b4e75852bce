/*
 * A TextView subclass whose two constructors only hand their arguments to TextView, adding nothing
 * more.
 */
package zaldezo.makeup.plus.photoeditor.youface.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The labels' text view.
 */
public class TextViewPlus extends TextView {
    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
