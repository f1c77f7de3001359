/*
 * Adapts SpinnerArrayItem values to spinner_item_layout rows for the colour spinner. getView fills
 * one row, inflating it only when no recycled row is given; getDropDownView reuses it, so the
 * drop-down rows match the closed spinner.
 */
package altevel.k_v_a.com.altevel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each tint colour as a swatch, its name, its RGB text and its hex, closed and in the
 * drop-down alike. MainActivity reads the chosen hex back from colorHEXAFTV.
 */
public class SpinnerCustomArrayAdapater extends ArrayAdapter<SpinnerArrayItem> {

    public SpinnerCustomArrayAdapater(ArrayList<SpinnerArrayItem> aListItems, Context aContext) {
        super(aContext, R.layout.spinner_item_layout, aListItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused; all four views are overwritten below, so nothing from its
            // earlier item stays.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item_layout, parent, false);
        }
        SpinnerArrayItem item = getItem(position);
        // Color.parseColor throws IllegalArgumentException for text that is not a colour, so
        // colorHEX must hold a form such as "#FF0000".
        convertView.findViewById(R.id.colorSwatchView).setBackgroundColor(Color.parseColor(item.getColorHEX()));
        ((TextView) convertView.findViewById(R.id.colorNameAFTV)).setText(item.getColorName());
        ((TextView) convertView.findViewById(R.id.colorRGBAFTV)).setText(item.getColorRGB());
        ((TextView) convertView.findViewById(R.id.colorHEXAFTV)).setText(item.getColorHEX());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
