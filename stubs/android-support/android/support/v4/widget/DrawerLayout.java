/*
 * Stand-in for the Android support library's DrawerLayout: the registry serves support-v4 only as
 * r7, which has no DrawerLayout. A FrameLayout whose children with a left or right layout_gravity
 * (start and end included) are drawers: hidden until openDrawer shows one, closed again by a touch
 * outside it. The listeners hear of each opening and closing.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (drawerGravity(getChildAt(i)) != 0) {
                getChildAt(i).setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Opens at once, and finding no drawer on that side is silently ignored, whereas the support
     * library throws IllegalArgumentException.
     */
    public void openDrawer(int gravity) {
        int side = side(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) == side && child.getVisibility() != VISIBLE) {
                child.setVisibility(VISIBLE);
                // Unlike the support library, listeners here never get onDrawerSlide or
                // onDrawerStateChanged.
                for (DrawerListener listener : listeners) {
                    listener.onDrawerOpened(child);
                }
            }
        }
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    /** A touch that starts outside an open drawer closes it and goes no further. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        boolean closed = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean inside = event.getX() >= child.getLeft() && event.getX() < child.getRight()
                    && event.getY() >= child.getTop() && event.getY() < child.getBottom();
            if (drawerGravity(child) != 0 && child.getVisibility() == VISIBLE && !inside) {
                child.setVisibility(INVISIBLE);
                closed = true;
                for (DrawerListener listener : listeners) {
                    listener.onDrawerClosed(child);
                }
            }
        }
        return closed;
    }

    private int side(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer, 0 for the content. */
    private int drawerGravity(View child) {
        int side = side(((LayoutParams) child.getLayoutParams()).gravity);
        return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
    }

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }
}
