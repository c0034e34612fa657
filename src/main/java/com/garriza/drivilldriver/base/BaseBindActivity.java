package com.garriza.drivilldriver.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that set their own content view.
 */
public class BaseBindActivity extends AppCompatActivity {
}
