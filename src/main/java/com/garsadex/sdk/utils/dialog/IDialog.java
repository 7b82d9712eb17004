package com.garsadex.sdk.utils.dialog;

/**
 * A dialog of the security SDK that DialogManager shows one at a time, by weight.
 */
public interface IDialog {

    void showIDialog();

    void dismiss();

    DialogWeight getWeight();
}
