/*
 * Finishes at once with RESULT_OK and a remove_image extra set to true, which ImageSelector treats
 * as a request to delete the current image.
 */
package com.ralsato.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DeleteProfileImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("remove_image", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
