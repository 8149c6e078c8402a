/*
 * Shows a form whose two spinners offer fixed choices, one for payment method and one for
 * interest. Both adapters use the same custom item layout for the closed spinner and for its
 * dropdown. No selection listener is attached, so the choices are not read or saved here.
 */
package com.pelrivo.pelrivo.store;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pelrivo.pelrivo.R;

public class GetToKnowYou extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_to_know_you);

        Spinner interest_spinner = findViewById(R.id.spinner3);
        Spinner payment_method_spinner = findViewById(R.id.spinner2);

        String payment_methods[] = new String[]{
                "Amole",
                "Paypal",
                "Strip",
        };

        String interests[] = new String[]{
                "Both Music and Gospel",
                "Music",
                "Gospel",
        };

        // Array order is the order shown, and each spinner starts with its first entry selected.
        ArrayAdapter<String> paymentAdapter = new ArrayAdapter<String>(this,R.layout.custom_spiner_item,payment_methods);
        ArrayAdapter<String> interestAdapter = new ArrayAdapter<String>(this,R.layout.custom_spiner_item,interests);

        paymentAdapter.setDropDownViewResource(R.layout.custom_spiner_item);
        interestAdapter.setDropDownViewResource(R.layout.custom_spiner_item);

        payment_method_spinner.setAdapter(paymentAdapter);
        interest_spinner.setAdapter(interestAdapter);
    }
}
