/*
 * Shows the gift phone field while the gift switch is on; turning it off hides the field and
 * clears the adapter's giftPhoneView, so pay then sends an empty gift_phone.
 */
package com.pelrivo.pelrivo.store;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

class GiftToggleListener implements CompoundButton.OnCheckedChangeListener {
    final DownloadClickListener listener;
    final EditText giftPhone;

    GiftToggleListener(DownloadClickListener listener, EditText giftPhone) {
        this.listener = listener;
        this.giftPhone = giftPhone;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            giftPhone.setVisibility(View.VISIBLE);
        } else {
            giftPhone.setVisibility(View.GONE);
            listener.outer.giftPhoneView.setText("");
        }
    }
}
