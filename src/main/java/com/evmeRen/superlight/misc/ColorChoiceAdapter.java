/*
 * ArrayAdapter that puts a square color swatch at the start edge of every row and dropdown row.
 * Both view getters let the superclass inflate or recycle the row first. bindSwatch then either
 * recolors the SwatchDrawable already on a recycled view, or installs a new one and widens the
 * start padding so the text clears it.
 */
package com.evmeRen.superlight.misc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.ViewCompat;

public final class ColorChoiceAdapter extends ArrayAdapter {

    public ColorChoiceAdapter(Context context, int layout) {
        super(context, layout);
    }

    private int itemColor(int position) {
        Object item = getItem(position);
        // Items that are not ColorChoice get 0, a fully transparent color.
        return (item instanceof ColorChoice) ? ((ColorChoice) item).color : 0;
    }

    private View bindSwatch(int position, View view) {
        // A recycled view keeps its swatch and padding, so only the color changes and invalidate
        // forces the redraw.
        if (view.getBackground() instanceof SwatchDrawable) {
            ((SwatchDrawable) view.getBackground()).setColor(itemColor(position));
            view.invalidate();
        } else {
            SwatchDrawable drawable = new SwatchDrawable(itemColor(position), ScreenMetrics.dpToPixels(20));
            drawable.select();
            DrawableHelper.setViewBackground(view, drawable);
            // Start padding becomes 20dp of swatch plus the 14dp selected margin; end padding is
            // 6dp, and top and bottom are kept.
            ViewCompat.setPaddingStartEnd(view, drawable.getTotalWidth(),
                    view.getPaddingTop(), ScreenMetrics.dpToPixels(6), view.getPaddingBottom());
        }
        return view;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindSwatch(position, super.getDropDownView(position, convertView, parent));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return bindSwatch(position, super.getView(position, convertView, parent));
    }
}
