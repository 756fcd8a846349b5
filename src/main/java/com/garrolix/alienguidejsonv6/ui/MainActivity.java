/*
 * The splash screen opens this activity next; it adds nothing to AppCompatActivity.
 */
package com.garrolix.alienguidejsonv6.ui;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
