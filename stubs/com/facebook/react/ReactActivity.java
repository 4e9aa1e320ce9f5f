/*
 * Stand-in for React Native's ReactActivity. React Native is the host that renders the
 * app's JavaScript component; its runtime needs native libraries and is not part of this
 * build. This stand-in only shows a root view for the component that
 * getMainComponentName() names.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ReactActivity extends Activity {

    /** The name of the JavaScript component to render; subclasses name it. */
    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView rootView = new TextView(this);
        rootView.setText(getMainComponentName());
        setContentView(rootView);
    }
}
