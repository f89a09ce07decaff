/*
 * Lets a fragment ask its host for chosen images and show one.
 */
package com.fenledex.ddm.f;

import android.view.ViewGroup;

public interface FragmentCallBack {
    int getImgCount();

    String[] getImgpath();

    void setImage(String str, ViewGroup viewGroup);
}
