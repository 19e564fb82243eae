/*
 * Abstract subclass of Android's Activity that adds no members.
 */
package com.galtefen.noyau;

import android.app.Activity;

public abstract class KAbstractActivity extends Activity {
}
