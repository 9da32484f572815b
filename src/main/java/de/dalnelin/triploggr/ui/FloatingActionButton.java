/*
 * The Builder creates the button at once and then gathers its look and placement: a 56 dp square,
 * an oval background whose paint color can be set, and FrameLayout gravity and margins. Nothing
 * appears until create attaches the button to the activity's content view with those parameters.
 */
package de.dalnelin.triploggr.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A round button floating over an activity's content; the Builder puts it on the screen.
 */
public class FloatingActionButton extends ImageView {

    public FloatingActionButton(Activity activity) {
        super(activity);
        // CENTER draws the icon at its own size in the middle of the circle, without scaling it.
        setScaleType(ScaleType.CENTER);
        setClickable(true);
    }

    public static class Builder {

        private final Activity activity;
        /**
         * Pixels per dp, read once; at a density of 2.0 the 56 dp size becomes 112 pixels.
         */
        private final float density;
        private FloatingActionButton button;
        /**
         * The shape is kept so withButtonColor can color its paint before create sets it as the
         * background.
         */
        private ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        private FrameLayout.LayoutParams params;

        public Builder(Activity activity) {
            this.activity = activity;
            this.density = activity.getResources().getDisplayMetrics().density;
            this.button = new FloatingActionButton(activity);
            int size = (int) (56 * density);
            this.params = new FrameLayout.LayoutParams(size, size);
        }

        public Builder withDrawable(Drawable drawable) {
            button.setImageDrawable(drawable);
            return this;
        }

        public Builder withButtonColor(int color) {
            circle.getPaint().setColor(color);
            return this;
        }

        public Builder withGravity(int gravity) {
            params.gravity = gravity;
            return this;
        }

        /**
         * Margins in dp.
         */
        public Builder withMargins(int left, int top, int right, int bottom) {
            // Each dp value is scaled and then truncated, so 5 dp at density 1.5 gives 7 pixels.
            params.setMargins((int) (left * density), (int) (top * density),
                    (int) (right * density), (int) (bottom * density));
            return this;
        }

        /**
         * Adds the button on top of the activity's content and returns it.
         */
        public FloatingActionButton create() {
            // View.setBackground is available from API level 16 on.
            button.setBackground(circle);
            ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
            // The button is added as the last child of the content view, so it is drawn above the
            // activity's own layout.
            root.addView(button, params);
            return button;
        }
    }
}
