package com.mikepenz.materialdrawer.model.interfaces;

import com.mikepenz.a.j;

/**
 * Implementers must supply three holder getters and the boolean g.
 */
public interface IProfile<T> extends j<T> {
    public com.mikepenz.materialdrawer.a.e n();

    public com.mikepenz.materialdrawer.a.e o();

    public com.mikepenz.materialdrawer.a.d_2 p();

    public boolean g();
}
