package com.altarex.present.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.EditText;

import com.altarex.present.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTheLoginForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull((EditText) activity.findViewById(R.id.username_text_field));
        assertNotNull((EditText) activity.findViewById(R.id.password_text_field));
        assertEquals(MainActivity.class, activity.getClass());
        assertNotNull((Button) activity.findViewById(R.id.login_button));
    }
}
