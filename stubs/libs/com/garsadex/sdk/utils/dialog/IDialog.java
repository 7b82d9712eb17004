package com.garsadex.sdk.utils.dialog;

/**
 * Stand-in for the security SDK's dialog type: a dialog that DialogManager shows one at a time, by
 * weight.
 */
public interface IDialog {

    void showIDialog();

    void dismiss();

    DialogWeight getWeight();
}
