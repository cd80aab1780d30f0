// Stand-in for androidx's ViewPager, which Maven Central doesn't serve: overscroll-decor 1.1.1 is built
// against androidx, and javac needs this type to choose among OverScrollDecoratorHelper.setUpOverScroll's
// overloads. The app itself uses the support library's ViewPager.
package androidx.viewpager.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class ViewPager extends ViewGroup {

    public ViewPager(Context context) {
        super(context);
    }
}
