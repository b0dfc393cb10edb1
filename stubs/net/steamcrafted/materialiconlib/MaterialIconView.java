/*
 * Stand-in for MaterialIconView of steamcrafted's MaterialIconLib (net.steamcrafted.materialiconlib,
 * not served by any registry): an ImageView showing one icon (MaterialDrawableBuilder) in one colour.
 * In a layout the icon is named by an attribute called materialIcon, e.g. materialIcon="skip_next", and its
 * colour by materialIconColor, e.g. materialIconColor="#FFFFFF".
 */
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Locale;

public class MaterialIconView extends ImageView {

    private MaterialDrawableBuilder.IconDrawable drawable;
    private MaterialDrawableBuilder.IconValue icon;
    private int color = Color.BLACK;

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only attributes written on the layout tag itself are seen here, matched by bare name in
        // any namespace, so a materialIcon or materialIconColor given through a style or theme is
        // ignored, unlike the library, which reads them as styled attributes.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("materialIcon".equals(attrs.getAttributeName(i))) {
                setIcon(MaterialDrawableBuilder.IconValue.valueOf(
                        attrs.getAttributeValue(i).replace('-', '_').toUpperCase(Locale.ROOT)));
            }
            if ("materialIconColor".equals(attrs.getAttributeName(i))) {
                setColor(Color.parseColor(attrs.getAttributeValue(i)));
            }
        }
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        this.icon = icon;
        drawable = new MaterialDrawableBuilder.IconDrawable(icon, color);
        setImageDrawable(drawable);
    }

    /** The icon shown and its colour (the stand-in's own, for tests to read what the user sees). */
    public MaterialDrawableBuilder.IconValue getIcon() {
        return icon;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        if (drawable != null) {
            drawable.setColor(color);
        }
    }
}
