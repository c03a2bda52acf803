package com.rallelio.hockeywallpapers.screens;

/**
 * Implemented by the host of the GDPR dialog to learn when OK is pressed.
 */
public interface GDPR_DialogListener {
    /**
     * OnClickListener for btnOk on GDPR dialog
     */
    void clickBtnOk();
}
