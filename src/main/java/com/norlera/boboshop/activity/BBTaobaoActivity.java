/*
 * Same web page and link handling as its parent, as a separate activity.
 */
package com.norlera.boboshop.activity;

public class BBTaobaoActivity extends BBGoodDetailActivity {
}
