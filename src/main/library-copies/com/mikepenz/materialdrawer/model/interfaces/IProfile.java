/*
 * Describes a profile entry by an identity inherited from IIdentifyable plus a name, email and
 * icon, with text and image wrapped in holder objects.
 */
package com.mikepenz.materialdrawer.model.interfaces;

import com.mikepenz.fastadapter.IIdentifyable;

/**
 * Implementers must supply three holder getters and the boolean isSelectable.
 */
public interface IProfile<T> extends IIdentifyable<T> {
    public com.mikepenz.materialdrawer.holder.StringHolder getName();

    public com.mikepenz.materialdrawer.holder.StringHolder getEmail();

    public com.mikepenz.materialdrawer.holder.ImageHolder getIcon();

    public boolean isSelectable();
}
